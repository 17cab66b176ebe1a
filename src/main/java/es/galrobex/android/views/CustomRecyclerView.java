/*
 * A RecyclerView that hides itself in favor of an empty view or a fallback view. An observer on
 * the current adapter calls back into updateEmptyState. The visibility callers request is kept
 * apart from the one actually applied, so switching back to the list restores what was asked for.
 * Touch handling can be switched off, and vertical flings are slowed.
 */
package es.galrobex.android.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.EmptyStateObserver;

public class CustomRecyclerView extends RecyclerView {
    private View emptyView;
    private View fallbackView;

    /**
     * This must be true for the empty view ever to appear.
     */
    private boolean showEmptyView = false;

    public boolean touchEnabled = true;
    public View progressView;
    /**
     * The fallback applies only when this is true and fallbackView is non-null.
     */
    private boolean fallbackEnabled;
    /**
     * Holds the visibility callers requested, captured in each constructor and updated in
     * setVisibility. updateEmptyState reads this, not the applied value.
     */
    private int visibility;

    public CustomRecyclerView(Context context) {
        super(context);
        visibility = this.getVisibility();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        visibility = this.getVisibility();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        visibility = this.getVisibility();
    }

    @Override
    public final void setAdapter(Adapter adapter) {
        // dataObserver is detached before super.setAdapter and attached to the new argument after
        // it, so it is registered on at most one at a time.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyState();
        // Applied after every adapter change, telling RecyclerView that item changes do not alter
        // its own size.
        setHasFixedSize(true);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Recorded before updateEmptyState reads it. The fallback view shows only while it is
        // enabled and the list is requested visible.
        this.visibility = visibility;
        if (this.fallbackView != null) {
            this.fallbackView.setVisibility(shouldShowFallback() && this.visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
        updateEmptyState();
    }

    /**
     * Created once per instance and reused across adapter swaps.
     */
    private final AdapterDataObserver dataObserver = new EmptyStateObserver(this);

    public final void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            if (progressView != null) {
                // The progress view is hidden as soon as both an empty view and an adapter exist.
                progressView.setVisibility(View.GONE);
            }
            // The empty view shows only when the adapter has no items, showEmptyView is set, no fallback applies
            // and the list was asked to be visible. In any of those other cases the list itself is
            // hidden.
            boolean emptyViewVisible = (getAdapter().getItemCount() == 0 && showEmptyView);
            emptyView.setVisibility(emptyViewVisible && !shouldShowFallback() && visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            // super.setVisibility is used so the requested visibility field is not overwritten and
            // this override does not recurse. For example, 0 items, showEmptyView true, no
            // fallback and a VISIBLE request show the empty view and hide the list.
            super.setVisibility(emptyViewVisible || shouldShowFallback() || visibility != View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private boolean shouldShowFallback() {
        return this.fallbackView != null && fallbackEnabled;
    }

    public final void setEmptyView(android.view.View view) {
        emptyView = view;
        updateEmptyState();
    }

    @Override
    public final boolean fling(int velocityX, int velocityY) {
        // Reducimos un poco la velocidad del fling
        velocityY = (int) (velocityY / 1.5);
        // Integer truncation applies, so 3000 becomes 2000; horizontal velocity is unchanged.
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            // Only the down event is checked. Reporting it unhandled when touch is off means the
            // view does not receive the rest of that gesture.
            case MotionEvent.ACTION_DOWN:
                if (touchEnabled) {
                    return super.onTouchEvent(e);
                } else {
                    return touchEnabled;
                }
            default:
                return super.onTouchEvent(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While touch is off, the list never takes events from its children.
        if (!touchEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }
}
