/*
 * Converts between the app's UserInfoModel and a document whose fields are held in typed wrappers
 * (StringValue, BooleanValue, TimestampValue, ArrayValue). The constructor wraps every model
 * property for sending. getDocument unwraps a document, copying only the fields that are present.
 * Both directions go through the inner FieldsUserInfoModel, whose field names keep the mixed style
 * seen here, with the capitalized PrizesBlackList beside snake_case names.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.models.UserInfoModel;

/**
 * Document model for user info, converted to and from {@link UserInfoModel}
 */
class GetUserInfoResponseModel extends FieldsModel {
    /**
     * A field left null is skipped by getDocument, so the resulting model keeps its default for
     * that property.
     */
    private class FieldsUserInfoModel {
        private ArrayValue PrizesBlackList;
        private StringValue last_name;
        private StringValue first_name;
        private StringValue email;
        private BooleanValue tou_accepted;
        private StringValue zip_code;
        private StringValue county;
        private StringValue city;
        private TimestampValue birth_date;
        private StringValue state;
        private StringValue author_id;
        private StringValue country;
        private StringValue place_id;
        private StringValue gender;
        private StringValue how_did_you_hear;
        private StringValue locale;
    }
    /**
     * Starts as an empty holder so both the constructor and any other population path have
     * somewhere to write.
     */
    private FieldsUserInfoModel fields = new FieldsUserInfoModel();

    /**
     * Builds a fresh UserInfoModel and runs a setter only for non-null fields; for example, a
     * document holding only first_name and email yields a model where just those two setters ran.
     */
    public UserInfoModel getDocument() {
        UserInfoModel userInfo = new UserInfoModel();
        if (fields.author_id != null)
            userInfo.setAuthorId(fields.author_id.getValue());
        // The array wrapper holds a second wrapper, so two getValue calls are needed to reach the
        // list itself.
        if (fields.PrizesBlackList != null)
            userInfo.setPrizesBlackList(fields.PrizesBlackList.getValue().getValue());
        if (fields.last_name != null)
            userInfo.setLastName(fields.last_name.getValue());
        if (fields.first_name != null)
            userInfo.setFirstName(fields.first_name.getValue());
        if (fields.email != null)
            userInfo.setEmail(fields.email.getValue());
        if (fields.tou_accepted != null)
            userInfo.setTOUAccepted(fields.tou_accepted.getValue());
        if (fields.zip_code != null)
            userInfo.setZip_code(fields.zip_code.getValue());
        if (fields.county != null)
            userInfo.setCounty(fields.county.getValue());
        if (fields.city != null)
            userInfo.setCity(fields.city.getValue());
        if (fields.birth_date != null)
            userInfo.setBirthDate(fields.birth_date.getValue());
        if (fields.state != null)
            userInfo.setState(fields.state.getValue());
        if (fields.country != null)
            userInfo.setCountry(fields.country.getValue());
        if (fields.place_id != null)
            userInfo.setPlaceID(fields.place_id.getValue());
        if (fields.gender != null)
            userInfo.setGender(fields.gender.getValue());
        if (fields.how_did_you_hear != null)
            userInfo.setHowDidYouHear(fields.how_did_you_hear.getValue());
        if (fields.locale != null)
            userInfo.setLocale(fields.locale.getValue());
        return userInfo;
    }

    /**
     * Wraps every property, null values included, so no field stays null afterwards and a later
     * getDocument runs every setter.
     */
    public GetUserInfoResponseModel(UserInfoModel model) {
        fields.PrizesBlackList = new ArrayValue(model.getPrizesBlackList());
        fields.last_name = new StringValue(model.getLastName());
        fields.first_name = new StringValue(model.getFirstName());
        fields.email = new StringValue(model.getEmail());
        fields.tou_accepted = new BooleanValue(model.getTOUAccepted());
        fields.zip_code = new StringValue(model.getZip_code());
        fields.county = new StringValue(model.getCounty());
        fields.city = new StringValue(model.getCity());
        fields.birth_date = new TimestampValue(model.getBirthDate());
        fields.state = new StringValue(model.getState());
        fields.author_id = new StringValue(model.getAuthorId());
        fields.country = new StringValue(model.getCountry());
        fields.place_id = new StringValue(model.getPlaceID());
        fields.gender = new StringValue(model.getGender());
        fields.how_did_you_hear = new StringValue(model.getHowDidYouHear());
        fields.locale = new StringValue(model.getLocale());
    }
}
