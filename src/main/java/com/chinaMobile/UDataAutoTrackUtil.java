/*
 * Static hooks that record a click or a fragment resume or pause as a MobileAgent event and show a
 * short toast for each.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class UDataAutoTrackUtil {

    public static void trackViewOnClick(View view) {
        Toast.makeText(view.getContext(), "点击事件-UData", Toast.LENGTH_SHORT).show();
        MobileAgent.onEvent(view.getContext(), "TrackViewOnClick");
    }

    /**
     * This no-context variant only writes a log line; no event is recorded and no toast is shown.
     */
    public static void trackFragmentResume() {
        Log.e("WCB:MobileAgent:", "trackFragmentResume");
    }

    public static void trackFragmentResume(Context context) {
        MobileAgent.onEvent(context,"trackFragmentResume");
        Log.e("WCB:MobileAgent:", "trackFragmentResume");

        Toast.makeText(context, "trackFragmentResume", Toast.LENGTH_SHORT).show();
    }

    public static void trackFragmentPause(Context context) {
        MobileAgent.onEvent(context,"trackFragmentPause");
        Toast.makeText(context, "trackFragmentPause", Toast.LENGTH_SHORT).show();
    }
}
