package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.ui.activities.ViewerActivity;
import es.galrobex.android.views.BoringPageView;

/**
 * The pages of the brochure the viewer shows: one BoringPageView per page, tagged "brochurepage"
 * plus the page, with the page's image from the server. In double-page mode the first item is
 * the cover alone and each further item a spread of two pages (2-3, 4-5 ...). The item turned to
 * becomes the brochure's current page, shown in the toolbars and tracked as a page turn.
 */
public class PageAdapter extends PagerAdapter {
    protected final ViewerActivity activity;
    /** Picasso keeps its targets weakly: the loads running, by page. */
    private final Map<Integer, Target> loads = new HashMap<>();
    private ViewPager pager;

    public PageAdapter(ViewerActivity activity) {
        this.activity = activity;
    }

    public static boolean isDoublePage() {
        return ViewerActivity.isDoublePageMode();
    }

    public RetailerInfo getCurrentRetailer() {
        return activity.getCurrentBrochure();
    }

    @Override
    public int getCount() {
        Brochure brochure = activity.getCurrentBrochure();
        if (brochure == null || !brochure.hasPages()) {
            return 0;
        }
        return isDoublePage() ? brochure.pageCount / 2 + 1 : brochure.pageCount;
    }

    /** The first page (from 1) of the item at this position. */
    private static int firstPage(int position) {
        return isDoublePage() ? (position == 0 ? 1 : position * 2) : position + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Brochure brochure = activity.getCurrentBrochure();
        int first = firstPage(position);
        int last = isDoublePage() && position > 0 ? Math.min(first + 1, brochure.pageCount) : first;
        LinearLayout item = new LinearLayout(container.getContext());
        item.setOrientation(LinearLayout.HORIZONTAL);
        for (int page = first; page <= last; page++) {
            item.addView(createPageView(brochure, page),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        container.addView(item);
        return item;
    }

    private BoringPageView createPageView(Brochure brochure, final int page) {
        final BoringPageView pageView = new BoringPageView(activity, activity.imageWidth, activity.imageHeight);
        pageView.setTag("brochurepage" + page);
        pageView.pageIndex = page;
        pageView.listener = new PageZoomListener() {
            @Override
            public void onZoomChanged(int pagePosition, boolean zoomed) {
                activity.onZoomChanged(pagePosition, zoomed);
            }

            @Override
            public void onImageSet() {
                loads.remove(page);
            }
        };
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                loads.remove(page);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        loads.put(page, target);
        Picasso.get().load(brochure.pages[page - 1]).into(target);
        return pageView;
    }

    /** Once attached to the pager, the pages it turns to are followed. */
    @Override
    public void startUpdate(ViewGroup container) {
        if (pager == null) {
            pager = (ViewPager) container;
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (pager.getAdapter() == PageAdapter.this) {
                        turnTo(firstPage(position));
                    }
                }
            });
        }
    }

    private void turnTo(int page) {
        Brochure brochure = activity.getCurrentBrochure();
        if (brochure != null && page != brochure.page) {
            ViewTrackingManager.getInstance().trackPageTurnTo(page);
            brochure.page = page;
            brochure.lastReadPage = page;
            activity.updateToolbarTitle();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Rebuilt on every change: the pages differ between single and double-page mode.
        return POSITION_NONE;
    }
}
