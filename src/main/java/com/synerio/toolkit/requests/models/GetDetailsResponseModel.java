/*
 * Holds a place-details reply: a status and a result listing address components, each with type
 * strings and long and short names.
 */
package com.synerio.toolkit.requests.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetDetailsResponseModel {

    @Expose
    @SerializedName("result")
    public Result result;
    @Expose
    @SerializedName("status")
    public String status;

    @SuppressWarnings("unused")
    public class Result {

        @Expose
        @SerializedName("address_components")
        public List<AddressComponent> addressComponents = null;
    }

    public class AddressComponent {

        @Expose
        @SerializedName("types")
        public List<String> types = null;
        @Expose
        @SerializedName("long_name")
        public String longName;
        @Expose
        @SerializedName("short_name")
        public String shortName;
    }
}
