/*
 * A small stand-in for the CarouselView of the com.synnapps carouselview library, which the
 * package registry does not serve. Written from this app's callers only (not from the library's
 * code): a FrameLayout holding a ViewPager2 of ImageViews. Each page's ImageView is filled by the
 * ImageListener, a tap on a page goes to the ImageClickListener, and a swipe moves between pages.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class CarouselView extends FrameLayout {

    private final PageAdapter adapter = new PageAdapter();
    private int pageCount;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewPager2 viewPager = new ViewPager2(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(0, pageCount);
        adapter.notifyDataSetChanged();
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        adapter.notifyDataSetChanged();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // ViewPager2 requires pages that fill it.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final PageHolder holder = new PageHolder(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition();
                    if (imageClickListener != null && position != RecyclerView.NO_POSITION) {
                        imageClickListener.onClick(position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            if (imageListener != null) {
                imageListener.setImageForPosition(position, holder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
