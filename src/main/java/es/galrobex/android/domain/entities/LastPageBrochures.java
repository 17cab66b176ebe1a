/*
 * A Brochures subclass that answers distance and validity for a position straight from the
 * Brochure stored at that position.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;

/**
 * Last brochures with the last page only
 *
 */
public class LastPageBrochures extends Brochures {

    /**
     * Constructor
     *
     * @param context Context
     */
    public LastPageBrochures(final Context context) {
        super(context);
    }

    /**
     * @see es.galrobex.android.domain.entities.Brochures#getDistance(int)
     */
    @Override
    public String getDistance(final int position) {
        Brochure brochure = get(position);

        return brochure.getPrettyDistance();
    }

    /**
     * @see es.galrobex.android.domain.entities.Brochures#getValidity(android.content.Context, int)
     */
    @Override
    public String getValidity(final Context context, final int position) {
        Brochure brochure = get(position);
        // The validity text is built from the context's resources, so the context must not be
        // null.
        return brochure.getValidityText(context.getResources());
    }
}
