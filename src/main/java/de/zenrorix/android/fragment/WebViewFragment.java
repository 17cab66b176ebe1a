/*
 * Shows an about, privacy or terms page in a dialog that holds a web view. onCreateView reads a
 * type id from the arguments and maps it to a Type holding a title string resource and a config
 * key. It then sets the dialog title and loads the URL that BasicConfig returns for that key. If
 * the URL lookup fails with a JSON or HTTP error, a toast is shown and nothing is loaded.
 */
package de.zenrorix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.BasicConfig;

import org.apache.http.HttpException;
import org.json.JSONException;

public class WebViewFragment extends DialogFragment {

	static final String TAG = "WebViewFragment";
	/**
	 * Arguments key for one of the TYPE_ID_ values; callers put it in the bundle they pass to
	 * newInstance.
	 */
	public static final String INTENT_TYPE = "extraType";

	private static final String TRACKING_ABOUT = "/about";
	private static final String TRACKING_PRIVACY = "/privacy";
	private static final String TRACKING_TERMS = "/terms";

	/**
	 * Config keys passed to BasicConfig.getUrlForKey to look up each page's URL.
	 */
	public static final String KEY_ABOUT = "ueberuns";
	public static final String KEY_TERMS = "termsInfo";
	public static final String KEY_PRIVACY = "privacyInfo";

	public static final int TYPE_ID_ABOUT = 0;
	public static final int TYPE_ID_PRIVACY = 1;
	public static final int TYPE_ID_TERMS = 2;

	/**
	 * Pairs a dialog title resource with the config key used to fetch the page URL.
	 */
	private class Type {
		public final int STRING_ID;
		public final String KEY;

		public Type(int string_id, String key, String trackingPath) {
			STRING_ID = string_id;
			KEY = key;
		}
	}

	private final Type TYPE_ABOUT = new Type(R.string.header_about_us,
			KEY_ABOUT, TRACKING_ABOUT);
	private final Type TYPE_PRIVACY = new Type(R.string.header_privacy,
			KEY_PRIVACY, TRACKING_PRIVACY);
	private final Type TYPE_TERMS = new Type(R.string.header_terms, KEY_TERMS,
			TRACKING_TERMS);

	private Type mType;

	public static WebViewFragment newInstance(Bundle arguments) {

		WebViewFragment f = new WebViewFragment();

		f.setArguments(arguments);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_web_view, container,
				false);

		// get type of the information to show
		int typeId = getArguments() != null ? getArguments().getInt(INTENT_TYPE, TYPE_ID_ABOUT) : TYPE_ID_ABOUT;

		// Missing arguments and a missing key both give the about page, since getInt returns the
		// default passed to it.
		switch (typeId) {
		case TYPE_ID_ABOUT:
			mType = TYPE_ABOUT;
			break;

		case TYPE_ID_PRIVACY:
			mType = TYPE_PRIVACY;
			break;

		case TYPE_ID_TERMS:
			mType = TYPE_TERMS;
			break;
		}

		getDialog().setTitle(getResources().getString(mType.STRING_ID));

		// load the webview
		WebView mWebview = (WebView) rootView.findViewById(R.id.webview);
		
		try {
			// Both failure kinds of the URL lookup show the same server error toast, and the web
			// view stays empty.
			mWebview.loadUrl(BasicConfig.getInstance(getActivity().getApplicationContext(), false).getUrlForKey(mType.KEY));
		} catch (JSONException e) {
			Helper.toast(getActivity().getApplicationContext(), getString(R.string.error_brochures_server));
		} catch (HttpException e) {
			Helper.toast(getActivity().getApplicationContext(), getString(R.string.error_brochures_server));
			e.printStackTrace();
		}

		return rootView;
	}

}
