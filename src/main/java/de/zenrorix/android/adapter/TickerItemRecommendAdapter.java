/*
 * Shows a list of recommended alert names, each with an icon that can be swapped for a progress
 * bar while that alert is being removed. The list passed to the constructor is used directly, so
 * removals here also change the caller's list. Removing by name also deletes the recommendation
 * through TickerRecommendManager.
 */
package de.zenrorix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.TickerRecommendManager;

import java.util.List;

public class TickerItemRecommendAdapter extends BaseAdapter {

    private final List<String> mAlertRecommendList;
    private final LayoutInflater mInflater;
    /**
     * Position whose row shows the progress bar on its next draw; -1 means none.
     */
    private int mRemovingAlert = -1;
    private Context mContext;

    public TickerItemRecommendAdapter(Context context, List<String> alertRecommendList) {
        mInflater = LayoutInflater.from(context);
        mAlertRecommendList = alertRecommendList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAlertRecommendList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated, recycled rows reuse the holder from their tag, and a holder is
        // built whenever none exists.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_ticker_recommend_item, parent, false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder == null) {
            holder = new ViewHolder();
            holder.alertTitle = (TextView) convertView.findViewById(R.id.alert_name);
            holder.alertIcon = (ImageView) convertView.findViewById(R.id.alert_icon);
            holder.alertProgress = (ProgressBar) convertView.findViewById(R.id.alert_icon_progress);
            convertView.setTag(holder);
        }

        holder.alertTitle.setText(mAlertRecommendList.get(position));

        // The marker is cleared once its row is drawn, so the next redraw of that row shows the
        // icon again.
        if (position == mRemovingAlert) {
            holder.alertIcon.setVisibility(View.GONE);
            holder.alertProgress.setVisibility(View.VISIBLE);
            mRemovingAlert = -1;
        } else {
            holder.alertIcon.setVisibility(View.VISIBLE);
            holder.alertProgress.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return mAlertRecommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    static class ViewHolder {
        TextView alertTitle;
        ImageView alertIcon;
        ProgressBar alertProgress;
    }

    public void markAlertForRemoveAt(int position) {
        mRemovingAlert = position;
        notifyDataSetChanged();
    }

    /**
     * Upper-cases both names with the default locale; only the first match is removed from the
     * list and deleted from the stored recommendations.
     */
    public void removeAlertWithName(String name) {
        for (int i = 0; i < mAlertRecommendList.size(); i++) {
            String alert = mAlertRecommendList.get(i);
            if (alert.toUpperCase().equals(name.toUpperCase())) {
                removeAlertRecommendAt(i);
                TickerRecommendManager.deleteRecommendAlert(mContext, alert);
                return;
            }
        }

    }

    private void removeAlertRecommendAt(int position) {
        mAlertRecommendList.remove(position);
        notifyDataSetChanged();
    }
}
