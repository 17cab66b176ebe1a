package unnamed;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Arrays;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.LoyaltyCard;
import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.utils.BarcodeUtil;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.ui.activities.CodeReaderActivity;
import es.galrobex.android.ui.activities.LoyaltyCardActivity;

/**
 * Takes the first code the camera reads. With a card, the card gets the code and is stored, and
 * the card screen opens; in manual mode the code and its format go back to the caller
 * (result 93, extras code and code_format). Either way the reader closes.
 */
public class ScanListener implements Detector.Processor<Barcode> {
    private final CodeReaderActivity activity;

    public ScanListener(CodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void release() {
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> items = detections.getDetectedItems();
        if (items.size() == 0) {
            return;
        }
        Barcode barcode = items.valueAt(0);
        LoyaltyCard card = CodeReaderActivity.getLoyaltyCard(activity);
        if (card != null) {
            card.setCodeFormat(BarcodeUtil.getBarcodeFormat(barcode.format));
            card.setCode(barcode.rawValue);
            long id = new LoyaltyCardProvider(activity).saveLoyaltyCard(activity, card);
            Event.sendInternal(activity, "card_created", "loyalty_cards", Arrays.asList(
                    ConfigurationUtil.getMacAddress(activity), card.getRetailerId(), card.getName()));
            card.setId(id);
            activity.startActivity(LoyaltyCardActivity.createIntentWithMessage(activity, card,
                    activity.getString(R.string.card_saved)));
        }
        CodeReaderActivity.getCameraConfig(activity).release();
        if (CodeReaderActivity.isManualMode(activity)) {
            Intent intent = new Intent();
            intent.putExtra("code", barcode.rawValue);
            intent.putExtra("code_format", barcode.format);
            activity.setResult(93, intent);
        }
        activity.finish();
    }
}
