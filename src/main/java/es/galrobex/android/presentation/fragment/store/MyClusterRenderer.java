/*
 * Draws map markers for clustered stores. Single items get the icon and snippet they carry, and
 * clusters get a bundled marker image with the member count written in bold near its centre.
 */
package es.galrobex.android.presentation.fragment.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import es.galrobex.android.R;

public class MyClusterRenderer extends DefaultClusterRenderer<MyClusterItem> {
    private Context context;

    public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    public void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(item.getBitmapDescriptor());
        markerOptions.snippet(item.getSnippet());
    }

    @Override
    public void onBeforeClusterRendered(Cluster<MyClusterItem> cluster, MarkerOptions markerOptions) {
        // decodeResource gives an immutable bitmap, so a mutable ARGB_8888 copy is made for the
        // Canvas to draw on; a fresh one is decoded for each cluster.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.marker_cluster).copy(Bitmap.Config.ARGB_8888, true);

        Canvas iconCanvas = new Canvas(icon);

        int width = icon.getWidth();
        int height = icon.getHeight();

        String text = String.valueOf(cluster.getSize());
        // Counts of three or more digits use 14dp text instead of 16dp; for example, 150 gives
        // 14dp and 42 gives 16dp.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                text.length() > 2 ? 14 : 16, context.getResources().getDisplayMetrics());

        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(ContextCompat.getColor(context, R.color.text_primary));
        iconPaint.setTextSize(textSize);
        iconPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Rect textBounds = new Rect();
        iconPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Centres the text horizontally, with integer division, and puts the baseline a quarter of
        // the text height above the middle. For example, a 60x60 icon with 21x15 text bounds gives
        // x = 30 - 10 = 20 and y = 30 - 3 = 27.
        iconCanvas.drawText(text, (width / 2) - (textBounds.width() / 2),
                (height / 2) - (textBounds.height() / 4), iconPaint);

        // zIndex 2 draws cluster markers above markers left at the default zIndex of 0.
        markerOptions.zIndex(2f).icon(BitmapDescriptorFactory.fromBitmap(icon));
    }
}
