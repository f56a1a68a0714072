/*
 * Stand-in for com.smarteist.autoimageslider, which no registry here serves (README): a frame that
 * shows one slide of its adapter at a time, moves one slide to the right every scroll time and
 * wraps after the last, with a dot a slide at the bottom, the current one in the selected colour.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderViewAdapter<?> adapter;
    private SliderViewAdapter.ViewHolder holder;
    private int position;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private long scrollMillis = 2000;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                position = (position + 1) % adapter.getCount();
                showSlide();
            }
            postDelayed(this, scrollMillis);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setObserver(this::showSlide);
        removeAllViews();
        holder = null;
        position = 0;
        showSlide();
    }

    /**
     * Shows the slide at the current position, first creating the one view holder all slides share.
     */
    private void showSlide() {
        if (adapter.getCount() == 0) {
            removeAllViews();
            holder = null;
        } else {
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this);
                addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            position = position % adapter.getCount();
            adapter.bind(holder, position);
        }
        invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollMillis = seconds * 1000L;
    }

    public void startAutoCycle() {
        removeCallbacks(cycle);
        postDelayed(cycle, scrollMillis);
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
    }

    /**
     * Slides always move to the right, the one direction the app asks for.
     */
    public void setAutoCycleDirection(int direction) {
    }

    /**
     * Ignored here, unlike the library, which animates the indicator in the chosen way; here the
     * dots only change colour.
     */
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    /**
     * Ignored here, unlike the library, which applies the chosen page transform; here slides
     * change at once.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float x = (getWidth() - (count - 1) * 4 * radius) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * 4 * radius, getHeight() - 3 * radius, radius, paint);
        }
    }
}
