package com.synerio.toolkit.models;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.firebase.firestore.i_2;
import com.google.firebase.firestore.p;
import com.google.firebase.firestore.s;
import com.synerio.toolkit.R;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@p
public class ChildModel {

    public static final String NEW_STUDENT = "NEW_STUDENT";

    @i_2
    public String documentId;

    private String author_id;
    private Date birth_date;
    private String ChildLastName;
    private String ChildName;
    private String GUID;

    public ChildModel() {
        // Delegates to the four-argument constructor, so a new instance gets a fresh random GUID,
        // empty strings and a null birth date.
        this("", "", "", null);
    }

    /**
     * Marked only by GUID equal to NEW_STUDENT. The last name and author stay empty and the birth
     * date null.
     */
    public static ChildModel getPlaceholderForNewStudent(Context context) {
        ChildModel fakeChild = new ChildModel();
        fakeChild.GUID = NEW_STUDENT;
        fakeChild.setChildName(context.getString(R.string.main_newChild));

        return fakeChild;
    }

    @s("author_id")
    public String getAuthorId() {
        return author_id;
    }

    @s("birth_date")
    public Date getBirthDate() {
        return birth_date;
    }

    @i_2
    public String getBirthDateAsString(Context context) {
        // Shows month and year only, ordered for the default locale. Returns "N/A" when no birth
        // date is set.
        return getBirthDate() != null ?
                DateFormat.format(
                        DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy MMMM"),
                        getBirthDate()).toString() :
                "N/A";
    }

    @s("ChildLastName")
    public String getChildLastName() {
        return ChildLastName;
    }

    @s("ChildName")
    public String getChildName() {
        return ChildName;
    }

    @s("GUID")
    public String getGUID() {
        return GUID;
    }

    @i_2
    public String getName() {
        // trim drops the joining space when one part is empty: "X" and "" give "X". A null part
        // appears as the text "null".
        return (ChildName + " " + ChildLastName).trim();
    }

    @i_2
    public boolean isPlaceholderForNewStudent() {
        // Throws NullPointerException if GUID is null.
        return getGUID().compareTo(NEW_STUDENT) == 0;
    }

    @i_2
    public void setAuthorId(String authorId) {
        this.author_id = authorId;
    }

    @s("birth_date")
    public void setBirthDate(Date birthDate) {
        this.birth_date = birthDate;
    }

    @i_2
    public void setChildLastName(String ChildLastName) {
        this.ChildLastName = ChildLastName;
    }

    @i_2
    public void setChildName(String ChildName) {
        this.ChildName = ChildName;
    }

    public ChildModel(String authorId, String ChildLastName, String ChildName, Date birth_date) {
        // Each call generates a new random UUID as the GUID.
        this(authorId, UUID.randomUUID().toString(), ChildLastName, ChildName, birth_date);
    }

    public ChildModel(String authorId, String guid, String ChildLastName, String ChildName, Date birth_date) {
        this.author_id = authorId;
        this.GUID = guid;
        this.ChildLastName = ChildLastName;
        this.ChildName = ChildName;
        this.birth_date = birth_date;
    }
}
