/*
 * Builds a ListView in code, with no layout resource, showing APP_NAMES; tapping row i opens the
 * store page for APP_IDS[i].
 */
package miravex.com.smartcontactmanager.MORE_APPS;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;

/**
 * Lists the maker's other apps; a tap opens the app's store page.
 */
public class MoreAppsActivity extends HelperActivity {

    /**
     * The two arrays are parallel: the name at index i belongs to the id at index i. A name
     * without a matching id would throw ArrayIndexOutOfBoundsException when tapped.
     */
    static final String[] APP_NAMES = {"Smash Ball Hit"};
    static final String[] APP_IDS = {"allinonegame.miravex.com.smashballhit"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, APP_NAMES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If no app on the device handles this VIEW intent, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + APP_IDS[position])));
            }
        });
        setContentView(list);
    }
}
