/*
 * Lists merged contacts for the summary dialog. It reads the list passed in directly, so rows the
 * caller appends show up after notifyDataSetChanged. Each row shows the name, an info block with
 * emails above numbers, and the photo or a default picture.
 */
package miravex.com.smartcontactmanager.DUPLICATE_SCAN;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import miravex.com.smartcontactmanager.R;

public class EyeNumberAdapter extends BaseAdapter {

    ArrayList<Contact> contactArrayList;
    Activity activity;
    /**
     * Used only when activity is null, both for the inflater and for the default picture.
     */
    ContactNameFragment fragment;

    public EyeNumberAdapter(ArrayList<Contact> arrayList, Activity activity) {
        this.contactArrayList = arrayList;
        this.activity = activity;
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
        Contact item = contactArrayList.get(position);
        // indexOf returns the first equal element's index, so this matches the position unless an
        // earlier element equals this one.
        return contactArrayList.indexOf(item);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A fresh row is inflated and its views looked up once; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            LayoutInflater inflater;
            if(activity!=null){
                inflater = LayoutInflater.from(activity);
            }else{
                inflater=LayoutInflater.from(fragment.getActivity());
            }

            convertView = inflater.inflate(R.layout.eye_listview_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.eye_name);
            viewHolder.info = (TextView) convertView.findViewById(R.id.eye_info);
            viewHolder.profilePicture = (ImageView) convertView.findViewById(R.id.eye_profilePic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Contact contact=contactArrayList.get(position);
        // The name must not be null, since equals is called on it.
        String  name = contact.getName();

        if (name.equals("")) {
            viewHolder.name.setText("");
        } else {
            viewHolder.name.setText(name);
        }

        String value="";
        String mnoIds;
        // Each non-empty number is followed by a newline, and empty strings are skipped.
        if(contact.getContact()!=null&&contact.getContact().size()!=0){
            mnoIds="";
            for (String id:contact.getContact())
            {
                if(!id.equals("")){
                    mnoIds=mnoIds+id+"\n";
                }
            }
            value=mnoIds;
        }
        String mails="";
        if(contact.getEmail()!=null&&contact.getEmail().size()!=0){
            // mnoIds is reused to build the email block.
            mnoIds="";
            for (String id:contact.getEmail())
            {
                if(!id.equals("")){
                    mnoIds=mnoIds+id+"\n";
                }
            }
            mails=mnoIds;

        }


           // Example: numbers [111, ""] and emails [a@x] give value "111\n" and mails "a@x\n",
           // shown as "a@x\n111". With no emails only the trimmed numbers show.
           if(mails.trim().equals("")&&value.trim().equals("")){
               viewHolder.info.setText("No information added");
           }
            else {

               // e-mails are shown above the numbers
               if(!mails.equals("")){
                   value=mails.trim()+"\n"+value.trim();
               }else{
                   value=value.trim();
               }

            viewHolder.info.setText(value);
        }
        // The picture is always reset, because a recycled row may hold another contact's photo.
        Bitmap bitmap=contact.getBitmap();
        if(bitmap !=null){
            viewHolder.profilePicture.setImageBitmap(bitmap);
        }else {
            if(activity!=null){
                viewHolder.profilePicture.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),R.drawable.newprofileimage));
            }else{
                viewHolder.profilePicture.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity().getApplicationContext(),R.drawable.newprofileimage));
            }

        }

        return convertView;
    }

    class ViewHolder {
        TextView name, info;
        ImageView profilePicture;
    }
}
