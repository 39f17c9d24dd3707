/*
 * Firestore-mapped tag that groups prizes: a name, a GUID, an optional author_id for private tags
 * and a list of prize IDs. The list is read from the document's PrizesBlackList field through
 * setPrizesBlacklist, but getPrizes exposes it under 'prizes' for writing. Static helpers look a
 * tag up by GUID, and in reverse find every tag listing a given prize, returning either GUIDs or a
 * comma-joined name string.
 */
package com.synerio.toolkit.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@IgnoreExtraProperties
public class PrizeTagsModel {

    @Exclude
    public static PrizeTagsModel getPrizeTagByGUID(List<PrizeTagsModel> tagsList, String GUID) {
        for (PrizeTagsModel tag : tagsList) {
            if (tag.getGUID().equals(GUID)) {
                return tag;
            }
        }
        return null;
    }

    @Exclude
    public static ArrayList<String> getTagGUIDsByPrize(PrizeModel selectedPrize, List<PrizeTagsModel> tagsList) {
        ArrayList<String> listGUIDs = new ArrayList<>();
        boolean flag;
        for (PrizeTagsModel tag : tagsList) {
            flag = false;
            for (String myPrizeID : tag.prizes) {
                if (selectedPrize.getPrizeID().equalsIgnoreCase(myPrizeID)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                listGUIDs.add(tag.getGUID());
            }
        }
        return listGUIDs;
    }

    @Exclude
    public static String getTagsString(PrizeModel selectedPrize, List<PrizeTagsModel> allTags) {
        List<String> listTags = new ArrayList<>();
        boolean flag;
        for (PrizeTagsModel tag : allTags) {
            flag = false;
            for (String myPrizeID : tag.prizes) {
                if (selectedPrize.getPrizeID().equalsIgnoreCase(myPrizeID)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                listTags.add(tag.getName());
            }
        }
        return listTags.toString().replace("[", "").replace("]", "");
    }

    private String name;
    private String GUID;
    private List<String> prizes; // Set from PrizesBlackList; used as the list of prizes carrying this tag

    // For private tags and prizes
    private String author_id;

    @Exclude
    public String documentId;

    /**
     * Starts with an empty author_id and name, a random UUID as GUID and an empty mutable prize
     * list.
     */
    public PrizeTagsModel() {
        this("", "", UUID.randomUUID().toString(), new ArrayList<>());
    }

    public PrizeTagsModel(String name) {
        this("", name, UUID.randomUUID().toString(), new ArrayList<>());
    }

    /**
     * Shallow copy: the prize list is shared with the source, so edits made through either object
     * show in both.
     */
    public PrizeTagsModel(PrizeTagsModel prizeTagsModel) {
        this.author_id = prizeTagsModel.author_id;
        this.name = prizeTagsModel.name;
        this.GUID = prizeTagsModel.GUID;
        this.prizes = prizeTagsModel.prizes;
        this.documentId = prizeTagsModel.documentId;
    }

    @Exclude
    public void copyValuesForSettings(PrizeTagsModel prizeTagsModel) {
        this.author_id = prizeTagsModel.author_id;
        this.name = prizeTagsModel.name;
        this.GUID = prizeTagsModel.GUID;
        this.prizes = new ArrayList<>(prizeTagsModel.prizes);
    }

    public PrizeTagsModel(String author_id, String name, String GUID, List<String> PrizesBlackList) {
        this.author_id = author_id;
        this.name = name;
        this.GUID = GUID;
        this.prizes = PrizesBlackList;
    }

    public PrizeTagsModel(String author_id, PrizeTagsModel original) {

    }

    @PropertyName("author_id")
    public String getAuthorId() {
        return author_id;
    }

    @PropertyName("GUID")
    public String getGUID() {
        return GUID;
    }

    @PropertyName("name")
    public String getName() {
        return name;
    }

    @PropertyName("prizes")
    public List<String> getPrizes() {
        if (prizes == null) {
            return new ArrayList<>();
        } else {
            return prizes;
        }
    }

    public void setAuthorId(String author_id) {
        this.author_id = author_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @PropertyName("PrizesBlackList")
    public void setPrizesBlacklist(List<String> prizes) {
        this.prizes = prizes;
    }
}
