// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration): only the members this app calls.
package com.yanyusong.y_divideritemdecoration;

/** The lines drawn around one item; a side is null when it has no line. Built by Y_DividerBuilder. */
public class Y_Divider {

    final Y_SideLine top;
    final Y_SideLine right;
    final Y_SideLine bottom;

    Y_Divider(Y_SideLine top, Y_SideLine right, Y_SideLine bottom) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
