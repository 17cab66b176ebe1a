/*
 * Resolves a street address for one coordinate off the main thread and hands it to a listener on
 * the main thread. doInBackground runs fetchAddress, which builds a ReverseAddress and calls
 * requestAddress on it, and onPostExecute passes that same object to the listener.
 */
package es.galrobex.android.data.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.domain.entities.ReverseAddress;
import es.galrobex.android.presentation.listener.AddressListener;

public class AddressTask extends AsyncTask<Void, ReverseAddress, ReverseAddress> {

    private Context mContext;

    private double mLatitude, mLongitude;

    private AddressListener mAddressListener;

    public AddressTask(Context context,
                       LatLng latLng,
                       AddressListener addressListener) {

        // Only the two primitive coordinates are kept, so the LatLng itself is not held by the
        // task.
        this.mLatitude = latLng.latitude;
        this.mLongitude = latLng.longitude;

        this.mAddressListener = addressListener;
        this.mContext = context;
    }

    @Override
    protected ReverseAddress doInBackground(Void... voids) {
        return fetchAddress();
    }

    public ReverseAddress fetchAddress() {
        ReverseAddress address = new ReverseAddress(mContext, mLatitude, mLongitude);
        address.requestAddress();
        return address;
    }

    @Override
    protected void onPostExecute(ReverseAddress result) {
        // The listener is called with whatever requestAddress left in the object, because no
        // failure case is checked first.
        this.mAddressListener.onSucces(result);
        super.onPostExecute(result);
    }

}
