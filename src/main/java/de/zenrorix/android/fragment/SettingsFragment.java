package de.zenrorix.android.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The settings screen of the home drawer: the preferences of an XML resource (stored in the default
 * SharedPreferences) in a support Fragment. The host activity gets the built screen through
 * OnPreferenceAttachedListener to listen to its preferences.
 */
public class SettingsFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;
    private static final String ARG_XML = "xmlPreferencesId";

    public interface OnPreferenceAttachedListener {
        void onPreferenceAttached(PreferenceScreen preferenceScreen, int xmlPreferencesId);
    }

    private ListView mListView;

    public SettingsFragment() {
    }

    public SettingsFragment(int xmlPreferencesId) {
        Bundle args = new Bundle();
        args.putInt(ARG_XML, xmlPreferencesId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setId(android.R.id.list);
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int xmlId = getArguments().getInt(ARG_XML);
        PreferenceManager manager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
        PreferenceScreen screen = manager.inflateFromResource(getActivity(), xmlId, null);
        screen.bind(mListView);
        if (getActivity() instanceof OnPreferenceAttachedListener) {
            ((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(screen, xmlId);
        }
    }
}
