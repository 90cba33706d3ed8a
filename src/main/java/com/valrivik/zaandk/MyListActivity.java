/*
 * Shows the saved titles from TinyDB in a grid whose column count comes from
 * MoreContentActivity.calculateNoOfColumns with 130 as its argument. onCreate wires the views and
 * hands the adapter a single list instance. onResume refills that same instance, notifies the
 * adapter and shows the empty overlay when nothing is saved. onCreate must create the adapter
 * before the first onResume uses it.
 */
package com.valrivik.zaandk;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Adapters.MyListAdapter;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Utils.TinyDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the titles saved in "mySavedContent". The list is read again in onResume, because a
 * title can be removed on its details screen.
 */
public class MyListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    View emptyListOverlay;
    ImageView backbtn;
    TinyDB tinyDB;
    /**
     * Shared with the adapter by reference; it is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing the current data.
     */
    private List<ContentModel> myContent = new ArrayList<>();
    private MyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        tinyDB = new TinyDB(this);
        recyclerView = findViewById(R.id.recyclerView);
        emptyListOverlay = findViewById(R.id.emptyListOverlay);
        backbtn = findViewById(R.id.backbtn);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever screen is below it in the back stack.
                finish();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, MoreContentActivity.calculateNoOfColumns(this, 130)));
        adapter = new MyListAdapter(myContent);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myContent.clear();
        // getListObject returns an empty list when the key was never written, and that leads to
        // the overlay being shown.
        myContent.addAll(tinyDB.getListObject("mySavedContent", ContentModel.class));
        adapter.notifyDataSetChanged();
        emptyListOverlay.setVisibility(myContent.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
