package com.synerio.toolkit.auth;

import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.PaxBreakModel;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;

/**
 * Routes each call to the Firebase SDK backend or to the REST service, depending on Play services availability
 */
public class BackendRouter {
    public static void addBehavior2(String childID, String behavior, String motherTongue, AppLanguage appListener) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addBehavior(childID, behavior, motherTongue, appListener);
        } else {
            FirebaseREST_APIService.getInstance().addBehavior(childID, behavior, motherTongue, appListener);
        }
    }
    public static void addPaxAmend2(String childID, String amend, String motherTongue, boolean privateDoc, AppLanguage appListener) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addAmend(childID, amend, motherTongue, privateDoc, appListener);
        } else {
            FirebaseREST_APIService.getInstance().addPaxAmend(childID, amend, motherTongue, privateDoc, appListener);
        }

    }
    public static void addPaxBreak2(String childID, String pax, String motherTongue, boolean privateDoc, AppLanguage appListener) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addPaxBreak(childID, pax, motherTongue, privateDoc, appListener);
        } else {
            FirebaseREST_APIService.getInstance().addPaxBreak(childID, pax, motherTongue, privateDoc, appListener);
        }
    }
    public static void addPaxVision2(String vision, final AppLanguage appListener) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addVision(vision, appListener);
        } else {
            FirebaseREST_APIService.getInstance().addPaxVision(vision, appListener);
        }
    }
    public static void addPrizeTags2(PrizeTagsModel prizeTag) {
        prizeTag.setAuthorId(AuthManager.getInstance().getUid());
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addPrizeTag(prizeTag);
        } else {
            FirebaseREST_APIService.getInstance().addPrizeTags(prizeTag);
        }
    }
    public static void addUpdatePrize2(PrizeModel prize) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().savePrize(prize);
        } else {
            FirebaseREST_APIService.getInstance().addUpdatePrize(prize);
        }
    }
    public static void deleteBehavior2(String childID, String behaviorID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteBehavior(childID, behaviorID);
        } else {
            FirebaseREST_APIService.getInstance().deleteBehavior(childID, behaviorID);
        }

    }
    public static void deleteChild2(String childID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteChild(childID);
        } else {
            FirebaseREST_APIService.getInstance().deleteChild(childID);
        }
    }
    public static void deletePaxAmend2(String childID, String amendID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteAmend(childID, amendID);
        } else {
            FirebaseREST_APIService.getInstance().deletePaxAmend(childID, amendID);
        }

    }
    public static void deletePaxBreak2(String childID, String paxID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deletePaxBreak(childID, paxID);
        } else {
            FirebaseREST_APIService.getInstance().deletePaxBreak(childID, paxID);
        }

    }
    public static void deletePaxVision2(String visionID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteVision(visionID);
        } else {
            FirebaseREST_APIService.getInstance().deletePaxVision(visionID);
        }

    }
    public static void deletePrizeTags2(String prizeTagID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deletePrizeTag(prizeTagID);
        } else {
            FirebaseREST_APIService.getInstance().deletePrizeTags(prizeTagID);
        }
    }
    public static void updatePaxVision2(String visionID, String name, AppLanguage appListener) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updateVisionName(visionID, name, appListener);
        } else {
            FirebaseREST_APIService.getInstance().updatePaxVision(visionID, name, appListener);
        }

    }
    public static void saveUserInfo2(UserInfoModel model) {
        model.setEmail(PreferenceStore.getInstance().getDefaultString("LAST_MAIL", ""));
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().saveUserInfo(model);
        } else {
            FirebaseREST_APIService.getInstance().saveUserInfo(model);
        }

    }
    public static void updateChild2(ChildModel child) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().saveChild(child);
        } else {
            FirebaseREST_APIService.getInstance().updateChild(child);
        }

    }
    public static void updatePaxAmend2(String docName, AmendModel model) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updateAmend(docName, model);
        } else {
            FirebaseREST_APIService.getInstance().updatePaxAmend(docName, model);
        }

    }
    public static void updatePaxBreak2(String docName, PaxBreakModel model){
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updatePaxBreak(docName, model);
        } else {
            FirebaseREST_APIService.getInstance().updatePaxBreak(docName, model);
        }
    }
    public static void updatePrizeTags2(String docName, PrizeTagsModel model) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updatePrizeTag(docName, model);
        } else {
            FirebaseREST_APIService.getInstance().updatePrizeTags(docName, model);
        }

    }
}
