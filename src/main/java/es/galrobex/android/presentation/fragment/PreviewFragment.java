/*
 * Base for fragments that show a slider of images in a Gallery, holding the image URLs, the
 * positions and the click listener that subclasses share. Subclasses must set sliderLayout and
 * layoutListener before onActivityCreated, which registers the listener for global layout passes.
 * When the host context implements OnPreviewClickedListener, it becomes previewListener.
 * resizeConvertView sizes each gallery cell held in a ViewHolder.
 */
package es.galrobex.android.presentation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import es.galrobex.android.presentation.utils.LogUtil;

public abstract class PreviewFragment extends BaseFragment {
    public static final float IMAGE_ALPHA = .3f;
    public static final float RETAILER_ALPHA = .6f;
    public static final float SLIDER_HEIGHT_PERCENTAGE = .3f;
    public LinearLayout sliderLayout;
    /**
     * List of images for gallery view
     */
    public String[] imageUrls;
    public Gallery gallery;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public OnPreviewClickedListener previewListener;
    public Integer initialPosition;
    public int currentPosition;

    /**
     * Gives the cell the rounded slider height and a width of targetWidth truncated to int, or -2
     * (WRAP_CONTENT) when targetWidth is 0. For example, a height of 120.6 becomes 121 and a width
     * of 300.9 becomes 300. Does nothing once detached from the activity or when the holder has no
     * view. The view's layout params must be Gallery.LayoutParams.
     */
    public void resizeConvertView(ViewHolder holder, float sliderHeight, float targetWidth) {
        int width = -2;

        if (getActivity() == null) {
            return;
        }

        View convertView = holder.convertView;
        if (convertView != null) {

            if (targetWidth != 0) {
                width = (int) targetWidth;
            }

            Gallery.LayoutParams params = (Gallery.LayoutParams) convertView.getLayoutParams();
            params.width = width;
            params.height = Math.round(sliderHeight);
            convertView.setLayoutParams(params);
            convertView.forceLayout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        sliderLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface only gets the cast failure logged, and
            // previewListener keeps its previous value.
            this.previewListener = (OnPreviewClickedListener) context;
        } catch (ClassCastException ex) {
            LogUtil.exception(ex.getMessage());
        }
    }

    public void setCurrentPosition(int position, boolean animate) {
        if (gallery != null) {
            gallery.setSelection(position, animate);
        }
    }

    public interface OnPreviewClickedListener {

        void onPreviewChanged();

        void onPreviewClicked(int position);
    }

    public class ViewHolder {
        public View convertView;
        public ImageView imageView;
        public ProgressBar progressView;
    }
}
