/*
 * An activity that hosts a multi-step flow in frameLay, starting with SelectRoomType. Each step
 * goes through switchContent and onto the back stack. The public static fields hold the title view
 * and the choices that the step fragments share, and they persist across instances of this
 * activity. Back navigation pops one step at a time, clears query when leaving the third step, and
 * finishes the activity at the first step. The receiver is registered in onCreate and onResume and
 * unregistered in onPause.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritario.app.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSpaceStepOne extends BaseActivity implements
		OnClickListener {
	private Fragment mContent;

	public static TextView title;
	ImageView back;

	/**
	 * These statics live as long as the process, not the activity. onCreate resets only query, so
	 * the other fields keep values from earlier runs.
	 */
	public static String propertyTypeId = "";

	public static String roomTypeName = "", roomTypeId = "", countryName = "", countryId = "";

	public static String propertyTypeName = "";

	public static String state = "", city = "";

	public static ArrayList<HashMap<String, String>> roomAry = new ArrayList<HashMap<String, String>>();
	public static HashMap<String, String> datas = new HashMap<String, String>();
	public static ArrayList<HashMap<String, String>> propertyAry = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> countryAry = new ArrayList<>();

	public static String query = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_space_stepone);
		
		MeetDocApplication.registerReceiver(this);

		back = findViewById(R.id.back);
		title = findViewById(R.id.title);
		if (MeetDocApplication.isRTL(this)){
			back.setRotation(180);
		}else {
			back.setRotation(0);
		}
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);

		Logger.v("mContent", "content" + mContent);
		// After recreation, mContent comes from the saved state, so the restored step is kept and
		// SelectRoomType is not pushed again.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState,
					"mContent");
		// A fresh start clears query and shows the first step.
		if (mContent == null) {
			query = "";

			mContent = new SelectRoomType();
			switchContent(mContent);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws IllegalStateException when mContent is not attached to the fragment
		// manager. That exception is caught so saving state cannot crash.
		try {
			getSupportFragmentManager().putFragment(outState, "mContent",
					mContent);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Every step, including the first, is added to the back stack, so with only the first step
	 * showing the back stack count is 1.
	 */
	public void switchContent(Fragment fragment) {
		try {
			mContent = fragment;
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.replace(R.id.frameLay, fragment)
					.setCustomAnimations(R.anim.right_to_left_transistion, R.anim.left_to_right_transistion)
					.commit();
		}  catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MeetDocApplication.registerReceiver(this);
		Logger.v("onResume", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MeetDocApplication.unregisterReceiver(this);
	}

	@Override
	public void onBackPressed() {
		// A count of 1 means only the first step is showing, and finishing here avoids popping
		// down to an empty container. For example, at count 3, popping returns to the second step
		// and query is cleared.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			int stackCount = getSupportFragmentManager().getBackStackEntryCount();
			Logger.v("stackCount",
					"stackCount=="
							+ getSupportFragmentManager().getBackStackEntryCount());
			if (stackCount == 3) {
				query = "";
			}
			// At count 2, the pop returns to SelectRoomType, and the flag lets it know it was
			// reached by going back.
			if (stackCount == 2){
				SelectRoomType.backPressed = true;
			}
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Follows onBackPressed, clearing query when leaving the third step, except that it
			// does not set SelectRoomType.backPressed.
			MeetDocApplication.preventMultipleClick(back);
			MeetDocApplication.hideSoftKeyboard(ListSpaceStepOne.this);
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 3) {
					query = "";
				}
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}

			break;
		}
	}
}
