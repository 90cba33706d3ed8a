/*
 * Adapts a list of FilePojo entries into fp_filerow rows, each showing a folder or file icon and
 * the entry's name.
 */
package com.valrivik.zaandk.FolderPicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.zaandk.R;

import java.util.ArrayList;

public class FolderAdapter extends ArrayAdapter<FilePojo> {

    Activity context;
    ArrayList<FilePojo> dataList;

    public FolderAdapter(Activity context, ArrayList<FilePojo> dataList) {
        // The same list is handed to ArrayAdapter and kept in dataList, so getView reads from the
        // entries that ArrayAdapter counts.
        super(context, R.layout.fp_filerow, dataList);
        this.context = context;
        this.dataList = dataList;

    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        // A fresh row is inflated on every call and the passed-in rowView is not reused. Passing
        // attachToRoot as false leaves attaching the row to the parent list.
        rowView = inflater.inflate(R.layout.fp_filerow, parent, false);

        ImageView ivIcon = rowView.findViewById(R.id.fp_iv_icon);
        TextView tvName = rowView.findViewById(R.id.fp_tv_name);

        if(dataList.get(position).isFolder())
        {
            ivIcon.setImageResource(R.drawable.fp_folder);
        }
        else
        {
            ivIcon.setImageResource(R.drawable.fp_file);
        }

        tvName.setText(dataList.get(position).getName());
        return rowView;

    }
}
