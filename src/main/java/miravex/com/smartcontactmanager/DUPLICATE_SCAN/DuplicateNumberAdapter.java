/*
 * Backs the duplicate-number list. Each row shows one contact under its group key, and its cross
 * and tick buttons skip or merge the rows that share that key. A skip only removes rows from the
 * list passed to the constructor. A merge also gathers the checked matching rows and hands them to
 * MergeDeleteAddContacts, which writes one combined contact through addContact and then deletes
 * the originals. Each click lowers the activity's count view by one, and once the list empties,
 * the fragment's empty message takes its place. Merged contacts collect in mergeEyeContacts, which
 * the dialog shown on the last merge reads through the adapter field.
 */
package miravex.com.smartcontactmanager.DUPLICATE_SCAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import miravex.com.smartcontactmanager.R;

public class DuplicateNumberAdapter extends BaseAdapter {
    /**
     * Inflates rows, finds the count and action views, and supplies the content resolver for both
     * the insert and the deletes.
     */
    Activity activity;
    /**
     * contactArrayList is the caller's own list, so rows removed here are gone from it too.
     * mergeContacts is rebuilt on every tick click, so a running merge task keeps the list it was
     * given.
     */
    ArrayList<Contact> contactArrayList,mergeContacts;
    /**
     * The dialog's adapter over mergeEyeContacts; onPostExecute notifies it when a merge
     * completes.
     */
    BaseAdapter adapter;
    /**
     * Created at declaration, so it already exists when the constructor builds the dialog adapter
     * around it. It grows by one with each successful merge and nothing here clears it, so the
     * dialog lists every merge made through this adapter.
     */
    ArrayList<Contact> mergeEyeContacts=new ArrayList<>();
    /**
     * Positions to remove, kept as strings and rebuilt on each click.
     */
    ArrayList<String> deleted;
    /**
     * May be null; showEmptyMessage checks for that before touching its views.
     */
    ContactNumberFragment fragment;

    public DuplicateNumberAdapter(Activity activity, ContactNumberFragment fragment, ArrayList<Contact> contactList) {
        this.activity = activity;
        this.fragment = fragment;
        // Runs after activity is set, because the dialog adapter takes it, and before
        // contactArrayList is assigned.
        this.adapter=mergedContactsAdapter();
        this.contactArrayList = contactList;

    }

    /** The merged-contacts dialog's adapter, built around mergeEyeContacts. */
    BaseAdapter mergedContactsAdapter() {
        return new EyeNumberAdapter(mergeEyeContacts,activity);
    }

    /** The key that groups duplicate rows: here the phone number kept in display_name. */
    String groupKey(Contact contact) {
        // Must not return null: getView calls equals on it and both click handlers call
        // equalsIgnoreCase on it.
        return contact.getDisplay_name();
    }

    /** The activity's toolbar count that each skip or merge lowers. */
    int countViewId() {
        return R.id.count_number;
    }

    /** The row's second line. */
    String info(Contact contact) {
        return contact.getName();
    }

