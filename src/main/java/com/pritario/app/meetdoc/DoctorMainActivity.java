/*
 * Shows one content fragment at a time under a bottom navigation bar. Every tab tap goes through
 * onNavigationItemSelected into switchContent, which replaces the frame, pushes a back-stack entry
 * and records the fragment in mContent. onBackPressed unwinds that stack so back leads to the
 * dashboard first and only then opens the switch dialog. The current fragment is kept across
 * recreation under the key "mContent". onResume leaves for UserMainActivity whenever
 * StripeActivity.completePayment is set.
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

/**
 * Bottom-navigation host that keeps one content fragment in mContent and swaps it through
 * switchContent.
 */
public class DoctorMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener{
	FragmentManager fragmentManager = getSupportFragmentManager();
	/**
	 * The fragment last passed to switchContent; the tab handlers and onBackPressed choose their
	 * branch by its type.
	 */
	Fragment mContent;
	/**
	 * Static so switchFrag and other code can reach the bar; it is reassigned on every onCreate.
	 */
	public static BottomNavigationView bottomNav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, R.anim.fade_out);
		setContentView(R.layout.host_main_layout);
		// Sets the shared static MenuFragment.type, which onBackPressed later passes to
		// MeetDocApplication.switchDialog.
		MenuFragment.type = "Travelling";
		bottomNav = findViewById(R.id.bottomNav);
		bottomNav.setOnNavigationItemSelectedListener(this);
		// On recreation the fragment saved under "mContent" is restored, so a new DashBoard is
		// added only on a fresh start.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			switchContent(new DashBoard());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			// putFragment needs a fragment attached to this manager; an unattached one would
			// throw, hence the isAdded check and the catch.
			if (mContent != null && mContent.isAdded()) {
				getSupportFragmentManager().putFragment(outState, "mContent",
						mContent);
			}
		}
		catch (IllegalStateException e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Replaces the content frame and records a back-stack entry named "back" for every switch, so
	 * each tab change adds one entry.
	 */
	public void switchContent(Fragment frag) {
		try{
			// mContent is set before the commit, so it names the requested fragment even if the
			// commit throws.
			mContent = frag;
			// commitAllowingStateLoss lets a switch run after state is saved, at the cost of that
			// change being lost on recreation.
			fragmentManager.beginTransaction().addToBackStack("back").replace(R.id.content_frame, frag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
			// Runs the transaction at once so the back-stack count read in onBackPressed is
			// current.
			fragmentManager.executePendingTransactions();
		}
		catch (IllegalStateException e){
			e.printStackTrace();
		}

	}
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// An item id not listed here changes nothing, yet the method still returns true.
		switch (item.getItemId()) {
			case R.id.inboxTabItem:
				// Reselecting the tab already shown does nothing, so no duplicate fragment or
				// back-stack entry is added.
				if (!(mContent instanceof DashBoard))
					switchContent(new DashBoard());
				break;
			case R.id.listingTabItem:
				if (!(mContent instanceof BookingDuoFragment)) {
					BookingDuoFragment bookings = new BookingDuoFragment();
					Bundle args = new Bundle();
					// The bookings tab always opens on the "current" list.
					args.putString("Type", "current");
					bookings.setArguments(args);
					switchContent(bookings);
				}
				break;
			case R.id.calendarTabItem:
				if (!(mContent instanceof ActivateCalendar))
					switchContent(new ActivateCalendar());
				break;
			case R.id.progressTabItem:
				if (!(mContent instanceof HostInbox))
					switchContent(new HostInbox());
				break;
			case R.id.profileTabItem:
				if (!(mContent instanceof MenuFragment))
					switchContent(new MenuFragment());
				break;
		}
		// Returning true lets the bar show the tapped item as selected.
		return true;
	}

	/**
	 * Selects the tab at this menu position (2 = bookings, 3 = messages), which also swaps the
	 * content through onNavigationItemSelected.
	 */
	public void switchFrag(int position) {
		bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(position).getItemId());
	}

	@Override
	public void onBackPressed() {
		// The default handling runs first; it does not update mContent, so the branch below is
		// chosen by the fragment last switched to.
		super.onBackPressed();
		// Back from the dashboard opens the switch dialog and clears the whole back stack.
		if (mContent instanceof DashBoard){
			MeetDocApplication.switchDialog(this,MenuFragment.type);
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		else {
			// Any other tab returns to the dashboard.
			mContent = new DashBoard();
			// With more than one entry, popping inclusively from index 1 removes every entry but
			// the first, which leaves the dashboard from onCreate showing.
			if(fragmentManager.getBackStackEntryCount() > 1){
				// Example: with entries dashboard (0), bookings (1) and calendar (2), popping
				// entry 1 inclusively leaves only entry 0.
				FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(1);
				fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.executePendingTransactions();
			}
			else {
				// With one entry or none left, a new DashBoard is switched in, which pushes a
				// fresh entry.
				switchContent(mContent);
			}
			// Keeps the bottom bar in step with the dashboard now shown.
			bottomNav.getMenu().findItem(R.id.inboxTabItem).setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// completePayment is a static flag; while it stays true, each resume of this screen goes
		// to UserMainActivity and finishes this one.
		if(StripeActivity.completePayment){
			startActivity(new Intent(this,UserMainActivity.class));
			finish();
		}
	}
}
