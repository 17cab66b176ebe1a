/*
 * Serves as the base for search viewers, holding the shared preview state and cancelling any
 * pending preview task whenever the preview changes.
 */
package es.galrobex.android.presentation.ui.viewer;

import android.os.Handler;

import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.presentation.fragment.PreviewSearchFragment;

@SuppressWarnings("WeakerAccess")
public abstract class ViewerSearchActivity extends ViewerActivity {
    /**
     * Created with the looper of the thread that builds the activity.
     */
    public final Handler handler = new Handler();
    /**
     * Static, so all instances share one count.
     */
    public static int searchRequestCount = 0;
    public PreviewSearchFragment previewFragment;
    public ProductSearchResults searchResults;
    public Runnable previewRunnable;

    @Override
    public void onPreviewChanged() {
        if (previewRunnable != null) {
            handler.removeCallbacks(previewRunnable);
        }
    }
}
