/*
 * A mutable holder that the scan fills field by field through setters. The four strings start
 * empty rather than null, while the two lists and the bitmap stay null until set. isChecked is a
 * public field with a setter but no getter, so readers use the field itself.
 */
package miravex.com.smartcontactmanager.DUPLICATE_SCAN;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One entry of a duplicate scan. The number tab keeps the phone number in display_name, its
 * grouping key; shouldCheck marks the first entry of a group, which carries the tick and cross.
 */
public class Contact {

    private String name = "", display_name = "", id = "", lookup = "";
    /**
     * Both lists start null; DuplicateNameAdapter.info tests each for null before joining it.
     */
    private ArrayList<String> email, contact;
    private Bitmap bitmap;
    public boolean isChecked;
    private boolean shouldCheck;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLookup() {
        return lookup;
    }

    public void setLookup(String lookup) {
        this.lookup = lookup;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this contact.
     */
    public ArrayList<String> getEmail() {
        return email;
    }

    public void setEmail(ArrayList<String> email) {
        this.email = email;
    }

    public ArrayList<String> getContact() {
        return contact;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setContact(ArrayList<String> contact) {
        this.contact = contact;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * False until setShouldCheck(true), so an entry marks a group's first row only after the scan
     * sets it.
     */
    public boolean isShouldCheck() {
        return shouldCheck;
    }

    public void setShouldCheck(boolean shouldCheck) {
        this.shouldCheck = shouldCheck;
    }
}
