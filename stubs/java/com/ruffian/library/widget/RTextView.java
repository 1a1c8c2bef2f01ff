// Stand-in for RWidgetHelper (com.ruffian.library.widget): only the members this app calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ruffian.library.widget.helper.RTextViewHelper;

/** A TextView whose background, border, corners and text colour are styled through getHelper(). */
public class RTextView extends TextView {

    private RTextViewHelper helper;

    public RTextView(Context context) {
        super(context);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RTextViewHelper getHelper() {
        if (helper == null) {
            helper = new RTextViewHelper(this);
        }
        return helper;
    }
}
