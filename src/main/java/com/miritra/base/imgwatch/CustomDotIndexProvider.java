/*
 * Supplies ImageWatcher with a dot page indicator at the bottom center. initialView creates the
 * IndicatorView and clears initLayout. The first onPageChanged after that builds one dot per image
 * with reset, and later calls only recolor the dots with select. Both paths pass the same gray and
 * yellow drawables.
 */
package com.miritra.base.imgwatch;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.github.ielse.imagewatcher.ImageWatcher;
import com.miritra.R;

import java.util.List;

public class CustomDotIndexProvider implements ImageWatcher.IndexProvider {
    /**
     * true表示已经实例化了，那么就执行select逻辑。
     */
    private boolean initLayout;
    private IndicatorView indicatorView;

    /**
     * 首次对IndexProvider进行初始化
     */
    @Override
    public View initialView(Context context) {
        //使用WRAP_CONTENT的LayoutParams定位View
        FrameLayout.LayoutParams dotViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        dotViewLp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        indicatorView = new IndicatorView(context);
        indicatorView.setLayoutParams(dotViewLp);
        //设置bottom距离
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // 20dp is converted to pixels with rounding: density 2.0 gives 40.5, which is cast to 40.
        // The params object is already set on the view, so this margin still applies.
        int margin = (int) (metrics.density * 20f + 0.5);
        dotViewLp.setMargins(0, 0, 0, margin);
        //恢复初始化值
        initLayout = false;
        return indicatorView;
    }

    /**
     * 切换选中
     */
    @Override
    public void onPageChanged(ImageWatcher imageWatcher, int position, List<Uri> dataList) {
        if (!initLayout) {
            initLayout = true;
            int normalColor = R.drawable.b_gray_dcdcdc_oval;
            int selectedColor = R.drawable.b_yellow_ffb100_oval;
            // dataList must be non-null; its size becomes the dot count, and with a single image
            // no dots are drawn.
            indicatorView.reset(dataList.size(), position, normalColor,selectedColor );
        } else {
            int normalColor = R.drawable.b_gray_dcdcdc_oval;
            int selectedColor = R.drawable.b_yellow_ffb100_oval;
            indicatorView.select(position, normalColor,selectedColor );
        }
    }

}
