/*
 * Lists the phone's contacts from the Contacts provider and lets the user filter them by name,
 * tick them one at a time or all at once, and delete the ticked ones. The readContact task fills
 * the shared contactsdata list on a worker thread, sorts it by name and tags the first contact of
 * each initial letter; its onPostExecute then binds the list to a DisplayContactAdapter. Selection
 * lives in each contact's tick value (0 or 1), which the click handlers flip and
 * deleteSelectedContact reads. Deletion runs by lookup key in the background, then removes ticked
 * rows from the list; if any provider delete removed nothing, the list is cleared and readContact
 * runs again to report the failures. Loading starts only once READ_CONTACTS is held, either at
 * once or from onRequestPermissionsResult.
 */
package miravex.com.smartcontactmanager.CREATE_BACKUP;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;
import miravex.com.smartcontactmanager.R;
import miravex.com.smartcontactmanager.app.SCMApplication;

public class DisplayContactActivity extends HelperActivity implements SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lst_all_contacts;
    private SearchView searchView;
    private TextView txt_nocontacts;
    /**
     * Working group tag for a contact: "0" means no letter header, and a letter or "#" means the
     * row opens a new letter group; it is reused by readContact.
     */
    private String alphabet = "#";
    /**
     * The one list of contacts used throughout: readContact appends to it, clicks change its tick
     * values, deletion removes rows from it, and each adapter is built over this same instance.
     */
    List<DisplayContact> contactsdata = new ArrayList<>();
    /**
     * Last header letter given out during the grouping pass, so later contacts with the same
     * initial get "0".
     */
    private String newalphabet = "";
    private TextView txt_delete_contacts;
    /**
     * selectall tracks the select-all toggle; statusDelete is set after a delete pass with
     * failures, and the next readContact reads it and clears it.
     */
    private Boolean selectall = false, statusDelete = false;
    private ImageView img_selectall;
    private LinearLayout lin_selectall;
    /**
     * Count of ticked contacts, taken when delete is pressed. It is the divisor for the delete
     * progress percentage, and deletion only starts when it is above 0.
     */
    private int deletecount = 0;
    /**
     * Number of contacts the provider did not delete in the last pass, shown in the warning after
     * the reload.
     */
    private int notDeletedCount = 0;
    /**
     * Request code that onRequestPermissionsResult matches to start loading.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 0;

    DisplayContactAdapter adapter;
    Dialog deleteContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_contact);

        if (Constants.enable_tracker) {
            SCMApplication application = SCMApplication.getInstance();
            application.trackScreenView("Display Contact");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        lst_all_contacts = (ListView) findViewById(R.id.lst_all_contacts);
        lst_all_contacts.setTextFilterEnabled(true);
        lst_all_contacts.setOnItemClickListener(this);

        searchView = (SearchView) findViewById(R.id.searchView);
        txt_nocontacts = (TextView) findViewById(R.id.txt_nocontacts);
        txt_delete_contacts = (TextView) findViewById(R.id.txt_delete_contacts);
        txt_delete_contacts.setOnClickListener(this);
        img_selectall = (ImageView) findViewById(R.id.img_selectall);
        lin_selectall = (LinearLayout) findViewById(R.id.lin_selectall);
        lin_selectall.setOnClickListener(this);

        // An adapter exists from the start so the search callbacks have one to filter before
        // loading ends; readContact.onPostExecute replaces it and attaches it to the list.
        adapter = new DisplayContactAdapter(DisplayContactActivity.this, contactsdata);

        askForContactPermission();

        setupSearchView();

    }

    /**
     * Below API 23 the permission is granted at install time, so contacts load at once. On newer
     * versions they load here only if the permission is already held; otherwise both branches
     * request it with the same code, and loading starts in onRequestPermissionsResult.
     */
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String permission = Manifest.permission.READ_CONTACTS;
            if (ContextCompat.checkSelfPermission(DisplayContactActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(DisplayContactActivity.this, permission)) {
                    //This is called if user has denied the permission before
                    //In this case I am just asking the permission again
                    requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CONTACT);
                } else {
                    ActivityCompat.requestPermissions(DisplayContactActivity.this, new String[]{permission}, PERMISSION_REQUEST_CONTACT);
                }
            }
            else {
                new readContact().execute();
            }
        }
        else {
            new readContact().execute();
        }
    }

    private void setupSearchView() {

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because filtering already happens on each text
        // change; returning true tells the SearchView the submit was handled.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                searchView.getWindowToken(), 0);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CONTACT) {
            // grantResults can be empty when the request is cancelled, so its length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new readContact().execute();
            } else {
                Toast.makeText(this, "No permission for contacts", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering with "" keeps every contact, because every name contains the empty string, so
        // clearing the query restores the full list.
        if (TextUtils.isEmpty(newText)) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(newText);

        }
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Delete first counts the ticked contacts so it can warn when none are ticked and so the
        // background task has a divisor for progress. An empty list does nothing.
        if (v == txt_delete_contacts) {
            if (contactsdata.size() > 0) {
                deletecount = 0;
                for (int i = contactsdata.size() - 1; i >= 0; i--) {
                    if (contactsdata.get(i).getTick() == 1) {
                        deletecount++;
                    }
                }
                if (deletecount > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Delete Contacts");
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure to Delete");

                    // Deletion runs in deleteSelectedContact only after the user confirms; "No"
                    // just closes the dialog.
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new deleteSelectedContact().execute();
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(this, "Select Contact", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == lin_selectall) {
            // Select-all sets the tick on every contact in contactsdata, not only on those the
            // current filter shows. updateData then makes the adapter show contactsdata again, so
            // any active filter result is replaced by the full list.
            if (selectall) {
                for (int i = 0; i < contactsdata.size(); i++) {
                    contactsdata.get(i).setTick(0);
                }
                img_selectall.setImageResource(R.drawable.new_white_round_unselect_black);
                selectall = false;
            } else {
                for (int i = 0; i < contactsdata.size(); i++) {
                    contactsdata.get(i).setTick(1);
                }
                img_selectall.setImageResource(R.drawable.new_white_round_select_black);
                selectall = true;
            }
            adapter.updateData(contactsdata);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The query is cleared so the full list comes back after a tap. The tapped item is then
        // matched by id to its entry in contactsdata, and that entry's tick is flipped between 0
        // and 1.
        searchView.setQuery("", false);
        searchView.clearFocus();
        DisplayContact item = (DisplayContact) parent
                .getAdapter().getItem(position);
        for (int i = 0; i < contactsdata.size(); i++) {
            if (item.getId().toLowerCase().equals((contactsdata.get(i).getId()))) {
                if (contactsdata.get(i).getTick() == 0) {
                    contactsdata.get(i).setTick(1);

                } else if (contactsdata.get(i).getTick() == 1) {
                    contactsdata.get(i).setTick(0);
                }
                adapter.notifyDataSetChanged();
                int finalI = i;
                // After 100 ms the list scrolls to the contact's index in contactsdata, which is
                // its row once the full list is shown again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lst_all_contacts.smoothScrollToPosition(contactsdata.indexOf(contactsdata.get(finalI)));

                    }
                }, 100);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Text view inside the delete loader dialog. It is set in deleteSelectedContact.onPreExecute
     * and updated there with the progress percentage.
     */
    TextView message;

    /**
     * Reads every contact with its structured name, phone numbers, emails, photo and first note on
     * a worker thread. It appends a DisplayContact to contactsdata for each one, reporting
     * progress as a percentage. It then sorts the list and assigns the letter headers. The list is
     * not cleared here, so a reload relies on the caller clearing it first.
     */
    private class readContact extends AsyncTask<String, Long, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog blocks the screen while loading; onProgressUpdate rewrites
            // its message with the percentage.
            dialog = new ProgressDialog(DisplayContactActivity.this);
            dialog.setMessage("Loading..");
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            int count = 0;
            long actualPosition = 0L;
            ContentResolver contentResolver = getContentResolver();
            // One query fetches id, display name and lookup key for each contact. Each contact
            // then needs separate queries for name parts, phones, emails, photo and note, so the
            // cost grows with the number of contacts.
            Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
            // When the provider returns no contacts, nothing is added and statusDelete is left as
            // it is.
            if ((cur != null ? cur.getCount() : 0) > 0) {
                // statusDelete is set only by a delete pass in which at least one provider delete
                // removed nothing or failed. The reload that follows shows the warning once and
                // clears the flag, so later loads stay silent.
                if (statusDelete) {
                    statusDelete = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Toasts must be shown on the UI thread, so the warning is posted
                            // there from the background task.
                            Toast.makeText(DisplayContactActivity.this, notDeletedCount + " Contact Not Deleted Please Try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                while (cur != null && cur.moveToNext()) {
                    count++;
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String lookupkey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                    ArrayList<String> tNumbers = new ArrayList<>();
                    ArrayList<String> tMails = new ArrayList<>();

                    String firstName = "";
                    String lastName = "";

                    // Name parts come from the contact's StructuredName data rows. If there are
                    // several, the last row's given and family names win, and either may be null.
                    Cursor cursorName = contentResolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)), ContactsContract.Contacts.Data.CONTENT_DIRECTORY), null, ContactsContract.Contacts.Data.MIMETYPE + "=?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);

                    while (cursorName != null && cursorName.moveToNext()) {
                        firstName = cursorName.getString(cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        lastName = cursorName.getString(cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    }

                    cursorName.close();

                    // Numbers are gathered in cursor order. phCount ends as the number count minus
                    // one (-1 when there are none), and add(phCount, …) appends because phCount
                    // always equals the list size at that point.
                    Cursor phoneCur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    int phCount = -1;
                    while (phoneCur != null && phoneCur.moveToNext()) {
                        String phoneNo = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phCount++;
                        tNumbers.add(phCount, phoneNo);
                    }

                    phoneCur.close();

                    // Emails are gathered the same way, with emCount ending as the email count
                    // minus one.
                    Cursor emailCur = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    int emCount = -1;
                    while (emailCur.moveToNext()) {
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        String emailType = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        emCount++;
                        tMails.add(emCount, email);
                    }

                    emailCur.close();

                    Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(id));
                    // The contact's photo stream, when there is one, is decoded to a bitmap;
                    // contacts without a photo keep null.
                    InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(DisplayContactActivity.this.getContentResolver(),
                            my_contact_Uri);
                    BufferedInputStream buf;
                    Bitmap my_btmp = null;
                    if (photo_stream != null) {
                        buf = new BufferedInputStream(photo_stream);
                        my_btmp = BitmapFactory.decodeStream(buf);
                    }

                    String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                    String[] noteWhereParams = new String[]{id,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                    // Only the first Note data row is used, and note stays "" when the contact has
                    // none.
                    Cursor noteCur = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);
                    String note = "";
                    if (noteCur.moveToFirst()) {
                        note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    }

                    noteCur.close();

                    // Pad the shorter of the phone and mail lists with "0" so both have the same length
                    if (phCount < emCount) {
                        // Example: two numbers (phCount 1) and no emails (emCount -1) lead to two
                        // "0" entries added to tMails, so both lists hold two entries at matching
                        // indexes.
                        while (phCount < emCount) {
                            phCount++;
                            tNumbers.add(phCount, "0");
                        }
                    } else if (phCount > emCount) {
                        while (phCount > emCount) {
                            emCount++;
                            tMails.add(emCount, "0");
                        }
                    }

                    // "0" is a placeholder; the real header letters are assigned after sorting.
                    alphabet = "0";

                    // A contact with no display name gets "" so that sorting, filtering and the
                    // adapter can call string methods on its name; its first and last names are
                    // blanked as well.
                    if (name == null) {
                        name = "";
                        firstName = "";
                        lastName = "";
                    }

                    // Progress is count*100 divided by the total, using integer division: the 3rd
                    // of 8 contacts gives 300/8 = 37%.
                    actualPosition = count * 100;
                    publishProgress(actualPosition / Long.valueOf(cur.getCount()));
                    // Each contact starts unticked (tick 0).
                    contactsdata.add(new DisplayContact(name, firstName, lastName, tNumbers, tMails, id, my_btmp, note, alphabet, 0, lookupkey));
                }
                cur.close();

                // Names sort without regard to case, so empty names come first and "adam" sorts
                // before "Ann".
                Collections.sort(contactsdata, new Comparator<DisplayContact>() {
                    public int compare(DisplayContact one, DisplayContact other) {
                        return one.getName().compareToIgnoreCase(other.getName());
                    }
                });

                // Mark the first contact of each letter group with its letter, the rest with "0"
                newalphabet = "";
                // Example: sorted names "#1", "adam", "Ann", "Bob" get the tags "#", "a", "0",
                // "B". "Ann" matches the last header "a" ignoring case, so it gets no header; the
                // adapter shows "a" as "A".
                for (int i = 0; i < contactsdata.size(); i++) {
                    if (contactsdata.get(i).getName().equalsIgnoreCase("")) {
                        alphabet = "#";
                    } else {
                        alphabet = contactsdata.get(i).getName().substring(0, 1);
                    }
                    // Any first character outside A–Z and a–z, such as a digit, a symbol or a
                    // non-Latin letter, falls into the "#" group, and so does an empty name.
                    if (!alphabet.matches("^[a-zA-Z]+$")) {
                        alphabet = "#";
                    }

                    if (newalphabet.equalsIgnoreCase(alphabet)) {
                        alphabet = "0";
                    }
                    // Only real headers update newalphabet, so a run of same-initial contacts
                    // keeps comparing against its group's letter.
                    if (!alphabet.equalsIgnoreCase("0")) {
                        newalphabet = alphabet;
                    }
                    contactsdata.get(i).setAlphabet(alphabet);
                }

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            dialog.setMessage("Loading.." + progress[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The new adapter wraps the same contactsdata list. setTotalcount sets the value the
            // adapter returns from getViewTypeCount.
            adapter = new DisplayContactAdapter(DisplayContactActivity.this, contactsdata);
            adapter.setTotalcount(contactsdata.size());
            // With no contacts, the list is hidden and the empty message is shown. After a failed
            // delete, deleteSelectedContact makes the list visible again before reloading.
            if (contactsdata.size() > 0) {
                adapter.notifyDataSetChanged();
                lst_all_contacts.setAdapter(adapter);
            } else {
                lst_all_contacts.setVisibility(View.GONE);
                txt_nocontacts.setVisibility(View.VISIBLE);
            }

            // Any exception from dismissing is ignored, and the dialog reference is cleared either
            // way.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (final Exception e) {
            } finally {
                dialog = null;
            }
        }
    }

    /**
     * Shows a loader and deletes each ticked contact through its lookup URI on a worker thread. It
     * then drops the ticked rows from contactsdata, passes group headers on to surviving rows, and
     * reloads from the provider when any delete failed.
     */
    private class deleteSelectedContact extends AsyncTask<Void, String, Void> {

        ArrayList<DisplayContact> tempstatusdata;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            tempstatusdata = new ArrayList<>();
            // Any loader still showing from an earlier run is closed before a new one is built.
            if (deleteContact != null && deleteContact.isShowing()) {
                deleteContact.dismiss();
            }
            deleteContact = new Dialog(DisplayContactActivity.this);
            if(deleteContact.getWindow() != null) {
                // Android requires requestFeature to be called before setContentView, which is why
                // the title is removed first.
                deleteContact.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            deleteContact.getWindow().setBackgroundDrawableResource(R.drawable.custom_loader_background);
            deleteContact.setCancelable(false);
            deleteContact.setCanceledOnTouchOutside(false);
            deleteContact.setContentView(R.layout.custom_loader);
            message = (TextView) deleteContact.findViewById(R.id.msg);
            message.setText("Delete Contact...");
            deleteContact.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int count = 0;
            long actualPosition = 0L;
            // The loop walks the list from the end and handles only ticked rows.
            for (int i = contactsdata.size() - 1; i >= 0; i--) {
                if (contactsdata.get(i).getTick() == 1) {
                    count++;
                    // Progress counts ticked contacts handled so far against deletecount: with 4
                    // ticked, the first gives 25% and the last 100%.
                    actualPosition = count * 100;
                    publishProgress(String.valueOf(actualPosition / Long.valueOf(deletecount)));
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            contactsdata.get(i).getLookupkey());
                    try {
                        // Contacts are deleted through their lookup key. A result of 0 rows or an
                        // exception means nothing was removed, and that contact is collected for
                        // the reload below.
                        if (getApplicationContext().getContentResolver().delete(uri, null, null) == 0) {
                            tempstatusdata.add(contactsdata.get(i));
                        }
                    } catch (Exception e) {
                        tempstatusdata.add(contactsdata.get(i));
                        e.printStackTrace();
                        Log.d("Error", e.getMessage());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread, so the loader text can be changed here.
            message.setText("Delete Contact..." + progress[0] + "%");
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Every ticked row is removed, including those the provider failed to delete; those
            // come back through the reload below. Walking backwards keeps the indexes below i
            // valid after each remove.
            for (int i = contactsdata.size() - 1 ; i >= 0; i--) {
                if (contactsdata.get(i).getTick() == 1) {
                    // Hand the group letter on to the next contact before removing this one
                    if(!contactsdata.get(i).getAlphabet().equalsIgnoreCase("0") && i < contactsdata.size()-1) {
                        if(contactsdata.get(i+1).getAlphabet().equalsIgnoreCase("0")) {
                            contactsdata.get(i+1).setAlphabet(contactsdata.get(i).getAlphabet());
                        }
                    }
                    contactsdata.remove(i);
                }
            }
            // updateData points both the shown list and the filter source at contactsdata, so any
            // filter result on screen is dropped.
            adapter.updateData(contactsdata);
            if(contactsdata.size() == 0) {
                lst_all_contacts.setVisibility(View.GONE);
                txt_nocontacts.setVisibility(View.VISIBLE);
            }

            try {
                if (deleteContact != null && deleteContact.isShowing()) {
                    deleteContact.dismiss();
                }
            } catch (final Exception e) {
            } finally {
                deleteContact = null;
            }

            // Select-all is reset because the ticked rows are gone.
            if(selectall) {
                img_selectall.setImageResource(R.drawable.new_white_round_unselect_black);
                selectall = false;
            }
            // When some deletes failed, the list is emptied, the list view is made visible again
            // and contacts are reread. readContact then shows the not-deleted warning because
            // statusDelete is set; otherwise a success toast is shown.
            if(tempstatusdata.size() > 0) {
                statusDelete = true;
                notDeletedCount = tempstatusdata.size();
                contactsdata.clear();
                deletecount = 0;
                adapter.notifyDataSetChanged();
                lst_all_contacts.setVisibility(View.VISIBLE);
                txt_nocontacts.setVisibility(View.GONE);
                new readContact().execute();
            } else {
                Toast.makeText(DisplayContactActivity.this,"Contact Deleted Successfully.",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
