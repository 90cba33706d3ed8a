/*
 * Shows carousel items as poster images, and a tap on a poster opens a watch screen for it. Each
 * item's header map carries "link" and "id". A link containing "themoviedb" opens WatchActivity,
 * and any other link opens CimaWatchActivity. The caption supplies the displayed name and, through
 * streamType, the content type passed as the "type" extra.
 */
package com.valrivik.zaandk.WeCima.Adapters;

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

public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.ViewHolder> {
    private List<CarouselItem> itemList;
    private Context context;

    public PosterAdapter(List<CarouselItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is kept for Glide in onBindViewHolder and for startActivity in the click
        // handler.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.content_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CarouselItem item = itemList.get(position);

        // Load the poster image with Glide
        Glide.with(context)
                .load(item.getImageUrl())
                .into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The "link" header must be present, since contains is called on it directly. For
                // example, a link with "themoviedb" in it goes to WatchActivity.
                if (!item.getHeaders().get("link").contains("themoviedb")) {
                    intent = new Intent(context, CimaWatchActivity.class);
                }else {
                    intent = new Intent(context, WatchActivity.class);
                }
                intent.putExtra("link", item.getHeaders().get("link"));
                intent.putExtra("name", item.getCaption());
                intent.putExtra("poster", item.getImageUrl());
                // The "id" header must hold an integer string; otherwise Integer.parseInt throws
                // NumberFormatException and no activity starts.
                intent.putExtra("id", Integer.parseInt(item.getHeaders().get("id")));
                intent.putExtra("type", streamType(item.getCaption()));
                context.startActivity(intent);
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.content_poster);
        }
    }

    /**
     * The checks run in order and the first match wins, so a caption containing both the first and
     * second word returns "movie". The third check accepts either of two forms.
     */
    public String streamType(String caption) {
        if (caption.contains("فيلم")) {
            return "movie";
        } else if (caption.contains("مسلسل")) {
            return "serie";
        } else if (caption.contains("أنمي") || caption.contains("انمي")) {
            return "anime";
        } else {
            // Any other caption, including an empty one, maps to "program". A null caption would
            // throw on contains.
            return "program";
        }
    }
}
