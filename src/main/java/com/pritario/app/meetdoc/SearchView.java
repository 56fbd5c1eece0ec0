/*
 * Lets the user type or pick a place, turns it into coordinates and stores the search for the
 * calling screen. A dropdown pick and the keyboard search action run the same steps. The device
 * geocoder is tried first, and the Google Geocoding web service is the fallback. If the
 * coordinates are non-zero, `MeetDocApplication.addSearchData` builds `Constants.searchData`,
 * `SearchFragment.fromSearch` is set to true and the activity finishes. Both handlers share
 * `latn`, `latitude` and `longitude`, so a later lookup that fails can leave an earlier result in
 * place. The receiver is registered in `onCreate` and `onResume` and unregistered in `onPause`.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.external.CustomAutoCompleteTextView;
import com.pritario.app.helper.PlacesAutoCompleteAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	RecentSearchesAdapter recentSearchesAdapter;
	ImageView close;
	CustomAutoCompleteTextView searchView;
	ListView listView;
	AVLoadingIndicatorView loader;
	/**
	 * Filter values passed in the intent under `Constants.TAG_DATA`. It becomes null if the extras
	 * exist but lack that key, and the handlers then send empty filter strings.
	 */
	HashMap<String, String> data = new HashMap<String, String>();
	ArrayList<HashMap<String, String>> searchAry = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch pair written by each lookup, latitude at index 0 and longitude at index 1, before
	 * being copied into the primitive fields below.
	 */
	Double[] latn = new Double[2];
	/**
	 * Both start at 0.0, and 0.0 in either field is read as "no location found" when the search is
	 * submitted.
	 */
	double latitude,longitude;
	String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view_layout);
		MeetDocApplication.registerReceiver(this);
		close = findViewById(R.id.close);
		searchView = findViewById(R.id.searchView);
		listView = findViewById(R.id.listView);
		loader = findViewById(R.id.loadingIndicator);
		if (MeetDocApplication.isRTL(this)){
			close.setRotation(180);
		}else {
			close.setRotation(0);
		}
		close.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		searchView.requestFocus();
		close.setVisibility(View.VISIBLE);
		loader.setVisibility(View.VISIBLE);
		// Prefills the text left by the search screen and selects it, so typing replaces it at
		// once.
		if(!SearchFragment.textSearch.equalsIgnoreCase("")){
			searchView.setText(SearchFragment.textSearch);
			searchView.selectAll();
		}
		if (this.getIntent().getExtras() != null){
			data = (HashMap<String, String>) this.getIntent().getExtras().get(Constants.TAG_DATA);
		}
		searchView.setAdapter(new PlacesAutoCompleteAdapter(SearchView.this, R.layout.dropdown_layout,"search"));
		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Kept in the adapter's static field so the adapter and the lookups share the
					// last submitted text.
					PlacesAutoCompleteAdapter.prevValue = searchView.getText().toString();
					// Returns true only when every permission in `Constants.LOCATION_PERMISSIONS`
					// is granted. Otherwise no lookup runs, and the submit step below uses
					// whatever coordinates remain.
					if(checkPermissions(Constants.LOCATION_PERMISSIONS,SearchView.this)) {
						if (!TextUtils.isEmpty(PlacesAutoCompleteAdapter.prevValue)) {
							// Device geocoder first, the web geocoding service as fallback
							if (Geocoder.isPresent()) {
								Geocoder gcd = new Geocoder(SearchView.this);
								List<Address> addresses = new ArrayList<>();
								try {
									// Asks for at most one match and uses only the first one.
									addresses = gcd.getFromLocationName(PlacesAutoCompleteAdapter.prevValue, 1);
									if (addresses.size() > 0) {
										Address address = addresses.get(0);
										latn[0] = address.getLatitude();
										latn[1] = address.getLongitude();
										latitude = latn[0];
										longitude = latn[1];
									} else {
										// The device geocoder found nothing, so the web service is
										// queried. `get()` waits for the background task to
										// finish.
										latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
										latitude = latn[0];
										longitude = latn[1];
									}
								} catch (Exception e) {
									e.printStackTrace();
									// If the web task's array still has null entries, unboxing
									// them into the double fields throws. The outer catch absorbs
									// that, so neither a toast nor a finish happens.
									latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
									latitude = latn[0];
									longitude = latn[1];
								}
							} else {
								latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
								latitude = latn[0];
								longitude = latn[1];
							}
						}
					}else{
						// Only asks for permission. The result of this attempt is not retried
						// here.
						ActivityCompat.requestPermissions(SearchView.this, Constants.LOCATION_PERMISSIONS, 102);
					}
					try {
						MeetDocApplication.hideSoftKeyboard(SearchView.this);
						query = searchView.getText().toString().trim();
						// For example, "Paris" resolved to 48.85 and 2.35 passes. A failed first
						// lookup leaves both at 0.0 and shows the "select from dropdown" toast
						// instead.
						if (latitude != 0.0 && longitude != 0.0) {
							if (data == null) {
								Constants.searchData =  MeetDocApplication.addSearchData(true,Double.toString(latitude), Double.toString(longitude), query, "", "", "", "", "", "", "", "", "", "", "");
							} else {
								// `checkData` turns missing keys into "", so every filter argument
								// is a non-null string.
								Constants.searchData =  MeetDocApplication.addSearchData(true,Double.toString(latitude), Double.toString(longitude), query, checkData(data.get("check_in")), checkData(data.get("check_out")), checkData(data.get("accommodates")), checkData( data.get("price_range")), checkData(data.get("bedrooms")), checkData(data.get("amenities")), checkData(data.get("room_type")), checkData(data.get("bathrooms")), checkData(data.get("beds")), checkData(data.get("property_type")), checkData(data.get("duration_type")));
							}
							// Tells the search screen that new search data is waiting in
							// `Constants.searchData`.
							SearchFragment.fromSearch = true;
							finish();
						} else {
							MeetDocApplication.normalToast(SearchView.this, getResources().getString(R.string.selectfromdropdown));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

		});
		// Handles the keyboard's search key with the same lookup and submit steps as a dropdown
		// pick, plus a guard against empty text.
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// Compared against "", so text made only of spaces gets through here.
					// `TextUtils.isEmpty` below also lets it through, and the geocoders then
					// decide.
					if (!searchView.getText().toString().equalsIgnoreCase("")) {
						try {
							PlacesAutoCompleteAdapter.prevValue = searchView.getText().toString();
							if (checkPermissions(Constants.LOCATION_PERMISSIONS, SearchView.this)) {
								if (!TextUtils.isEmpty(PlacesAutoCompleteAdapter.prevValue)) {
									if (Geocoder.isPresent()) {
										Geocoder gcd = new Geocoder(SearchView.this);
										List<Address> addresses = new ArrayList<>();
										try {
											addresses = gcd.getFromLocationName(PlacesAutoCompleteAdapter.prevValue, 1);
											if (addresses.size() > 0) {
												Address address = addresses.get(0);
												latn[0] = address.getLatitude();
												latn[1] = address.getLongitude();
												latitude = latn[0];
												longitude = latn[1];
											} else {
												latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
												latitude = latn[0];
												longitude = latn[1];
											}
										} catch (Exception e) {
											e.printStackTrace();
											latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
											latitude = latn[0];
											longitude = latn[1];
										}
									} else {
										latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
										latitude = latn[0];
										longitude = latn[1];
									}
								}
							} else {
								ActivityCompat.requestPermissions(SearchView.this, Constants.LOCATION_PERMISSIONS, 102);
							}
							try {
								MeetDocApplication.hideSoftKeyboard(SearchView.this);
								query = searchView.getText().toString().trim();
								if (latitude != 0.0 && longitude != 0.0) {
									if (data == null) {
										Constants.searchData =  MeetDocApplication.addSearchData(true,Double.toString(latitude), Double.toString(longitude), query, "", "", "", "", "", "", "", "", "", "", "");
									} else {
										Constants.searchData =  MeetDocApplication.addSearchData(true,Double.toString(latitude), Double.toString(longitude), query, checkData(data.get("check_in")), checkData(data.get("check_out")), checkData(data.get("accommodates")), checkData( data.get("price_range")), checkData(data.get("bedrooms")), checkData(data.get("amenities")), checkData(data.get("room_type")), checkData(data.get("bathrooms")), checkData(data.get("beds")), checkData(data.get("property_type")), checkData(data.get("duration_type")));
									}
									SearchFragment.fromSearch = true;
									finish();
								} else {
									MeetDocApplication.normalToast(SearchView.this, getResources().getString(R.string.selectfromdropdown));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MeetDocApplication.normalToast(SearchView.this, getString(R.string.please_enter_valid_location));
					}
				}
				// Returning false leaves the event to default editor handling, even after a
				// search.
				return false;
			}
		});
		loadData();
	}

	/**
	 * Stops at the first permission that is not granted. With two permissions where only the
	 * second is denied, the first sets `check` to true and the second returns false. An empty
	 * array returns false.
	 */
	private boolean checkPermissions(String perms[],SearchView activity){
		boolean check = false;
		for(String perm : perms){
			if(ContextCompat.checkSelfPermission(activity,perm)!= PackageManager.PERMISSION_GRANTED)
				return check;
			else
				check = true;
		}
		return check;
	}

    /**
     * Only hides the loading indicator shown in `onCreate`.
     */
    private void loadData() {
        loader.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with the registration in `onResume`, so the receiver is active only while the
    	// screen is in the foreground.
    	MeetDocApplication.unregisterReceiver(this);
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reacts only to rows of the recent-searches list, whose entries come from `searchAry` by
		// position.
		if(view.getParent()== listView) {
			// Passes false where the typed path passes true, and forwards only the stored
			// coordinates, search key and check-in/check-out dates. The other filters are empty.
			Constants.searchData =  MeetDocApplication.addSearchData(false,searchAry.get(position).get("lat"), searchAry.get(position).get("lon"), searchAry.get(position).get("search_key"), searchAry.get(position).get("check_in"), searchAry.get(position).get("check_out"), "", "","", "", "", "", "", "", "");
			SearchFragment.fromSearch = true;
			finish();
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	MeetDocApplication.registerReceiver(this);
    }

    @Override
    public void onClick(View v) {
		if(v.getId() == R.id.close){
			// Guards the close button against repeated taps before the activity finishes.
			MeetDocApplication.preventMultipleClick(close);
			finish();
		}
    }

	/**
	 * Maps null to "" so the value can be passed on as a plain string.
	 */
	private String checkData(String data){
		if(data != null)
			return data;
		return "";
	}

	/**
	 * Geocodes one address string through the web service on a background thread. It returns a
	 * two-element array of latitude and longitude whose entries stay null on any failure.
	 */
	class GetLocationFromString extends AsyncTask<String, Void, Double[]> {
		@Override
		protected Double[] doInBackground(String... params) {
			Double[] latlon = new Double[2];
			StringBuilder stringBuilder = new StringBuilder();
			HttpURLConnection conn=null;
			try {
				// The address is URL-encoded as UTF-8. The API key comes from string resources.
				String L_URL = "https://maps.google.com/maps/api/geocode/json" + "?address="
						+ URLEncoder.encode(params[0],"utf8");
				L_URL += "&ka&sensor=false&key="+getString(R.string.map_key);
				URL url = new URL(L_URL);
				// Logs the request URL cut at "&key=", so the key is not written to the log.
				Log.v("MAP URL", ""+ L_URL.substring(0, L_URL.lastIndexOf("&key=")));
				conn = (HttpURLConnection)url.openConnection();
				InputStreamReader in=new InputStreamReader(conn.getInputStream());
				int read;
				char[] buff = new char[1024];
				while ((read = in.read(buff)) != -1) {
					stringBuilder.append(buff, 0, read);
				}
			} catch (MalformedURLException e) {
				Log.e("Error", "Error processing Places API URL", e);
				// Network and URL errors return the empty array at once, and the JSON step is
				// skipped.
				return latlon;
			} catch (IOException e) {
				Log.e("Error", "Error connecting to Places API", e);
				return latlon;
			}finally{
				if(conn!=null)
					conn.disconnect();
			}
			try {
				JSONObject jsonObject = new JSONObject(stringBuilder.toString());
				Log.v("jsonObject","jsonObject="+jsonObject);
				// Reads `results[0].geometry.location`. An empty `results` array throws, and the
				// catch blocks below leave both entries null.
				latlon[1] =jsonObject.getJSONArray("results").getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");
				latlon[0] = jsonObject.getJSONArray("results").getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");
				Log.v("lat & lon"," lat = "+latitude+" &lon = "+longitude);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (Exception e1){
				e1.printStackTrace();
			}
			return latlon;
		}
	}
	/**
	 * List adapter that shows the search key of each stored recent search. Rows are reused through
	 * the `ViewHolder` pattern.
	 */
	public class RecentSearchesAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> items;
		ViewHolder holder = null;

		public RecentSearchesAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
			mContext = context;
			items = arrayList;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			// Returns null for every position, so callers must read from `items` or `searchAry`
			// directly.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row inflates the layout and caches its views in a tag. A recycled row reuses
			// the cached holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_view_items, parent, false);
				holder = new ViewHolder();
				holder.searchKey = (TextView) convertView.findViewById(R.id.searchKey);
				holder.filters = (TextView) convertView.findViewById(R.id.filters);
				holder.divider = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> recentSearch = items.get(position);
				holder.searchKey.setText(recentSearch.get("search_key"));
				// Hides the divider on the last row so no line appears below the final entry.
				if (position == items.size() - 1) {
					holder.divider.setVisibility(View.GONE);
				}
			} catch(NullPointerException e){
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView searchKey,filters;
			View divider;
		}
	}
}
