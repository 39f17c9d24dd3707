/*
 * Firestore-mapped vision entry with a base name, an optional author_id and an optional Spanish
 * name in a nested locale object. getName reads the Spanish name only for ES when that copy
 * exists, and setName writes under the same rule.
 */
package com.synerio.toolkit.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.synerio.toolkit.AppLanguage;

@IgnoreExtraProperties
public class VisionModel {
    /**
     * Has a getter but no setter; the outer class still reads and writes its private field
     * directly, which Java allows for nested types.
     */
    public static class VisionModel_locale {
        private String name;

        public VisionModel_locale() {
        }

        public VisionModel_locale(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private String name;
    private String author_id;
    private VisionModel_locale es;

    @Exclude
    public String documentId;

    public VisionModel() {
    }

    public VisionModel(String author_id, String name, AppLanguage appLanguage) {
        this.author_id = author_id;
        this.name = name;
        // For ES the Spanish copy starts equal to the base name; other languages leave es null, so
        // later ES reads fall back to the base name.
        if (appLanguage == AppLanguage.ES) {
            es = new VisionModel_locale(name);
        }
    }

    public VisionModel(String author_id, String name, VisionModel_locale es) {
        this.author_id = author_id;
        this.name = name;
        this.es = es;

    }

    @PropertyName("author_id")
    public String getAuthorId() {
        return author_id;
    }

    @PropertyName("es")
    public VisionModel_locale getEs() {
        return es;
    }

    public String getName(AppLanguage appLanguage) {
        if (appLanguage == AppLanguage.ES && es != null) {
            return es.name;
        }
        return name;
    }

    @PropertyName("name")
    public String getNameBase() {
        return name;
    }

    public void setAuthorId(String author_id) {
        this.author_id = author_id;
    }
    /**
     * For ES the es copy is written when it already exists, otherwise the base name; the es copy
     * is never created here.
     */
    public void setName(String name, AppLanguage appLanguage) {
        if (appLanguage == AppLanguage.ES && es != null)
            es.name = name;
        else
            this.name = name;
    }
}
