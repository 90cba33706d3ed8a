// Stand-in for the image carousel library (org.imaginativeworld.whynotimagecarousel, not served
// here): shows the current item's image (Glide) and caption (id R.id.tv_caption), moves to the
// next/previous item on a swipe, advances every 3 s while a registered lifecycle is started, and
// reports taps to the CarouselListener.
package org.imaginativeworld.whynotimagecarousel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;

import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener;
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

import java.util.ArrayList;
import java.util.List;

public class ImageCarousel extends FrameLayout {
    private static final long AUTO_PLAY_DELAY = 3000;
    private final ImageView image;
    private final TextView caption;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;
    private List<CarouselItem> data = new ArrayList<>();
    private int position;
    private CarouselListener listener;
    private ViewBinding binding;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            next();
            handler.postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public ImageCarousel(Context context) {
        this(context, null);
    }

    public ImageCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        caption = new TextView(context);
        caption.setId(R.id.tv_caption);
        caption.setTextColor(Color.WHITE);
        caption.setBackgroundColor(0x66000000);
        caption.setGravity(Gravity.CENTER);
        caption.setPadding(16, 8, 16, 8);
        addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null && !data.isEmpty()) listener.onLongClick(position, data.get(position));
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (vx < 0) next(); else previous();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null && !data.isEmpty()) listener.onClick(position, data.get(position));
        return true;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        image.setScaleType(scaleType);
    }

    public void setCarouselBackground(Drawable background) {
        setBackground(background);
    }

    // The carousel shows one item at full width, so there is no item width to fix.
    public void setAutoWidthFixing(boolean autoWidthFixing) {
    }

    public void setData(List<CarouselItem> data) {
        this.data = data;
        position = 0;
        show();
    }

    public int getCurrentPosition() {
        return position;
    }

    public void setCarouselListener(CarouselListener listener) {
        this.listener = listener;
        // Only one binding is created here and rebound for each item. The library's RecyclerView
        // creates one view holder per item view through onCreateViewHolder.
        binding = listener == null ? null : listener.onCreateViewHolder(LayoutInflater.from(getContext()), this);
        if (binding != null) addView(binding.getRoot());
        show();
    }

    public void registerLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                // Here auto-play starts on every ON_START once a lifecycle is registered. The
                // library advances only when its autoPlay option is turned on.
                handler.postDelayed(autoPlay, AUTO_PLAY_DELAY);
            } else if (event == Lifecycle.Event.ON_STOP) {
                handler.removeCallbacks(autoPlay);
            }
        });
    }

    public void next() {
        if (data.isEmpty()) return;
        position = (position + 1) % data.size();
        show();
    }

    public void previous() {
        if (data.isEmpty()) return;
        position = (position - 1 + data.size()) % data.size();
        show();
    }

    private void show() {
        if (data.isEmpty()) return;
        CarouselItem item = data.get(position);
        if (binding != null) {
            listener.onBindViewHolder(binding, item, position);
            return;
        }
        caption.setText(item.getCaption());
        // The stub loads the image with Glide straight into its single ImageView. Unlike the
        // library, it has no scroll animation between items.
        Glide.with(image).load(item.getImageUrl()).into(image);
    }
}
