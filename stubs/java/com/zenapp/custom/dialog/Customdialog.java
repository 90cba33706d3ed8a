// Stand-in for the com.zenapp custom dialog library (not served here). Nothing in the sources
// tells what zenx does, so this plain stand-in does nothing.
package com.zenapp.custom.dialog;

import android.content.Context;

public class Customdialog {
    public static void zenx(Context context) {
    }
}
