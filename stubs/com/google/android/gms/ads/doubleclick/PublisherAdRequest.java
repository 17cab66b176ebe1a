// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads SDK, Ad
// Manager): the targeting of an ad request (the user's location). The stand-in ads never fill.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

public final class PublisherAdRequest {
    private final Location location;

    private PublisherAdRequest(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public static final class Builder {
        private Location location;

        public Builder() {
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(location);
        }
    }
}
