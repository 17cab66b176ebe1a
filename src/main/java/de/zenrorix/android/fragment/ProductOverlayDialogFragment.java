/*
 * Shows a product overlay as an AlertDialog with a preview image, description and memo, share and
 * store buttons. newInstance copies the overlay's description, shop link, medium image URL and id
 * into arguments, and onCreateDialog reads them back, inflates the layout and wires up the
 * buttons. The memo and share buttons cast the activity to ViewerActivity, so the dialog must be
 * shown from one.
 */
package de.zenrorix.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.zenrorix.android.OnlineStoreActivity;
import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.ProductOverlay;
import de.zenrorix.android.tasks.SimpleImageDownloaderTask;
import de.zenrorix.android.utils.ViewTrackingManager;

public class ProductOverlayDialogFragment extends DialogFragment {

    private String onlineShopLink;
    private int overlayId;
    private String previewImageUrl;
    private String overlayDescription;
    View view;
    /**
     * Assigned at the end of onCreateDialog, before any button can be clicked, so the store
     * listener can dismiss it.
     */
    AlertDialog dialog;

    public static ProductOverlayDialogFragment newInstance(ProductOverlay overlay) {
        ProductOverlayDialogFragment productOverlayDialogFragment = new ProductOverlayDialogFragment();
        Bundle args = new Bundle();
        args.putString("overlayDescription",overlay.description);
        args.putString("onlineShopLink", overlay.onlineShopLink);
        args.putString("previewImage", overlay.imageUrlMedium);
        args.putInt("overlayId", overlay.id);
        productOverlayDialogFragment.setArguments(args);

        return productOverlayDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Arguments are read here rather than in onCreate because they are first needed when the
        // dialog is built.
        onlineShopLink = getArguments().getString("onlineShopLink");
        previewImageUrl = getArguments().getString("previewImage");
        overlayId = getArguments().getInt("overlayId");
        overlayDescription = getArguments().getString("overlayDescription");

        LayoutInflater mInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent, since the AlertDialog supplies the container through setView.
        view = mInflater.inflate(R.layout.fragment_product_overlay_dialog, null);
        builder.setView(view);

        ImageView memoButton = (ImageView) view.findViewById(R.id.memo_button);
        memoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewerActivity) getActivity()).addMemo();
            }
        });

        ImageView shareButton = (ImageView) view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Intent.createChooser(((ViewerActivity)getActivity()).createShareIntent(),null));
            }
        });

        ImageView previewImage = (ImageView) view.findViewById(R.id.memo_preview);
        // The task receives the target view, the URL and the activity as its parameters.
        new SimpleImageDownloaderTask().execute(previewImage, previewImageUrl, getActivity());

        TextView productDescrption = (TextView) view.findViewById(R.id.product_description);
        productDescrption.setText(overlayDescription);

        TextView goToStore = (TextView) view.findViewById(R.id.go_to_store);
        goToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a link that is null, empty or the literal text "null"; a rejected link
                // shows a toast instead of opening the store.
                if (onlineShopLink != null && onlineShopLink.length() > 0 && !"null".equals(onlineShopLink)) {
                    Intent intent = new Intent(getActivity(), OnlineStoreActivity.class);
                    intent.putExtra("onlineShopLink", onlineShopLink);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    // Entry into the store is tracked only when the store activity was actually
                    // started.
                    ViewTrackingManager.getInstance().trackEnterOnlineStore(overlayId);
                } else {
                    Toast.makeText(getActivity(), R.string.cannot_open_online_shop, Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches, so the dialog closes whether or not the store opened.
                dialog.dismiss();
            }

        });

        dialog = builder.create();

        return dialog;
    }
}
