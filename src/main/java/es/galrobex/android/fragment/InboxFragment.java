package es.galrobex.android.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.views.ParallaxView;

import java.util.ArrayList;

import unnamed.TouchHelperDimens;
import unnamed.RecyclerAdapter;
import unnamed.ChildAttachListener;
import unnamed.SwipeTouchHelper;
import unnamed.ItemTouchUi;
import unnamed.TouchGestureListener;
import unnamed.InboxAdapter;
import unnamed.ItemSwipeCallback;
import unnamed.RefreshListener;
import unnamed.InboxLoader;
import unnamed.InboxLoadState;
import unnamed.EventTracker;
import unnamed.InboxItems;
import unnamed.ListDividerDecoration;
import unnamed.LoaderListener;
import unnamed.DataLoader;
import unnamed.GestureDetector2;

/**
 * Inbox list fed by a loader with id 3, which reloadInbox and onAttach also restart, plus
 * pull-to-refresh and item swiping.
 */
public class InboxFragment extends Fragment implements LoaderListener<InboxItems> {

    // les variables de swipe
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    @Bind(R.id.mail_empty_view)
    View mEmptyView;
    @Bind(R.id.mail_progress_view)
    View mLoading;

    @Bind(R.id.parallaxImageView)
    ParallaxView mParallaxView;

    private InboxAdapter adapter;
    // Datos del Inbox
    private InboxItems inboxData;
    private InboxLoadState loadState;

    private Paint paint = new Paint();

    private boolean attached = false;
    /**
     * A reload requested while not attached is remembered here and carried out in onAttach.
     */
    private boolean restartPending = false;



    public static InboxAdapter getAdapter(InboxFragment f){
        return f.adapter;
    }

    public static Paint getPaint(InboxFragment f){
        return f.paint;
    }



