// Stand-in for ImageWatcher 1.1.x (com.github.ielse.imagewatcher): only the members this app calls.
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows an {@link ImageWatcher} over an activity's content (android.R.id.content) and closes it
 * again on back.
 */
public class ImageWatcherHelper {

    private final Activity activity;
    private final ImageWatcher.Loader loader;
    private ImageWatcher.IndexProvider indexProvider;
    private ImageWatcher.LoadingUIProvider loadingUIProvider;
    private ImageWatcher.OnPictureLongPressListener longPressListener;
    private ImageWatcher watcher;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    public ImageWatcherHelper setIndexProvider(ImageWatcher.IndexProvider indexProvider) {
        this.indexProvider = indexProvider;
        return this;
    }

    public ImageWatcherHelper setLoadingUIProvider(ImageWatcher.LoadingUIProvider loadingUIProvider) {
        this.loadingUIProvider = loadingUIProvider;
        return this;
    }

    public ImageWatcherHelper setOnPictureLongPressListener(ImageWatcher.OnPictureLongPressListener listener) {
        this.longPressListener = listener;
        return this;
    }

    /** Opens the viewer on these pictures at initPos; an empty list shows nothing. */
    public void show(List<Uri> urlList, int initPos) {
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        if (watcher != null) {
            watcher.dismiss();
        }
        watcher = new ImageWatcher(activity);
        watcher.setLoader(loader);
        watcher.setIndexProvider(indexProvider);
        watcher.setLoadingUIProvider(loadingUIProvider);
        watcher.setOnPictureLongPressListener(longPressListener);
        root.addView(watcher, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        watcher.show(urlList, initPos);
    }

    /**
     * Opens the viewer at the picture of the clicked thumbnail: its key in imageGroupList is its
     * index in urlList (0 when it is not in the group).
     */
    public void show(ImageView i, SparseArray<ImageView> imageGroupList, List<Uri> urlList) {
        int position = 0;
        if (imageGroupList != null) {
            for (int k = 0; k < imageGroupList.size(); k++) {
                if (imageGroupList.valueAt(k) == i) {
                    position = imageGroupList.keyAt(k);
                    break;
                }
            }
        }
        show(urlList, position);
    }

    /** Closes the viewer if it is showing; true when it did (the back press is consumed). */
    public boolean handleBackPressed() {
        if (watcher != null && watcher.isShowing()) {
            watcher.dismiss();
            watcher = null;
            return true;
        }
        return false;
    }
}
