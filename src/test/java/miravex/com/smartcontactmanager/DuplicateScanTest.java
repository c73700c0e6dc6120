/*
 * Tests the duplicate scanner. Contacts are grouped by name on tab 0 and by number on tab 1 of a
 * `ViewPager`, and the group counts appear in `count_contact` and `count_number`. The tick and
 * cross buttons on a row merge or skip that row's group. `provider()` reads the contacts provider
 * back as the name followed by phone and email values, so merges can be checked against stored
 * data. The dialog shown after a merge lists the merged results. The last test calls the
 * name-capitalising helper directly.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import miravex.com.smartcontactmanager.DUPLICATE_SCAN.ContactNameFragment;
import miravex.com.smartcontactmanager.DUPLICATE_SCAN.NewDuplicateActivity;

public class DuplicateScanTest extends AppTestBase {

    private NewDuplicateActivity scan;

    private void open(String vcards) throws Exception {
        contacts(vcards);
        scan = openTile(mainScreen(), R.id.img_scan_for_duplicate_button, NewDuplicateActivity.class);
    }

    private ListView list(int tab) {
        // Switching the page and idling gives the fragment time to build its view. Fragment index
        // `tab` is taken to be that tab's fragment.
        scan.viewPager.setCurrentItem(tab);
        idleFor(100);
        ListView list = (ListView) ((View) scan.getSupportFragmentManager().getFragments().get(tab).getView()).findViewById(R.id.listView);
        return list;
    }

    private String count(int id) {
        return ((TextView) scan.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position, int id) {
        // Clicks the button on a row view built directly from the adapter, so the list need not
        // have laid out its rows.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    /** Every contact in the provider as "name: numbers emails". */
    private List<String> provider() {
        List<String> all = new ArrayList<>();
        // Contacts are ordered by display name. Columns 0 and 1 are read as the contact id and its
        // display name.
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name");
        while (c.moveToNext()) {
            StringBuilder line = new StringBuilder(c.getString(1) + ":");
            // Only phone and email data rows are fetched, ordered by `_id`. `data1` holds the
            // number or address.
            Cursor d = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "contact_id = ? AND mimetype IN (?, ?)",
                    new String[]{c.getString(0), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, "_id");
            while (d.moveToNext()) {
                line.append(' ').append(d.getString(d.getColumnIndex("data1")));
            }
            d.close();
            all.add(line.toString());
        }
        c.close();
        return all;
    }

    @Test
    public void byNameSkipAndMerge() throws Exception {
        // "ann lee" and "Ann  Lee" match despite case and spacing, as do "Carl" and "carl". Bob
        // Stone shares only a number. That gives two name groups with four rows in total.
        open(vcard("ann lee", "TEL:555-0101", "EMAIL:ann@example.com") + vcard("Ann  Lee", "TEL:555-0102")
                + vcard("Bob Stone", "TEL:555-0101") + vcard("Carl", "TEL:555-0303") + vcard("carl"));
        waitFor(() -> count(R.id.count_contact).equals("2"));
        ListView list = list(0);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, scan.actionLayout.getVisibility());

        // The cross on row 2, the first Carl row, skips the Carl group. Both the count and the row
        // count drop, and the provider keeps all five contacts.
        click(list, 2, R.id.cross);
        assertEquals("1", count(R.id.count_contact));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(5, provider().size());

        // The tick on row 0 merges the Ann group into a single contact.
        click(list, 0, R.id.tick);
        waitFor(() -> provider().size() == 4);
        // The merged name keeps the helper's trailing space, giving "Ann Lee :" before the values.
        // It holds both numbers and the email.
        assertEquals("[Ann Lee : 555-0101 555-0102 ann@example.com, Bob Stone: 555-0101, Carl: 555-0303, carl:]", provider().toString());
        assertEquals("0", count(R.id.count_contact));
        // With no name groups left, the page shows its message view.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.msg).getVisibility());
        ListView merged = latestDialog().findViewById(R.id.eye_listView);
        assertEquals(1, merged.getAdapter().getCount());
        // The merged entry lists the email first, then the numbers, one per line.
        assertEquals("ann@example.com\n555-0101\n555-0102",
                ((TextView) merged.getAdapter().getView(0, null, merged).findViewById(R.id.eye_info)).getText().toString());
        assertEquals(View.GONE, scan.actionLayout.getVisibility());
    }

    @Test
    public void byNumberMergeLeavesUncheckedRowsOut() throws Exception {
        open(vcard("Ann Lee", "TEL:555-0101", "EMAIL:ann@example.com") + vcard("Bob Stone", "TEL:555-0101", "EMAIL:bob@example.com")
                + vcard("Dan", "TEL:555-0101") + vcard("Eve", "TEL:555-0909"));
        // Ann, Bob and Dan share 555-0101, which forms one number group of three rows.
        waitFor(() -> count(R.id.count_number).equals("1"));
        // Tab 0 has no name duplicates, so the action bar stays hidden until the number tab is
        // shown.
        assertEquals(View.GONE, scan.actionLayout.getVisibility());
        ListView list = list(1);
        assertEquals(View.VISIBLE, scan.actionLayout.getVisibility());
        assertEquals(3, list.getAdapter().getCount());

        // Clicking Dan's row unticks it, so the merge below leaves Dan as he is.
        list.performItemClick(null, 2, 0);
        click(list, 0, R.id.tick);
        waitFor(() -> provider().size() == 3);
        // Ann is merged into Bob Stone, the shared number is stored once, and both emails are
        // kept.
        assertEquals("[Bob Stone: 555-0101 ann@example.com bob@example.com, Dan: 555-0101, Eve: 555-0909]", provider().toString());
        assertEquals("0", count(R.id.count_number));
        assertEquals(1, ((ListView) latestDialog().findViewById(R.id.eye_listView)).getAdapter().getCount());
    }

    @Test
    public void aMergeTheProviderCannotStoreKeepsTheOriginals() throws Exception {
        open(vcard("Ann Lee", "TEL:555-0101") + vcard("Ann Lee", "TEL:555-0102"));
        waitFor(() -> count(R.id.count_contact).equals("1"));
        // Set here so that the merged contact can't be stored.
        Contacts.full = true;
        click(list(0), 0, R.id.tick);
        waitFor(() -> "Merge failed, the contacts were kept".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Ann Lee: 555-0101, Ann Lee: 555-0102]", provider().toString());
        // A failed merge adds nothing to the results dialog.
        assertEquals(0, ((ListView) latestDialog().findViewById(R.id.eye_listView)).getAdapter().getCount());
    }

    @Test
    public void namesAreCapitalisedWordByWord() {
        ContactNameFragment fragment = new ContactNameFragment();
        // Runs of spaces collapse, and each word gets a capital first letter followed by a single
        // space. "ann   lee" becomes "Ann Lee ".
        assertEquals("Ann Lee ", fragment.makeInitialCapital("ann   lee"));
        // Only each word's first character is changed, so "mcDonald" keeps its inner capital and
        // "o'neil" becomes "O'neil".
        assertEquals("McDonald O'neil ", fragment.makeInitialCapital(" mcDonald o'neil "));
        assertEquals("", fragment.makeInitialCapital("  "));
        assertTrue(fragment.makeInitialCapital(null).isEmpty());
    }
}
