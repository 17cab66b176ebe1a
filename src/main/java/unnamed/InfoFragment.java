package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** The retailer's information page in the viewer: a web view of urls[0]. */
public class InfoFragment extends Fragment {
    public String[] urls = new String[1];
    public Bundle extras = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new WebView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setContent(urls, extras);
    }

    /** Shows the page of urls[0] (with the given extras kept for it). */
    public void setContent(String[] urls, Bundle extras) {
        this.urls = urls;
        this.extras = extras;
        if (getView() instanceof WebView && urls[0] != null) {
            ((WebView) getView()).loadUrl(urls[0]);
        }
    }
}
