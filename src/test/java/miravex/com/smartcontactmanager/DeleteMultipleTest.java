/*
 * Tests the multi-delete contact screen. Five vCards are loaded into the contacts provider and the
 * delete tile is opened. The adapter's `DisplayContact` items are then read back as "letter:name",
 * with "+" marking ticked rows. Rows are selected by item clicks or select-all, the delete dialog
 * is confirmed, and both the list and the provider's contact count are checked. Setting
 * `Contacts.readOnly` makes the delete fail, as the last test's toast shows.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import miravex.com.smartcontactmanager.CREATE_BACKUP.DisplayContact;
import miravex.com.smartcontactmanager.CREATE_BACKUP.DisplayContactActivity;

public class DeleteMultipleTest extends AppTestBase {

    /**
     * Both fields are filled by `open()`, which every test calls first.
     */
    private DisplayContactActivity screen;
    private ListView list;

    private void open() throws Exception {
        // The expected rows show a name starting with a digit grouped under "#". Only the first
        // row of each letter group carries its letter; "ann lee" follows "Amy Pond" in group A and
        // shows 0.
        contacts(vcard("Bob Stone") + vcard("Amy Pond") + vcard("ann lee") + vcard("1800 Flowers") + vcard("Carl"));
        screen = openTile(mainScreen(), R.id.img_delete_multiple_button, DisplayContactActivity.class);
        list = screen.findViewById(R.id.lst_all_contacts);
        // Contacts load asynchronously, so the test waits until the adapter holds all five.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            DisplayContact contact = (DisplayContact) adapter.getItem(i);
            // A row reads as, for example, "A:Amy Pond+" when ticked (`getTick() == 1`), or "0:ann
            // lee" when not.
            rows.add(contact.getAlphabet() + ":" + contact.getName() + (contact.getTick() == 1 ? "+" : ""));
        }
        return rows;
    }

    private int providerCount() {
        // A null projection and selection count every contact in the provider.
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void selectSearchAndDeleteContacts() throws Exception {
        open();
        assertEquals("[#:1800 Flowers, A:Amy Pond, 0:ann lee, B:Bob Stone, C:Carl]", rows().toString());

        // With nothing ticked, the delete button only shows a toast and opens no dialog.
        screen.findViewById(R.id.txt_delete_contacts).performClick();
        assertEquals("Select Contact", ShadowToast.getTextOfLatestToast());

        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("AN", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[0:ann lee]", rows().toString());
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // In the full list, positions 1 and 2 are Amy Pond and ann lee. The view and id arguments
        // are unused here.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        idleFor(200);
        assertEquals("[#:1800 Flowers, A:Amy Pond+, 0:ann lee+, B:Bob Stone, C:Carl]", rows().toString());

        screen.findViewById(R.id.txt_delete_contacts).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Contact Deleted Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Both ticked contacts are gone and the remaining rows have no ticks.
        assertEquals("[#:1800 Flowers, B:Bob Stone, C:Carl]", rows().toString());
        assertEquals(3, providerCount());

        // Select-all ticks every row that is left.
        screen.findViewById(R.id.lin_selectall).performClick();
        assertEquals("[#:1800 Flowers+, B:Bob Stone+, C:Carl+]", rows().toString());
        screen.findViewById(R.id.txt_delete_contacts).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Once the provider is empty, the list is hidden and the no-contacts text takes its place.
        waitFor(() -> providerCount() == 0 && list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nocontacts).getVisibility());
    }

    @Test
    public void aDeletedGroupHeadPassesItsLetterOn() throws Exception {
        open();
        // Ticks Amy Pond, the head of group A.
        list.performItemClick(null, 1, 0);
        idleFor(200);
        screen.findViewById(R.id.txt_delete_contacts).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> providerCount() == 4);
        // "ann lee" becomes the new head of group A and takes over its letter.
        assertEquals("[#:1800 Flowers, A:ann lee, B:Bob Stone, C:Carl]", rows().toString());
    }

    @Test
    public void aDeleteWithoutWriteAccessIsReportedAndTheContactStays() throws Exception {
        open();
        list.performItemClick(null, 1, 0);
        idleFor(200);
        // Switched on after selecting, so only the delete itself is affected.
        Contacts.readOnly = true;
        screen.findViewById(R.id.txt_delete_contacts).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The toast reports how many contacts could not be deleted.
        waitFor(() -> "1 Contact Not Deleted Please Try again.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows().size() == 5);
        // The contact that failed to delete is listed again, and no row remains ticked.
        assertEquals("[#:1800 Flowers, A:Amy Pond, 0:ann lee, B:Bob Stone, C:Carl]", rows().toString());
    }
}
