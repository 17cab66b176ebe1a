package es.galrobex.android.presentation.utils;

import com.google.android.gms.maps.model.LatLng;

import es.galrobex.android.data.api.ApiClient;

import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A route between two points from the Google Maps Directions service, in its XML form: the
 * request (getDocument) and the points of the route (getDirection), which are the start of each
 * step followed by the points of the step's encoded polyline.
 */
public class GMapV2Direction {

    public static final String MODE_DRIVING = "driving";
    public static final String MODE_WALKING = "walking";

    /**
     * Directions service, XML output.
     */
    public static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml";

    public GMapV2Direction() {
    }

    /**
     * Requests the route. This blocks, so it must run off the main thread. Returns null when the
     * request or the parsing fails.
     *
     * @param mode "driving" or "walking"
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        if (start == null || end == null) {
            return null;
        }
        String url = DIRECTIONS_URL
                + "?origin=" + formatPoint(start)
                + "&destination=" + formatPoint(end)
                + "&sensor=false&units=metric&mode=" + (mode != null ? mode : MODE_DRIVING);
        LogUtil.apiCall("GMapV2Direction getDocument: " + url);
        // Through the app's HTTP client, so an API server chosen in the debug options answers.
        try (Response response = ApiClient.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(response.body().byteStream());
        } catch (Exception e) {
            LogUtil.exception("GMapV2Direction getDocument: " + e.getMessage());
            return null;
        }
    }

    /**
     * The route's points in order. An answer without steps (status other than OK) gives an empty
     * list.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Node step = steps.item(i);
            if (!(step instanceof Element)) {
                continue;
            }
            Element stepElement = (Element) step;
            LatLng start = readLocation(firstChild(stepElement, "start_location"));
            if (start != null) {
                points.add(start);
            }
            Element polyline = firstChild(stepElement, "polyline");
            if (polyline != null) {
                String encoded = childText(polyline, "points");
                if (encoded != null) {
                    points.addAll(decodePolyline(encoded));
                }
            }
        }
        return points;
    }

    /**
     * Decodes the Encoded Polyline Algorithm Format: each coordinate is the difference to the
     * previous one, in 1e-5 degrees, written in 5-bit chunks offset by 63.
     */
    static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int[] latResult = decodeValue(encoded, index);
            if (latResult == null) {
                break;
            }
            lat += latResult[0];
            index = latResult[1];
            int[] lngResult = decodeValue(encoded, index);
            if (lngResult == null) {
                break;
            }
            lng += lngResult[0];
            index = lngResult[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /**
     * Returns {value, next index}, or null when the text ends inside a value.
     */
    private static int[] decodeValue(String encoded, int index) {
        int shift = 0;
        int result = 0;
        int b;
        do {
            if (index >= encoded.length()) {
                return null;
            }
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int value = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }

    private static String formatPoint(LatLng point) {
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }

    private static Element firstChild(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && tag.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String childText(Element parent, String tag) {
        Element child = firstChild(parent, tag);
        return child != null ? child.getTextContent().trim() : null;
    }

    private static LatLng readLocation(Element location) {
        if (location == null) {
            return null;
        }
        try {
            double lat = Double.parseDouble(childText(location, "lat"));
            double lng = Double.parseDouble(childText(location, "lng"));
            return new LatLng(lat, lng);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
