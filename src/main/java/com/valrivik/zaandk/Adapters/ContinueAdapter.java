/*
 * Shows a list of ContentModel entries as poster tiles and opens a watch screen when a poster is
 * tapped. Rows use MoviesAdapter.MovieViewHolder with the content_item layout. Each bind loads the
 * poster with Glide and attaches a click listener that builds the intent from that row's model.
 * The target activity depends on whether the entry's URL contains "themoviedb", and the "type"
 * extra comes from streamType applied to the title.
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

/**
 * The holder type is MoviesAdapter.MovieViewHolder, so onCreateViewHolder and onBindViewHolder
 * must create and accept that class.
 */
public class ContinueAdapter extends RecyclerView.Adapter<MoviesAdapter.MovieViewHolder> {

    /**
     * Supplied by the constructor and used both for Glide loads and for startActivity.
     */
    private Context context;
    private List<ContentModel> movies;

    public ContinueAdapter(Context context, List<ContentModel> movies) {
        this.context = context;
        this.movies = movies;
    }

    @Override
    public MoviesAdapter.MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, parent, false);
        return new MoviesAdapter.MovieViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public void onBindViewHolder(MoviesAdapter.MovieViewHolder holder, int position) {
        // The listener captures this model, so a tap opens the entry bound to the holder at its
        // latest bind.
        ContentModel movieObject = movies.get(position);
        Glide.with(context).load(movieObject.getImage()).into(holder.posterImageView);

        holder.posterImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // Any URL without "themoviedb" goes to CimaWatchActivity. getUrl() must be
                // non-null, or contains throws NullPointerException.
                if (!movieObject.getUrl().contains("themoviedb")) {
                  intent = new Intent(context, CimaWatchActivity.class);
                } else {
                    intent = new Intent(context, WatchActivity.class);
                }
                intent.putExtra("link", movieObject.getUrl());
                intent.putExtra("name", movieObject.getTitle());
                intent.putExtra("poster", movieObject.getImage());
                intent.putExtra("id", movieObject.getId());
                // For example, a title containing none of the three keywords is sent as "program".
                intent.putExtra("type", streamType(movieObject.getTitle()));

                context.startActivity(intent);

            }
        });
    }

   /**
    * Tests the title for three keywords in a fixed order and returns the first match as "movie",
    * "serie" or "anime", else "program". A title holding both the first and second keyword gives
    * "movie", because the first test wins. The title must be non-null.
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

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        ImageView posterImageView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            posterImageView = itemView.findViewById(R.id.content_poster);
        }
    }
}
