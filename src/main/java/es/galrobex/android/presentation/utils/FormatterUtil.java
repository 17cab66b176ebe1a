/*
 * Formats a distance in kilometres as short text, switching to whole metres below one kilometre;
 * NaN becomes "-".
 */
package es.galrobex.android.presentation.utils;

import java.util.Formatter;
import java.util.Locale;

public class FormatterUtil {

    public static String getPrettyDistance(double distance) {
        if (Double.isNaN(distance)) {
            return  "-";
        } else {
            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb, Locale.getDefault());
            // Example: 0.4567 becomes "457m" and 12.34 becomes "12.3km", using the decimal
            // separator of the default locale.
            if (distance < 1) {
                distance *= 1000;
                sb.append((int) Math.round(distance)).append("m");
            } else {
                formatter.format("%.1f", distance);
                sb.append("km");
            }
            formatter.close();
            return sb.toString();
        }
    }
}
