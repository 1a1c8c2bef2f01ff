/*
 * Horizontal row of dot ImageViews that shows a page index. reset rebuilds the dots and marks one
 * as selected. select recolors the existing dots without rebuilding them, so it needs a prior
 * reset.
 */
package com.miritra.base.imgwatch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 以指示点point显示下标的视图。
 */
public class IndicatorView extends LinearLayout {
    private final int size;
    private final List<ImageView> dotList = new ArrayList<>();

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        //使用像素单位
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Dot side and gap are 6dp in pixels: density 3.0 gives 18.5, which is cast to 18. Left
        // padding plus each dot's right margin leaves equal gaps at both ends.
        size = (int) (metrics.density * 6f + 0.5);
        setPadding(size, 0, 0, 0);
    }
    public IndicatorView(Context context) {
        this(context, null);
    }

    public void reset(int count, int selected, int normalColor, int selectedColor) {
        count = count < 0 ? 0 : count;
        // A selected value above count is clamped to count, which matches no index. For example,
        // count 3 and selected 5 give 3, and no dot is highlighted.
        selected = selected > count ? count : selected;
        dotList.clear();
        removeAllViewsInLayout();
        // With zero or one page no dots are added, and select then returns at once.
        if (count > 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, size, 0);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setLayoutParams(lp);
                dot.setImageResource(i == selected ? selectedColor : normalColor);
                dotList.add(dot);
                addView(dot);
            }
        }
    }

    public void select(int index, int normalColor, int selectedColor) {
        if (dotList.size() == 0) {
            return;
        }
        // Wraps the index: with 4 dots, index 5 selects dot 1. A negative index stays negative and
        // highlights no dot.
        index = index % dotList.size();
        for (int i = 0; i < dotList.size(); i++) {
            dotList.get(i).setImageResource(i == index ? selectedColor : normalColor);
        }
    }
}
