/*
 * Holds one place autocomplete suggestion: its place id, main text and secondary text. There are
 * no setters, so the values given at construction stay.
 */
package com.synerio.toolkit.models;

public class PlaceAutocompleteModel {
    private String main_text;
    private String place_id;
    private String secondary_text;

    /**
     * The arguments come with place_id first, unlike the field order.
     */
    public PlaceAutocompleteModel(String place_id, String main_text, String secondary_text) {
        this.place_id = place_id;
        this.main_text = main_text;
        this.secondary_text = secondary_text;
    }

    public String getMain_text() {
        return main_text;
    }

    public String getPlace_id() {
        return place_id;
    }

    public String getSecondary_text() {
        return secondary_text;
    }
}
