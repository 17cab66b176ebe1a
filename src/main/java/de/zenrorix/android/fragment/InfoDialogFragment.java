/*
 * Shows a brochure's retailer, title and validity period in a dialog without a title bar, with a
 * tap target that closes it. The brochure travels as a serialized argument from the factory method
 * to onCreateView, so it is rebuilt along with the fragment's arguments.
 */
package de.zenrorix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Brochure;

public class InfoDialogFragment extends DialogFragment {

    /**
     * Stores the brochure under the "brochure" key that onCreateView reads back, so the model has
     * to be Serializable for putSerializable to accept it.
     */
    public static InfoDialogFragment newInstance(Brochure brochure) {
        InfoDialogFragment frag = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("brochure", brochure);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Brochure brochure = (Brochure) getArguments().getSerializable("brochure");
        View view = (ScrollView) inflater.inflate(R.layout.popup_brochure_details, container, false);
        ((TextView)view.findViewById(R.id.retailer)).setText(brochure.getRetailerName());
        ((TextView)view.findViewById(R.id.title)).setText(brochure.getTitle());

        TextView closeButton = (TextView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Builds the line "<valid from> <localized until text> <valid until>", with single spaces
        // between the three parts.
        StringBuilder text = new StringBuilder()
                .append(brochure.getValidFrom()).append(" ")
                .append(getText(R.string.brochure_index_valid_until)).append(" ")
                .append(brochure.getValidUntil());
        ((TextView) view.findViewById(R.id.validity)).setText(text.toString());

        return view;
    }
}
