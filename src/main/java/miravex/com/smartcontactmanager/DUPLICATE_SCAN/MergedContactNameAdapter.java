/*
 * Renders merged contacts in the same way as EyeNumberAdapter: name, an info block with emails
 * above numbers, and the photo or a default picture. It keeps the list it is given rather than a
 * copy, so rows the caller adds appear after notifyDataSetChanged.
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

public class MergedContactNameAdapter extends BaseAdapter {

    ArrayList<Contact> contactArrayList;
    Activity activity;
    /**
     * Consulted only when activity is null, for inflating rows and loading the default picture.
     */
    ContactNameFragment fragment;

    public MergedContactNameAdapter(ArrayList<Contact> contactArrayList, Activity activity) {
        this.contactArrayList=contactArrayList;
        this.activity=activity;
    }

    @Override
    public int getCount() {
        return contactArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return contactArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        Contact item = contactArrayList.get(i);
        // indexOf gives the first equal element's index, which equals i unless an earlier element
        // is equal to this one.
        return contactArrayList.indexOf(item);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // New rows are inflated and their views looked up once; recycled rows take the ViewHolder
        // from the tag.
        if (view == null) {
            LayoutInflater inflater;
            if(activity!=null){
                inflater = LayoutInflater.from(activity);
            }else{
                inflater=LayoutInflater.from(fragment.getActivity());
            }

            view = inflater.inflate(R.layout.eye_listview_item, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.eye_name);
            viewHolder.info = (TextView) view.findViewById(R.id.eye_info);
            viewHolder.profilePicture = (ImageView) view.findViewById(R.id.eye_profilePic);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Contact contact=contactArrayList.get(i);
        // getName must not return null here, because equals is called on it.
        String  name = contact.getName();

        if (name.equals("")) {
            viewHolder.name.setText("");
        } else {

            viewHolder.name.setText(name);
        }

        String value="";
        String mnoIds;
        // Numbers are joined with a trailing newline each, with empty strings left out.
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
            // The same builder string now collects the emails.
            mnoIds="";
            for (String id:contact.getEmail())
            {
                if(!id.equals("")){
                    mnoIds=mnoIds+id+"\n";
                }
            }
            mails=mnoIds;

        }


        // Example: numbers [111] and emails [a@x, ""] give "111\n" and "a@x\n", displayed as
        // "a@x\n111". When both blocks are blank the placeholder is shown instead.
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
        // Always set, so a recycled row never keeps the previous contact's photo.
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

        return view;
    }

    class ViewHolder {
        TextView name, info;
        ImageView profilePicture;
    }
}
