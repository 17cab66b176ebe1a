/*
 * Lists the offers-filter sectors for a list view and reads them from the shared SectorRepository
 * on every call, so a refresh shows each item's current checked state. Each row shows the sector's
 * name, its check box and an icon that Picasso loads.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;

/** The sectors of the offers filter (SectorRepository), each with its icon, name and check box. */
public class SectorAdapter extends BaseAdapter {
    private final Context context;

    public SectorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SectorRepository.getInstance().sectorItems.size();
    }

    @Override
    public SectorItem getItem(int position) {
        return SectorRepository.getInstance().sectorItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still holds the previous sector's contents, so every field below is set on
        // every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.listitem_sector, parent, false);
        SectorItem item = getItem(position);
        ((TextView) view.findViewById(R.id.sector_name)).setText(item.name);
        ((CheckBox) view.findViewById(R.id.sector_checkbox)).setChecked(item.checked);
        ImageView icon = (ImageView) view.findViewById(R.id.sector_icon);
        if (!TextUtils.isEmpty(item.iconUrl)) {
            Picasso.get().load(item.iconUrl).into(icon);
        } else {
            // A recycled row may still have a Picasso load pending from its previous sector.
            // Cancelling it stops that image from landing later on a sector that has no icon.
            Picasso.get().cancelRequest(icon);
            icon.setImageDrawable(null);
        }
        return view;
    }
}
