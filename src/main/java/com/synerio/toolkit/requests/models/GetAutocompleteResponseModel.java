/*
 * Holds an autocomplete reply: a status string plus predictions, each a place id with main and
 * secondary text. All fields are public and there is no logic.
 */
package com.synerio.toolkit.requests.models;

import java.util.List;

public class GetAutocompleteResponseModel {

    public List<Prediction> predictions;
    public String status;

    @SuppressWarnings({"unused", "SameParameterValue"})
    public class Prediction {

        public StructuredFormatting structured_formatting;
        public String place_id;

        public class StructuredFormatting {

            public String main_text;
            public String secondary_text;
        }
    }
}
