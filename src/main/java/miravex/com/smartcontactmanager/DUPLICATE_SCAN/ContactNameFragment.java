/*
 * Finds device contacts that share a formatted display name and shows them as duplicate groups in
 * a list. Each call to refresh starts a background scan that reads every contact from the contacts
 * provider, along with its emails, phone numbers and photo, and groups the results by name in a
 * sorted map. When the scan finishes, only groups with more than one entry are copied into
 * listItems, which the adapter displays. The count of groups is written to a view owned by the
 * host activity. The static instance set by getInstance is the one handed to the adapter and used
 * for progress updates.
 */
package miravex.com.smartcontactmanager.DUPLICATE_SCAN;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.R;
import miravex.com.smartcontactmanager.app.SCMApplication;

public class ContactNameFragment extends Fragment {

    ListView listView;
    DuplicateNameAdapter duplicateContactAdapter1;
    ProgressBar progressbar;
    LinearLayout linearLayout;
    /**
     * Set by getInstance and cleared by clearStaticInstance; progress updates and the adapter
     * reach the fragment through this field rather than through the object running the scan.
     */
    public static ContactNameFragment contactNameFragment;
    ExtractRecords extractRecords;
    TextView msg,progress_message;
    Activity activity;

    ArrayList<Contact> contactArrayList = new ArrayList<>();

    public static ContactNameFragment getInstance(){
        contactNameFragment = new ContactNameFragment();
        return contactNameFragment;
    }

    public static ContactNameFragment currentInstance(){
        return contactNameFragment;
    }
    public static void clearStaticInstance() {
        contactNameFragment = null;
    }

