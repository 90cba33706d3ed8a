// Stand-in for the image carousel library (org.imaginativeworld.whynotimagecarousel, not served
// here): the listener ImageCarousel reports to. onCreateViewHolder returning null keeps the
// carousel's built-in item view.
package org.imaginativeworld.whynotimagecarousel.listener;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

public interface CarouselListener {
    ViewBinding onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent);

    void onBindViewHolder(ViewBinding binding, CarouselItem item, int position);

    void onClick(int position, CarouselItem carouselItem);

    void onLongClick(int position, CarouselItem carouselItem);
}
