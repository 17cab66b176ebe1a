/*
 * Shows the country list as a cancelable AlertDialog with a name and a flag on each row. Picking a
 * different country is reported to a CountrySelectorListener with that country's path and the
 * layout given to setSelector. The row style comes from the arguments set by newInstance, so it
 * survives re-creation, while the selector and layout are plain fields.
 */
package de.zenrorix.android.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.zenrorix.android.adapter.CountryDialogAdapter;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.CountryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryDialog  extends DialogFragment{
    
    private static final String IS_BIG_STYLE = "isBigStyle";

    /**
     * One map per country, with keys "Name" and "Icon", in the order of the countries string
     * array.
     */
    private List<Map<String,Object>> countryData;

    private CountrySelectorListener selector;

    private CountryLinearLayout countryLayout;

    public interface CountrySelectorListener {
        void countryChanged(String url, CountryLinearLayout layout);
    }

    /**
     * Storing the flag in the arguments Bundle keeps it when the system re-creates the fragment.
     */
    public static CountryDialog newInstance(boolean isBigStyle){
        CountryDialog dialogFragment = new CountryDialog();
        Bundle args = new Bundle();
        args.putBoolean(IS_BIG_STYLE, isBigStyle);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Plain fields, not stored in the arguments; the layout is handed back unchanged with each
     * country change.
     */
    public void setSelector(CountrySelectorListener slct, CountryLinearLayout layout){
        selector = slct;
        countryLayout = layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initializeCountryData();
        // Defaults to the big style when there are no arguments, for example when the fragment is
        // built with the constructor instead of newInstance.
        boolean isBigStyle = true;
        Bundle args = getArguments();
        if ((args != null) && (args.containsKey(IS_BIG_STYLE))){
            isBigStyle = args.getBoolean(IS_BIG_STYLE);
        }
        int layout_id = R.layout.country_spinner_row_option;
        if (isBigStyle) {
            layout_id =  R.layout.country_spinner_row;
        }
        // The keys map, in order, to the text and icon views of the chosen row layout.
        CountryDialogAdapter adapter = new CountryDialogAdapter(getActivity(), countryData, layout_id,
                new String[] {"Name","Icon"}, new int[] {R.id.country_text,R.id.country_icon}, isBigStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int position) {
                                   // Tapping the current country does nothing. After re-creation
                                   // the selector is lost and the activity, if it is one, stands in.
                                   int index = CountryManager.getSelectedCountryIndex(getActivity());
                                   if (selector == null && getActivity() instanceof CountrySelectorListener) {
                                       selector = (CountrySelectorListener) getActivity();
                                   }
                                   if(index != position && selector != null){
                                       selector.countryChanged(CountryManager.getCountryPathForIndex(position), countryLayout);
                                   }
                               }
                           }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the title bar of the dialog's window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Names and flags are paired by index, so COUNTRY_FLAGS needs at least as many entries as the
     * string array.
     */
    private void initializeCountryData(){
        countryData = new ArrayList<Map<String,Object>>();
        final String[] countryArray = getResources().getStringArray(R.array.countries_array);
        for (int i = 0; i < countryArray.length; i++){
            HashMap<String,Object> childMap = new HashMap<String,Object>();
            childMap.put("Name", countryArray[i]);
            childMap.put("Icon", CountryManager.COUNTRY_FLAGS[i]);
            countryData.add(childMap);
        }
    }
}
