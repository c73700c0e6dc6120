/*
 * Puts the two duplicate-scan fragments in a ViewPager and links it to the TabLayout, which takes
 * its tab labels from getPageTitle. Each time a tab is selected, the listener asks that tab's
 * fragment, through currentInstance, whether its listItems has entries, and shows or hides the
 * shared action layout to match. On destroy, both fragments' static instances are cleared through
 * clearStaticInstance.
 */
package miravex.com.smartcontactmanager.DUPLICATE_SCAN;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;
import miravex.com.smartcontactmanager.R;

/**
 * Duplicate scan in two tabs: 0 by name (ContactNameFragment), 1 by number
 * (ContactNumberFragment). The action layout shows while the current tab lists duplicates.
 */
public class NewDuplicateActivity extends HelperActivity {

    public ViewPager viewPager;
    public View actionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_duplicate);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Scan For Duplicate");
        }
        actionLayout = findViewById(R.id.actionLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for the
                // position yet, so each fragment comes from its static getInstance.
                return position == 0 ? ContactNameFragment.getInstance() : ContactNumberFragment.getInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "By Name" : "By Number";
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A fragment that is not created yet (currentInstance null) counts as having no
                // duplicates, which hides the action layout.
                boolean listed = position == 0
                        ? ContactNameFragment.currentInstance() != null && ContactNameFragment.currentInstance().listItems.size() > 0
                        : ContactNumberFragment.currentInstance() != null && ContactNumberFragment.currentInstance().listItems.size() > 0;
                actionLayout.setVisibility(listed ? View.VISIBLE : View.GONE);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so both fragments' static references are dropped once this
        // activity is gone.
        ContactNameFragment.clearStaticInstance();
        ContactNumberFragment.clearStaticInstance();
    }
}
