/*
 * Shows the entries of a "More" menu in a RecyclerView, reading them from a MatrixCursor with
 * "_id", "title" and "image" columns. Each bind moves the cursor to the row, sets the text and
 * icon, and attaches a listener. On a tap, the listener moves the cursor again, reads the option
 * id and dispatches it. About, privacy and terms open WebActivity with the matching extra, a new
 * store opens ReportNewStoreActivity, the opinion entry opens Apptentive's message center, and the
 * rest call helpers on MoreFragment. Because binding and clicks share the cursor's position, each
 * one repositions it before reading.
 */
package de.zenrorix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;

import de.zenrorix.android.ReportNewStoreActivity;
import de.zenrorix.android.WebActivity;
import de.zenrorix.android.fragment.MoreFragment;
import de.zenrorix.android.lib.R;

import java.util.HashMap;
import java.util.Map;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {
    /**
     * Shared by binding and click handling; its current row changes with every moveToPosition
     * call, so reads must always reposition it first.
     */
    private MatrixCursor mDataset;
    private MoreFragment mMoreFragment;

    /**
     * The holder itself listens for clicks on the whole row and forwards each click to whatever
     * listener the latest bind installed.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        public ImageView mImageView;
        public MoreAdapterClickListener mListener;


        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            mTextView = (TextView) v.findViewById(R.id.more_text);
            mImageView = (ImageView) v.findViewById(R.id.more_icon);
        }

        public void setClickListener(MoreAdapterClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // mListener is installed in onBindViewHolder, and RecyclerView binds a holder before
            // showing it, so a click reaches the listener for the row's current position.
            this.mListener.onOptionClick();
        }

        public interface MoreAdapterClickListener {
            public void onOptionClick();
        }
    }

    public MoreAdapter(MatrixCursor dataSet, MoreFragment moreFragement) {
        mDataset = dataSet;
        mMoreFragment = moreFragement;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_more, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Columns are resolved by name on every bind, so their order in the cursor does not
        // matter.
        mDataset.moveToPosition(position);
        String title = mDataset.getString(mDataset.getColumnIndex("title"));
        // The "image" column holds a drawable resource id, which is passed straight to
        // setImageResource.
        int imageSrc = mDataset.getInt(mDataset.getColumnIndex("image"));
        holder.mTextView.setText(title);
        holder.mImageView.setImageResource(imageSrc);

        // A fresh listener per bind replaces the previous one on a recycled holder and captures
        // this bind's position.
        holder.setClickListener(new ViewHolder.MoreAdapterClickListener() {
            @Override
            public void onOptionClick() {
                // Later binds may have moved the shared cursor since this row was bound, so it is
                // repositioned before the id is read.
                mDataset.moveToPosition(position);
                int optionId = mDataset.getInt(mDataset.getColumnIndex("_id"));

                // getActivity returns null while the fragment is detached.
                Activity activity = mMoreFragment.getActivity();
                Intent intent;

                // An option id that matches no case does nothing.
                switch (optionId) {
                    case MoreFragment.ITEM_ABOUT_US: {
                        intent = new Intent(activity, WebActivity.class);

                        // The extra selects which page WebActivity loads, here the about page; the
                        // privacy and terms cases below differ only in this code.
                        intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_ABOUT);
                        activity.startActivity(intent);

                        break;
                    }
                    case MoreFragment.ITEM_NEW_STORE: {
                        intent = new Intent(activity, ReportNewStoreActivity.class);
                        activity.startActivity(intent);

                        break;
                    }
                    case MoreFragment.ITEM_RECOMMEND: {
                        mMoreFragment.startEmailRecommendIntent();

                        break;
                    }
                    case MoreFragment.ITEM_RATING: {
                        mMoreFragment.goToAppRating();

                        break;
                    }
                    case MoreFragment.ITEM_YOUR_OPINION: {
                        // Apptentive message center when attached, e-mail otherwise
                        if (null != activity) {
                            Map<String, Object> customData = new HashMap<>();
                            customData.put("app_name", "Galrobex!");
                            // Opens the message center on top of the current activity.
                            Apptentive.showMessageCenter(activity);
                        } else {
                            // Reached only when the fragment has no activity, so the opinion is
                            // sent by e-mail through the fragment instead.
                            mMoreFragment.startEmailOpinionIntent();
                        }

                        break;
                    }
                    case MoreFragment.ITEM_PRIVACY: {
                        intent = new Intent(activity, WebActivity.class);

                        intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_PRIVACY);
                        activity.startActivity(intent);

                        break;
                    }
                    case MoreFragment.ITEM_TERMS: {
                        intent = new Intent(activity, WebActivity.class);

                        intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_TERMS);
                        activity.startActivity(intent);

                        break;
                    }
                    case MoreFragment.ITEM_HELP_TOUR: {
                        // The help tour is shown as a dialog owned by the fragment rather than as
                        // a new activity.
                        mMoreFragment.showTourDialog();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the cursor, so rows added to it appear once the
        // adapter is notified.
        return mDataset.getCount();
    }
}
