/*
 * Firestore-mapped tag with an ID, a base display name and an optional Spanish name in a nested
 * locale object. getTagName picks the Spanish name only for ES when that copy exists, and
 * getTagsStrings builds a label array from a tag list.
 */
package com.synerio.toolkit.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.synerio.toolkit.AppLanguage;

import java.util.ArrayList;
import java.util.List;

public class TagModel {
    /**
     * Holds the Spanish tag name read from the nested 'es' map.
     */
    public static class TagModel_locale {
        private String TagName;

        public TagModel_locale() {}

        public TagModel_locale(String TagName) {
            this.TagName = TagName;
        }

        @PropertyName("TagName")
        public String getTagName() {
            return TagName;
        }

        @PropertyName("TagName")
        public void setTagName(String TagName) {
            this.TagName = TagName;
        }
    }

    private String TagID;
    private String TagName;
    private TagModel_locale es;

    public TagModel() {
    }

    @Exclude
    public static String[] getTagsStrings(AppLanguage appLanguage, List<TagModel> tags, boolean addAllPrizes) {
        List<String> mListTagsString = new ArrayList<>();
        if (addAllPrizes) {
            mListTagsString.add("All Prizes");
        }
        for (TagModel tagModel : tags) {
            mListTagsString.add(tagModel.getTagName(appLanguage));
        }
        return mListTagsString.toArray(new String[mListTagsString.size()]);
    }

    @PropertyName("es")
    public TagModel_locale getEs() {
        return es;
    }

    public String getTagID() {
        return TagID;
    }

    public String getTagName(AppLanguage appLanguage) {
        // ES without an es copy falls back to the base name rather than returning null.
        if (appLanguage == AppLanguage.ES && es != null) {
            return es.TagName;
        }
        return TagName;
    }

    @PropertyName("TagName")
    public String getTagNameBase() {
        return TagName;
    }

    public void setTagID(String TagID) {
        this.TagID = TagID;
    }

    /**
     * For ES the es copy is updated when it already exists, otherwise the base name; the es copy
     * is never created here.
     */
    public void setTagName(String TagName, AppLanguage appLanguage) {
        if (appLanguage == AppLanguage.ES && es != null) {
            es.TagName = TagName;
        } else {
            this.TagName = TagName;
        }
    }

    /**
     * The given locale object is kept by reference, not copied.
     */
    public TagModel(String TagID, String TagName, TagModel_locale es) {
        this.TagID = TagID;
        this.TagName = TagName;
        this.es = es;

    }
}
