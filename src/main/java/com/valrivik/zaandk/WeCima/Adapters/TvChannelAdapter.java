/*
 * Binds a list of TV channels to rows showing each channel's name and logo, and passes the tapped
 * channel to an optional OnChannelClickListener. All per-row work happens in the holder's bind
 * method. The holder is an inner class, so it reads the adapter's listener directly.
 */
package com.valrivik.zaandk.WeCima.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Models.TvChannel;
import com.valrivik.zaandk.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class TvChannelAdapter extends RecyclerView.Adapter<TvChannelAdapter.ChannelViewHolder> {

    private List<TvChannel> channels;
    /**
     * May be null, in which case taps do nothing.
     */
    private OnChannelClickListener listener;

    public interface OnChannelClickListener {
        void onChannelClick(TvChannel channel);
    }

    public TvChannelAdapter(List<TvChannel> channels, OnChannelClickListener listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tv_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        TvChannel channel = channels.get(position);
        // The holder does all the binding; the adapter only picks the channel for this position.
        holder.bind(channel);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so channels must not be null.
        return channels.size();
    }

    /**
     * The class is non-static so bind can reach the adapter's listener field.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView channelImage;
        private TextView channelName;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            channelImage = itemView.findViewById(R.id.channelImage);
            channelName = itemView.findViewById(R.id.channelName);
        }

        public void bind(TvChannel channel) {
            channelName.setText(channel.getName());

            // No Glide request is made for a null or empty URL, which shows the icon. The same
            // icon serves as placeholder and error image, and the image is center-cropped.
            if (channel.getImageUrl() != null && !channel.getImageUrl().isEmpty()) {
                // Glide is called with the item view's context, so the request follows that view's
                // lifecycle.
                Glide.with(itemView.getContext())
                        .load(channel.getImageUrl())
                        .placeholder(R.drawable.ic_football)
                        .error(R.drawable.ic_football)
                        .centerCrop()
                        .into(channelImage);
            } else {
                // A recycled holder must not keep the previous channel's image.
                Glide.with(itemView.getContext()).clear(channelImage);
                channelImage.setImageResource(R.drawable.ic_football);
            }

            // The listener is set again on every bind, so a recycled row reports the channel it
            // now shows, not an earlier one.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChannelClick(channel);
                }
            });
        }
    }
}
