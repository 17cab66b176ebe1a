/*
 * Shows a store's details in a titleless dialog and lets the user report wrong data about it by
 * e-mail. newInstance puts the Store in a static field, so it must run before the dialog is
 * created, and the store passed last is the one every instance shows and reports. onCreateView
 * fills the form from that store and wires the send button to sendMail. sendMail reads the chosen
 * reason from the live view, builds an HTML body with getMailHTMLString, hands it to a mail app
 * chooser and closes the dialog.
 */
package de.zenrorix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Store;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

public class ReportWrongDataFragment extends DialogFragment {

    /**
     * Static, so every instance shares it; newInstance overwrites it and it is not kept in the
     * fragment arguments.
     */
    private static Store mStore;
    private LinearLayout mView;

    private final ImageListDownloader mImageDownloader = new ImageListDownloader();

    public static ReportWrongDataFragment newInstance(Store store) {
        ReportWrongDataFragment f = new ReportWrongDataFragment();

        mStore = store;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The store is held in memory only: a dialog recreated in a new process has none and closes.
        if (mStore == null) {
            dismiss();
            return null;
        }

        // request to hide title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The root is cast to LinearLayout because onDestroyView clears its children through that
        // type.
        mView = (LinearLayout) inflater.inflate(R.layout.fragment_report_wrong_store_data, container, false);

        ImageView icon = (ImageView) mView.findViewById(R.id.icon);
        // The large logo goes into the "logos" cache directory, the same one StoreDetailFragment
        // uses for its logos.
        mImageDownloader.download(mStore.getLargeLogoUrl(), icon, ImageCacheManager.getCacheDir(getActivity(), "logos"));

        ((TextView) mView.findViewById(R.id.retailer)).setText(mStore.getRetailerName());
        ((TextView) mView.findViewById(R.id.distance)).setText(mStore.getPrettyDistance(getActivity()));
        ((TextView) mView.findViewById(R.id.street)).setText(mStore.getStreet());
        ((TextView) mView.findViewById(R.id.zip)).setText(mStore.getZip());
        ((TextView) mView.findViewById(R.id.city)).setText(mStore.getCity());

        ImageView icon_close = (ImageView) mView.findViewById(R.id.closeIcon);
        // The close icon is looked up defensively; if the layout has none, no close handler is
        // set.
        if (icon_close != null) {
            icon_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }

        TextView mViewHandler = (TextView) mView.findViewById(R.id.opening_hours);
        // A missing value can arrive as the literal text "null" or as an empty string, and both
        // show the noOpeningHours text. Stored hours use <br/> as a separator, which is turned
        // into real line breaks because the TextView shows plain text.
        if (!mStore.getOpeningHours().equals("null") && !mStore.getOpeningHours().equals(null) && mStore.getOpeningHours().length() != 0) {
            mViewHandler.setText(mStore.getOpeningHours().replace("<br/>", "\n"));
        } else {
            mViewHandler.setText(getResources().getString(R.string.noOpeningHours));
        }

        mViewHandler = (TextView) mView.findViewById(R.id.telnumber);
        // The phone number follows the same rule: "null" or empty shows the noPhoneNumber text.
        if (!mStore.getTelNumber().equals("null") && !mStore.getTelNumber().equals(null) && mStore.getTelNumber().length() != 0) {
            mViewHandler.setText(mStore.getTelNumber());
        } else {
            mViewHandler.setText(getString(R.string.noPhoneNumber));
        }

        Spinner mSpinner = (Spinner) mView.findViewById(R.id.wrongStoreReasonSpinner);
        // Reasons come from the report_wrong_store_data_reasons array, and the selected entry ends
        // up in both the subject and the body.
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.report_wrong_store_data_reasons, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);


        TextView mSendNewStore = (TextView) mView.findViewById(R.id.sendNewStore);

        mSendNewStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        });

        return mView;
    }

    private void sendMail() {
        // The spinner is read from the live view, which exists here because sendMail only runs
        // from the send button.
        Spinner mSpinner = (Spinner) getView().findViewById(R.id.wrongStoreReasonSpinner);

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.storefeedback_to)});

        // The subject is title, city and reason; for example, title Foo, city Bonn and reason
        // Closed give "Foo Bonn - Closed".
        String subject = mStore.getTitle() + " " + mStore.getCity() + " - "
                + mSpinner.getSelectedItem().toString();
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the built markup into styled text, so the bold labels arrive as
        // formatting rather than as tags.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getMailHTMLString(mSpinner)));
        startActivity(Intent.createChooser(i, getString(R.string.suggest_title)));

        // The dialog closes as soon as the chooser is launched, whether or not the user goes on to
        // send.
        dismiss();
    }

    /**
     * Builds the body in four blocks: the store header, the chosen problem, the user's suggestion,
     * then the store id and a footer. Each line ends with the newLineSymbol string.
     */
    private String getMailHTMLString(Spinner spinner) {
        StringBuilder sb = new StringBuilder();

        // Header
        sb.append("<b>");
        sb.append(getString(R.string.feedback_store) + getString(R.string.newLineSymbol));
        sb.append("</b>");

        sb.append(getString(R.string.newLineSymbol));
        sb.append(mStore.getRetailerName() + getString(R.string.newLineSymbol));
        // The title line is added only when it differs from the retailer name, so the same name is
        // not listed twice.
        if (!mStore.getRetailerName().equals(mStore.getTitle())) {
            sb.append(mStore.getTitle() + getString(R.string.newLineSymbol));
        }
        sb.append(mStore.getStreet() + getString(R.string.newLineSymbol));
        sb.append(mStore.getZipAndCity() + getString(R.string.newLineSymbol));
        sb.append(getString(R.string.newLineSymbol));

        // Report problem
        sb.append("<b>");
        sb.append(getString(R.string.store_feedback_problem) + getString(R.string.newLineSymbol));
        sb.append("</b>");
        sb.append(spinner.getSelectedItem().toString() + getString(R.string.newLineSymbol));
        sb.append(getString(R.string.newLineSymbol));

        // Suggestion
        sb.append("<b>");
        sb.append(getString(R.string.store_feedback_suggest) + getString(R.string.newLineSymbol));
        sb.append("</b>");

        EditText wrongStoreSuggestion = (EditText) getView().findViewById(R.id.wrongStoreSuggestion);
        // The typed text is HTML-escaped first, so characters such as < or & stay literal after
        // fromHtml. Its newlines then become <br/> because HTML parsing would collapse raw
        // newlines.
        sb.append(TextUtils.htmlEncode(wrongStoreSuggestion.getText().toString()).replace("\n", "<br/>"));
        sb.append(getString(R.string.newLineSymbol));
        sb.append(getString(R.string.newLineSymbol));


        sb.append(getString(R.string.wrongStoreIDText) + " " + mStore.getId() + getString(R.string.newLineSymbol));
        sb.append(getString(R.string.newLineSymbol));
        sb.append(getString(R.string.feedback_store_send_by_android) + getString(R.string.newLineSymbol));

        return sb.toString();
    }

    @Override
    public void onDestroyView() {
        // mView is still null when onCreateView returned early for a missing store, hence the
        // check.
        if (mView != null) {
            mView.removeAllViews();
        }
        super.onDestroyView();
    }

}
