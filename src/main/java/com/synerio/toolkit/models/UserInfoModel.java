/*
 * Firestore-mapped user profile: name, birth date, email, location fields, gender, referral
 * answer, place ID, locale, a terms-of-use flag and a list of blacklisted prize IDs. Several
 * getters substitute display defaults for missing values: 'N/A' for gender and birth date, and an
 * empty string for the referral answer. @PropertyName pins stored field names such as place_id.
 * copyValuesForSettings moves the editable profile fields between instances and leaves author_id,
 * email and the blacklist alone.
 */
package com.synerio.toolkit.models;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@IgnoreExtraProperties
public class UserInfoModel {
    /**
     * Single-letter gender codes; setGender accepts any string, so these values are not enforced
     * here.
     */
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";

    private String author_id;
    private String first_name;
    private String last_name;
    private Date birth_date;
    private String email;
    private boolean tou_accepted;
    private String city;
    private String country;
    private String county;
    private String state;
    private String zip_code;
    private String gender;
    private String how_did_you_hear;
    private String placeID;
    private String locale;
    private List<String> PrizesBlackList;

    /**
     * Starts every string as empty, birth_date as null, tou_accepted as false and the blacklist as
     * empty. A fresh or partly mapped object therefore returns these values rather than null.
     */
    public UserInfoModel() {
        author_id = "";
        first_name = "";
        last_name = "";
        birth_date = null;
        email = "";
        tou_accepted = false;
        city = "";
        country = "";
        county = "";
        state = "";
        zip_code = "";
        gender = "";
        how_did_you_hear = "";
        placeID = "";
        locale = "";
        PrizesBlackList = new ArrayList<>();
    }

    /**
     * author_id, email and PrizesBlackList are left null and tou_accepted false;
     * getPrizesBlackList still returns an empty list for the null blacklist.
     */
    public UserInfoModel(String first_name, String last_name, Date birth_date, String city, String country, String county, String state, String zip_code, String gender, String how_did_you_hear, String placeID, String locale) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.birth_date = birth_date;
        this.city = city;
        this.country = country;
        this.county = county;
        this.state = state;
        this.zip_code = zip_code;
        this.gender = gender;
        this.how_did_you_hear = how_did_you_hear;
        this.placeID = placeID;
        this.locale = locale;
    }

    @Exclude
    public void copyValuesForSettings(UserInfoModel userInfoModel) {
        this.first_name = userInfoModel.first_name;
        this.last_name = userInfoModel.last_name;
        this.birth_date = userInfoModel.birth_date;
        this.tou_accepted = userInfoModel.tou_accepted;
        this.city = userInfoModel.city;
        this.country = userInfoModel.country;
        this.county = userInfoModel.county;
        this.state = userInfoModel.state;
        this.zip_code = userInfoModel.zip_code;
        this.gender = userInfoModel.gender;
        this.how_did_you_hear = userInfoModel.how_did_you_hear;
        this.placeID = userInfoModel.placeID;
        this.locale = userInfoModel.locale;
    }

    @PropertyName("author_id")
    public String getAuthorId() {
        return author_id;
    }

    @PropertyName("birth_date")
    public Date getBirthDate() {
        return birth_date;
    }

    @Exclude
    public String getBirthDateAsString(Context context) {
        if (getBirthDate() == null) {
            return "N/A";
        }
        return DateFormat.getLongDateFormat(context).format(getBirthDate());
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCounty() {
        return county;
    }

    @Exclude
    public String getDisplayName() {
        // Joins with a space and trims, so an empty last name gives 'Ann' rather than 'Ann '.
        return (this.first_name + " " + this.last_name).trim();
    }

    @PropertyName("email")
    public String getEmail() {
        return email;
    }

    @PropertyName("first_name")
    public String getFirstName() {
        return first_name;
    }

    public String getGender() {
        // Null and empty both become 'N/A'.
        if (this.gender != null && this.gender.length() > 0) {
            return gender;
        } else {
            return "N/A";
        }
    }

    @PropertyName("how_did_you_hear")
    public String getHowDidYouHear() {
        // Null becomes an empty string, so this getter never returns null.
        if (this.how_did_you_hear != null && this.how_did_you_hear.length() > 0) {
            return how_did_you_hear;
        } else {
            return "";
        }

    }

    @PropertyName("last_name")
    public String getLastName() {
        return last_name;
    }

    public String getLocale() {
        return locale;
    }

    @PropertyName("place_id")
    public String getPlaceID() {
        return placeID;
    }

    @PropertyName("PrizesBlackList")
    public List<String> getPrizesBlackList() {
        // A null blacklist yields a new empty list that is not stored, so adding to it leaves this
        // profile unchanged.
        if (PrizesBlackList == null) {
            return new ArrayList<>();
        } else {
            return PrizesBlackList;
        }
    }

    public String getState() {
        return state;
    }

    @PropertyName("tou_accepted")
    public boolean getTOUAccepted() {
        // Counts as accepted when the flag is set or the email is exactly empty, so an empty-email
        // profile reports true even with the flag false. Firestore also writes this combined value
        // under tou_accepted.
        return tou_accepted || email.equals("");
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setAuthorId(String author_id) {
        this.author_id = author_id;
    }

    @PropertyName("birth_date")
    public void setBirthDate(Date birth_date) {
        this.birth_date = birth_date;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @PropertyName("how_did_you_hear")
    public void setHowDidYouHear(String how_did_you_hear) {
        this.how_did_you_hear = how_did_you_hear;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @PropertyName("place_id")
    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

    @PropertyName("PrizesBlackList")
    public void setPrizesBlackList(List<String> prizesBlackList) {
        PrizesBlackList = prizesBlackList;
    }

    public void setState(String state) {
        this.state = state;
    }

    @PropertyName("tou_accepted")
    public void setTOUAccepted(boolean tou_accepted) {
        this.tou_accepted = tou_accepted;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }
}
