package miravex.com.smartcontactmanager.MenuData;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The drawer's entries, in the order that MainActivity's and DrawerExpandableListAdapter's
 * switches expect: 0 PIN, 1 backup options, 2 settings, 3 business mail, 4 rate us, 5 help,
 * 6 more apps, 7 footer.
 */
public class PrepareListDataDrawer {

    Context context;
    ArrayList<String> menu1;
    HashMap<String, List<String>> submenu1;

    public PrepareListDataDrawer(Context context) {
        this.context = context;
    }

    public void prepare_data2() {
        menu1 = new ArrayList<>(Arrays.asList("Set / Change PIN", "Backup Options", "Settings",
                "Let's Do Business", "Rate Us", "Help", "More Apps", "Footer"));
        submenu1 = new HashMap<>();
        submenu1.put(menu1.get(1), Arrays.asList("Email", "Url", "Address"));
        submenu1.put(menu1.get(5), Arrays.asList("Privacy Policy", "FAQ"));
    }

    public ArrayList<String> get_menu1() {
        return menu1;
    }

    public HashMap<String, List<String>> get_submenu1() {
        return submenu1;
    }
}
