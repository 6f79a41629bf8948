/*
 * Serializable, immutable pair of a name and a location string; toString prints the name followed
 * by the location in parentheses.
 */
package com.ixdarex.android.bean;

import java.io.Serializable;

public class LocationModel implements Serializable {
    private final String name;
    private final String location;

    public LocationModel(String name, String location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return name + " (" + location + ")";
    }
}
