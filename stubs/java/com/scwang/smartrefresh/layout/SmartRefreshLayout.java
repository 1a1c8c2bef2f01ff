// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A frame around one content child.
 * <ul>
 * <li>Refresh: dragging the content down while it is scrolled to its top, past the header height,
 * starts a refresh (as does {@link #autoRefresh()}): the content stays pushed down over a spinner
 * and the OnRefreshListener is called until finishRefresh.</li>
 * <li>Load more: when a RecyclerView inside the content is scrolled (by the user) to its last
 * item, the OnLoadMoreListener is called once, with a spinner at the bottom, until
 * finishLoadMore. Load more is on once a listener is set, unless setEnableLoadMore was called
 * before.</li>
 * </ul>
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int ANIMATION_MS = 200;
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int headerHeight;
    private final ProgressBar headerSpinner;
    private final ProgressBar footerSpinner;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean loadMoreSetByCaller;
    private boolean refreshing;
    private boolean loading;

    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;

    private RecyclerView watchedList;

    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
            moveContent(0);
        }
    };

    private final Runnable endLoadMore = new Runnable() {
        @Override
        public void run() {
            loading = false;
            footerSpinner.setVisibility(GONE);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                checkLoadMore(recyclerView);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only FrameLayout reads the XML attributes here; the library's own srl attributes, such
        // as srlEnableRefresh and srlEnableLoadMore, are not read. Those settings therefore take
        // effect only through the setters.
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (56 * density + 0.5f);
        int spinnerSize = (int) (30 * density + 0.5f);
        int spinnerMargin = (headerHeight - spinnerSize) / 2;

        headerSpinner = new ProgressBar(context);
        LayoutParams headerLp = new LayoutParams(spinnerSize, spinnerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        headerLp.topMargin = spinnerMargin;
        headerSpinner.setVisibility(GONE);
        addView(headerSpinner, headerLp);

        footerSpinner = new ProgressBar(context);
        LayoutParams footerLp = new LayoutParams(spinnerSize, spinnerSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        footerLp.bottomMargin = spinnerMargin;
        footerSpinner.setVisibility(GONE);
        addView(footerSpinner, footerLp);
    }

    // ---------------------------------------------------------------- RefreshLayout

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        if (!loadMoreSetByCaller) {
            enableLoadMore = listener != null;
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        this.loadMoreSetByCaller = true;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(endRefresh);
        postDelayed(endRefresh, Math.max(0, delayed));
        return this;
    }

    /**
     * The success flag is ignored here. The library passes it on to its header, so a failed
     * refresh can be shown differently from a successful one.
     */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        removeCallbacks(endLoadMore);
        postDelayed(endLoadMore, Math.max(0, delayed));
        return this;
    }

    /**
     * The success flag is ignored here, as in finishRefresh(boolean). The library passes it on to
     * its footer.
     */
    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0);
    }

    /** Starts a refresh at once (content pushed down, listener called); false if disabled or busy. */
    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    // ---------------------------------------------------------------- refresh

    private void startRefresh() {
        removeCallbacks(endRefresh);
        refreshing = true;
        moveContent(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /** Animates the content to this offset; the header spinner shows while it is pushed down. */
    private void moveContent(final float offset) {
        View content = getContentView();
        if (offset > 0) {
            headerSpinner.setVisibility(VISIBLE);
        }
        if (content == null) {
            if (offset == 0) {
                headerSpinner.setVisibility(GONE);
            }
            return;
        }
        content.animate().cancel();
        content.animate().translationY(offset).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (offset == 0 && !refreshing) {
                    headerSpinner.setVisibility(GONE);
                }
            }
        }).start();
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerSpinner && child != footerSpinner) {
                return child;
            }
        }
        return null;
    }

    private boolean canStartDrag(float x, float y) {
        if (!isEnabled() || !enableRefresh || refreshing || loading) {
            return false;
        }
        float dy = y - downY;
        float dx = x - downX;
        View content = getContentView();
        return dy > touchSlop && dy > Math.abs(dx) && (content == null || !canScrollUp(content));
    }

    /** Whether the content (or a scrolling view inside it) is not at its top. */
    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView || view instanceof WebView) {
            return view.canScrollVertically(-1);
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getX(), ev.getY())) {
                    dragging = true;
                    dragStartY = downY + touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch: follow it in case it becomes a pull.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return enableRefresh && !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getX(), ev.getY())) {
                    dragging = true;
                    dragStartY = downY + touchSlop;
                }
                if (dragging) {
                    float offset = Math.max(0f, (ev.getY() - dragStartY) * DRAG_RATE);
                    offset = Math.min(offset, headerHeight * 2f);
                    View content = getContentView();
                    if (content != null) {
                        content.animate().cancel();
                        content.setTranslationY(offset);
                    }
                    headerSpinner.setVisibility(offset > 0 ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View content = getContentView();
                    float offset = content == null ? 0 : content.getTranslationY();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= headerHeight && enableRefresh) {
                        startRefresh();
                    } else {
                        moveContent(0);
                    }
                }
                return true;
            default:
                return dragging;
        }
    }

    // ---------------------------------------------------------------- load more

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchList();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (footerSpinner != null) {
            watchList();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        watchList();
    }

    /** Hooks the scroll listener onto the first RecyclerView inside the content. */
    private void watchList() {
        View content = getContentView();
        RecyclerView list = content == null ? null : findList(content);
        if (list != watchedList) {
            if (watchedList != null) {
                watchedList.removeOnScrollListener(scrollListener);
            }
            watchedList = list;
            if (list != null) {
                list.addOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * Only a RecyclerView is looked for, so load more never starts when the content is a ListView,
     * ScrollView or WebView. The library's own bottom detection covers any vertically scrollable
     * view.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void checkLoadMore(RecyclerView list) {
        if (!enableLoadMore || loading || refreshing || loadMoreListener == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0 || lastVisiblePosition(list, count) < count - 1) {
            return;
        }
        loading = true;
        removeCallbacks(endLoadMore);
        footerSpinner.setVisibility(VISIBLE);
        footerSpinner.bringToFront();
        loadMoreListener.onLoadMore(this);
    }

    private static int lastVisiblePosition(RecyclerView list, int count) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        // A layout manager that is neither linear nor staggered counts as showing its last item
        // only when the list cannot scroll further down.
        return list.canScrollVertically(1) ? -1 : count - 1;
    }
}
