/*
 * Assembles a plain-text history of geofence events and offers it through an email app chooser.
 * The text first lists the spots and steps that GeoSpotMapUtil saved in SharedPreferences. It then
 * lists the spots and steps kept offline in GeoSpotProvider's database, with separator lines
 * between sections. Each record appears through its toString form.
 */
package es.galrobex.android.data.geospot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import es.galrobex.android.presentation.utils.ConfigurationUtil;

import java.util.List;

public class GeoSpotHistoric {

    private static String getHistoric(Context context) {
        List<SpotsGeofence> spots;
        // Every section heading is written even when its list is null or empty, so an empty
        // history still shows all headings.
        String content = "\nSpots\n\n";
        spots = GeoSpotMapUtil.getReceivedSpotGeofences(context);
        if (spots != null) {
            for(SpotsGeofence spot : spots) {
                content += spot.toString() + "\n";
            }
        }

        content += "\n________________________________________\n\nSteps\n\n";
        List<SpotsGeofence> steps = GeoSpotMapUtil.getReceivedStepGeofences(context);
        if (steps != null) {
            for(SpotsGeofence step : steps) {
                content += step.toString() + "\n";
            }
        }
        content += "\n________________________________________\n\n>>>>>> OFFLINE <<<<<<\n\nSpots\n\n";

        GeoSpotProvider geoSpotProvider = new GeoSpotProvider(context);
        // The provider returns an empty list when the database can't be read, so offline sections
        // may simply be blank.
        spots = geoSpotProvider.getSpots();
        if (spots != null) {
            for(SpotsGeofence spot : spots) {
                content += spot.toString() + "\n";
            }
        }
        content += "\n________________________________________\n\nSteps\n\n";

        List<StepsGeofence> offlineSteps = geoSpotProvider.getSteps();
        if (offlineSteps != null) {
            for(StepsGeofence step : offlineSteps) {
                content += step.toString() + "\n";
            }
        }

        return content;
    }

    public static void sendEmail(Context context) {
        // The device udid heads the body so different devices' reports can be told apart.
        String content = ConfigurationUtil.getUdid(context) + "\n\n";
        content += getHistoric(context);

        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps. Recipient,
        // subject and body travel as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        Uri data = Uri.parse("mailto:");
        emailIntent.setData(data);

        String[] TO = {"geofence.reports@reports.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Geofence Historic");
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);

        context.startActivity(Intent.createChooser(emailIntent, "Geofence Historic"));
    }

}
