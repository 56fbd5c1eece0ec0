/*
 * Lets the user pick the city for a listing on a Google map, either from the device position or
 * from a typed place. getMapAsync delivers the map later to onMapReady, so every camera move first
 * checks that map is set. The current position is turned into "city, state, country" by a
 * background task, and a chosen suggestion is looked up first with the platform Geocoder, then
 * over HTTP. The Next button splits that text into three parts and stores them in static fields of
 * ListSpaceStepOne before opening SelectListDetails. The typing flag keeps a late background
 * result from overwriting text the user entered.
 */
package com.pritario.app.meetdoc;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.Logger;
import com.pritario.app.helper.GPSTracker;
import com.pritario.app.helper.PlacesAutoCompleteAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocationMap extends Fragment implements View.OnClickListener, TextWatcher,OnMapReadyCallback {
	SupportMapFragment mapView;
	GoogleMap map;
    ImageView myLocation,next;
    AutoCompleteTextView searchView;
    /**
     * Set true by every text change, including the task's own setText, and reset only by the
     * my-location button, so after one auto-fill later results do not replace the box text unless
     * that button is pressed again.
     */
    boolean typing=false;
    TextView locationDes;
    /**
     * Written by the reverse lookup (the GPS coordinates) and by the HTTP geocode response; the
     * platform forward lookup in getLocation moves the camera without changing them.
     */
    public static double lat,lon;
    InputMethodManager imm;
    /**
     * Filled with the short_name of the country component from the HTTP geocode response.
     */
    String countryCode="";
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_location_map, container, false);
		Logger.i("Select location map", "Select location map: onCreateView");
        mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        // The callback arrives asynchronously, so map stays null until onMapReady runs.
        mapView.getMapAsync(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchView = getView().findViewById(R.id.searchView);
		myLocation = getView().findViewById(R.id.myLocation);
		locationDes = getView().findViewById(R.id.locationDes);
		next = getView().findViewById(R.id.next);
		// Both arrow icons are turned around for right-to-left layouts.
		if(MeetDocApplication.isRTL(getContext())){
			myLocation.setRotation(180);
			next.setRotation(180);
		}
		else {
			myLocation.setRotation(0);
			next.setRotation(0);
		}
		ListSpaceStepOne.title.setText(getString(R.string.location));
		searchView.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), R.layout.dropdown_layout,"listing"));
		
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Registered before the GPS task starts, so the task's own setText in onPostExecute
		// already flips typing to true.
		searchView.addTextChangedListener(this);
		myLocation.setOnClickListener(this);
		next.setOnClickListener(this);
		locationDes.setText(getString(R.string.what_city_is_your)+" "+ListSpaceStepOne.propertyTypeName+" "+getString(R.string.located_inQ));
		
	    GPSTracker gps = new GPSTracker(getActivity());
	    // With no saved query, the device position is reverse-geocoded; otherwise the saved query
	    // is looked up again, and getLocation does nothing there unless prevValue is non-empty.
	    if(ListSpaceStepOne.query.length() == 0){
			if (gps.canGetLocation()) {
				next.setVisibility(View.VISIBLE);
				new GetLocationAsync(gps.getLatitude(),gps.getLongitude()).execute();
			}else{
				MeetDocApplication.normalToast(getActivity(), getString(R.string.enable_gps));
			}
	    }else{
			// To set the place for existing query request.
			try {
				getLocation(ListSpaceStepOne.query);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    }
		
		MeetDocApplication.hideKeyboard(getContext(),getView().findViewById(R.id.parentLay));
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Returns only when both fine and coarse location are denied; one granted
					// permission is enough to continue.
					if (ActivityCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				Logger.v("map","map=="+map);
				// map is normally still null here because onMapReady arrives later, and onMapReady
				// enables the location layer itself.
				if (map != null) {
					map.getUiSettings().setMyLocationButtonEnabled(true);
				}
				try {
					MapsInitializer.initialize(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}  
			}
		});
		
		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0); 
					ListSpaceStepOne.query=searchView.getText().toString();
					// getLocation looks up prevValue, so it must be updated before the call or the
					// previous suggestion would be searched.
					PlacesAutoCompleteAdapter.prevValue=ListSpaceStepOne.query;
					next.setVisibility(View.VISIBLE);
					getLocation(ListSpaceStepOne.query);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the query is updated here, not prevValue, and returning false leaves the
				// default editor action handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					Logger.i("TAG","Enter pressed");
					try {
						ListSpaceStepOne.query = searchView.getText().toString().trim();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}	
				return false;
		    }
		});
	}
	@Override 
	public void beforeTextChanged(CharSequence s, int start,int count, int after) { 
	}
	@Override 
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		typing=true;
	}
	@Override 
	public void afterTextChanged(Editable s) { 
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		Log.d("onMapReady", "onMapReady: "+map);
		// setMyLocationEnabled needs a location permission, so without one the map stays without
		// the location layer.
		if (ActivityCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getContext(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		map.setMyLocationEnabled(true);
	}

	/**
	 * Reverse-geocodes one coordinate pair off the main thread and shows the result on the main
	 * thread; x is latitude and y is longitude.
	 */
	private class GetLocationAsync extends AsyncTask<String, Void, String> {
		double x, y;
		String place="";
		private Geocoder geocoder;
		private List<Address> addresses;
		
		public GetLocationAsync(double latitude, double longitude) {
			this.x = latitude;
			this.y = longitude;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			try {
			    // The fragment may already be detached when the task runs, and the Geocoder needs
			    // a context.
			    if(getActivity()!=null){
					geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
					addresses = geocoder.getFromLocation(x, y, 1);
					if (Geocoder.isPresent() && addresses != null && addresses.size() > 0) {
						Logger.v("addresses", "addresses==" + addresses);
						String cityName, stateName, countryName;
						// The city falls back from sub-admin area to locality to sub-locality,
						// taking the first that is non-null.
						cityName = (addresses.get(0).getSubAdminArea() == null) ?
								(addresses.get(0).getLocality()==null?addresses.get(0).getSubLocality():addresses.get(0).getLocality()) : addresses.get(0).getSubAdminArea();
						stateName = addresses.get(0).getAdminArea();
						countryName = addresses.get(0).getCountryName();

						Logger.v("cityName", "cityName=" + cityName);
						Logger.v("stateName", "stateName=" + stateName);
						Logger.v("countryName", "countryName=" + countryName);
						// Always three comma-separated parts, as the Next button expects; a null
						// part is joined as the text "null".
						place = cityName + ", " + stateName + ", " + countryName;
						// lat and lon change only on a successful lookup; otherwise place stays
						// empty and the camera goes to the previous static values.
						lat=x;
						lon=y;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e("tag","=="+e.getMessage());
			}
		return place;
      }
		@Override
		protected void onPostExecute(final String place) {
			try {
				// Skipped when the user has typed or the fragment is no longer attached, so
				// neither the box nor the shared query is overwritten.
				if(!typing && SelectLocationMap.this.isAdded()) {
					if (map != null) {
						LatLng newLatLng = new LatLng(lat, lon);
						// The current position uses zoom 12; searched places use zoom 10.
						CameraUpdate center = CameraUpdateFactory.newLatLngZoom(newLatLng, 12);
						map.animateCamera(center);
					}
					searchView.setText(place);
					ListSpaceStepOne.query = place;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns true only when every listed permission is granted; an empty array returns false
	 * because the loop never runs.
	 */
	private boolean checkPermissions(final String[] permissions, Context context) {
		boolean allSuccess = false;
		for(String param : permissions) {
			if (ContextCompat.checkSelfPermission(context, param) == PackageManager.PERMISSION_GRANTED) {
				allSuccess = true;
			}else{
				allSuccess = false;
				break;
			}
		}
		return allSuccess;
	}
	/**
	 * Without permission it requests location permissions with code 102 and returns without a
	 * lookup. With permission and a non-empty prevValue it asks the platform Geocoder for one
	 * match and, if that finds nothing, throws or is missing, falls back to the HTTP lookup of
	 * location.
	 */
	private void getLocation(String location) throws UnsupportedEncodingException {
		if(checkPermissions(Constants.LOCATION_PERMISSIONS,getActivity())){
			if(!TextUtils.isEmpty(PlacesAutoCompleteAdapter.prevValue)){
				if (Geocoder.isPresent()) {
					Geocoder geocoder=new Geocoder(getActivity());
					List<Address> fromLocationName=new ArrayList<>();
					try{
						fromLocationName = geocoder.getFromLocationName(PlacesAutoCompleteAdapter.prevValue,1);
						// A platform match only moves the camera; lat, lon and countryCode keep
						// their old values.
						if(fromLocationName.size() > 0) {
							Address addr = fromLocationName.get(0);
							LatLng newLatLng = new LatLng(addr.getLatitude(), addr.getLongitude());
							if (map != null) {
								CameraUpdate center = CameraUpdateFactory.newLatLngZoom(newLatLng, 10);
								map.animateCamera(center);
							}
						}else
							getLocationFromString(location);
					} catch (Exception e) {
						e.printStackTrace();
						getLocationFromString(location);
					}
				} else {
					getLocationFromString(location);
				}
			}
		}else
			ActivityCompat.requestPermissions(getActivity(),Constants.LOCATION_PERMISSIONS,102);
	}
	private void getLocationFromString(String location) throws UnsupportedEncodingException {
		// The place text is URL-encoded as UTF-8, which is why this method declares
		// UnsupportedEncodingException; the API key comes from string resources.
		String url = "https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(location, "UTF-8") + "&ka&sensor=false&key="+getString(R.string.map_key);
		Log.e("getLocationFromString", "getLocationFromString: "+location);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.e("getLocationFromString", "getLocationFromString: "+response);
					// Only the first result is used; an empty results array throws JSONException,
					// caught below, so nothing changes.
					lon=((JSONArray) response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					lat=((JSONArray) response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					if(map!=null){
						LatLng newLatLng = new LatLng(lat, lon);
						CameraUpdate center= CameraUpdateFactory.newLatLngZoom(newLatLng,10);
						map.animateCamera(center);
					}
					JSONArray addressComponentsAry =  ((JSONArray)  response.get("results")).getJSONObject(0).getJSONArray("address_components");

					// Each component whose first type is "country" overwrites countryCode, so the
					// last such component wins.
					for (int i=0;i<addressComponentsAry.length();i++){
						if(addressComponentsAry.getJSONObject(i).getJSONArray("types").get(0).toString().equalsIgnoreCase("country"))
							countryCode = addressComponentsAry.getJSONObject(i).getString("short_name");
					}


				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e("Error", "Error: " + error.getMessage());
			}
		});
		// Sent through the application-wide Volley queue; Volley delivers the listeners on the
		// main thread.
		MeetDocApplication.getInstance().addToRequestQueue(jsObjRequest);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
    @Override
    public void onClick(View v) {
    	// The host activity must be ListSpaceStepOne, or this cast throws.
    	ListSpaceStepOne activity = (ListSpaceStepOne) getActivity();
    	switch (v.getId()) {
		case R.id.myLocation:
			MeetDocApplication.preventMultipleClick(myLocation);
			// Cleared so the new GPS result may replace whatever the user typed.
			typing=false;
			GPSTracker gps = new GPSTracker(getActivity());
			// Getting the current location.
			if (gps.canGetLocation()) {
				new GetLocationAsync(gps.getLatitude(),gps.getLongitude()).execute();
			}else{
				MeetDocApplication.normalToast(getActivity(), getString(R.string.enable_gps));
			}
			break;
		case R.id.next:
			MeetDocApplication.preventMultipleClick(next);
			// Text containing a comma is never empty, so this passes for any non-empty text.
			if(searchView.getText().toString().contains(",") || !searchView.getText().toString().equalsIgnoreCase("")){
				ListSpaceStepOne.query=searchView.getText().toString();				
				String[] values=ListSpaceStepOne.query.split(",");
				Logger.v("query size","size="+values.length);
				// Exactly three comma parts are needed: "A, B, USA" yields "A", " B" and " USA",
				// and the third is trimmed to "USA", mapped to "United States" and matched
				// case-insensitively against countryAry names; "A, B" or four parts get the
				// invalid-location toast.
				if(values.length == 3){
					values[2]=values[2].trim();
					if(values[2].equalsIgnoreCase("USA"))
						values[2]="United States";
					
					Logger.v("values[2]","values[2]="+values[2]);
					// When no country name matches, countryName and countryId stay empty, and the
					// next step asks for the location again.
					ListSpaceStepOne.countryName = ListSpaceStepOne.countryId = "";
					for (int i=0;i<ListSpaceStepOne.countryAry.size();i++){
						if(ListSpaceStepOne.countryAry.get(i).get("name").equalsIgnoreCase(values[2])){
							// City and state are stored untrimmed, so state keeps its leading space.
							ListSpaceStepOne.countryName=values[2];
							ListSpaceStepOne.countryId=ListSpaceStepOne.countryAry.get(i).get("id");
							break;
						}
					}
					ListSpaceStepOne.city=values[0];
					ListSpaceStepOne.state=values[1];
					Logger.v("countryId","countryId="+ListSpaceStepOne.countryId+"&"+ListSpaceStepOne.countryName);
					activity.switchContent(new SelectListDetails());
				}else{
					MeetDocApplication.normalToast(getActivity(), getString(R.string.please_enter_valid_location));
				}
			}else{
				MeetDocApplication.normalToast(getActivity(), getString(R.string.please_enter_location));
			}
			break;
		}
    }
}
