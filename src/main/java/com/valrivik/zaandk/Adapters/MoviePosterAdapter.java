/*
 * Shows CarouselItem entries as poster tiles and opens a watch screen when one is tapped. The link
 * and the numeric id come from each item's headers map, the title from its caption and the poster
 * from its image URL. The context is taken from the parent in onCreateViewHolder, so it is set
 * before any bind. The target activity follows the "themoviedb" check, and the "type" extra comes
 * from streamType.
 */
package com.valrivik.zaandk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.R;
import com.valrivik.zaandk.WatchActivity;
import com.valrivik.zaandk.WeCima.CimaWatchActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

public class MoviePosterAdapter extends RecyclerView.Adapter<MoviePosterAdapter.ViewHolder> {

    /**
     * Stays null until the first onCreateViewHolder call. onBindViewHolder depends on it for Glide
     * and for startActivity.
     */
    private Context context;

    private List<CarouselItem> itemList;

    public MoviePosterAdapter(List<CarouselItem> itemList) {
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
        final CarouselItem item = itemList.get(position);

        Glide.with(context).load(item.getImageUrl()).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // The headers map must contain "link". If that value is null, contains throws
                // NullPointerException.
                if (!item.getHeaders().get("link").contains("themoviedb")) {
                    intent = new Intent(context, CimaWatchActivity.class);
                } else {
                    intent = new Intent(context, WatchActivity.class);

                }
                intent.putExtra("link", item.getHeaders().get("link"));
                intent.putExtra("name", item.getCaption());
                intent.putExtra("poster", item.getImageUrl());
                // The "id" header is parsed as a decimal int, so a missing or non-numeric value
                // throws at tap time, after the activity has been chosen.
                intent.putExtra("id", Integer.parseInt(item.getHeaders().get("id")));
                intent.putExtra("type", streamType(item.getCaption()));

                context.startActivity(intent);


            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Returns the first match among "movie", "serie" and "anime", else "program". The third test
     * accepts either of two keyword spellings, and both map to "anime".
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
     * Declared as an inner class, so each holder keeps a reference to its adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.content_poster);
        }
    }
}
