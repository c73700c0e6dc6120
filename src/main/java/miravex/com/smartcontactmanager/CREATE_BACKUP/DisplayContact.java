/*
 * Holds one row's contact data exactly as handed to the constructor; afterwards only the letter
 * header and the tick can change, through their setters.
 */
package miravex.com.smartcontactmanager.CREATE_BACKUP;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One row of DisplayContactActivity: the contact, its letter header ("0" for none) and its tick
 * (1 ticked, 0 not).
 */
public class DisplayContact {

    private String name, firstName, lastName, id, note, alphabet, lookupkey;
    private ArrayList<String> numbers, mails;
    private Bitmap bitmap;
    private int tick;

    /**
     * The lists and bitmap are stored as given, not copied, so later changes the caller makes to
     * them show through this row.
     */
    public DisplayContact(String name, String firstName, String lastName, ArrayList<String> numbers, ArrayList<String> mails,
                          String id, Bitmap bitmap, String note, String alphabet, int tick, String lookupkey) {
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.numbers = numbers;
        this.mails = mails;
        this.id = id;
        this.bitmap = bitmap;
        this.note = note;
        this.alphabet = alphabet;
        this.tick = tick;
        this.lookupkey = lookupkey;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    public int getTick() {
        return tick;
    }

    /**
     * Any int is accepted here; only 1 and 0 carry the meaning given above.
     */
    public void setTick(int tick) {
        this.tick = tick;
    }

    public String getLookupkey() {
        return lookupkey;
    }
}
