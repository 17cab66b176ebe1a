package es.galrobex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.domain.entities.InboxEntries;
import es.galrobex.android.data.loader.InboxEntriesLoader;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.views.ParallaxView;

import unnamed.InboxAdapter;
import unnamed.ItemSwipeCallback;
import unnamed.RefreshListener;
import unnamed.InboxLoader;
import unnamed.InboxLoadState;
import unnamed.ListDividerDecoration;

/**
 * Inbox list fed by a loader with id 3, which reloadInbox and onAttach also restart, plus
 * pull-to-refresh and item swiping.
 */
public class InboxFragment extends Fragment implements LoaderManager.LoaderCallbacks<InboxEntries> {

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
    private InboxEntries inboxData;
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
    public final void onLoadFinished(Loader<InboxEntries> loader, InboxEntries result) {
        InboxEntries data = result;

        mLoading.setVisibility(View.GONE);

        // update inbox data variable
        inboxData = data;

        // stop the refresher
        this.swipeRefresh.setRefreshing(false);

        // A null result leaves the list and the empty view as they were. Only the progress view
        // and the refresher are stopped.
        if (data != null) {

            // An empty inbox also clears the badge in the activity.
            if (data.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                // send nofification to the activity to clear the red dot
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    activity.onInboxCountChanged(0, false);
                }

            } else {
                mEmptyView.setVisibility(View.GONE);

                 // A new adapter is created only when none is in place. Otherwise the existing
                 // adapter gets the new items and a change notification.
                 if(adapter == null || recyclerView.getAdapter() == null) {
                    // create the adapter
                    adapter = new InboxAdapter(this, data);
                    // set the adapter to the list view
                     recyclerView.setAdapter(adapter);
                 }else{
                     adapter.items = inboxData;
                     // A failure while notifying is recorded as an event instead of being thrown.
                     try {
                         adapter.notifyDataSetChanged();
                     } catch (Exception e) {
                         Event.sendInternal(getActivity(), "TRY_CATCH", "error",
                                 java.util.Collections.singletonList("notifyDataSetChanged() - setNewData() - InboxAdapter"));
                     }

                     // send notification to the activity to update the red dot
                     HomeActivity activity = (HomeActivity) getActivity();
                     if (activity != null) {
                         activity.onInboxCountChanged(inboxData.getUnreadInbox(), false);
                     }
                }
            }
        }

        // reset the scroll listener state
        if (InboxEntriesLoader.getOffset() == 0) {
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
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // An empty adapter is attached at once. onLoadFinished later replaces it or refills it.
        this.adapter = new InboxAdapter(this);
        recyclerView.setAdapter(adapter);

        // element touch manager to handle the item drag features
        new ItemTouchHelper(new ItemSwipeCallback(this)).attachToRecyclerView(recyclerView);

        // Also carries the fromNotification flag that onCreateLoader reads.
        loadState = new InboxLoadState(this);
        recyclerView.addOnScrollListener(loadState);

        // swipe request element
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.inbox_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.progressbar_color);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        Event.sendFirebase(getActivity(), "inbox");

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        mParallaxView.startListening();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mParallaxView.stopListening();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // crea el loader del inbox
        getLoaderManager().initLoader(3, getArguments(), this);
    }

    // create the loader
    @Override
    public final Loader<InboxEntries> onCreateLoader(int id, Bundle args) {
        boolean isNotification = false;
        if (loadState != null){
            // The flag is consumed: the loader built after this one starts with false.
            isNotification = loadState.fromNotification;
            loadState.fromNotification = false;
        }
        return new InboxLoader(getActivity(), isNotification, inboxData);
    }

    // Reloads the inbox.
    public final void reloadInbox(){
        // para evitar hacer el restart del loader si el fragment se ha desatacheado.
        if (attached && getActivity() != null) {
            getLoaderManager().restartLoader(3, null, InboxFragment.this);
        } else {
            this.restartPending = true;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        this.attached = true; // flag that allows to know whether the fragment is attached
        if (restartPending) {
            restartPending = false;
            getLoaderManager().restartLoader(3, null, InboxFragment.this);
        }
        super.onAttach(activity);
    }

    @Override
    public final void onLoaderReset(Loader<InboxEntries> loader) {
        // After a reset the list is emptied and the empty view stays visible until the next
        // result.
        recyclerView.setAdapter(null);
        mEmptyView.setVisibility(View.VISIBLE);
    }


}
