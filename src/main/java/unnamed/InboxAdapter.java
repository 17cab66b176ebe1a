package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.InboxEntries;
import es.galrobex.android.fragment.InboxFragment;

/** The inbox tab's rows: each message's icon, text and date; unread messages in bold. */
public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public InboxEntries items;

    public InboxAdapter(InboxFragment fragment) {
        this(fragment, null);
    }

    public InboxAdapter(InboxFragment fragment, InboxEntries items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.getCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView title = (TextView) holder.itemView.findViewById(R.id.inbox_title);
        title.setText(items.getTitle(position));
        title.setTypeface(null, items.getIsRead(position) ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
        ((TextView) holder.itemView.findViewById(R.id.inbox_time)).setText(items.getSentDateString(position));
        String iconUrl = items.getIconUrl(position);
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.inbox_icon);
        if (iconUrl != null && !iconUrl.isEmpty()) {
            Picasso.get().load(iconUrl).into(icon);
        } else {
            Picasso.get().cancelRequest(icon);
            icon.setImageDrawable(null);
        }
    }
}
