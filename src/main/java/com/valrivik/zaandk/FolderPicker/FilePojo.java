/*
 * Holds an entry name and whether it is a folder; both are set once in the constructor and only
 * read afterwards.
 */
package com.valrivik.zaandk.FolderPicker;

public class FilePojo {
    private String name;
    private boolean folder;

    public FilePojo(String name, boolean folder) {
        this.name = name;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return folder;
    }
}
