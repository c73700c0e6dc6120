package miravex.com.smartcontactmanager.DUPLICATE_SCAN;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import miravex.com.smartcontactmanager.R;

/**
 * The name tab's DuplicateNumberAdapter: lists duplicate-name rows, grouped by name. The cross
 * skips a group and the tick merges its checked rows; the count is kept in count_contact.
 */
public class DuplicateNameAdapter extends DuplicateNumberAdapter {
    ContactNameFragment nameFragment;

    public DuplicateNameAdapter(Activity activity, ContactNameFragment fragment, ArrayList<Contact> contactList) {
        super(activity, null, contactList);
        this.nameFragment = fragment;
    }

    @Override
    BaseAdapter mergedContactsAdapter() {
        return new MergedContactNameAdapter(mergeEyeContacts, activity);
    }

    @Override
    String groupKey(Contact contact) {
        return contact.getName();
    }

    @Override
    int countViewId() {
        return R.id.count_contact;
    }

    /** Each row shows its numbers and emails, one per line. */
    @Override
    String info(Contact contact) {
        String mail = contact.getEmail() == null ? "" : TextUtils.join("\n", contact.getEmail());
        String value = contact.getContact() == null ? "" : TextUtils.join("\n", contact.getContact());
        if (!mail.equals("")) {
            value = (value + "\n" + mail).trim();
        }
        return value;
    }

    @Override
    void showEmptyMessage() {
        if (nameFragment != null) {
            nameFragment.msg.setVisibility(View.VISIBLE);
            nameFragment.listView.setVisibility(View.GONE);
        }
    }
}
