/*
 * Shows a dialog form where the user describes a missing store and hands the details to an email
 * app. The send button reads the six text fields, requires name, street and zip/city, then builds
 * an HTML-formatted message and opens a chooser for an ACTION_SEND intent; the close button just
 * dismisses. The field references are looked up again on each send from the view inflated in
 * onCreateView, so sending works only after that view exists.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.zenrorix.android.lib.R;

public class ReportNewStoreDialogFragment extends DialogFragment  {


	private static final String TAG = "ReportNewStoreDialogFragment";

	private View view;

	private EditText storeNameText,storeStreetText,storeZipAndCityText,storeTelNrText,storeOpeningHoursText,storeAdditionalInfoText;

	public static ReportNewStoreDialogFragment newInstance() {
		return new ReportNewStoreDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// The dialog title is set here because getDialog() returns the dialog wrapping this
		// fragment's view.
		getDialog().setTitle(R.string.new_store_header);
		view = inflater.inflate(R.layout.fragment_report_new_store, container, false);
		
		Button sendButton = (Button) view.findViewById(R.id.sendNewStoreFragment);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMail();
			}
		});
		
		Button closeButton = (Button) view.findViewById(R.id.rejectNewStoreFragment);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		return view;
		
	}

	private void sendMail() {

		// Fields are re-read from the inflated view on each send, so they always point at the
		// current widgets.
		initReportViews();
		
		// Only exact empty strings are rejected; whitespace-only input passes the check.
		if(storeNameText.getText().toString().equals("") || storeStreetText.getText().toString().equals("") || storeZipAndCityText.getText().toString().equals("")){ // telephone number, opening hours and additional information are optional
			Toast.makeText(getActivity(), R.string.new_Store_fillAllField_msg, Toast.LENGTH_LONG).show();
		}else{
			

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent .setType("text/html");
			emailIntent .putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.storefeedback_to)});
			// The subject format takes name and street; zip/city is appended afterwards and all
			// double quotes are stripped from the result.
			String subjectString = getString(R.string.new_Store_email_header, storeNameText.getText().toString(), storeStreetText.getText().toString());
			emailIntent .putExtra(Intent.EXTRA_SUBJECT, (subjectString+" "+storeZipAndCityText.getText()).replace("\"", ""));
			// Html.fromHtml turns the markup into styled text, so the email body carries bold
			// section titles.
			emailIntent .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getMailStringHTML()));

			// The chooser lets the user pick any app that handles the send intent; the dialog
			// closes right after it opens.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.suggest_title)));
			this.dismiss();

		}
	}

	private String getMailStringHTML() {

		String mailHTML = "";
		String message = "<b>"+getString(R.string.new_Store_email_title)+getString(R.string.newLineSymbol)+"</b>";
		// User input is HTML-escaped so characters like < or & appear literally instead of being
		// read as markup by Html.fromHtml.
		message = message+TextUtils.htmlEncode(storeNameText.getText().toString())+getString(R.string.newLineSymbol);
		message = message+TextUtils.htmlEncode(storeStreetText.getText().toString())+getString(R.string.newLineSymbol);
		message = message+TextUtils.htmlEncode(storeZipAndCityText.getText().toString())+getString(R.string.newLineSymbol);

		// Each section is separated by an extra line break and starts with a bold title; the
		// optional fields appear even when empty.
		message = message+getString(R.string.newLineSymbol);
		message = message+"<b>"+getString(R.string.new_Store_email_openingHours_title)+getString(R.string.newLineSymbol)+"</b>";
		message = message+TextUtils.htmlEncode(storeOpeningHoursText.getText().toString())+getString(R.string.newLineSymbol);

		message = message+getString(R.string.newLineSymbol);
		message = message+"<b>"+getString(R.string.new_Store_email_TelNr_title)+getString(R.string.newLineSymbol)+"</b>";
		message = message+TextUtils.htmlEncode(storeTelNrText.getText().toString())+getString(R.string.newLineSymbol);

		message = message+getString(R.string.newLineSymbol);
		message = message+"<b>"+getString(R.string.new_Store_email_additional_info_title)+getString(R.string.newLineSymbol)+"</b>";
		message = message+TextUtils.htmlEncode(storeAdditionalInfoText.getText().toString())+getString(R.string.newLineSymbol);
		message = message+getString(R.string.newLineSymbol);
		message = message+getString(R.string.feedback_store_send_by_android)+getString(R.string.newLineSymbol);

		mailHTML = message;

		return mailHTML;
	}
	
	/**
	 * Needs the view from onCreateView; before that, view is null.
	 */
	private void initReportViews(){

		storeNameText = (EditText)view.findViewById(R.id.newStoreNameEditTextFragment);
		storeStreetText = (EditText)view.findViewById(R.id.newStoreStreetEditTextFragment);
		storeZipAndCityText = (EditText)view.findViewById(R.id.newStoreCityEditTextFragment);
		storeOpeningHoursText = (EditText)view.findViewById(R.id.newStoreOpeninghoursEditTextFragment); 
		storeTelNrText = (EditText)view.findViewById(R.id.newStoreTelephoneNumberEditTextFragment);
		storeAdditionalInfoText = (EditText)view.findViewById(R.id.newStoreAdditionalInformationEditTextFragment);
	}

}
