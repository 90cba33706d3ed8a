package com.valrivik.zaandk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.R;
import com.valrivik.zaandk.WatchActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

/**
 * Grid adapter that inserts one extra non-item row right after the first full row of posters.
 * Adapter positions and itemList indices differ by one past that row.
 */
public class MoviePosterWithAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LINEAR_LAYOUT = 1; // Linear layout view type

    private List<CarouselItem> itemList;
    private Context context;
    private RecyclerView related_rv;

    public MoviePosterWithAdsAdapter(List<CarouselItem> itemList, RecyclerView related_rv) {
        this.itemList = itemList;
        this.related_rv = related_rv;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured here so the bind and click code can use it; RecyclerView always creates a
        // holder before binding it.
        context = parent.getContext();
        if (viewType == TYPE_LINEAR_LAYOUT) {
            View linearLayoutView = LayoutInflater.from(context).inflate(R.layout.row_linear_layout, parent, false);
            return new LinearLayoutViewHolder(linearLayoutView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.content_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindViewHolder((ViewHolder) holder, position);
        } else if (holder instanceof LinearLayoutViewHolder) {
            // Nothing to bind for the linear layout row
        }
    }

    private void bindViewHolder(@NonNull ViewHolder holder, int position) {
        // Adjust position to account for the linear layout
        final CarouselItem item = itemList.get(getOriginalPosition(position));

        // Load image using Glide
        Glide.with(context)
                .load(item.getImageUrl())
                .into(holder.imageView);

        // Set click listener on the ImageView
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the WatchActivity with specific data
                Intent content = new Intent(context, WatchActivity.class);
                content.putExtra("link", item.getHeaders().get("link"));
                content.putExtra("name", item.getCaption());
                content.putExtra("poster", item.getImageUrl());
                // The "id" header must hold a numeric string, or parseInt throws when the poster
                // is tapped.
                content.putExtra("id", Integer.parseInt(item.getHeaders().get("id")));
                // Stream type is derived from the caption
                content.putExtra("type", streamType(item.getCaption()));
                context.startActivity(content);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Check if the current position should show the linear layout
        if (position == ((GridLayoutManager) related_rv.getLayoutManager()).getSpanCount()) {
            return TYPE_LINEAR_LAYOUT; // Show linear layout at specific position
        }
        return TYPE_ITEM; // Show regular item
    }

    @Override
    public int getItemCount() {
        // The linear layout row only fits after a full row of items
        RecyclerView.LayoutManager layoutManager = related_rv.getLayoutManager();
        // With 2 items and a span count of 3 the first row never fills, so the count is 2 and no
        // extra row is added.
        if (layoutManager instanceof GridLayoutManager
                && itemList.size() < ((GridLayoutManager) layoutManager).getSpanCount()) {
            return itemList.size();
        }
        return itemList.size() + 1; // Add 1 for the linear layout
    }

    // Custom ViewHolder class to hold reference to each item's ImageView
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(@NonNull View v) {
            super(v);
            // Find the ImageView by its ID in the layout
            imageView = v.findViewById(R.id.content_poster);
        }
    }

    public class LinearLayoutViewHolder extends RecyclerView.ViewHolder {
        public LinearLayoutViewHolder(@NonNull View v) {
            super(v);
        }
    }

    // Method to get the original position considering the linear layout
    private int getOriginalPosition(int position) {
        // If the position is greater than the linear layout position, adjust accordingly
        return position > ((GridLayoutManager) related_rv.getLayoutManager()).getSpanCount() ? position - 1 : position;
    }

    // Method to determine the stream type based on the caption
    public String streamType(String caption) {
        // Checked in order and the first match wins. A caption matching none of the keywords maps
        // to "program".
        if (caption.contains("فيلم")) {
            return "movie";
        }
        if (caption.contains("مسلسل")) {
            return "serie";
        }
        if (caption.contains("أنمي") || caption.contains("انمي")) {
            return "anime";
        }
        return "program";
    }
}
