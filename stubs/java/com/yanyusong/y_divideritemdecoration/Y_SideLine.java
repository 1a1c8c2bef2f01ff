// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration): only the members this app calls.
package com.yanyusong.y_divideritemdecoration;

/** One side line: colour, thickness and the paddings at its two ends, all sizes in dp. */
class Y_SideLine {

    final int color;
    final float widthDp;
    final float startPaddingDp;
    final float endPaddingDp;

    Y_SideLine(int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        this.color = color;
        this.widthDp = widthDp;
        this.startPaddingDp = startPaddingDp;
        this.endPaddingDp = endPaddingDp;
    }
}
