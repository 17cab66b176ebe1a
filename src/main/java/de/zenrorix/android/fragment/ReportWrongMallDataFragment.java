/*
 * Mall counterpart of the store report dialog: it shows a mall's logo, distance, street and city,
 * and sends the user's reason and suggestion as an HTML e-mail through a chooser. It extends the
 * platform DialogFragment, not the support one, and reuses the store report layout and reason
 * list. newInstance keeps the Mall in a static field that onCreateView, sendMail and
 * getMailHTMLString all read. So newInstance must run before the dialog is shown, and the mall
 * passed last is the one shown.
 */
package de.zenrorix.android.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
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
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.ImageListDownloader;

public class ReportWrongMallDataFragment extends DialogFragment {

    /**
     * Static and shared by every instance; it is not saved in the arguments.
     */
    private static Mall mMall;
    private LinearLayout mView;

    private final ImageListDownloader mImageDownloader = new ImageListDownloader();

    public static ReportWrongMallDataFragment newInstance(Mall mall) {
        ReportWrongMallDataFragment f = new ReportWrongMallDataFragment();

        mMall = mall;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mall is held in memory only: a dialog recreated in a new process has none and closes.
        if (mMall == null) {
            dismiss();
            return null;
        }

        // request to hide title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The store layout is reused, and views this class leaves unset, such as retailer, zip,
        // opening hours and phone, keep whatever the layout defines.
        mView = (LinearLayout) inflater.inflate(R.layout.fragment_report_wrong_store_data, container, false);

        ImageView icon = (ImageView) mView.findViewById(R.id.icon);
        // Uses the mall's regular logo URL and the shared "logos" cache directory.
        mImageDownloader.download(mMall.getLogoUrl(), icon, ImageCacheManager.getCacheDir(getActivity(), "logos"));

        ((TextView) mView.findViewById(R.id.distance)).setText(mMall.getPrettyDistance(getActivity()));
        ((TextView) mView.findViewById(R.id.street)).setText(mMall.getStreet());
        ((TextView) mView.findViewById(R.id.city)).setText(mMall.getCity());

        Spinner mSpinner = (Spinner) mView.findViewById(R.id.wrongStoreReasonSpinner);
        // The reason list is the same array the store report uses.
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
        // The selected reason is read from the live view at the moment the send button is clicked.
        Spinner mSpinner = (Spinner) getView().findViewById(R.id.wrongStoreReasonSpinner);

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.storefeedback_to)});

        // The subject is name, city and reason; for example, name Foo, city Bonn and reason Closed
        // give "Foo Bonn - Closed".
        String subject = mMall.getName() + " " + mMall.getCity() + " - "
                + mSpinner.getSelectedItem().toString();
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getMailHTMLString(mSpinner)));
        startActivity(Intent.createChooser(i, getString(R.string.suggest_title)));

        // Closes the dialog right after the chooser is launched.
        dismiss();
    }

    /**
     * Same body layout as the store report, except that the header shows only the mall name, with
     * no separate title line.
     */
    private String getMailHTMLString(Spinner spinner) {
        StringBuilder sb = new StringBuilder();

        // Header
        sb.append("<b>");
        sb.append(getString(R.string.feedback_store) + getString(R.string.newLineSymbol));
        sb.append("</b>");

        sb.append(getString(R.string.newLineSymbol));
        sb.append(mMall.getName() + getString(R.string.newLineSymbol));
        sb.append(mMall.getStreet() + getString(R.string.newLineSymbol));
        sb.append(mMall.getZipAndCity() + getString(R.string.newLineSymbol));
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
        // Escapes the typed text so markup characters stay literal after fromHtml. Here newlines
        // become the newLineSymbol string rather than a fixed <br/>.
        sb.append(TextUtils.htmlEncode(wrongStoreSuggestion.getText().toString())
                .replace("\n", getString(R.string.newLineSymbol)));
        sb.append(getString(R.string.newLineSymbol));
        sb.append(getString(R.string.newLineSymbol));


        // The mall id comes last in the body, labelled by the wrongStoreIDText string.
        sb.append(getString(R.string.wrongStoreIDText) + " " + mMall.getId() + getString(R.string.newLineSymbol));
        sb.append(getString(R.string.newLineSymbol));
        sb.append(getString(R.string.feedback_store_send_by_android) + getString(R.string.newLineSymbol));

        return sb.toString();
    }

    @Override
    public void onDestroyView() {
        // mView is null when onCreateView dismissed early because no mall was set.
        if (mView != null) {
            mView.removeAllViews();
        }
        super.onDestroyView();
    }

}
