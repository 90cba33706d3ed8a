/*
 * Binds a list of football matches to rows showing both teams' names and logos, the match time,
 * and either a live marker or a "vs" label. Taps are forwarded to an optional
 * OnMatchClickListener. The Context used for Glide is captured in onCreateViewHolder, which
 * RecyclerView calls before any bind. updateData swaps the whole list and redraws every row.
 */
package com.valrivik.zaandk.WeCima.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Models.FootballMatch;
import com.valrivik.zaandk.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class FootballMatchAdapter extends RecyclerView.Adapter<FootballMatchAdapter.MatchViewHolder> {

    /**
     * Can be null; getItemCount then reports zero rows, so onBindViewHolder never reads it.
     */
    private List<FootballMatch> matches;
    private Context context;
    /**
     * May be null, in which case row taps are ignored.
     */
    private OnMatchClickListener listener;

    public interface OnMatchClickListener {
        void onMatchClick(FootballMatch match);
    }

    public FootballMatchAdapter(List<FootballMatch> matches, OnMatchClickListener listener) {
        this.matches = matches;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is saved here because onBindViewHolder needs it for Glide.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_football_match, parent, false);
        return new MatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchViewHolder holder, int position) {
        FootballMatch match = matches.get(position);

        holder.team1Name.setText(match.getTeam1Name());
        holder.team2Name.setText(match.getTeam2Name());
        holder.matchTime.setText(match.getMatchTime());

        // Show live indicator if match is live
        if (match.isLive()) {
            // Each branch sets both views, because a recycled holder keeps the visibility of its
            // previous match. A live match hides the "vs" text.
            holder.liveIndicator.setVisibility(View.VISIBLE);
            holder.vsText.setVisibility(View.GONE);
        } else {
            holder.liveIndicator.setVisibility(View.GONE);
            holder.vsText.setVisibility(View.VISIBLE);
        }

        // Load team logos
        if (match.getTeam1Logo() != null && !match.getTeam1Logo().isEmpty()) {
            // A null or empty URL skips Glide and sets the icon directly. Otherwise the icon shows
            // while the logo loads and again if loading fails.
            Glide.with(context)
                    .load(match.getTeam1Logo())
                    .placeholder(R.drawable.ic_football)
                    .error(R.drawable.ic_football)
                    .into(holder.team1Logo);
        } else {
            holder.team1Logo.setImageResource(R.drawable.ic_football);
        }

        if (match.getTeam2Logo() != null && !match.getTeam2Logo().isEmpty()) {
            Glide.with(context)
                    .load(match.getTeam2Logo())
                    .placeholder(R.drawable.ic_football)
                    .error(R.drawable.ic_football)
                    .into(holder.team2Logo);
        } else {
            holder.team2Logo.setImageResource(R.drawable.ic_football);
        }

        // The lambda captures this bind's match, and it is replaced on every rebind, so a recycled
        // row reports its current match.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMatchClick(match);
            }
        });
    }

    @Override
    public int getItemCount() {
        return matches != null ? matches.size() : 0;
    }

    /**
     * The list reference is replaced without any diffing, and notifyDataSetChanged rebinds all
     * visible rows. Passing null leaves zero rows.
     */
    public void updateData(List<FootballMatch> newMatches) {
        this.matches = newMatches;
        notifyDataSetChanged();
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    static class MatchViewHolder extends RecyclerView.ViewHolder {
        ImageView team1Logo, team2Logo;
        TextView team1Name, team2Name, matchTime, liveIndicator, vsText;

        MatchViewHolder(@NonNull View itemView) {
            super(itemView);
            team1Logo = itemView.findViewById(R.id.team1Logo);
            team2Logo = itemView.findViewById(R.id.team2Logo);
            team1Name = itemView.findViewById(R.id.team1Name);
            team2Name = itemView.findViewById(R.id.team2Name);
            matchTime = itemView.findViewById(R.id.matchTime);
            liveIndicator = itemView.findViewById(R.id.liveIndicator);
            vsText = itemView.findViewById(R.id.vsText);
        }
    }
}
