/*
 * Hosts the transaction history screen: a title bar with a back button above a ViewPager of three
 * fragment tabs (completed, pending and other) linked to a CustomTabLayout strip. onCreate builds
 * the localized titles and passes them with the tab count to ViewPagerAdapter, which creates a new
 * fragment for each position.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritario.app.external.CustomTabLayout;
import com.roomorama.caldroid.FontCache;

public class TransactionHistory extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    ViewPager viewPager;
    CustomTabLayout slideTab;
    RelativeLayout bannerLay;

    ViewPagerAdapter adapter;
    /**
     * Must equal the length of Titles, since getPageTitle indexes that array with every position
     * from 0 to getCount()-1.
     */
    int noOfTabs = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_history);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewPager);
        slideTab = findViewById(R.id.slideTab);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (MeetDocApplication.isRTL(TransactionHistory.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        title.setText(getResources().getString(R.string.transaction_history));

        CharSequence[] Titles = {getString(R.string.completed), getString(R.string.pending), getString(R.string.bt_other)};

        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, noOfTabs);
        viewPager.setAdapter(adapter);
        slideTab.setupWithViewPager(viewPager);

        back.setOnClickListener(this);
    }

    /**
     * Walks the tab strip, taken as the layout's first child, and each tab's children, giving
     * every TextView the medium font from FontCache. It casts those children to ViewGroup, so a
     * layout with other child types would throw ClassCastException.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) slideTab.getChildAt(0);

        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);

            int tabChildCount = vgTab.getChildCount();

            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontCache.get(getString(R.string.font_medium), this));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
        }
    }

    /**
     * View Pager Transaction Tab
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        int numbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
            super(fm);

            this.Titles = mTitles;
            this.numbOfTabs = mNumbOfTabsumb;

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TransactionCompleted();
                case 1:
                    return new TransactionFuture();
                case 2:
                    return new TransactionOthers();
            }
            return null;
        }

        // This method return the titles for the Tabs in the Tab Strip

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        // This method return the Number of tabs for the tabs Strip

        @Override
        public int getCount() {
            return numbOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes FragmentStatePagerAdapter treat every page as changed, so
            // notifyDataSetChanged rebuilds all fragments instead of keeping them.
            return POSITION_NONE;
        }
    }
}
