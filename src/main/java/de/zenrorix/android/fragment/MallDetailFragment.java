/*
 * Fills a mall detail screen with street, name, description, distance, logo and main image, and
 * lets taps on the street or the distance ask the parent MallFragment to show the mall map. The
 * mall comes from the constructor or from setMall. initMallData writes it into the view inflated
 * by onCreateView and hides the progress in the parent's toolbar, so it has to run after
 * onCreateView. For a mall given to the constructor, onActivityCreated provides that order.
 */
package de.zenrorix.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

public class MallDetailFragment extends Fragment {

    public static final String INTENT_LOCATION_PARAMS = "locationParams";

    private ImageListDownloader mDownloader = new ImageListDownloader();
    private Mall mMall;
    private int mMallId;
    private View mView;
    /**
     * Checks the parent when the tap happens, so taps before a MallFragment is set do nothing.
     */
    private View.OnClickListener mGotoMallMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mMallFragment != null)
                mMallFragment.showMallMap();
        }
    };
    private MallFragment mMallFragment;

    public MallDetailFragment() { }

    /**
     * Passes only the MallFragment and the mall to the constructor; the fragment gets no arguments
     * bundle, so the mall lives only in fields.
     */
    public static MallDetailFragment newInstance(boolean isLargeAndLandscape, MallFragment mallFragment, Mall mall, String locationParams) {
        return new MallDetailFragment(mallFragment, mall);
    }

    public MallDetailFragment(MallFragment mallFragment, Mall mall) {
        super();
        this.mMall = mall;
        // 0 stands for no mall, and getMallId turns it into -1.
        mMallId = mall != null ? mall.getId() : 0;
        mMallFragment = mallFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(mMall != null)
            initMallData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mall_detail, container, false);
        return mView;
    }

    /**
     * A null mall is ignored and leaves the earlier mall and parent in place; otherwise the view
     * is filled at once, so mView must already exist.
     */
    public void setMall(MallFragment mallFragment, Mall mall) {
        if(mall != null) {
            mMall = mall;
            mMallId = mall.getId();
            mMallFragment = mallFragment;
            initMallData();
        }
    }

    public int getMallId() {
        // Maps the "no mall" id 0 to -1, e.g. a fragment built with a null mall reports -1.
        return  (mMallId != 0 ? mMallId : -1);
    }

    public void initMallData() {
        mMallFragment.changeToolBarProgressVisibility(View.GONE);
        final TextView streetTextView = ((TextView) mView.findViewById(R.id.street));
        streetTextView.setText(mMall.getStreet());
        streetTextView.setOnClickListener(mGotoMallMapListener);
        ((TextView) mView.findViewById(R.id.title)).setText(mMall.getName());
        ((TextView) mView.findViewById(R.id.description)).setText(mMall.getDescription());
        final TextView distanceTextView = ((TextView) mView.findViewById(R.id.distance));
        distanceTextView.setText(mMall.getPrettyDistance(getActivity().getApplicationContext()));
        distanceTextView.setOnClickListener(mGotoMallMapListener);

        final ImageView logoView = (ImageView) mView.findViewById(R.id.logo);
        // Both images start invisible while ImageListDownloader loads them from their URLs into
        // the views, using the "thumbs" cache directory.
        logoView.setVisibility(View.INVISIBLE);
        final ImageView mainImageView = (ImageView) mView.findViewById(R.id.mainImage);
        mainImageView.setVisibility(View.INVISIBLE);
        // Tints the main image with the mall_detail_transparent colour, drawn over its opaque
        // pixels in SRC_ATOP mode.
        mainImageView.setColorFilter(getResources().getColor(R.color.mall_detail_transparent), PorterDuff.Mode.SRC_ATOP);
        mDownloader.download(mMall.getLogoUrl(), logoView, ImageCacheManager.getCacheDir(getActivity(), "thumbs"));
        mDownloader.download(mMall.getMainImageUrl(), mainImageView, ImageCacheManager.getCacheDir(getActivity(), "thumbs"));

        // Swaps the empty placeholder for the scroll view once the data is in place.
        mView.findViewById(R.id.empty).setVisibility(View.GONE);
        mView.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
    }

    public interface OnStoreDetailsDataChanged {
        public void onStoreDataChanged(Store store);
    }
}