    /**
     * The same list object is given to the adapter, so the scan fills it in place and then calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    public ArrayList<Contact> listItems = new ArrayList<>();
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(extractRecords != null) {
            extractRecords.cancel(true);
            extractRecords = null;
        }
    }

    public ContactNameFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Screen tracking runs only when the global flag is on.
        if(Constants.enable_tracker) {
            SCMApplication.getInstance().trackScreenView("Duplicate Scan by Name");
        }

        View rootView = inflater.inflate(R.layout.fragment_contact_name, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        linearLayout = (LinearLayout)rootView.findViewById(R.id.progressLayout);
        msg = (TextView)rootView.findViewById(R.id.msg);
        progress_message = (TextView)rootView.findViewById(R.id.message);

        // The adapter receives the static instance, not necessarily this object, and shares
        // listItems with the click handler below.
        duplicateContactAdapter1 = new DuplicateNameAdapter(activity,contactNameFragment, listItems);
        listView.setAdapter(duplicateContactAdapter1);
        // Stays hidden until a scan completes; the progress layout is shown in its place.
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = listItems.get(position);
                if(contact.isChecked){
                    contact.setChecked(false);
                }
                else {
                    contact.setChecked(true);
             }
                // A contact can appear several times under one name, for example as extra entries
                // for a repeated email or number that copy its lookup key. Every entry with the
                // tapped entry's lookup key is given the same checked state so they toggle
                // together.
                for(Contact temp:listItems){
                    if(contact.getLookup().equals(temp.getLookup())){
                        temp.setChecked(contact.isChecked);
                    }
                }
                duplicateContactAdapter1.notifyDataSetChanged();

            }
        });

        // Each new view starts a fresh scan.
        refresh();

        return rootView;

    }
    public void refresh() {

        // Only one scan runs at a time: the old one is cancelled with interruption, and its loop
        // stops at the next isCancelled check.
        if(extractRecords != null) {
            extractRecords.cancel(true);
            extractRecords = null;
        }
        progress_message.setText("Please wait...");
        extractRecords = new ExtractRecords();
        // The thread pool executor lets this scan run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        extractRecords.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    class ExtractRecords extends AsyncTask<Void,String,TreeMap<String,ArrayList<Contact>>>{

        // Each scan fills a map of its own, so a cancelled scan that is still running never
        // writes into the map of the scan that replaced it. Keys are formatted names, so groups
        // come out in String natural order, which is case-sensitive.
        TreeMap<String,ArrayList<Contact>> contactData = new TreeMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the list is emptied and redrawn
            // before any background work starts.
            linearLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            contactData.clear();
            listItems.clear();
            duplicateContactAdapter1.notifyDataSetChanged();
        }

        @Override
        protected TreeMap<String,ArrayList<Contact>> doInBackground(Void... params) {

            try {

                String contactId = null, lookup = null;
                long scanned;
                ContentResolver cr = activity.getContentResolver();
                // A null projection returns every column of the contacts table, including _ID,
                // DISPLAY_NAME, LOOKUP_KEY and HAS_PHONE_NUMBER.
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, null);

                if ((cur != null ? cur.getCount() : 0) > 0) {
                    int count = cur.getCount();
                    int counter = 0;

                    while (cur != null && !isCancelled() && cur.moveToNext()) {
                        Contact contact = new Contact();
                        contact.setChecked(true);
                        counter = counter + 1;

                        // The long literal makes the multiplication use long arithmetic, so large
                        // counts cannot overflow int. For example, with 250 contacts and counter
                        // 5, 500 / 250 gives "Scanning 2% completed".
                        scanned = (counter*100L)/count;
                        publishProgress("Scanning "+scanned +"% completed");
                        ArrayList<Contact> nameList = new ArrayList<>();
                        contactId  = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                         // A missing name becomes empty, and makeInitialCapital then returns ""
                         // for it, so every nameless contact shares the "" group.
                         displayName = displayName == null ? "" : displayName;
                        String name = makeInitialCapital(displayName);
                        lookup = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        contact.setName(name);
                        ArrayList<String> email_list = new ArrayList<>();
                        ArrayList<String> contact_list = new ArrayList<>();

                        contact.setId(contactId);
                        contact.setLookup(lookup);

                        // One email query runs per contact, filtered by its _ID.
                        Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                        while (emailCur != null && emailCur.moveToNext()) {

                            String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            // The first time an address appears for this contact it goes into the
                            // contact's own list. A repeat of the same address instead becomes a
                            // separate entry carrying only that address, so one contact with a
                            // repeated email can form a group of two by itself.
                            if(email != null) {
                                if (!email_list.contains(email)) {
                                    email_list.add(email);
                                    contact.setEmail(email_list);
                                }
                                else {

                                    Contact contact1 = new Contact();
                                    contact1.setId(contact.getId());
                                    contact1.setLookup(contact.getLookup());
                                    contact1.setChecked(true);
                                    ArrayList<String> tempList = new ArrayList<String>();
                                    tempList.add(email);
                                    contact1.setName(name);
                                    contact1.setEmail(tempList);
                                    nameList.add(contact1);

                                }
                            }
                        }
                        emailCur.close();

                        // HAS_PHONE_NUMBER is read as text and parsed, so only contacts that
                        // report a number trigger the phone query.
                        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor phoneCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{contactId},null);

                            while (phoneCur.moveToNext()) {
                                String phoneNumber = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Numbers follow the same rule as emails: the first occurrence is
                                // added to the contact's list, and an exact repeat becomes its own
                                // entry. Numbers written in different formats count as different.
                                if(phoneNumber != null) {
                                    if (!contact_list.contains(phoneNumber)) {
                                        contact_list.add(phoneNumber);
                                        contact.setContact(contact_list);
                                    } else {

                                        Contact contact2 = new Contact();
                                        contact2.setId(contact.getId());
                                        contact2.setLookup(contact.getLookup());
                                        contact2.setChecked(true);
                                        ArrayList<String> contactArrayList1 = new ArrayList<String>();
                                        contactArrayList1.add(phoneNumber);
                                        contact2.setName(name);
                                        contact2.setContact(contactArrayList1);
                                        nameList.add(contact2);
                                    }
                                }

                                // This block runs once for each phone row, so the photo is opened
                                // again for each number and the last decoded bitmap is kept.
                                // Contacts with no phone number get no bitmap.
                                Bitmap photo = null;
                                try {
                                    Uri ContactPhotoUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                                    if (ContactPhotoUri != null) {
                                        InputStream photo_stream;
                                        if(activity!=null){
                                            photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(),
                                                    ContactPhotoUri);
                                        }
                                        else {
                                            photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(),
                                                    ContactPhotoUri);
                                        }
                                        BufferedInputStream buf = null;
                                        if (photo_stream != null) {
                                            buf = new BufferedInputStream(photo_stream);
                                        }
                                        // decodeStream is called even when the stream is null, and
                                        // any failure is caught below so the scan continues
                                        // without a photo.
                                        photo = BitmapFactory.decodeStream(buf);
                                        if (buf != null) {
                                            buf.close();
                                        }
                                        if(photo_stream != null) {
                                            photo_stream.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                contact.setBitmap(photo);
                            }
                            phoneCur.close();
                        }

                        // The contact itself is always the last entry in nameList, after any extra
                        // entries for repeated emails or numbers.
                        nameList.add(contact);

                        if(name != null) {

                            // The first contact with a given name stores its whole nameList. A
                            // later contact with the same name adds only itself to the existing
                            // list, so extra entries from its nameList are not added.
                            if (!contactData.containsKey(name)) {
                                contactData.put(name, nameList);
                            } else {
                                ArrayList<Contact> tempList;
                                tempList = contactData.get(name);
                                tempList.add(contact);
                                contactData.put(name, tempList);
                            }
                        }

                    }
                }
                cur.close();
            }catch (Exception e){
                e.printStackTrace();
            }

            // The task returns its own map, not a copy.
            return contactData;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            // Goes through the static instance, so progress text is dropped when that field has
            // been cleared.
            if(currentInstance()!=null){
                currentInstance().progress_message.setText(values[0]);
            }
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(TreeMap<String, ArrayList<Contact>> stringArrayListTreeMap) {
            super.onPostExecute(stringArrayListTreeMap);
            String key;
            listItems.clear();
            contactArrayList.clear();
            long recordCount = 0;
            // The map is sorted, so groups appear in name order, and each group keeps the order in
            // which its entries were added.
            Iterator<String> iter = stringArrayListTreeMap.keySet().iterator();
            while(iter.hasNext()) {
                key = iter.next().toString();

                contactArrayList = stringArrayListTreeMap.get(key);
                // Names held by a single entry are not duplicates and are left out of the list.
                if(contactArrayList.size()>1){
                    for (int i = 0;i<contactArrayList.size();i++) {
                        Contact contact = contactArrayList.get(i);

                        // Only an entry that indexOf places at position 0, which always includes
                        // the group's first entry, is flagged to stay checked and counted. So for
                        // a group of three, one entry is flagged and recordCount grows by one.
                        if (contactArrayList.indexOf(contact) == 0) {
                            contact.setShouldCheck(true);
                            ++recordCount;
                        } else {
                            contact.setShouldCheck(false);
                        }
                        listItems.add(contact);
                    }

                }
            }
            duplicateContactAdapter1.notifyDataSetChanged();

            listView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            listView.requestLayout();
            // The count view belongs to the host activity layout, not to this fragment's view.
            TextView tb = (TextView) activity.findViewById(R.id.count_contact);
            tb.setText("" + recordCount);

            // If there are no groups, the message view replaces the list and the count is hidden.
            if (listItems.size() == 0) {
                tb.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                tb.setVisibility(View.VISIBLE);
                // The host is cast to NewDuplicateActivity, and the action layout is shown only
                // while its pager is on the first page.
                if(((NewDuplicateActivity)activity).viewPager.getCurrentItem() == 0) {
                    ((NewDuplicateActivity) activity).actionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Clearing the reference lets refresh and onDetach skip cancelling a task that has
            // already finished.
            extractRecords = null;
        }
    }

    /**
     * Upper-cases the first character of each space-separated word and leaves the rest unchanged,
     * so "JOHN smith" becomes "JOHN Smith ". Names differing only in later letters stay in
     * separate groups.
     */
    public String makeInitialCapital(String name) {
        String name1 = "";
        if (name == null || name.trim().equals("")) {
            name1 = "";
        } else {
            // Replace works on non-overlapping pairs, so three spaces shrink to two. "john
            // smith" becomes "john  smith", and splitting that gives "john", "", "smith".
            name = name.trim().replace("  ", " ");
            String[] separated = name.split(" ");
            for (int i = 0; i < separated.length; i++) {

                try {
                    if (!separated[i].equals(" ") || !separated[i].equals("")) {

                        // An empty piece makes substring throw, and the catch skips that piece, so
                        // the example above yields "John Smith ".
                        String initialCap = separated[i].substring(0, 1).toUpperCase() + separated[i].substring(1);
                        name1 = name1 + initialCap + " ";
                    }

                } catch (Exception e) {
                    Log.d("print", separated.toString());
                }

            }
        }
        // Every non-empty result ends with a trailing space. The map keys include it, so all names
        // are compared in this form.
        return name1;
    }
}
