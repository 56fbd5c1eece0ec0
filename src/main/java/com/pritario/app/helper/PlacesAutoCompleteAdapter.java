/*
 * Feeds place suggestions to an auto-complete field. performFiltering runs the blocking geocoder
 * lookup on the Filter's worker thread, and publishResults swaps the new list into resultList on
 * the UI thread. getCount and getItem are overridden to read resultList, because ArrayAdapter's
 * own storage is never filled.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for the typed text from the device geocoder. Mode "search" lists whole
 * addresses; mode "listing" lists "city, state, country", the form SelectLocationMap accepts.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {

    private static final int MAX_RESULTS = 5;
    /** The place last chosen from the list; the screens geocode it. */
    public static String prevValue = "";
    private final String mode;
    /**
     * Replaced whole by publishResults, never edited in place.
     */
    private List<String> resultList = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId, String mode) {
        super(context, textViewResourceId);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A cleared field (null constraint) or a device without a geocoder gives an empty
                // list without a lookup.
                List<String> places = constraint != null && Geocoder.isPresent()
                        ? autocomplete(constraint.toString()) : new ArrayList<String>();
                FilterResults filterResults = new FilterResults();
                filterResults.values = places;
                filterResults.count = places.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                resultList = (List<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the data set instead of reporting a change.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<String> autocomplete(String input) {
        List<String> places = new ArrayList<>();
        try {
            // Asks for at most MAX_RESULTS matches; an IOException, as when the lookup service
            // cannot be reached, leaves the list empty.
            List<Address> addresses = new Geocoder(getContext()).getFromLocationName(input, MAX_RESULTS);
            for (Address address : addresses) {
                String place;
                if (mode.equals("listing")) {
                    // An address missing any of the three parts is dropped, so listing mode can
                    // return fewer items than found; a full one reads like "Lyon,
                    // Auvergne-Rhône-Alpes, France".
                    place = TextUtils.isEmpty(address.getLocality()) || TextUtils.isEmpty(address.getAdminArea())
                            || TextUtils.isEmpty(address.getCountryName()) ? null
                            : address.getLocality() + ", " + address.getAdminArea() + ", " + address.getCountryName();
                } else {
                    // getMaxAddressLineIndex is -1 for an address with no lines, which is then
                    // skipped.
                    place = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                }
                // Several hits in the same city collapse to one listing entry, since equal strings
                // are added only once.
                if (place != null && !places.contains(place)) {
                    places.add(place);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return places;
    }
}
