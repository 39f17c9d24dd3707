/*
 * Firestore-mapped prize record holding a base name, directions, a comma-separated tag string and
 * an ID, plus an optional Spanish copy in a nested locale object. The language-aware getters and
 * setters use the Spanish copy only for ES when it exists, and the base fields otherwise. Static
 * helpers filter a prize list against two groups of selected tags, and turn a prize's tag IDs into
 * a display string of TagModel names.
 */
package com.synerio.toolkit.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.synerio.toolkit.AppLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@IgnoreExtraProperties
public class PrizeModel {
    public static class PrizeModel_locale {
        private String Directions = "";
        private String Name = "";

        public PrizeModel_locale() {
        }

        public PrizeModel_locale(String Directions, String Name) {
            this.Directions = Directions;
            this.Name = Name;
        }

        @PropertyName("Directions")
        public String getDirections() {
            return Directions;
        }

        @PropertyName("Name")
        public String getName() {
            return Name;
        }

        @PropertyName("Directions")
        public void setDirections(String Directions) {
            this.Directions = Directions;
        }

        @PropertyName("Name")
        public void setName(String Name) {
            this.Name = Name;
        }
    }

    @Exclude
    public String documentId;

    private String author_id;
    private String Directions;
    private String Name;
    private String Tags;
    private String PrizeID;
    private PrizeModel_locale es;

    public PrizeModel() {
    }

    /**
     * Keeps, in input order, each prize that passes three checks. When isFirstFilter is set, its
     * PrizeID must not be in mListOfPrizesId. Its Tags string must contain every entry of the
     * first box. Every GUID in the second box must name a tag in mListTagsSheet whose prize list
     * holds this PrizeID. Empty boxes impose no condition. Example: Tags 't1,t2', first box [t1],
     * second box [g1] where tag g1 lists the prize's ID, and isFirstFilter false, so the prize is
     * kept.
     */
    @Exclude
    public static ArrayList<PrizeModel> getPrizesFiltered(
            List<PrizeModel> mListOfPrizes,
            List<String> mTagsFirstBoxFirebase,
            List<String> mTagsSecondBoxFirebase,
            List<PrizeTagsModel> mListTagsSheet,
            List<String> mListOfPrizesId,
            boolean isFirstFilter
    ) {
        ArrayList<PrizeModel> prizeModels = new ArrayList<>();
        for (PrizeModel prize : mListOfPrizes) {
            boolean doNotProceed = false;
            // The ID exclusion applies only on the first filter; with isFirstFilter false, listed
            // IDs go on to the tag checks.
            if (mListOfPrizesId.contains(prize.getPrizeID()) && isFirstFilter) {
                doNotProceed = true;
            }
            if (!doNotProceed) {
                // Filter by first set of tags
                for (String tagFirstFirebase : mTagsFirstBoxFirebase) {
                    // This is a substring test on the raw Tags text, not a comparison against the
                    // split list from getTagsAsList.
                    if (!prize.getTags().contains(tagFirstFirebase)) {
                        doNotProceed = true;
                        break;
                    }
                }
                // Filter by second set of tags
                if (!doNotProceed) {
                    for (String tagSecondFirebase : mTagsSecondBoxFirebase) {
                        // The looked-up tag is used without a null check, so every GUID in the
                        // second box needs a matching entry in mListTagsSheet.
                        PrizeTagsModel selectedTag = PrizeTagsModel.getPrizeTagByGUID(mListTagsSheet, tagSecondFirebase);
                        // Prize IDs are compared case-sensitively here, unlike the
                        // case-insensitive match in PrizeTagsModel.getTagGUIDsByPrize.
                        if (!selectedTag.getPrizes().contains(prize.getPrizeID())) {
                            doNotProceed = true;
                            break;
                        }
                    }
                }
            }

            if (!doNotProceed) {
                prizeModels.add(prize);
            }
        }
        return prizeModels;
    }

