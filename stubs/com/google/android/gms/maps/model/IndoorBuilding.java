// Stand-in for com.google.android.gms.maps.model.IndoorBuilding (Google Maps Android API). The
// stand-in map has no indoor data, so GoogleMap.OnIndoorStateChangeListener is never called and no
// IndoorBuilding is ever handed out.
package com.google.android.gms.maps.model;

import java.util.List;

public final class IndoorBuilding {
    private final int activeLevelIndex;
    private final List<IndoorLevel> levels;

    IndoorBuilding(int activeLevelIndex, List<IndoorLevel> levels) {
        this.activeLevelIndex = activeLevelIndex;
        this.levels = levels;
    }

    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }

    public List<IndoorLevel> getLevels() {
        return levels;
    }
}
