package unnamed;

/** A place found by geocoding: its address line, city, country code and coordinates. */
public class PlaceInfo {
    public String address;
    public String city;
    public String countryCode;
    public double latitude;
    public double longitude;
}
