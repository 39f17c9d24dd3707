/*
 * Base for stored documents: each has a name path and create and update times, and each field
 * value is wrapped in a small class whose single member is named for its type (stringValue,
 * booleanValue, integerValue, timestampValue, mapValue, arrayValue). Booleans, integers and
 * timestamps are kept as strings and parsed back in getValue. Every wrapper but MapValue is an
 * inner class, so a subclass builds them with itself as the enclosing instance. The response
 * models in this package extend it and convert these wrappers to and from app models.
 */
package com.synerio.toolkit.requests.noPlayService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"unused", "SameParameterValue"})
public class FieldsModel {

    public String name;
    public String createTime;
    public String updateTime;

    public String getId() {

        // Takes the text after the last slash: "a/b/c" gives "c"; with no slash, lastIndexOf
        // returns -1, so the whole name comes back. name must not be null.
        return name.substring(name.lastIndexOf("/") + 1);
    }

    public class BooleanValue {

        private String booleanValue;

        public BooleanValue(boolean booleanValue) {
            // Stored as the text "true" or "false".
            this.booleanValue = String.valueOf(booleanValue);
        }

        public boolean getValue() {
            // parseBoolean is true only for "true" in any letter case; null or any other text
            // gives false.
            return Boolean.parseBoolean(booleanValue);
        }
    }

    public class IntegerValue {

        private String integerValue;

        public IntegerValue(int integerValue) {
            this.integerValue = String.valueOf(integerValue);
        }

        public int getValue() {
            // "42" gives 42; null, non-numeric text or a value outside int range throws
            // NumberFormatException.
            return Integer.parseInt(integerValue);
        }
    }

    public class StringValue {

        private String stringValue;

        public StringValue(String stringValue) {
            this.stringValue = stringValue;
        }

        public String getValue() {
            return this.stringValue;
        }
    }

    public class TimestampValue {

        private String timestampValue;

        public TimestampValue(Date timestampDate) {
            // Writes milliseconds and a literal Z, the form the first pattern in getValue reads
            // back.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            // The 'Z' marks UTC, so the time is written in UTC whatever the device's zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A null date leaves the text null, which getValue returns as null.
            this.timestampValue = (timestampDate == null ? null : dateFormat.format(timestampDate));
        }

        /**
         * Tries the pattern with milliseconds first, then the one without, both read as UTC.
         * Returns null if both fail, after printing each failure.
         */
        public Date getValue() {
            if (timestampValue == null)
                return null;
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return simpleDateFormat1.parse(timestampValue);
            } catch (ParseException e) {
                // A failed first parse only prints the error and falls through to the pattern
                // without milliseconds.
                e.printStackTrace();
            }
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return simpleDateFormat2.parse(timestampValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // Static and generic, unlike the other wrappers: it nests the value one level down as
    // mapValue.fields, so T is the class whose members are the map's entries.
    public static class MapValue<T> {

        private Fields<T> mapValue;

        public MapValue(T mapValue) {
            this.mapValue = new Fields<>(mapValue);
        }

        public T getValue() {
            return mapValue.getFields();
        }

        /**
         * Holder that gives the nested object the member name fields.
         */
        public static class Fields<S> {

            private S fields;

            public Fields(S fields) {
                this.fields = fields;
            }

            public S getFields() {
                return this.fields;
            }
        }
    }

    public class ArrayValue {

        /**
         * Created at construction, so getValue never returns null for an ArrayValue built here.
         */
        public ValuesValue arrayValue = new ValuesValue();

        public ArrayValue(List<String> arrayList) {
            // Each string becomes its own StringValue in list order; a null list throws
            // NullPointerException.
            for (String string : arrayList)
                this.arrayValue.values.add(new StringValue(string));
        }

        public ValuesValue getValue() {
            return this.arrayValue;
        }

        public class ValuesValue {

            private List<StringValue> values = new ArrayList<>();

            /**
             * Copies out the plain strings in order: StringValues holding "a" and "b" give ["a",
             * "b"].
             */
            public List<String> getValue() {
                List<String> values = new ArrayList<>();
                // A null values list yields an empty list, never null.
                if (this.values != null) {
                    for (StringValue value : this.values)
                        values.add(value.getValue());
                }
                return values;
            }
        }
    }
}
