/*
 * Reads every phone row from the device contacts on a background task, groups the rows by their
 * exact number text in a sorted map, and lists only numbers that occur more than once, each entry
 * with a check state the user can toggle. onCreateView binds the views, wraps the shared listItems
 * list in the adapter and calls refresh, which cancels any running scan and starts a new one. When
 * a scan finishes, onPostExecute flattens every group of two or more into listItems, marks the
 * first entry of each group and updates a count view and an action layout owned by the host
 * activity. A static field holds the instance made by getInstance and is used for the adapter and
 * for progress text.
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

public class ContactNumberFragment extends Fragment {
    /**
     * Set by both onAttach overloads; supplies the content resolver and the host's views, and
     * onPostExecute casts it to NewDuplicateActivity, so the fragment must be hosted by that
     * activity.
     */
    Activity activity;
    DuplicateNumberAdapter duplicateContactAdapter1;
    ExtractRecords extractRecords;
    LinearLayout linearLayout;
    ListView listView;
    TextView msg;
    TextView progress_message;
    ProgressBar progressbar;

    ArrayList<Contact> contactArrayList = new ArrayList<>();
    /**
     * The adapter and the click listener both work on this same list object, so it is only cleared
     * and refilled in place, never reassigned; each change is followed by notifyDataSetChanged.
     */
    public ArrayList<Contact> listItems = new ArrayList<Contact>();


    /**
     * Either overload stores the host, so activity is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
         this.activity = activity;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(Activity)context;
    }

    /**
     * Written by getInstance, read by currentInstance and nulled by clearStaticInstance;
     * onCreateView hands this static reference, not this, to the adapter, and progress text is
     * written through it.
     */
    public static ContactNumberFragment contactNumberFragment;

    /**
     * Each call makes a new fragment and replaces the static reference, so currentInstance returns
     * only the latest one.
     */
    public static ContactNumberFragment getInstance(){
        contactNumberFragment=new ContactNumberFragment();
        return contactNumberFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static ContactNumberFragment currentInstance(){
        return contactNumberFragment;
    }

    /**
     * Once this is null, onProgressUpdate skips its text updates because it checks currentInstance
     * for null.
     */
    public static void clearStaticInstance(){
        contactNumberFragment=null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_number, container, false);
        // Screen tracking runs only when the Constants flag is on.
        if(Constants.enable_tracker) {
            SCMApplication application = SCMApplication.getInstance();
            application.trackScreenView("Duplicate Scan by Number");
        }
         listView = (ListView) view.findViewById(R.id.listView);
        progressbar = (ProgressBar) view.findViewById(R.id.progressBar1);

        linearLayout=(LinearLayout)view.findViewById(R.id.progressLayout);
        msg=(TextView)view.findViewById(R.id.msg);
        progress_message=(TextView)view.findViewById(R.id.message);


        // The adapter gets listItems itself, which is why later scans fill that list instead of
        // building a new one.
        duplicateContactAdapter1 =new DuplicateNumberAdapter(activity,contactNumberFragment,listItems);

        listView.setAdapter(duplicateContactAdapter1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap flips the tapped entry's check state, and the loop below copies the new
                // state to every entry with the same lookup key, so all numbers of one contact
                // stay checked or unchecked together.
                Contact item = listItems.get(position);
                if (item.isChecked) {
                    item.setChecked(false);
                }
                else {
                    item.setChecked(true);
                }
                // Entries of the same contact share the checked state
                for(Contact check: listItems){
                    if(item.getLookup().equals(check.getLookup())){
                        check.setChecked(item.isChecked);
                    }
                }
                duplicateContactAdapter1.notifyDataSetChanged();
            }
        });
        // The first scan starts as soon as the view exists; later scans come only from explicit
        // refresh calls.
        refresh();


        return view;
    }

    /**
     * Cancelling first matters because a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so an old scan can never overwrite listItems after the new one has started.
     */
    public void refresh(){
        if(extractRecords!=null){
            extractRecords.cancel(true);
            extractRecords=null;
        }
        progress_message.setText("Please wait...");

        extractRecords=new ExtractRecords();
        // The thread-pool executor lets this scan run without waiting behind other AsyncTasks
        // queued on the default serial executor.
        extractRecords.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling sets the flag that doInBackground checks before each row and stops
        // onPostExecute from touching views after the fragment has left the activity.
        if(extractRecords!=null){
            extractRecords.cancel(true);
            extractRecords=null;
        }
    }



    // Groups all phone entries by number so that duplicate numbers can be listed
    private class ExtractRecords extends AsyncTask<Void,String,TreeMap<String, ArrayList<Contact>>>{

        // Each scan fills a map of its own, so a cancelled scan that is still running never
        // writes into the map of the scan that replaced it.
        TreeMap<String, ArrayList<Contact>> contactData = new TreeMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout is shown and the list hidden until onPostExecute swaps them
            // back.
            linearLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The map and the shared list are emptied on the UI thread before the background pass
            // fills them again.
            contactData.clear();
            listItems.clear();
            duplicateContactAdapter1.notifyDataSetChanged();

            }

        /**
         * Returns true when the group for number s1 already holds an entry of the same contact id,
         * so a contact that stores the same number twice yields one entry; for example contact 7
         * with "555" saved twice is added once, while contact 8 with "555" joins the same group.
         * Any exception is printed and counts as not found.
         */
        public boolean checkForID(String s1, String id) {
            try {
                if (contactData != null) {
                    if (contactData.containsKey(s1)) {
                        ArrayList<Contact> details = contactData.get(s1);
                        if (details != null) {
                            for (Contact detail : details) {
                                if (detail.getDisplay_name().trim().equals(s1.trim()) && detail.getId().trim().equals(id)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected TreeMap<String, ArrayList<Contact>> doInBackground(Void... voids) {
            // Counts only rows actually added, so the shown percentage can stop below 100 when
            // rows are skipped as repeats, for example 150 added of 200 rows ends at 75%.
            int sno = 0;
            try {
                ContentResolver cr = activity.getContentResolver();

                // A null projection, selection and sort order return all columns of every phone
                // row in the provider's default order.
                Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                     sno = 0;
                    int totalRecords=c.getCount();
                    // Checking isCancelled before each row makes a cancel take effect between
                    // rows, not in the middle of one.
                    while (c != null && !isCancelled() && c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        if (name == null) {
                            name = "";
                        }

                        String s1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        String id1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        // The lookup key identifies the contact across its phone rows; the click
                        // listener uses it to keep one contact's entries in sync.
                        String lookup_id = c.getString(c.getColumnIndex("lookup"));


                            // This new list is only stored when the number has no group yet;
                            // otherwise the entry is appended to the existing group.
                            ArrayList<Contact> contactList = new ArrayList<>();


                            if (s1 == null) {
                                s1 = "";
                            }
                            if (id1 == null) {
                                id1 = "";
                            }
                            if (!checkForID(s1, id1)) {
                                sno++;


                                // The long literal keeps sno*100 from overflowing int; for example
                                // sno 3 of 8 rows gives 300/8 = 37.
                                publishProgress("Scanning " + sno*100L/totalRecords + "% completed");
                                ArrayList<String> details = new ArrayList<>();
                                if (name != null)
                                details.add(name);
                                else
                                    details.add("");
                                Contact contact = new Contact();
                                // Every entry starts checked; onPostExecute later decides which
                                // entry of a group is the one to keep via setShouldCheck.
                                contact.setChecked(true);
                                // The display name field carries the phone number, not the name;
                                // it is the map key and what checkForID compares against.
                                contact.setDisplay_name(s1);
                                contact.setName(name);
                                contact.setLookup(lookup_id);
                                contact.setId(id1);
/*************************************** Extracting Email IDs******************************************************/
                                ArrayList<String> listofEmail = new ArrayList<>();
                                // setEmail receives the same growing list after each address, so
                                // the entry ends up with all addresses, and with none setEmail is
                                // never called.
                                Cursor cEmail = cr.query(
                                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                        new String[]{id1},
                                        null);
                                if (cEmail != null) {
                                    while (cEmail.moveToNext()) {
                                        String email = cEmail.getString(cEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                        if (email != null) {
                                            listofEmail.add(email);
                                            contact.setEmail(listofEmail);
                                        }
                                    }
                                    cEmail.close();
                                }
/************************************************ Extracting Phone Number*********************************************************************/
                                if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                    Cursor pCur = cr.query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[]{id1},
                                            null);
                                    if (pCur != null) {
                                        ArrayList<String> listofNumbers = new ArrayList<>();
                                        while (pCur.moveToNext()) {
                                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            if (phoneNo != null) {
                                                listofNumbers.add(phoneNo);
                                            }
                                        }
                                        contact.setContact(listofNumbers);
                                        pCur.close();
                                    }
                                }
/***************************Image******************************/
                                Bitmap bitmap1 = null;
                                try {
                                    // Photo errors are only printed; the entry then keeps a null
                                    // bitmap and the scan goes on.
                                    Uri person = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id1));
                                    if(person!=null) {
                                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), person);
                                        BufferedInputStream inputStream;
                                        if (input != null) {
                                            inputStream = new BufferedInputStream(input);
                                        } else {
                                            inputStream = null;
                                        }

                                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                        bitmap1 = bitmap;
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                        if (input != null) {
                                            input.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                contact.setBitmap(bitmap1);
                                contactList.add(contact);


                                // First occurrence of a number creates its group, later ones
                                // append; for example "555" from contact 7 then contact 8 gives
                                // the key "555" with entries [7, 8].
                                if (contact.getDisplay_name() != null) {
                                    if (!contactData.containsKey(contact.getDisplay_name())) {
                                        contactData.put(contact.getDisplay_name(), contactList);
                                    } else {
                                        ArrayList<Contact> tempList = contactData.get(contact.getDisplay_name());
                                        tempList.add(contact);
                                        contactData.put(contact.getDisplay_name(), tempList);
                                    }
                                }

                            }
                    }
                }

                c.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The map is returned even after an exception or a cancel, holding whatever rows were
            // grouped up to that point.
            return contactData;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Progress goes through the static instance, so it is dropped once clearStaticInstance
            // has run.
            if(currentInstance()!=null) {
                currentInstance().progress_message.setText(values[0]);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(TreeMap<String, ArrayList<Contact>> datas) {
            super.onPostExecute(datas);
            // TreeMap keys iterate in string order, so groups appear sorted by number text.
            Iterator it = datas.keySet().iterator();
            listItems.clear();
            contactArrayList.clear();
            // The count view is looked up in the host activity's layout, not in this fragment's
            // view.
            TextView count_number=(TextView)activity.findViewById(R.id.count_number);
            long count=0;
            while (it.hasNext()) {
                String key = it.next().toString();
                contactArrayList = datas.get(key);
                // Only groups of two or more are listed; the first entry of each is marked and
                // counted, so count equals the number of duplicated numbers, for example groups
                // "555"=[7, 8] and "777"=[9] give listItems [7, 8] and a count of 1.
                if(contactArrayList.size()>1) {
                    for(int i=0;i<contactArrayList.size();i++) {
                        Contact temp = contactArrayList.get(i);
                        if (contactArrayList.indexOf(temp) == 0) {
                            temp.setShouldCheck(true);
                            count++;
                        }
                        else
                            temp.setShouldCheck(false);
                        listItems.add(temp);
                    }
                }
            }
            duplicateContactAdapter1.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            listView.requestLayout();
            linearLayout.setVisibility(View.GONE);
            count_number.setText(count+"");
            // With no duplicates the count and list are hidden and the empty-state message is
            // shown instead.
            if(listItems.size()==0){
                count_number.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else{
                count_number.setVisibility(View.VISIBLE);
                // The host's action layout is made visible only while its pager is on page 1.
                if(((NewDuplicateActivity)activity).viewPager.getCurrentItem()==1) {
                    ((NewDuplicateActivity) activity).actionLayout.setVisibility(View.VISIBLE);
                }

            }

            // Clearing the reference means later refresh or onDetach calls do not try to cancel a
            // task that has already finished.
            extractRecords=null;
        }

    }
}
