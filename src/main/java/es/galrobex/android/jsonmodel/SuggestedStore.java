package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import unnamed.eed;

/**
 * No setters. Values come only from deserialization or from code in the same package.
 */
public class SuggestedStore implements Serializable {

    @eed(a = "id")
    String id;

    @eed(a = "name")
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
