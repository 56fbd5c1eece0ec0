/*
 * Hosts the patient screens as fragments in content_frame, with mContent tracking the one on show.
 * Every tab choice, first launch and search result goes through switchContent, which replaces the
 * frame and runs the transaction at once. Tabs other than home first call loginIfGuest, which
 * sends a user with no id to LoginActivity and leaves the tab unselected. Back from any screen but
 * home empties the fragment back stack and hands over to MeetDocApplication.switchToHomeUser,
 * while back on home finishes. onResume checks SearchFragment.fromSearch to open the results
 * handed over in Constants.searchData.
 */
package com.pritario.app.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

/**
 * Patient home: bottom navigation over home, messages, bookings, liked doctors and the menu.
 * Guests (no user id) only get the home tab; the other tabs open LoginActivity.
 */
public class UserMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment mContent;
    /**
     * Static, so it always holds the bar of the most recently created instance.
     */
    public static BottomNavigationView bottomNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No enter animation; the outgoing screen fades out.
        overridePendingTransition(0, R.anim.fade_out);
        setContentView(R.layout.user_main_layout);
        // A doctor browsing as a patient switches back to the doctor screens from the menu.
        MenuFragment.type = "doctor".equalsIgnoreCase(GetSet.getUserType()) ? "Doctor" : "";
        bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(this);
        // A fragment saved by onSaveInstanceState is taken back, and a new HomeFragment is created
        // only when nothing was restored.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null) {
            switchContent(new HomeFragment());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment throws IllegalStateException for a fragment its manager does not hold, so it
        // is guarded by isAdded and the catch instead of failing the save.
        try {
            if (mContent != null && mContent.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "mContent", mContent);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void switchContent(Fragment frag) {
        try {
            // mContent is set before the commit, so the instanceof checks see the new screen even
            // if the transaction throws.
            mContent = frag;
            // commitAllowingStateLoss lets this run after state was saved, as from onResume, and
            // executePendingTransactions attaches the fragment before the method returns.
            fragmentManager.beginTransaction().addToBackStack("back").replace(R.id.content_frame, frag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens LoginActivity when nobody is logged in and returns true, so callers skip screens
     * that need a user id.
     */
    public boolean loginIfGuest() {
        if (GetSet.getUserId() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false keeps the bottom bar from highlighting a tab that the guest was not
        // allowed to open.
        if (item.getItemId() != R.id.homeTabItem && loginIfGuest()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.homeTabItem:
                // Each check stops a second tap on the current tab from rebuilding its fragment.
                if (!(mContent instanceof HomeFragment))
                    switchContent(new HomeFragment());
                break;
            case R.id.inboxTabItem:
                if (!(mContent instanceof UserMessage))
                    switchContent(new UserMessage());
                break;
            case R.id.calendarTabItem:
                if (!(mContent instanceof BookingDuoFragment)) {
                    BookingDuoFragment bookings = new BookingDuoFragment();
                    Bundle args = new Bundle();
                    // The bookings tab always opens with "Type" set to "current".
                    args.putString("Type", "current");
                    bookings.setArguments(args);
                    switchContent(bookings);
                }
                break;
            case R.id.listingTabItem:
                if (!(mContent instanceof LikedList))
                    switchContent(new LikedList());
                break;
            case R.id.profileTabItem:
                if (!(mContent instanceof MenuFragment))
                    switchContent(new MenuFragment());
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mContent instanceof HomeFragment) {
            finish();
        } else {
            // Any other screen goes back to the home tab with a fresh back stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            MeetDocApplication.switchToHomeUser(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SearchView and MoreFilter leave the new space search in Constants.searchData.
        if (SearchFragment.fromSearch) {
            // The flag is cleared before the switch, so later resumes do not open the search
            // again.
            SearchFragment.fromSearch = false;
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Constants.TAG_DATA, Constants.searchData);
            searchFragment.setArguments(bundle);
            switchContent(searchFragment);
        }
    }
}
