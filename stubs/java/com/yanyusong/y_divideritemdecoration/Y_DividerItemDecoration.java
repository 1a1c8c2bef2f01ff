// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration): only the members this app calls.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reserves room for, and draws, the side lines that {@link #getDivider(int)} returns for each
 * item (by adapter position; null = no lines). Top and bottom lines run along the item's width
 * (reaching over a right line), right lines along its height (reaching over top and bottom
 * lines); each is shortened by its start/end padding.
 */
public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Y_DividerItemDecoration(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private Y_Divider dividerFor(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
        }
        return position < 0 ? null : getDivider(position);
    }

    private int px(Y_SideLine line) {
        return line == null ? 0 : Math.round(line.widthDp * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Y_Divider divider = dividerFor(view, parent);
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The left offset is always 0 because this stub has no left side line, while the library's
        // Y_DividerBuilder also offers setLeftSideLine, whose width the library reserves on the
        // left.
        outRect.set(0, px(divider.top), px(divider.right), px(divider.bottom));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Y_Divider divider = dividerFor(child, parent);
            if (divider == null) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            float left = child.getLeft() - lp.leftMargin + child.getTranslationX();
            float right = child.getRight() + lp.rightMargin + child.getTranslationX();
            float top = child.getTop() - lp.topMargin + child.getTranslationY();
            float bottom = child.getBottom() + lp.bottomMargin + child.getTranslationY();
            int topWidth = px(divider.top);
            int rightWidth = px(divider.right);
            int bottomWidth = px(divider.bottom);

            if (divider.top != null) {
                draw(c, divider.top, left + divider.top.startPaddingDp * density, top - topWidth,
                        right + rightWidth - divider.top.endPaddingDp * density, top);
            }
            if (divider.bottom != null) {
                draw(c, divider.bottom, left + divider.bottom.startPaddingDp * density, bottom,
                        right + rightWidth - divider.bottom.endPaddingDp * density, bottom + bottomWidth);
            }
            if (divider.right != null) {
                draw(c, divider.right, right, top - topWidth + divider.right.startPaddingDp * density,
                        right + rightWidth, bottom + bottomWidth - divider.right.endPaddingDp * density);
            }
        }
    }

    private void draw(Canvas c, Y_SideLine line, float left, float top, float right, float bottom) {
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setColor(line.color);
        c.drawRect(left, top, right, bottom, paint);
    }
}
