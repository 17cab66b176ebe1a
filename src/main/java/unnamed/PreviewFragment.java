/*
 * Builds a horizontal strip in code, with one square ImageView per preview URL from the arguments,
 * loaded by Picasso. A tap turns the index into the viewer's pager index, turns the viewer there
 * and removes the preview. Once laid out, the strip scrolls to the opening page.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.ui.activities.ViewerActivity;

/**
 * The viewer's pages preview: a strip of the pages' preview images, scrolled to the page it was
 * opened at. Tapping one turns the viewer to that page and closes the preview.
 */
public class PreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] urls = getArguments().getStringArray("urls");
        final int position = getArguments().getInt("position");
        final HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
        LinearLayout strip = new LinearLayout(inflater.getContext());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        int size = getResources().getDimensionPixelSize(R.dimen.old_viewer_preview_size);
        for (int i = 0; urls != null && i < urls.length; i++) {
            // A final copy of the 0-based index, for the click listener.
            final int page = i;
            ImageView image = new ImageView(inflater.getContext());
            image.setContentDescription(getString(R.string.old_viewer_preview_page, i + 1));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewerActivity viewer = (ViewerActivity) getActivity();
                    // In double-page mode item 0 is the cover and each later item is a spread.
                    // Indexes 1 and 2 both map to (1+1)/2 = (2+1)/2 = 1, and index 3 maps to 2.
                    viewer.setPage(ViewerActivity.isDoublePageMode() ? (page + 1) / 2 : page);
                    viewer.removePreview();
                }
            });
            strip.addView(image, new LinearLayout.LayoutParams(size, size));
            Picasso.get().load(urls[i]).into(image);
        }
        scroll.addView(strip);
        // Posted so it runs after layout, when the strip has its width.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                // Each image takes width/count, so 10 images over 1000 px opened at 3 scroll to
                // 300 px. Math.max keeps an empty array from dividing by zero.
                scroll.scrollTo(position * scroll.getChildAt(0).getWidth() / Math.max(1, urls == null ? 1 : urls.length), 0);
            }
        });
        return scroll;
    }
}
