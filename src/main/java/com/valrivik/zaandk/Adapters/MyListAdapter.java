/*
 * Shows the entries of a ContentModel list as poster tiles and opens a watch screen when one is
 * tapped. The context is taken from the parent in onCreateViewHolder, so binding always follows
 * view creation. A click sends the model's URL, title, image, id and a derived content type. The
 * activity it starts depends on whether the URL contains "themoviedb".
 */
package com.valrivik.zaandk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.WatchActivity;
import com.valrivik.zaandk.WeCima.CimaWatchActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {

    /**
     * Stays null until onCreateViewHolder runs, and every later bind uses it for Glide and for
     * launching activities.
     */
    private Context context;

    private List<ContentModel> itemList;

    public MyListAdapter(List<ContentModel> itemList) {
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.content_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ContentModel item = itemList.get(position);

        Glide.with(context).load(item.getImage()).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // getUrl() must be non-null. Any URL without "themoviedb" opens CimaWatchActivity.
                if (!item.getUrl().contains("themoviedb")) {
                    intent = new Intent(context, CimaWatchActivity.class);
                } else {
                    intent = new Intent(context, WatchActivity.class);

                }
                intent.putExtra("link", item.getUrl());
                intent.putExtra("name", item.getTitle());
                intent.putExtra("poster", item.getImage());
                // The id is passed exactly as the model returns it, with no parsing step as in the
                // carousel adapters.
                intent.putExtra("id", item.getId());
                intent.putExtra("type", streamType(item.getTitle()));

                context.startActivity(intent);


            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Returns the first match in a fixed order: "movie", then "serie", then "anime", which accepts
     * either of two spellings, else "program". A title matching none of them, including an empty
     * one, gives "program".
     */
    public String streamType(String title) {
        String contentType;
        if (title.contains("فيلم")) {
            contentType = "movie";
        } else if (title.contains("مسلسل")) {
            contentType = "serie";
        } else if (title.contains("أنمي") || title.contains("انمي")) {
            contentType = "anime";
        } else {
            contentType = "program";
        }
        return contentType;
    }


    /**
     * An inner class, so each holder holds a reference to the adapter that created it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.content_poster);
        }
    }
}