    /** Swaps the emptied list for the fragment's empty message. */
    void showEmptyMessage() {
        if (fragment != null) {
            fragment.msg.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return contactArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever rows above are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // A fresh row is inflated and its views looked up once. Later bindings reuse the
        // ViewHolder stored in the row's tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.contact_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.info = (TextView) convertView.findViewById(R.id.info);
            viewHolder.profilepic = (ImageView) convertView.findViewById(R.id.profilePic);
            viewHolder.tick = (ImageView) convertView.findViewById(R.id.tick);
            viewHolder.cross = (ImageView) convertView.findViewById(R.id.cross);
            viewHolder.options=(LinearLayout) convertView.findViewById(R.id.options);
            viewHolder.dividerView=(LinearLayout) convertView.findViewById(R.id.dividerView);
            viewHolder.checked=(ImageView) convertView.findViewById(R.id.profile_check);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Contact contact = position <= contactArrayList.size() ? contactArrayList.get(position) : null;
        if (contact != null) {
            // Captured for each binding, so the toasts name the key of the row that was clicked.
            final String displayName = groupKey(contact);
            // The checkbox image mirrors isChecked, and only checked rows join a merge.
            if(contact.isChecked){
                viewHolder.checked.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),android.R.drawable.checkbox_on_background));
            }
            else {
                viewHolder.checked.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),android.R.drawable.checkbox_off_background));
            }
            if (displayName.equals("")) {
                viewHolder.name.setText("");
            } else {
                viewHolder.name.setText(groupKey(contact));
            }

            // The group key travels in the tag. The click handler matches rows by comparing
            // against it, ignoring case.
            viewHolder.cross.setTag(groupKey(contact));
            viewHolder.cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each matching row adds the clicked position rather than its own index, so
                    // every removal hits the same index. For example, three matching rows with the
                    // click at position 1 remove index 1 three times, taking whichever rows shift
                    // into it. The size check skips removals once that index runs past the end.
                    deleted = new ArrayList<>();
                    for (int j = 0; j < contactArrayList.size(); j++) {
                        if (groupKey(contactArrayList.get(j)).equalsIgnoreCase(view.getTag().toString())) {
                            deleted.add("" + position);
                        }
                    }
                    for (String s : deleted) {
                        if(Integer.parseInt(s)<contactArrayList.size()) {
                            contactArrayList.remove((Integer.parseInt(s)));
                        }
                    }
                    // Redraws the list from the shrunken contactArrayList.
                    notifyDataSetChanged();
                    Toast.makeText(activity.getApplicationContext(), displayName + " skipped", Toast.LENGTH_SHORT).show();

                    // The count must hold a plain integer, or parseInt throws
                    // NumberFormatException. Each skip lowers it by exactly one, however many rows
                    // were removed.
                    TextView toolbar_number = (TextView) activity.findViewById(countViewId());
                    // Once the last row is gone, the empty message replaces the list and the
                    // actionLayout view is hidden.
                    if (contactArrayList.size() == 0) {
                        showEmptyMessage();
                        activity.findViewById(R.id.actionLayout).setVisibility(View.GONE);
                    }
                    toolbar_number.setText("" + (Integer.parseInt(toolbar_number.getText().toString()) - 1));


                }
            });
            viewHolder.tick.setTag(groupKey(contact));
            viewHolder.tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same removal pass as the cross button, but it also collects the matching
                    // rows that are checked. Unchecked matches are removed without being merged.
                    deleted = new ArrayList<>();
                    mergeContacts = new ArrayList<>();
                    for (int j = 0; j < contactArrayList.size(); j++) {
                        if (groupKey(contactArrayList.get(j)).equalsIgnoreCase(v.getTag().toString())) {
                            deleted.add("" + position);
                            if (contactArrayList.get(j).isChecked) {
                                mergeContacts.add(contactArrayList.get(j));
                            }

                        }
                    }
                    for (String s : deleted) {
                        if(Integer.parseInt(s)<contactArrayList.size()) {
                            contactArrayList.remove((Integer.parseInt(s)));
                        }
                    }
                    notifyDataSetChanged();


                    if (mergeContacts.size() > 0) {
                        Toast.makeText(activity, displayName+" merged successfully", Toast.LENGTH_SHORT).show();
                        // The merge runs in the background: it inserts the combined contact and
                        // then deletes the originals. The toast is shown before the merge
                        // finishes, so it says nothing about the outcome.
                        final MergeDeleteAddContacts adc = new MergeDeleteAddContacts(mergeContacts);
                        adc.execute();
                        // The summary dialog appears only when this merge empties the list;
                        // earlier merges only add to mergeEyeContacts.
                        if (contactArrayList.size() == 0) {
                            showEmptyMessage();
                            activity.findViewById(R.id.actionLayout).setVisibility(View.GONE);
                            final Dialog eyeDialog = new Dialog(activity);
                            eyeDialog.setTitle("Merged Contacts");
                            // Not cancelable, so only the OK button closes it.
                            eyeDialog.setCancelable(false);
                            eyeDialog.setContentView(R.layout.eye_listview);
                            ListView eye=(ListView) eyeDialog.findViewById(R.id.eye_listView);
                            // execute() sets the status to RUNNING before returning, and the task
                            // can only finish on the main thread, which this handler is still
                            // using. So the adapter is attached here, and rows appear as
                            // onPostExecute adds them.
                            if(adc.getStatus()== AsyncTask.Status.RUNNING)
                            {
                                eye.setAdapter(adapter);

                            }
                            TextView okButton=(TextView)eyeDialog.findViewById(R.id.ok_button);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(eyeDialog !=null && eyeDialog.isShowing()){
                                        eyeDialog.dismiss();
                                    }
                                }
                            });
                            eyeDialog.show();
                        }

                    } else {

                        // With no checked match the click acts as a skip: the rows go, nothing is
                        // written, and the count below still drops by one.
                        Toast.makeText(activity.getApplicationContext(), displayName+" skipped", Toast.LENGTH_SHORT).show();

                    }
                    TextView toolbar_number = (TextView) activity.findViewById(countViewId());
                    // Runs for both a merge and a skip with no checked match, lowering the count
                    // by one.
                    toolbar_number.setText("" + (Integer.parseInt(toolbar_number.getText().toString()) - 1));
                }
            });

            // mail stays empty, so the placeholder shows exactly when the trimmed info line is
            // blank.
            String mail = "";
            String value = info(contact);
            // Rows whose isShouldCheck is false hide both the options layout and the divider.
            if (contactArrayList.get(position).isShouldCheck()) {
                viewHolder.options.setVisibility(View.VISIBLE);
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.options.setVisibility(View.GONE);
                viewHolder.dividerView.setVisibility(View.GONE);

            }
            if (mail.trim().equals("") && value.trim().equals("")) {
                viewHolder.info.setText("No information added");
            } else {

                if (value != "") {
                    value=value.trim();

                }
                value=value.trim();
                viewHolder.info.setText(value);
            }
            // The picture is always reset, because a recycled row may still hold another contact's
            // photo.
            Bitmap bitmap = contact.getBitmap();
            if (bitmap != null) {
                viewHolder.profilepic.setImageBitmap(bitmap);
            } else {

                viewHolder.profilepic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.newprofileimage));
            }


        }

       return convertView;
    }

    /**
     * Builds one batch. First comes a raw contact with no account, then the name, each number as
     * mobile, each email as work, and an optional photo. Null inputs become empty, so the result
     * can be a name-only contact. Empty lists add no rows. Returns whether the contact was written.
     */
    private boolean addContact(String name,ArrayList<String> contectMobile,ArrayList<String> contectEmail, Bitmap bitmap) {

        // Creates a local contact (no account) from the merged values.
        if(name==null){
            name="";
        }
        if(contectMobile==null){
            contectMobile=new ArrayList<>();
        }
        if(contectEmail==null){
            contectEmail=new ArrayList<>();
        }
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();
        // Always 0, since the list is still empty. Every data row back-references this index to
        // get the new raw contact's id.
        int rawContactInsertIndex = operationsList.size();
        operationsList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        // Thumbnail Image
        Bitmap thumbnail = bitmap;

        // Name Info
        operationsList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.Data.DATA1, name).build());
        // Mobile Number
        for (String mobNum : contectMobile) {

            // Each number becomes its own mobile-type row. addContact does not dedupe;
            // doInBackground does that before calling it.
            operationsList.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobNum)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        for(String s:contectEmail){
            operationsList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue( ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue( ContactsContract.CommonDataKinds.Email.ADDRESS, s)
                    .withValue( ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());    }

        // Convert bitmap to byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (thumbnail != null) {
            // PNG is lossless, so the quality value 75 has no effect. IS_SUPER_PRIMARY makes this
            // the contact's default photo.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 75, stream);
            // Thumbnail Image
            operationsList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray()).build());

            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Ask the Contact provider to create a new contact
        try {
            // With no activity nothing is written. A batch failure is logged and returns false.
            if (activity != null) {
                activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationsList);
            }

        } catch (RemoteException | OperationApplicationException exception) {
            exception.printStackTrace();
            return false;
        }
        // True only when a batch was actually applied.
        return activity != null;
    }

    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView name;
        TextView info;
        ImageView profilepic,checked;
        ImageView cross;
        ImageView tick;
        LinearLayout options;
        LinearLayout dividerView;


    }

    /**
     * Merges the checked duplicates. One contact is inserted combining their numbers and emails,
     * then each original is deleted by lookup key. This runs off the main thread because of the
     * provider calls.
     */
    private class MergeDeleteAddContacts extends AsyncTask<Void, String, Contact> {

        /**
         * The checked contacts of one merge, in list order.
         */
        ArrayList<Contact> temp;

        public MergeDeleteAddContacts(ArrayList<Contact> temp) {
            this.temp = temp;

        }

        @Override
        protected Contact doInBackground(Void... voids) {

                Contact mergedContact = new Contact();

                ArrayList<Contact> notDeleted = new ArrayList<>();
                String newName = "";
                ArrayList<String> contact_mobile = new ArrayList<>();
                ArrayList<String> contact_email = new ArrayList<>();
                Bitmap bitmap = null;
                // Numbers and emails are merged by exact string match, keeping the order in which
                // they are first seen: [111, 222] and [222, 333] give [111, 222, 333]. The name
                // and bitmap are overwritten on each pass, so the last contact's values win, even
                // a null bitmap.
                for (int j = 0; j < temp.size(); j++) {
                    Contact c1 = temp.get(j);
                    newName = temp.get(j).getName();
                    ArrayList<String> contacts = c1.getContact();
                    if (contacts != null) {

                        for (int k = 0; k < contacts.size(); k++) {
                            if (!contact_mobile.contains(contacts.get(k))) {
                                contact_mobile.add(contacts.get(k));
                            }
                        }
                    }
                    ArrayList<String> emailList = c1.getEmail();
                    if (emailList != null) {

                        for (int k = 0; k < emailList.size(); k++) {
                            if (!contact_email.contains(emailList.get(k))) {
                                contact_email.add(emailList.get(k));
                            }
                        }
                    }
                    bitmap = c1.getBitmap();
                }
                mergedContact.setName(newName);
                mergedContact.setContact(contact_mobile);
                mergedContact.setEmail(contact_email);
                mergedContact.setBitmap(bitmap);
                // The combined contact is inserted before any original is deleted, so a failed
                // insert loses nothing and reports null.
                if (!addContact(mergedContact.getName(), mergedContact.getContact(),mergedContact.getEmail(),mergedContact.getBitmap())) {
                    return null;
                }
                // Each original is deleted through its lookup URI. A count of 0 is only recorded
                // and an exception only logged, so the merge still returns the merged contact and
                // the new contact stays beside any surviving originals.
                for (Contact c1 : temp) {
                    Uri del_uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, c1.getLookup());
                    try {
                        int delete=activity.getContentResolver().delete(del_uri, null, null);
                        if(delete==0){
                            notDeleted.add(c1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            return mergedContact;

        }

        @Override
        protected void onPostExecute(Contact mergedContact) {
            super.onPostExecute(mergedContact);
            // Null means the insert failed before any delete was tried.
            if (mergedContact == null) {
                Toast.makeText(activity, "Merge failed, the contacts were kept", Toast.LENGTH_SHORT).show();
                return;
            }
            // Appending to the shared list and notifying shows the new contact in the dialog if it
            // is open.
            mergeEyeContacts.add(mergedContact);
            adapter.notifyDataSetChanged();
        }
    }
}
