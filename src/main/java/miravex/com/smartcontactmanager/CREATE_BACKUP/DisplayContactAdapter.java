/*
 * Feeds the contact ListView. Each row shows the name (or "No Name" when it is empty), a letter
 * header unless the contact's tag is "0", and a ticked or unticked icon from its tick value.
 * contactDatas is the list shown, and orig is the unfiltered list that filtering searches; orig is
 * captured on the first filter or set by updateData. A filter keeps the contacts whose names
 * contain the query, ignoring case, and publishes them as the new shown list.
 */
package miravex.com.smartcontactmanager.CREATE_BACKUP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miravex.com.smartcontactmanager.R;

public class DisplayContactAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * contactDatas starts as the caller's list; after a filter it is a new list holding the same
     * contact objects, so tick changes on those objects show in both lists.
     */
    private List<DisplayContact> contactDatas, orig;
    private int totalcount = 0;
    private String alphabet = "#";

    /**
     * Sets the value returned by getViewTypeCount.
     */
    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public DisplayContactAdapter(Context context, List<DisplayContact> contactDatas) {
        this.context = context;
        this.contactDatas = contactDatas;
    }

    @Override
    public int getCount() {
        return contactDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return contactDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions in the list currently shown.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return totalcount;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * This swaps the shown list, and later filters start from it.
     */
    public void updateData(List<DisplayContact> contactDatas) {
        this.contactDatas = contactDatas;
        this.orig = contactDatas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Row views are inflated once and then reused through the ViewHolder kept in the view's
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.all_contact_show, parent, false);
            holder = new ViewHolder();
            holder.txt_contact_name = (TextView) convertView.findViewById(R.id.txt_contact_name);
            holder.txt_contact_alphabet = (TextView) convertView.findViewById(R.id.txt_contact_alphabet);
            holder.lin_contact_alphabet = (LinearLayout) convertView.findViewById(R.id.lin_contact_alphabet);
            holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DisplayContact contact = contactDatas.get(position);

        if(contact.getName().equalsIgnoreCase("")) {
            holder.txt_contact_name.setText("No Name");
        } else {
            holder.txt_contact_name.setText(contact.getName());
        }

        // The tag is upper-cased so a lowercase initial shows as a capital. The text is set even
        // when the header is hidden.
        alphabet = contact.getAlphabet().toUpperCase();
        if(alphabet.equalsIgnoreCase("0")) {
            holder.lin_contact_alphabet.setVisibility(View.GONE);
        } else {
            holder.lin_contact_alphabet.setVisibility(View.VISIBLE);
        }
        holder.txt_contact_alphabet.setText(alphabet);

        // Only tick values 0 and 1 set an icon; any other value keeps whatever icon the reused row
        // last had.
        if(contactDatas.get(position).getTick() == 0) {
            holder.img_select.setImageResource(R.drawable.new_round_unselect_black);
        } else if(contactDatas.get(position).getTick() == 1){
            holder.img_select.setImageResource(R.drawable.new_round_select_black);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. performFiltering runs on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Only the shown list is replaced; orig keeps the full list for the next query.
                contactDatas = (List<DisplayContact>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                List<DisplayContact> filteredArrayNames = new ArrayList<>();

                // Keep the unfiltered list on first use
                if (orig == null)
                    orig = contactDatas;

                if (text != null) {
                    if (orig != null && orig.size() > 0) {
                        // Matching is a case-insensitive substring test: "an" keeps "Ann" and
                        // "Dana", and "" keeps everyone.
                        for (final DisplayContact g : orig) {
                            if (g.getName().toLowerCase().contains(text.toString().toLowerCase()))
                                filteredArrayNames.add(g);
                        }
                    }
                    results.values = filteredArrayNames;
                }
                return results;

            }
        };
    }

    /**
     * Holds one row's views so getView can skip findViewById when it reuses a row.
     */
    static class ViewHolder {
        private TextView txt_contact_name;
        private TextView txt_contact_alphabet;
        private LinearLayout lin_contact_alphabet;
        private ImageView img_select;
    }
}
