/*
 * Firestore model of a child with a name, last name, birth date and GUID. Each child built through
 * the four-argument constructor gets a random UUID as its GUID. The placeholder entry for adding a
 * new student uses the NEW_STUDENT GUID instead, and isPlaceholderForNewStudent tells the two
 * apart. getName and getBirthDateAsString build display text.
 */
package com.synerio.toolkit.models;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.synerio.toolkit.R;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@IgnoreExtraProperties
public class ChildModel {

    public static final String NEW_STUDENT = "NEW_STUDENT";

    @Exclude
    public String documentId;

    private String author_id;
    private Date birth_date;
    private String ChildLastName;
    private String ChildName;
    private String GUID;

    /**
     * Delegates with empty names and a null date, so even this constructor draws a fresh random
     * GUID.
     */
    public ChildModel() {
        this("", "", "", null);
    }

    /**
     * Only the first name is set, so getName gives just the new-child string: the string plus a
     * space plus an empty last name, trimmed.
     */
    public static ChildModel getPlaceholderForNewStudent(Context context) {
        ChildModel fakeChild = new ChildModel();
        fakeChild.GUID = NEW_STUDENT;
        fakeChild.setChildName(context.getString(R.string.main_newChild));

        return fakeChild;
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
        // Formats the year and the full month name in the order the default locale prefers. A null
        // birth date gives N/A.
        return getBirthDate() != null ?
                DateFormat.format(
                        DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy MMMM"),
                        getBirthDate()).toString() :
                "N/A";
    }

    @PropertyName("ChildLastName")
    public String getChildLastName() {
        return ChildLastName;
    }

    @PropertyName("ChildName")
    public String getChildName() {
        return ChildName;
    }

    @PropertyName("GUID")
    public String getGUID() {
        return GUID;
    }

    @Exclude
    public String getName() {
        // trim drops the space when a part is empty, so a first name with an empty last name comes
        // back as the first name alone.
        return (ChildName + " " + ChildLastName).trim();
    }

    @Exclude
    public boolean isPlaceholderForNewStudent() {
        return getGUID().compareTo(NEW_STUDENT) == 0;
    }

    @Exclude
    public void setAuthorId(String authorId) {
        this.author_id = authorId;
    }

    @PropertyName("birth_date")
    public void setBirthDate(Date birthDate) {
        this.birth_date = birthDate;
    }

    @Exclude
    public void setChildLastName(String ChildLastName) {
        this.ChildLastName = ChildLastName;
    }

    @Exclude
    public void setChildName(String ChildName) {
        this.ChildName = ChildName;
    }

    public ChildModel(String authorId, String ChildLastName, String ChildName, Date birth_date) {
        // Each call draws a new random UUID, so two children built with identical names still get
        // different GUIDs.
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