    @Override
    public final void onLoadFinished(DataLoader<InboxItems> loader, InboxItems result) {
        InboxItems data = result;

        mLoading.setVisibility(View.GONE);

        // update inbox data variable
        inboxData = data;

        // stop the refresher
        this.swipeRefresh.a(false);

        // A null result leaves the list and the empty view as they were. Only the progress view
        // and the refresher are stopped.
        if (data != null) {

            // An empty inbox also clears the badge in the activity.
            if (data.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                // send nofification to the activity to clear the red dot
                HomeActivity activity = (HomeActivity) g();
                if (activity != null) {
                    activity.setInboxBadge(0, false);
                }

            } else {
                mEmptyView.setVisibility(View.GONE);

                 // A new adapter is created only when none is in place. Otherwise the existing
                 // adapter gets the new items and a change notification.
                 if(adapter == null || recyclerView.l == null) {
                    // create the adapter
                    adapter = new InboxAdapter(this, data);
                    // set the adapter to the list view
                     recyclerView.a(adapter);
                 }else{
                     adapter.items = inboxData;
                     // A failure while notifying is recorded as an event instead of being thrown.
                     try {
                         adapter.observable.notifyChanged();
                     } catch (Exception e) {
                         new EventTracker("error", "TRY_CATCH").description = "notifyDataSetChanged() - setNewData() - InboxAdapter";
                     }

                     // send notification to the activity to update the red dot
                     HomeActivity activity = (HomeActivity) g();
                     if (activity != null) {
                         activity.setInboxBadge(inboxData.unreadCount, false);
                     }
                }
            }
        }

        // reset the scroll listener state
        if (InboxLoader.getPage() == 0) {
            loadState.previousTotal = 0;
            loadState.loading = true;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle iSavedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        ButterKnife.bind(this, view);

        mParallaxView.initSensor();

        // set the RecyclerView manager
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_inbox);
        recyclerView.a(new ListDividerDecoration(g()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(g());
        recyclerView.a(linearLayoutManager);

        // An empty adapter is attached at once. onLoadFinished later replaces it or refills it.
        this.adapter = new InboxAdapter(this);
        recyclerView.a(adapter);

        // element touch manager to handle the item drag features
        SwipeTouchHelper itemTouchHelper = new SwipeTouchHelper(new ItemSwipeCallback(this));
        // attach the touch helper to the list, detaching it from a previous one
        if (itemTouchHelper.recyclerView != recyclerView) {
            if (itemTouchHelper.recyclerView != null) {
                RecyclerView previous = itemTouchHelper.recyclerView;
                if (previous.m != null) {
                    previous.m.a("Cannot remove item decoration during a scroll  or layout");
                }
                previous.o.remove(itemTouchHelper);
                if (previous.o.isEmpty()) {
                    previous.setWillNotDraw(previous.getOverScrollMode() == View.OVER_SCROLL_NEVER);
                }
                previous.m();
                previous.requestLayout();
                ChildAttachListener previousListener = itemTouchHelper.touchListener;
                previous.p.remove(previousListener);
                if (previous.q == previousListener) {
                    previous.q = null;
                }
                if (previous.x != null) {
                    previous.x.remove(itemTouchHelper);
                }
                for (int i = itemTouchHelper.recoverAnimations.size() - 1; i >= 0; i--) {
                    ItemTouchUi.clearView(itemTouchHelper.recoverAnimations.get(0).viewHolder);
                }
                itemTouchHelper.recoverAnimations.clear();
                itemTouchHelper.selected = null;
                itemTouchHelper.activePointerId = -1;
                itemTouchHelper.reset();
            }
            itemTouchHelper.recyclerView = recyclerView;
            if (itemTouchHelper.recyclerView != null) {
                Resources resources = recyclerView.getResources();
                // Escape velocity, maximum velocity and touch slop all come from resources and the
                // view configuration, so they scale with screen density.
                itemTouchHelper.swipeEscapeVelocity = resources.getDimension(TouchHelperDimens.swipeEscapeVelocity);
                itemTouchHelper.maxSwipeVelocity = resources.getDimension(TouchHelperDimens.swipeMaxVelocity);
                itemTouchHelper.touchSlop = ViewConfiguration.get(itemTouchHelper.recyclerView.getContext()).getScaledTouchSlop();
                itemTouchHelper.recyclerView.a(itemTouchHelper);
                ChildAttachListener touchListener = itemTouchHelper.touchListener;
                itemTouchHelper.recyclerView.p.add(touchListener);
                RecyclerView attached = itemTouchHelper.recyclerView;
                if (attached.x == null) {
                    attached.x = new ArrayList<>();
                }
                attached.x.add(itemTouchHelper);
                if (itemTouchHelper.gestureDetector == null) {
                    itemTouchHelper.gestureDetector = new GestureDetector2(itemTouchHelper.recyclerView.getContext(),
                            new TouchGestureListener(itemTouchHelper));
                }
            }
        }

        // Also carries the fromNotification flag that onCreateLoader reads.
        loadState = new InboxLoadState(this);
        recyclerView.a(loadState);

        // swipe request element
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.inbox_swipe_refresh);
        swipeRefresh.a(new int[]{R.color.progressbar_color});
        swipeRefresh.a = new RefreshListener(this);

        new EventTracker().screen = "inbox";

        return view;
    }

    @Override
    public final void r() {
        super.r();
        mParallaxView.startListening();
    }

    @Override
    public final void s() {
        super.s();
        mParallaxView.stopListening();
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // crea el loader del inbox
        getLoaderManager().a(3, p, this);
    }

    // create the loader
    @Override
    public final DataLoader<InboxItems> onCreateLoader(Bundle args) {
        boolean isNotification = false;
        if (loadState != null){
            // The flag is consumed: the loader built after this one starts with false.
            isNotification = loadState.fromNotification;
            loadState.fromNotification = false;
        }
        return new InboxLoader(g(), isNotification, inboxData);
    }

    // Reloads the inbox.
    public final void reloadInbox(){
        // para evitar hacer el restart del loader si el fragment se ha desatacheado.
        if (attached && g() != null) {
            getLoaderManager().b(3, null, InboxFragment.this);
        } else {
            this.restartPending = true;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        this.attached = true; // flag that allows to know whether the fragment is attached
        if (restartPending) {
            restartPending = false;
            getLoaderManager().b(3, null, InboxFragment.this);
        }
        super.onAttach(activity);
    }

    @Override
    public final void onLoaderReset(DataLoader<InboxItems> loader) {
        // After a reset the list is emptied and the empty view stays visible until the next
        // result.
        recyclerView.a((RecyclerAdapter) null);
        mEmptyView.setVisibility(View.VISIBLE);
    }


}
