/*
 * Supplies the rows of an expandable navigation drawer: group headers come from an ordered list of
 * titles, and each group's children come from a map keyed by that title. getGroupView picks the
 * icon and arrow by group position 0 to 6, and position 7 becomes a footer that shows a stored
 * email and the app's version name. getChildView builds submenu rows only for groups 1, 2, 4, 5
 * and 6. In group 1 the checkmarks come from ContactBackup, and in group 2 from
 * REMINDER_CHECK_LOCATION. Because every row is inflated again on each call, changed state shows
 * up whenever the list rebuilds its rows.
 */
package miravex.com.smartcontactmanager.ADAPTERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miravex.com.smartcontactmanager.HELPER_FILES.ContactBackup;
import miravex.com.smartcontactmanager.R;

/**
 * Row layout depends on hard-coded positions, so the header list must follow the order the switch
 * cases expect (dial pad, backup, settings, business, rate us, about us, more apps, footer).
 */
public class DrawerExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * These three fields are static, so every new adapter overwrites them for all instances; only
     * version_name is read later, in the footer.
     */
    private static PackageInfo pInfo;
    private static PackageManager packageManager;
    private static String version_name;
    // API level used to choose between setBackgroundDrawable and setBackground
    public static int SDK = Build.VERSION.SDK_INT;
    /**
     * Index of the child in group 2 that gets the check icon; it starts at 0 and is public so a
     * caller can move it. The next rebuild of group 2's rows shows the change.
     */
    public int REMINDER_CHECK_LOCATION;
    Context context;
    /**
     * Header titles in display order; a title's index is the group position that the switches in
     * both view methods test.
     */
    ArrayList<String> menu;
    /**
     * Children per header title. A title with no entry counts as 0 children in getChildrenCount,
     * but getChild has no such null check.
     */
    HashMap<String, List<String>> submenu;
    /**
     * Set by the constructor to three -1 entries; public, so code outside this class may fill it
     * in.
     */
    public int[] CONTACT_BACKUP_OPTION_LOCATION;
    /**
     * Read again on every footer render, so a newly saved email appears the next time group 7 is
     * built.
     */
    SharedPreferences prefs;
    /**
     * Asked for the checked state of each backup option ("email", "url", "address") every time a
     * group 1 child row is drawn.
     */
    ContactBackup contactBackup;

    /**
     * Stores the given list and map by reference, so later changes to them change what the adapter
     * reports. getPackageInfo can throw NameNotFoundException, which is passed on to the caller.
     */
    public DrawerExpandableListAdapter(Context context, ArrayList<String> listDataHeader, HashMap<String, List<String>> listDataChild) throws PackageManager.NameNotFoundException {
        this.REMINDER_CHECK_LOCATION = 0;
        this.context = context;
        this.menu = listDataHeader;
        this.submenu = listDataChild;
        // One -1 per slot.
        this.CONTACT_BACKUP_OPTION_LOCATION = new int[]{-1, -1, -1};
        packageManager = this.context.getPackageManager();
        pInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
        // Kept for the footer text "<app name> v<versionName>" in getGroupView position 7.
        version_name = pInfo.versionName;
        // The footer reads "email-id" from this file.
        this.prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        this.contactBackup = new ContactBackup(context);
    }

    @Override
    public int getGroupCount() {
        // The footer is a group too, so it is shown only if the header list has at least 8
        // entries.
        return this.menu.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up by title, not by position, so two headers with the same title share one child
        // list.
        if (this.submenu.get(this.menu.get(groupPosition)) == null) {
            return 0;
        }
        return this.submenu.get(this.menu.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.menu.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws if the title has no map entry or the index is past the end of its list.
        return this.submenu.get(this.menu.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds false the list does not treat them as
        // persistent identities.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child index is returned, so children at the same index in different groups
        // share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and the passed convertView is never reused. With a
        // null root, the layout's own root layout params are not applied.
        convertView = inflater.inflate(R.layout.drawer_menu_structure, null);
        // Position 7 replaces the standard row with the footer layout before the switch reads its
        // views, for example the email and version fields.
        if (groupPosition == 7) {
            convertView = inflater.inflate(R.layout.drawer_footer, null);
        }
        // Positions 0, 2, 3, 4 and 6 make the drop-down icon transparent, so no arrow shows.
        // Positions 1 and 5 set the expand-less arrow only when expanded and otherwise keep the
        // layout's default. Positions above 7 match no case and return the bare row with no text.
        switch (groupPosition) {
            case 0:
                ImageView menu_image_0 = (ImageView) convertView.findViewById(R.id.base_drawer_image);
                TextView list_menu_0 = (TextView) convertView.findViewById(R.id.base_drawer_text_view);
                ImageView expand_collapse_0 = (ImageView) convertView.findViewById(R.id.drop_down_icon);
                list_menu_0.setText(headerTitle);
                // setBackground exists only from API 16, so lower levels need
                // setBackgroundDrawable; level 16 itself also takes this path because the test is
                // <=.
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    menu_image_0.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_dialpad));
                } else {
                    menu_image_0.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_dialpad));
                }
                // Each branch ends the case with its own break, so neither falls through into case
                // 1.
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    expand_collapse_0.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                } else {
                    expand_collapse_0.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                }
            case 1:
                ImageView menu_image_1 = (ImageView) convertView.findViewById(R.id.base_drawer_image);
                TextView list_menu_1 = (TextView) convertView.findViewById(R.id.base_drawer_text_view);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    menu_image_1.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_backup));
                } else {
                    menu_image_1.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_backup));
                }
                ImageView expand_collapse_1 = (ImageView) convertView.findViewById(R.id.drop_down_icon);
                // When collapsed, nothing is set here, so whatever the layout declares for
                // drop_down_icon is shown.
                if (isExpanded) {
                    if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                        expand_collapse_1.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_expand_less));
                    } else {
                        expand_collapse_1.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_expand_less));
                    }
                }
                list_menu_1.setText(headerTitle);
                break;
            case 2:
                ImageView menu_image_2 = (ImageView) convertView.findViewById(R.id.base_drawer_image);
                TextView list_menu_2 = (TextView) convertView.findViewById(R.id.base_drawer_text_view);
                ImageView expand_collapse_2 = (ImageView) convertView.findViewById(R.id.drop_down_icon);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    menu_image_2.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_setting));
                } else {
                    menu_image_2.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_setting));
                }
                list_menu_2.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    expand_collapse_2.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                } else {
                    expand_collapse_2.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                }
            case 3:
                ImageView menu_image_3 = (ImageView) convertView.findViewById(R.id.base_drawer_image);
                TextView list_menu_3 = (TextView) convertView.findViewById(R.id.base_drawer_text_view);
                ImageView expand_collapse_3 = (ImageView) convertView.findViewById(R.id.drop_down_icon);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    menu_image_3.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_business));
                } else {
                    menu_image_3.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_business));
                }
                list_menu_3.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    expand_collapse_3.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                } else {
                    expand_collapse_3.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                }
            case 4:
                ImageView menu_image_4 = (ImageView) convertView.findViewById(R.id.base_drawer_image);
                TextView list_menu_4 = (TextView) convertView.findViewById(R.id.base_drawer_text_view);
                ImageView expand_collapse_4 = (ImageView) convertView.findViewById(R.id.drop_down_icon);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    menu_image_4.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_rate_us));
                } else {
                    menu_image_4.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_rate_us));
                }
                list_menu_4.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    expand_collapse_4.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                } else {
                    expand_collapse_4.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                }
            case 5:
                ImageView menu_image_5 = (ImageView) convertView.findViewById(R.id.base_drawer_image);
                TextView list_menu_5 = (TextView) convertView.findViewById(R.id.base_drawer_text_view);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    menu_image_5.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_about_us));
                } else {
                    menu_image_5.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_about_us));
                }
                ImageView expand_collapse_5 = (ImageView) convertView.findViewById(R.id.drop_down_icon);
                if (isExpanded) {
                    if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                        expand_collapse_5.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_expand_less));
                    } else {
                        expand_collapse_5.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_expand_less));
                    }
                }
                list_menu_5.setText(headerTitle);
                break;
            case 6:
                ImageView menu_image_6 = (ImageView) convertView.findViewById(R.id.base_drawer_image);
                TextView list_menu_6 = (TextView) convertView.findViewById(R.id.base_drawer_text_view);
                ImageView expand_collapse_6 = (ImageView) convertView.findViewById(R.id.drop_down_icon);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    menu_image_6.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_more_apps));
                } else {
                    menu_image_6.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_more_apps));
                }
                list_menu_6.setText(headerTitle);
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    expand_collapse_6.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                } else {
                    expand_collapse_6.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                    break;
                }
            case 7:
                // The footer is marked disabled and its click listener is cleared, so it does not
                // act as a menu entry.
                convertView.setEnabled(false);
                convertView.setOnClickListener(null);
                TextView email_text_footer = (TextView) convertView.findViewById(R.id.email_footer);
                TextView ver_footer = (TextView) convertView.findViewById(R.id.smart_contact_ver_footer);
                // Falls back to an empty string when no email has been saved, which leaves the
                // footer's email line blank.
                String your_email_id = this.prefs.getString("email-id", "");
                Log.e("Your_email_id", your_email_id);
                email_text_footer.setText(your_email_id);
                // If versionName were "2.0", the text would read the app_name_with_space string
                // followed by " v2.0".
                ver_footer.setText(this.context.getString(R.string.app_name_with_space) + " v" + version_name);
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChild runs before the switch for every group, so any child request needs a map entry
        // for that group's title.
        String childText = (String) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only groups 1, 2, 4, 5 and 6 inflate a row. For any other group the convertView passed
        // in is returned unchanged.
        switch (groupPosition) {
            case 1:
                convertView = inflater.inflate(R.layout.drawer_submenu_structure, null);
                TextView submenu_email = (TextView) convertView.findViewById(R.id.base_drawer_submenu_text_view);
                ImageView image = (ImageView) convertView.findViewById(R.id.base_drawer_submenu_image);
                ImageView check = (ImageView) convertView.findViewById(R.id.checkable_image);
                // Child indices 0, 1 and 2 map to the backup keys "email", "url" and "address".
                // Each one shows ic_check when ContactBackup reports it checked and a transparent
                // image otherwise.
                switch (childPosition) {
                    case 0:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_mail));
                        } else {
                            image.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_mail));
                        }
                        // For example, when get_checked_value("email") returns true, the first
                        // child of group 1 shows the check; when false, the check slot is cleared
                        // to transparent.
                        if (this.contactBackup.get_checked_value("email")) {
                            if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                                check.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                            } else {
                                check.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                            }
                        } else if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            check.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                        } else {
                            check.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                        }
                        break;
                    case 1:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_url));
                        } else {
                            image.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_url));
                        }
                        if (this.contactBackup.get_checked_value("url")) {
                            if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                                check.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                            } else {
                                check.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                            }
                        } else if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            check.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                        } else {
                            check.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                        }
                        break;
                    case 2:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_address));
                        } else {
                            image.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_address));
                        }
                        if (this.contactBackup.get_checked_value("address")) {
                            if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                                check.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                            } else {
                                check.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                            }
                        } else if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            check.setBackgroundDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                        } else {
                            check.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));
                        }
                        break;
                }
                // The text is set for any child index; an index above 2 gets its title but keeps
                // the layout's default icon and check images.
                submenu_email.setText(childText);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.drawer_submenu_structure, null);
                TextView submenu_reminder = (TextView) convertView.findViewById(R.id.base_drawer_submenu_text_view);
                ImageView image2 = (ImageView) convertView.findViewById(R.id.base_drawer_submenu_image);
                ImageView check2 = (ImageView) convertView.findViewById(R.id.checkable_image);
                // With the default value 0, only the first reminder child shows ic_check. The
                // other children's check image is never cleared here, so they keep the layout's
                // default.
                if (childPosition == this.REMINDER_CHECK_LOCATION) {
                    if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                        check2.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                    } else {
                        check2.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
                    }
                }
                // Every reminder child gets the same ic_days icon, whatever its index.
                if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                    image2.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_days));
                } else {
                    image2.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_days));
                }
                submenu_reminder.setText(childText);
                break;
            case 4:
                convertView = inflater.inflate(R.layout.drawer_submenu_structure, null);
                TextView submenu_rate_us = (TextView) convertView.findViewById(R.id.base_drawer_submenu_text_view);
                ImageView image3 = (ImageView) convertView.findViewById(R.id.base_drawer_submenu_image);
                // Child 0 shows the Google Play icon and child 1 the Facebook icon; any other
                // index keeps the layout's default image.
                switch (childPosition) {
                    case 0:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image3.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_google_play_external));
                        } else {
                            image3.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_google_play_external));
                        }
                        break;
                    case 1:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image3.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_facebook_external));
                        } else {
                            image3.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_facebook_external));
                        }
                        break;
                }
                submenu_rate_us.setText(childText);
                break;
            case 5:
                convertView = inflater.inflate(R.layout.drawer_submenu_structure, null);
                TextView submenu_about_us = (TextView) convertView.findViewById(R.id.base_drawer_submenu_text_view);
                ImageView image4 = (ImageView) convertView.findViewById(R.id.base_drawer_submenu_image);
                // Icons are set for children 0, 1 and 3 only; child 2 and any index above 3 keep
                // the layout's default image.
                switch (childPosition) {
                    case 0:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image4.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_privacy));
                        } else {
                            image4.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_privacy));
                        }
                        break;
                    case 1:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image4.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_faq));
                        } else {
                            image4.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_faq));
                        }
                        break;
                    case 3:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image4.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_profile));
                        } else {
                            image4.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_profile));
                        }
                        break;
                }
                submenu_about_us.setText(childText);
                break;
            case 6:
                convertView = inflater.inflate(R.layout.drawer_submenu_structure, null);
                TextView submenu_more_app = (TextView) convertView.findViewById(R.id.base_drawer_submenu_text_view);
                ImageView image5 = (ImageView) convertView.findViewById(R.id.base_drawer_submenu_image);
                // Uses the same privacy and FAQ icons as the first two children of group 5.
                switch (childPosition) {
                    case 0:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image5.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_privacy));
                        } else {
                            image5.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_privacy));
                        }
                        break;
                    case 1:
                        if (SDK <= Build.VERSION_CODES.JELLY_BEAN) {
                            image5.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_faq));
                        } else {
                            image5.setBackground(ContextCompat.getDrawable(this.context, R.drawable.ic_faq));
                        }
                        break;
                }
                submenu_more_app.setText(childText);
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, including those in groups for which getChildView
        // builds no row.
        return true;
    }
}
