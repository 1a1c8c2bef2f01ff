// Stand-in for ImageWatcher 1.1.x (com.github.ielse.imagewatcher): only the members this app calls.
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer: a black frame with a ViewPager of ImageViews, one page per Uri,
 * each loaded through the {@link Loader} with the optional loading view of a
 * {@link LoadingUIProvider}, plus the optional index view of an {@link IndexProvider} that is told
 * about every page change. A tap closes it; a long press reports the picture to the
 * {@link OnPictureLongPressListener}. Shown and closed by {@link ImageWatcherHelper}.
 */
public class ImageWatcher extends FrameLayout {

    /** Loads one picture and reports through the callback. */
    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    /** Supplies a view showing the current page index (added over the pager). */
    public interface IndexProvider {
        View initialView(Context context);

        void onPageChanged(ImageWatcher imageWatcher, int position, List<Uri> dataList);
    }

    /** Supplies the view shown on a page while its picture loads. */
    public interface LoadingUIProvider {
        View initialView(Context context);

        void start(View loadingView);

        void stop(View loadingView);
    }

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView v, Uri uri, int pos);
    }

    private final ViewPager pager;
    private Loader loader;
    private IndexProvider indexProvider;
    private LoadingUIProvider loadingUIProvider;
    private OnPictureLongPressListener longPressListener;
    private View indexView;
    private List<Uri> urls = new ArrayList<>();
    private int notifiedPosition = -1;

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Touches must not reach the screen underneath.
        setClickable(true);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyIndex(position);
            }
        });
    }

    void setLoader(Loader loader) {
        this.loader = loader;
    }

    void setIndexProvider(IndexProvider indexProvider) {
        this.indexProvider = indexProvider;
    }

    void setLoadingUIProvider(LoadingUIProvider loadingUIProvider) {
        this.loadingUIProvider = loadingUIProvider;
    }

    void setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        this.longPressListener = listener;
    }

    /** Fills the pager with these pictures and opens the one at initPos. */
    void show(List<Uri> urlList, int initPos) {
        urls = new ArrayList<>(urlList);
        if (indexProvider != null && indexView == null) {
            indexView = indexProvider.initialView(getContext());
            if (indexView != null) {
                if (indexView.getLayoutParams() == null) {
                    indexView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                }
                addView(indexView);
            }
        }
        int position = Math.max(0, Math.min(initPos, urls.size() - 1));
        notifiedPosition = -1;
        pager.setAdapter(new Pages());
        pager.setCurrentItem(position, false);
        notifyIndex(position);
    }

    /** Removes the viewer from the screen; false when it was not showing. */
    boolean dismiss() {
        // In this stub closing removes the viewer at once, with no animation back to a thumbnail
        // as ImageWatcher plays on exit.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
            return true;
        }
        return false;
    }

    boolean isShowing() {
        return getParent() != null;
    }

    private void notifyIndex(int position) {
        if (position == notifiedPosition) {
            return;
        }
        notifiedPosition = position;
        if (indexProvider != null && indexView != null) {
            indexProvider.onPageChanged(this, position, urls);
        }
    }

    private final class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Context context = container.getContext();
            final Uri uri = urls.get(position);
            FrameLayout page = new FrameLayout(context);

            final ImageView image = new ImageView(context);
            // In this stub a picture is only fitted to its page. There is no pinch or double-tap
            // zoom and no dragging down to close, unlike ImageWatcher, whose pictures can be
            // zoomed and dragged away.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            image.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longPressListener == null) {
                        return false;
                    }
                    longPressListener.onPictureLongPress(image, uri, position);
                    return true;
                }
            });

            View loadingView = loadingUIProvider == null ? null : loadingUIProvider.initialView(context);
            if (loadingView != null) {
                if (loadingView.getLayoutParams() == null) {
                    loadingView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                page.addView(loadingView);
            }
            container.addView(page);

            final PageLoad load = new PageLoad(image, loadingView);
            load.startSpinner();
            if (loader != null) {
                loader.load(context, uri, load);
            } else {
                load.stopSpinner();
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Puts each loading stage's drawable into the page's ImageView and runs its loading view. */
    private final class PageLoad implements LoadCallback {
        private final ImageView image;
        private final View loadingView;
        private boolean spinning;

        PageLoad(ImageView image, View loadingView) {
            this.image = image;
            this.loadingView = loadingView;
        }

        void startSpinner() {
            if (loadingView != null && !spinning) {
                spinning = true;
                loadingUIProvider.start(loadingView);
            }
        }

        void stopSpinner() {
            if (loadingView != null && spinning) {
                spinning = false;
                loadingUIProvider.stop(loadingView);
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            image.setImageDrawable(placeholder);
            startSpinner();
        }

        @Override
        public void onResourceReady(Drawable resource) {
            image.setImageDrawable(resource);
            stopSpinner();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            image.setImageDrawable(errorDrawable);
            stopSpinner();
        }
    }
}