    /**
     * Maps each tag ID in the prize's Tags string to the first TagModel whose TagID equals it
     * ignoring case, and takes that tag's name in the given language. IDs with no match are
     * dropped, and the order follows the Tags string.
     */
    @Exclude
    public static String getTagsString(PrizeModel selectedPrize, List<TagModel> tagModels, AppLanguage language) {
        List<String> listTags = selectedPrize.getTagsAsList();
        List<String> listMyTags = new ArrayList<>();
        for (String tag : listTags) {
            for (TagModel myTag : tagModels) {
                if (myTag.getTagID().equalsIgnoreCase(tag)) {
                    listMyTags.add(myTag.getTagName(language));
                    break;
                }
            }
        }
        // List.toString gives '[A, B]'; stripping the brackets leaves 'A, B', and an empty list
        // gives an empty string.
        return listMyTags.toString().replace("[", "").replace("]", "");
    }

    @PropertyName("author_id")
    public String getAuthorId() {
        return author_id;
    }

    /**
     * Spanish text is returned only when ES is requested and the es copy exists; otherwise the
     * base Directions is returned, including for ES without a copy.
     */
    public String getDirections(AppLanguage appLanguage) {
        if (appLanguage == AppLanguage.ES && es != null) {
            return es.Directions;
        }
        return Directions;
    }

    @PropertyName("Directions")
    public String getDirectionsBase() {
        return Directions;
    }

    @PropertyName("es")
    public PrizeModel_locale getEs() {
        return es;
    }

    public String getName(AppLanguage appLanguage) {
        if (appLanguage == AppLanguage.ES && es != null) {
            return es.Name;
        }
        return Name;
    }

    @PropertyName("Name")
    public String getNameBase() {
        return Name;
    }

    @PropertyName("PrizeID")
    public String getPrizeID() {
        return PrizeID;
    }

    @PropertyName("Tags")
    public String getTags() {
        return Tags;
    }

    @Exclude
    public ArrayList<String> getTagsAsList() {
        // Splits on bare commas with no trimming, so 'a, b' gives 'a' and ' b'; a null Tags throws
        // NullPointerException.
        return new ArrayList<>(Arrays.asList(this.Tags.split(",")));
    }

    @Exclude
    public boolean isPrivatePrize() {
        // A prize counts as private whenever author_id is non-null; an empty string still counts.
        return author_id != null;
    }

    @PropertyName("Directions")
    public void setDirections(String Directions, AppLanguage appLanguage) {
        // For ES without an es copy, the base Directions is overwritten instead.
        if (appLanguage == AppLanguage.ES && es != null)
            es.Directions = Directions;
        else
            this.Directions = Directions;
    }

    @PropertyName("Name")
    public void setName(String Name, AppLanguage appLanguage) {
        if (appLanguage == AppLanguage.ES && es != null)
            es.Name = Name;
        else
            this.Name = Name;
    }

    @PropertyName("PrizeID")
    public void setPrizeID(String PrizeID) {
        this.PrizeID = PrizeID;
    }

    @PropertyName("Tags")
    public void setTags(String Tags) {
        this.Tags = Tags;
    }

    public PrizeModel(String author_id, String Directions, String Name, String Tags, AppLanguage appLanguage) {
        // Generates a random UUID string as PrizeID, so each call gets a new ID.
        this(author_id, Directions, Name, Tags, UUID.randomUUID().toString(), appLanguage);
    }

    public PrizeModel(String author_id, String Directions, String Name, String Tags, String PrizeID, AppLanguage appLanguage) {
        this.author_id = author_id;
        this.Directions = Directions;
        this.Name = Name;
        this.Tags = Tags;
        this.PrizeID = PrizeID;
        // For ES the es copy starts with the same directions and name as the base fields; other
        // languages leave es null.
        if (appLanguage == AppLanguage.ES) {
            es = new PrizeModel_locale();
            es.setDirections(Directions);
            es.setName(Name);
        }
    }

    public PrizeModel(String author_id, String Directions, String Name, String Tags, String PrizeID, PrizeModel_locale es) {
        this.author_id = author_id;
        this.Directions = Directions;
        this.Name = Name;
        this.Tags = Tags;
        this.PrizeID = PrizeID;
        this.es = es;
    }
}
