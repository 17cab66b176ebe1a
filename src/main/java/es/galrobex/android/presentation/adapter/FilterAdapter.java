/*
 * Shows the sector filter list as rows, each with an icon, a label and a check box. getCount,
 * getItem and getView each read Sectors.getInstance().getList() at call time and index it by
 * position. Rows are reused through a ViewHolder kept in the view's tag, and icons load
 * asynchronously through Picasso.
 */
package es.galrobex.android.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Sector;
import es.galrobex.android.domain.entities.Sectors;

public class FilterAdapter extends BaseAdapter {

    private Context mContext;

    public FilterAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return Sectors.getInstance().getList().size();
    }

    @Override
    public Object getItem(int position) {
        return Sectors.getInstance().getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the sector list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is filled only when a row is inflated; for a recycled row it is
        // replaced by the holder stored in the tag.
        ViewHolder holder = new ViewHolder();

        if( convertView == null ) {
            LayoutInflater layoutInflater = LayoutInflater.from( mContext );
            // Inflated without a parent, so layout params declared on the row's root element are
            // not applied.
            convertView = layoutInflater.inflate(R.layout.list_filter_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final ImageView icon = holder.icon;
        Sector sector = Sectors.getInstance().getList().get(position);
        // A null entry skips binding, so a recycled row keeps whatever it last showed.
        if (sector != null){
            holder.text.setText(sector.text);
            holder.checkbox.setChecked(sector.checkbox);

            // Clearing the bitmap first stops a recycled row from showing the previous sector's
            // icon until Picasso finishes.
            icon.setImageBitmap(null);
            Picasso.get().load(sector.icon).into(icon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    icon.setContentDescription("Loaded");
                }

                @Override
                public void onError(Exception ex) {

                }
            });
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView text;
        public CheckBox checkbox;
    }
}
