/*
 * Serves a ResultList to a grid by position. getView fills each cell with two things: the
 * retailer's name, and a page line formatted from the hit's highlighting and page number.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.galrobex.android.R;

/** The old search grid's cells: the hit's retailer and what matched, with its page. */
public class ResultsAdapter extends BaseAdapter {
    private final Context context;
    private final ResultList results;

    /**
     * The list is read at each call, not at construction. Its size and entries at that moment
     * decide what the grid shows.
     */
    public ResultsAdapter(Context context, ResultList results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public ResultEntry getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell handed back by the grid is reused rather than inflated again. Both text views are
        // set on every call, so no text from the cell's earlier hit stays behind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.old_search_result_item, parent, false);
        ResultEntry entry = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(entry.retailerInfo.retailerName);
        ((TextView) view.findViewById(R.id.text)).setText(
                context.getString(R.string.old_search_result_page, entry.highlighting, entry.pageNumber));
        return view;
    }
}
