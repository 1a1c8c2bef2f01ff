// Stand-in for RWidgetHelper (com.ruffian.library.widget): only the members this app calls.
package com.ruffian.library.widget.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Styles one TextView in its normal state: background colour, corner radius and border go into
 * a GradientDrawable set as the view's background (only once one of them is set, so a layout's
 * own background stays until then); the text colour goes onto the view. Starts from the view's
 * current text colour and (plain colour) background. Sizes are in pixels.
 */
public class RTextViewHelper {

    private final TextView view;
    private GradientDrawable background;

    private int backgroundColorNormal;
    private int textColorNormal;
    private int borderColorNormal;
    private int borderWidthNormal;
    private float cornerRadius;

    public RTextViewHelper(TextView view) {
        this.view = view;
        this.textColorNormal = view.getCurrentTextColor();
        Drawable current = view.getBackground();
        this.backgroundColorNormal = current instanceof ColorDrawable
                ? ((ColorDrawable) current).getColor() : Color.TRANSPARENT;
        this.borderColorNormal = Color.TRANSPARENT;
    }

    public int getBackgroundColorNormal() {
        return backgroundColorNormal;
    }

    public void setBackgroundColorNormal(int color) {
        this.backgroundColorNormal = color;
        applyBackground();
    }

    public int getTextColorNormal() {
        return textColorNormal;
    }

    public void setTextColorNormal(int color) {
        this.textColorNormal = color;
        view.setTextColor(color);
    }

    public int getBorderColorNormal() {
        return borderColorNormal;
    }

    public void setBorderColorNormal(int color) {
        this.borderColorNormal = color;
        applyBackground();
    }

    public int getBorderWidthNormal() {
        return borderWidthNormal;
    }

    public void setBorderWidthNormal(int widthPx) {
        this.borderWidthNormal = widthPx;
        applyBackground();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float radiusPx) {
        this.cornerRadius = radiusPx;
        applyBackground();
    }

    private void applyBackground() {
        if (background == null) {
            background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
        }
        background.setColor(backgroundColorNormal);
        background.setCornerRadius(cornerRadius);
        background.setStroke(borderWidthNormal, borderColorNormal);
        if (view.getBackground() != background) {
            view.setBackground(background);
        } else {
            background.invalidateSelf();
        }
    }
}
