/*
 * Stand-in for com.smarteist.autoimageslider, which no registry here serves (README): the adapter
 * that gives SliderView its slides. notifyDataSetChanged makes the view show them anew.
 */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/**
 * Extends nothing here, while the library's adapter is a PagerAdapter.
 */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private Runnable observer;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    void setObserver(Runnable observer) {
        this.observer = observer;
    }

    @SuppressWarnings("unchecked")
    void bind(ViewHolder viewHolder, int position) {
        onBindViewHolder((VH) viewHolder, position);
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
