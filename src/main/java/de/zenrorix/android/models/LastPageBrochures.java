/*
 * A Brochures list whose validity and distance text come straight from each brochure's own
 * getters.
 */
package de.zenrorix.android.models;

import android.content.Context;

public class LastPageBrochures extends Brochures {

    /**
     * Records creation time, location and filter settings, and loads no brochures.
     */
    public LastPageBrochures(Context context) {
        super(context);
    }

    @Override
    public String getValidity(Context context, int position) {
        return get(position).getValidityText(context.getResources());
    }

    @Override
    public String getDistance(int position) {
        return get(position).getPrettyDistance();
    }

}
