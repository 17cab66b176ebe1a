/*
 * A RecyclerView that shows either itself, an empty view or an error view, chosen from the
 * adapter's item count, a loaded flag, an error flag and the visibility last requested through
 * setVisibility. Adapter changes reach updateEmptyView through a data observer that moves with the
 * adapter. It can be locked against scrolling and damps vertical flings.
 */
package es.galrobex.android.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    private View mEmptyView;
    private View mErrorView;
    private View mLoadingView;
    private boolean isError;
    private boolean mHasLoaded = false;
    private boolean mScrollable = true;

    /**
     * Visibility requested by callers, kept apart because updateEmptyView toggles the real
     * visibility through super.setVisibility without changing this value.
     */
    private int mVisibility;

    public CustomRecyclerView(Context context) {
        super(context);
        mVisibility = getVisibility();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVisibility = getVisibility();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVisibility = getVisibility();
    }

    /**
     * Only change, insert and remove notifications refresh the views; moves and in-place range
     * changes do not.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private boolean shouldShowErrorView() {
        return null != mErrorView && isError;
    }

    private void updateErrorView() {
        if(null != mErrorView) {
            mErrorView.setVisibility(shouldShowErrorView() && mVisibility == VISIBLE ? VISIBLE : GONE);
        }
    }

    public void showErrorView() {
        isError = true;
        updateErrorView();
        updateEmptyView();
    }

    public void hideErrorView() {
        isError = false;
        updateErrorView();
        updateEmptyView();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Vertical velocity is cut by a third, so 3000 becomes 2000; horizontal is untouched.
        return super.fling(velocityX, (int) (velocityY / 1.5));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, a down event is not consumed, so the rest of that gesture is not delivered
        // to this view.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(mScrollable) return super.onTouchEvent(event);
            return mScrollable;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mScrollable) return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Moves the observer from the old adapter to the new one so only the current adapter
        // triggers updates.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(mObserver);
        updateEmptyView();
        setHasFixedSize(true);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    public void setErrorView(View errorView) {
        this.mErrorView = errorView;
        updateErrorView();
        updateEmptyView();
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    public void setHasLoaded(boolean hasLoaded) {
        mHasLoaded = hasLoaded;
        updateEmptyView();
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        mVisibility = visibility;
        updateErrorView();
        updateEmptyView();
    }

    /**
     * Needs both an empty view and an adapter. Error beats empty beats list: with zero items,
     * loaded true, no error and VISIBLE requested, the empty view shows and the list is GONE;
     * before loading finishes the empty list itself stays visible. The loading view is hidden on
     * every such call.
     */
    public void updateEmptyView() {
        if (null != mEmptyView && null != getAdapter()) {
            if (null != mLoadingView) mLoadingView.setVisibility(GONE);
            boolean showEmptyView = getAdapter().getItemCount() == 0 && mHasLoaded;
            mEmptyView.setVisibility((showEmptyView && !shouldShowErrorView() && mVisibility == VISIBLE) ? VISIBLE : GONE);
            super.setVisibility((!showEmptyView && !shouldShowErrorView() && mVisibility == VISIBLE) ? View.VISIBLE : View.GONE);
        }
    }
}
