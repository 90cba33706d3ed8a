/*
 * Binds CarouselItem entries to poster tiles and opens a watch screen when one is tapped. The
 * context comes from the constructor, and each item's headers map supplies the "link" and the
 * numeric "id". The link decides between CimaWatchActivity and WatchActivity, and streamType turns
 * the caption into the "type" extra. Its nested MovieViewHolder is also the holder type
 * ContinueAdapter uses.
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

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MovieViewHolder> {

    /**
     * Supplied at construction and used for both Glide loads and startActivity, so it is available
     * even before any view is created.
     */
    private Context context;
    private List<CarouselItem> movies;

    public MoviesAdapter(Context context, List<CarouselItem> movies) {
        this.context = context;
        this.movies = movies;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, parent, false);
        return new MovieViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        CarouselItem movieObject = movies.get(position);
        Glide.with(context).load(movieObject.getImageUrl()).into(holder.posterImageView);

        holder.posterImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // Every item's headers must contain a non-null "link", or contains throws
                // NullPointerException on tap.
                if (!movieObject.getHeaders().get("link").contains("themoviedb")) {
                    intent = new Intent(context, CimaWatchActivity.class);
                } else {
                    intent = new Intent(context, WatchActivity.class);
                }
                intent.putExtra("link", movieObject.getHeaders().get("link"));
                intent.putExtra("name", movieObject.getCaption());
                intent.putExtra("poster", movieObject.getImageUrl());
                // Integer.parseInt throws NumberFormatException if the "id" header is missing or
                // not a decimal number, for example "12a".
                intent.putExtra("id", Integer.parseInt(movieObject.getHeaders().get("id")));
                intent.putExtra("type", streamType(movieObject.getCaption()));

                context.startActivity(intent);

            }
        });
    }

    /**
     * Checks only one spelling of the third keyword, so a caption using the other spelling, which
     * MoviePosterAdapter and MyListAdapter accept, falls through to "program" here.
     */
    public String streamType(String title) {
        String contentType;
        if (title.contains("فيلم")) {
            contentType = "movie";
        } else if (title.contains("مسلسل")) {
            contentType = "serie";
        } else if (title.contains("أنمي")) {
            contentType = "anime";
        } else {
            contentType = "program";
        }
        return contentType;
    }

    /**
     * Static and shared with ContinueAdapter, which reads posterImageView directly, so renaming
     * the field or its view id affects both adapters.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        ImageView posterImageView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            posterImageView = itemView.findViewById(R.id.content_poster);
        }
    }
}
