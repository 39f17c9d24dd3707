/*
 * Forwards each data write, update or delete to one of two backends: FirestoreManager when
 * AuthManager reports SDK mode, otherwise FirebaseREST_APIService. The arguments are passed
 * through unchanged except in two methods that stamp data first. The mode is asked of AuthManager
 * on every call, so AuthManager.init must have run or getInstance yields null and the call fails.
 * Nothing is returned; results and errors stay inside the chosen backend. The same action is often
 * named differently on each side, for example addPaxAmend maps to addAmend, so each method pairs
 * the two by hand.
 */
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
    /**
     * The behavior is attached to the vision identified by visionID; type and language are passed
     * on as given.
     */
    public static void addBehavior(String visionID, String text, String type, AppLanguage language) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addBehavior(visionID, text, type, language);
        } else {
            FirebaseREST_APIService.getInstance().addBehavior(visionID, text, type, language);
        }
    }
    /**
     * hidden and language reach the backend untouched; the SDK side calls this addAmend.
     */
    public static void addPaxAmend(String childID, String title, String body, boolean hidden, AppLanguage language) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addAmend(childID, title, body, hidden, language);
        } else {
            FirebaseREST_APIService.getInstance().addPaxAmend(childID, title, body, hidden, language);
        }

    }
    /**
     * Same argument list as addPaxAmend, but it goes to the pax break methods of each backend.
     */
    public static void addPaxBreak(String childID, String title, String body, boolean hidden, AppLanguage language) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addPaxBreak(childID, title, body, hidden, language);
        } else {
            FirebaseREST_APIService.getInstance().addPaxBreak(childID, title, body, hidden, language);
        }
    }
    /**
     * The SDK side names this addVision; the vision text is stored under the given language.
     */
    public static void addPaxVision(String vision, final AppLanguage language) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addVision(vision, language);
        } else {
            FirebaseREST_APIService.getInstance().addPaxVision(vision, language);
        }
    }
    /**
     * Stamps the tag with the current uid before routing, overwriting any author id the caller
     * set; in REST mode that uid is the stored FIREBASE_AUTH_UID, which is empty when nobody is
     * signed in.
     */
    public static void addPrizeTags(PrizeTagsModel prizeTag) {
        prizeTag.setAuthorId(AuthManager.getInstance().getUid());
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().addPrizeTag(prizeTag);
        } else {
            FirebaseREST_APIService.getInstance().addPrizeTags(prizeTag);
        }
    }
    /**
     * One entry point serves both add and update; on the SDK side savePrize receives the whole
     * model.
     */
    public static void addUpdatePrize(PrizeModel prize) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().savePrize(prize);
        } else {
            FirebaseREST_APIService.getInstance().addUpdatePrize(prize);
        }
    }
    /**
     * Both ids are needed because a behavior is addressed under its vision.
     */
    public static void deleteBehavior(String visionID, String behaviorID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteBehavior(visionID, behaviorID);
        } else {
            FirebaseREST_APIService.getInstance().deleteBehavior(visionID, behaviorID);
        }

    }
    public static void deleteChild(String childID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteChild(childID);
        } else {
            FirebaseREST_APIService.getInstance().deleteChild(childID);
        }
    }
    public static void deletePaxAmend(String childID, String amendID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteAmend(childID, amendID);
        } else {
            FirebaseREST_APIService.getInstance().deletePaxAmend(childID, amendID);
        }

    }
    public static void deletePaxBreak(String childID, String paxID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deletePaxBreak(childID, paxID);
        } else {
            FirebaseREST_APIService.getInstance().deletePaxBreak(childID, paxID);
        }

    }
    public static void deletePaxVision(String visionID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deleteVision(visionID);
        } else {
            FirebaseREST_APIService.getInstance().deletePaxVision(visionID);
        }

    }
    public static void deletePrizeTags(String prizeTagID) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().deletePrizeTag(prizeTagID);
        } else {
            FirebaseREST_APIService.getInstance().deletePrizeTags(prizeTagID);
        }
    }
    /**
     * Only the name for the given language is sent, not a whole VisionModel.
     */
    public static void updatePaxVision(String visionID, String name, AppLanguage language) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updateVisionName(visionID, name, language);
        } else {
            FirebaseREST_APIService.getInstance().updatePaxVision(visionID, name, language);
        }

    }
    /**
     * Replaces the model's email with the LAST_MAIL preference rather than AuthManager.getEmail,
     * so an unset preference sends an empty email.
     */
    public static void saveUserInfo(UserInfoModel model) {
        model.setEmail(PreferenceStore.getInstance().getDefaultString("LAST_MAIL", ""));
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().saveUserInfo(model);
        } else {
            FirebaseREST_APIService.getInstance().saveUserInfo(model);
        }

    }
    /**
     * The whole ChildModel is sent on both sides; the SDK side calls this saveChild.
     */
    public static void updateChild(ChildModel child) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().saveChild(child);
        } else {
            FirebaseREST_APIService.getInstance().updateChild(child);
        }

    }
    public static void updatePaxAmend(String childID, AmendModel model) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updateAmend(childID, model);
        } else {
            FirebaseREST_APIService.getInstance().updatePaxAmend(childID, model);
        }

    }
    public static void updatePaxBreak(String childID, PaxBreakModel model){
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updatePaxBreak(childID, model);
        } else {
            FirebaseREST_APIService.getInstance().updatePaxBreak(childID, model);
        }
    }
    /**
     * docName selects the stored tag document to replace; unlike addPrizeTags, no author id is
     * stamped here.
     */
    public static void updatePrizeTags(String docName, PrizeTagsModel model) {
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().updatePrizeTag(docName, model);
        } else {
            FirebaseREST_APIService.getInstance().updatePrizeTags(docName, model);
        }

    }
}
