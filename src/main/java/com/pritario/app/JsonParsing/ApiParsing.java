/*
 * Turns JSON response strings from the app's server into HashMap<String, String> rows, or lists of
 * such rows, with one method per response shape. Most methods first read "status": "true" in any
 * case opens the "result" payload, and "error" passes the top-level "message" to
 * MeetDocApplication.disabledDialog. Failures inside each try are caught and printed, so a method
 * normally returns the collection it built, which may be empty or only partly filled. The inner
 * classes getAdminListing, getDashBoard and getProfiledata group related parsers and, being
 * non-static, share the enclosing Context. getListings is the only method here that writes the
 * resultCount field read by getResultCount, and getWishlist appends to the static
 * AddWishList.wishNameArray.
 */
package com.pritario.app.JsonParsing;

import android.content.Context;
import android.util.Log;

import com.pritario.app.Utils.Logger;
import com.pritario.app.meetdoc.AddWishList;
import com.pritario.app.meetdoc.MeetDocApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Context used for error dialogs and the last result count, so one instance can serve
 * several parses from the same screen. Every parser builds a fresh collection on each call and
 * stores only strings. Nested JSON arrays are kept as their JSONArray.toString text, so a caller
 * that needs their structure has to parse that text again.
 */
@SuppressWarnings("unchecked")
public class ApiParsing {

	/**
	 * Passed to MeetDocApplication.disabledDialog whenever a response has status "error". The
	 * inner parser classes reach it through the enclosing instance.
	 */
	Context context;
	/**
	 * Last result_count string stored by getListings. It starts empty and keeps its old value
	 * across calls that do not update it, such as type "view", an unknown type, or a status other
	 * than "true".
	 */
	String resultCount = "";

	/**
	 * Only stores the Context; nothing is parsed until one of the get methods runs.
	 */
	public ApiParsing(Context context) {
		this.context = context;
	}

	/**
	 * Parses the wishlist array under "result". When from is "addwish", each entry's wish_name is
	 * also appended to the static AddWishList.wishNameArray, which this method never clears, so
	 * repeated calls keep adding to it, and every entry is returned. For any other from, only
	 * entries whose listing_count is not exactly "0" are returned. Example: entries with
	 * listing_count "2" and "0" give one row for from "wishlist" but two rows for "addwish". A
	 * null from throws inside the try and yields an empty list.
	 */
	public ArrayList<HashMap<String, String>> getWishlist(String from, String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			// Status is compared case-insensitively, so "TRUE" behaves like "true". Any status
			// other than "true" or "error" falls through and returns an empty list without a
			// dialog.
			if (status.equalsIgnoreCase("true")) {
				// A true status requires "result" to be an array; if it is anything else,
				// getJSONArray throws and the list comes back empty.
				JSONArray arrays = obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Only a from of "addwish" feeds the shared name list; "wishlist" and every
					// other value add nothing to it.
					if (!from.equals("wishlist")) {
						if (from.equals("addwish")) {
							String wishCode = DefensiveClass.optString(objects, "wish_name");
							AddWishList.wishNameArray.add(wishCode);
						}
					}
					// The count is compared as text, so only the exact string "0" hides an entry,
					// while "00" would be kept. createWishlist returns its new row with
					// listing_count "0", so this filter would hide such a row unless from is
					// "addwish".
					if (from.equals("addwish") || !(DefensiveClass.optString(objects, "listing_count").equals("0"))) {
						map.put("wish_id", DefensiveClass.optString(objects, "wish_id"));
						map.put("wish_name", DefensiveClass.optString(objects, "wish_name"));
						map.put("image", DefensiveClass.optString(objects, "image"));
						map.put("listing_count", DefensiveClass.optString(objects, "listing_count"));
						map.put("already_added", DefensiveClass.optString(objects, "already_added"));
						map.put("default", DefensiveClass.optString(objects, "default"));
						array.add(map);
					}
				}
			} else if (status.equalsIgnoreCase("error")) {
				// The call is skipped while MeetDocApplication.dialog exists and is showing. The
				// message passed is the top-level "message" field, not anything under "result".
				// The same guard recurs in most parsers below.
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			// Malformed JSON, a missing required key and a null dereference all end up printed
			// here. Each row map is added to the list only after all its fields are put, so the
			// rows completed before a failure stay in the returned list.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses a listing array whose location depends on type, and flattens each listing into a row
	 * of 25 string fields. Types "search", "similar", "featured", "traverse", "country", "host"
	 * and "recent" also store the top-level result_count in resultCount for getResultCount. "view"
	 * and unknown types leave resultCount unchanged. A null type throws inside the try and returns
	 * an empty list.
	 */
	public ArrayList<HashMap<String, String>> getListings(String result, String type) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject resultObj = null;
				// The count sits at the top level next to status, and it is written before the
				// array is read. As a result, the count updates even when the array then fails to
				// parse.
				if (type.equals("search")) {
					setResultCount(DefensiveClass.optString(obj, "result_count"));
				} else if (type.equals("similar") || type.equals("featured") || type.equals("traverse") || type.equals("country") || type.equals("host") || type.equals("recent"))
					setResultCount(DefensiveClass.optString(obj, "result_count"));
				// Every type except "search" reads "result" as an object. optJSONObject gives null
				// when that key is missing or not an object, and the named-array lookups below
				// then throw a NullPointerException that ends the parse with an empty list.
				if (!type.equals("search"))
					resultObj = obj.optJSONObject("result");
				JSONArray arrays;
				// Maps type to an array key: "recent" to recently_added, "view" to recent_view,
				// "similar" to similar_listing, "featured" to featured_listing, "traverse" to
				// popular_listing and "host" to host_listing. "search", "country" and any other
				// type read "result" itself as an array. For "country" the response must therefore
				// carry "result" as an array, not an object.
				if (type.equals("recent"))
					arrays = resultObj.getJSONArray("recently_added");
				else if (type.equals("view"))
					arrays = resultObj.getJSONArray("recent_view");
				else if (type.equals("similar"))
					arrays = resultObj.getJSONArray("similar_listing");
				else if (type.equals("featured"))
					arrays = resultObj.getJSONArray("featured_listing");
				else if (type.equals("traverse"))
					arrays = resultObj.getJSONArray("popular_listing");
				else if (type.equals("host"))
					arrays = resultObj.getJSONArray("host_listing");
				else
					arrays = obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();

					// list_photos is optional. When present, its whole JSON text is kept under
					// "list_photos" and the first photo supplies image_url, width and height. When
					// absent, list_photos is "" and those three stay empty strings. Example: a
					// two-photo listing gets the first photo's URL and size.
					JSONArray listPhotos = objects.optJSONArray("list_photos");
					String image = "", width = "", height = "";
					if (listPhotos != null) {
						map.put("list_photos", listPhotos.toString());
						// getJSONObject runs on every photo element even though only index 0 is
						// read. A photo element that is not an object therefore throws and stops
						// the whole listing parse at this row.
						for (int j = 0; j < listPhotos.length(); j++) {
							JSONObject photo = listPhotos.getJSONObject(j);
							if (j == 0) {
								image = DefensiveClass.optString(photo, "image_url");
								width = DefensiveClass.optString(photo, "width");
								height = DefensiveClass.optString(photo, "height");
							}
						}
					} else
						map.put("list_photos", "");

					map.put("list_id", DefensiveClass.optString(objects, "list_id"));
					map.put("list_name", DefensiveClass.optString(objects, "list_name"));
					map.put("description", DefensiveClass.optString(objects, "description"));
					map.put("price", DefensiveClass.optString(objects, "price"));
					map.put("currency", DefensiveClass.optString(objects, "currency"));
					map.put("liked", DefensiveClass.optString(objects, "liked"));
					map.put("host_id", DefensiveClass.optString(objects, "host_id"));
					map.put("host_name", DefensiveClass.optString(objects, "host_name"));
					map.put("host_image", DefensiveClass.optString(objects, "host_image"));
					map.put("property_type", DefensiveClass.optString(objects, "property_type"));
					map.put("room_type", DefensiveClass.optString(objects, "room_type"));
					map.put("accommodates", DefensiveClass.optString(objects, "accommodates"));
					map.put("bedrooms", DefensiveClass.optString(objects, "bedrooms"));
					map.put("beds", DefensiveClass.optString(objects, "beds"));
					map.put("image_url", image);
					map.put("width", width);
					map.put("height", height);
					map.put("lat", DefensiveClass.optString(objects, "lat"));
					map.put("lon", DefensiveClass.optString(objects, "lon"));
					map.put("duration_type", DefensiveClass.optString(objects, "duration_type"));
					map.put("hour_price", DefensiveClass.optString(objects, "hour_price"));
					map.put("total_review", DefensiveClass.optString(objects, "total_review"));
					map.put("average_rating", DefensiveClass.optString(objects, "average_rating"));
					map.put("report_id", DefensiveClass.optString(objects, "report_id"));

					array.add(map);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Returns what the most recent qualifying getListings call on this instance stored, or "" if
	 * none has run. Read it after getListings returns, because each call that sets it overwrites
	 * it.
	 */
	public String getResultCount() {
		return resultCount;
	}

	/**
	 * Overwrites the stored count without any check; getListings calls it before reading the
	 * listing array.
	 */
	public void setResultCount(String resultCount) {
		this.resultCount = resultCount;
	}

	/**
	 * Reads result.popular_destination into rows holding the country id and name, an image with
	 * its width and height, and the listings value. A missing "result" object is not treated as an
	 * error: the list is simply empty and nothing is printed. A "result" without the
	 * popular_destination array throws, and that exception is printed.
	 */
	public ArrayList<HashMap<String, String>> getPopularDestination(String values) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(values);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject result = obj.optJSONObject("result");
				if (result != null) {
					JSONArray popular = result.getJSONArray("popular_destination");
					for (int i = 0; i < popular.length(); i++) {
						JSONObject object = popular.getJSONObject(i);
						HashMap<String, String> maps = new HashMap<String, String>();
						maps.put("country_id", DefensiveClass.optString(object, "country_id"));
						maps.put("country_name", DefensiveClass.optString(object, "country_name"));
						maps.put("image", DefensiveClass.optString(object, "image"));
						maps.put("width", DefensiveClass.optString(object, "width"));
						maps.put("height", DefensiveClass.optString(object, "height"));
						maps.put("listings", DefensiveClass.optString(object, "listings"));
						array.add(maps);
					}
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Returns only the first banner, as a single map; later entries in result.banner are ignored.
	 * An empty banner array throws at index 0 and leaves the map empty. width and height go
	 * through DefensiveClass.optInt but are stored as strings like every other value. There is no
	 * "error" branch, so an error status shows no dialog.
	 */
	public HashMap<String, String> getBanner(String result) {
		HashMap<String, String> array = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject resultObj = obj.optJSONObject("result");
				if (resultObj != null) {
					JSONArray arrays = resultObj.getJSONArray("banner");
					JSONObject objects = arrays.getJSONObject(0);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("banner_image", DefensiveClass.optString(objects, "banner_image"));
					map.put("width", DefensiveClass.optInt(objects, "width"));
					map.put("height", DefensiveClass.optInt(objects, "height"));
					map.put("banner_name", DefensiveClass.optString(objects, "banner_name"));
					map.put("banner_des", DefensiveClass.optString(objects, "banner_des"));
					// The five keys are copied in one step after all the reads succeed, so the
					// returned map is either empty or holds all five keys, never only some of
					// them.
					array.putAll(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses a bare JSON array of saved searches, with no status envelope, and removes duplicates
	 * by the lat string alone. A new entry whose lat matches a row already kept removes that
	 * earlier row and is appended at the end, so the latest copy wins and moves last. Example:
	 * A(lat 1), B(lat 2), C(lat 1) give [A], then [A, B], then [B, C].
	 */
	public ArrayList<HashMap<String, String>> getRecentSearch(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();

		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemsObj = jsonArray.getJSONObject(i);
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("search_key", DefensiveClass.optString(itemsObj, "search_key"));
				hash.put("lat", DefensiveClass.optString(itemsObj, "lat"));
				hash.put("lon", DefensiveClass.optString(itemsObj, "lon"));
				hash.put("check_in", DefensiveClass.optString(itemsObj, "check_in"));
				hash.put("check_out", DefensiveClass.optString(itemsObj, "check_out"));
				hash.put("room_type", DefensiveClass.optString(itemsObj, "room_type"));
				hash.put("price_range", DefensiveClass.optString(itemsObj, "price_range"));
				hash.put("accommodates", DefensiveClass.optString(itemsObj, "accommodates"));
				hash.put("bedrooms", DefensiveClass.optString(itemsObj, "bedrooms"));
				hash.put("beds", DefensiveClass.optString(itemsObj, "beds"));
				hash.put("bathrooms", DefensiveClass.optString(itemsObj, "bathrooms"));
				hash.put("amenities", DefensiveClass.optString(itemsObj, "amenities"));
				hash.put("property_type", DefensiveClass.optString(itemsObj, "property_type"));
				hash.put("duration_type", DefensiveClass.optString(itemsObj, "duration_type"));

				// Rows whose lat is empty are never added, so a search saved without coordinates
				// does not appear in the result.
				if (!hash.get("lat").equals("")) {
					// One removal is enough: each insert first evicts its match, so the list never
					// holds two rows with the same lat. lon is not compared, so two places that
					// share a lat string count as one.
					for (int j = 0; j < array.size(); j++) {
						if (hash.get("lat").equals(array.get(j).get("lat"))) {
							array.remove(j);
							break;
						}
					}
					array.add(hash);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses a bare array of slot objects, renaming slot_fromtime to from_time and slot_totime to
	 * end_time and keeping type. It uses getString, so a slot missing any of the three keys
	 * throws. The catch logs that exception under the tag "parseexception" and returns the slots
	 * parsed before it.
	 */
	public ArrayList<HashMap<String, String>> getSlotList(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray slots = new JSONArray(result);
			for (int i = 0; i < slots.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from_time", slots.getJSONObject(i).getString("slot_fromtime"));
				map.put("end_time", slots.getJSONObject(i).getString("slot_totime"));
				map.put("type", slots.getJSONObject(i).getString("type"));
				array.add(map);
			}
		} catch (Exception e) {
			Log.e("parseexception", "-" + e.toString());
		}
		return array;
	}

	/**
	 * Flattens each entry of the "result" array into 21 string fields. The server's createddate is
	 * stored under "date", and every other key keeps its server name. The row's "status" is the
	 * entry's own status, not the response status.
	 */
	public ArrayList<HashMap<String, String>> getMessages(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray arrays = obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", DefensiveClass.optString(objects, "type"));
					map.put("message_id", DefensiveClass.optString(objects, "message_id"));
					map.put("booking_id", DefensiveClass.optString(objects, "booking_id"));
					map.put("user_id", DefensiveClass.optString(objects, "user_id"));
					map.put("user_image", DefensiveClass.optString(objects, "user_image"));
					map.put("user_name", DefensiveClass.optString(objects, "user_name"));
					map.put("date", DefensiveClass.optString(objects, "createddate"));
					map.put("booking_date", DefensiveClass.optString(objects, "booking_date"));
					map.put("last_message", DefensiveClass.optString(objects, "last_message"));
					map.put("read", DefensiveClass.optString(objects, "read"));
					map.put("list_id", DefensiveClass.optString(objects, "list_id"));
					map.put("list_name", DefensiveClass.optString(objects, "list_name"));
					map.put("list_image", DefensiveClass.optString(objects, "list_image"));
					map.put("start_date", DefensiveClass.optString(objects, "start_date"));
					map.put("end_date", DefensiveClass.optString(objects, "end_date"));
					map.put("status", DefensiveClass.optString(objects, "status"));
					map.put("duration_type", DefensiveClass.optString(objects, "duration_type"));
					map.put("time", DefensiveClass.optString(objects, "time"));
					map.put("booking_time", DefensiveClass.optString(objects, "booking_time"));
					map.put("chat_time", DefensiveClass.optString(objects, "chat_time"));
					map.put("chat_type", DefensiveClass.optString(objects, "chat_type"));
					array.add(map);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Flattens each booking in the "result" array into a row covering prices, host and guest,
	 * listing, dates, claim state, review and cancel state. The row's "status" comes from the
	 * booking entry, not from the response envelope.
	 */
	public ArrayList<HashMap<String, String>> getTrips(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray arrays = obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("order_id", DefensiveClass.optString(objects, "order_id"));
					map.put("status", DefensiveClass.optString(objects, "status"));
					map.put("price", DefensiveClass.optString(objects, "price"));
					map.put("security_deposit", DefensiveClass.optString(objects, "security_deposit"));
					map.put("service_fee", DefensiveClass.optString(objects, "service_fee"));
					map.put("grand_total", DefensiveClass.optString(objects, "grand_total"));
					map.put("host_id", DefensiveClass.optString(objects, "host_id"));
					map.put("host_name", DefensiveClass.optString(objects, "host_name"));
					map.put("host_image", DefensiveClass.optString(objects, "host_image"));
					map.put("guest_id", DefensiveClass.optString(objects, "guest_id"));
					map.put("guest_name", DefensiveClass.optString(objects, "guest_name"));
					map.put("guest_image", DefensiveClass.optString(objects, "guest_image"));
					map.put("list_id", DefensiveClass.optString(objects, "list_id"));
					map.put("list_name", DefensiveClass.optString(objects, "list_name"));
					map.put("list_image", DefensiveClass.optString(objects, "list_image"));
					map.put("check_in", DefensiveClass.optString(objects, "check_in"));
					map.put("check_out", DefensiveClass.optString(objects, "check_out"));
					map.put("checked_in", DefensiveClass.optString(objects, "checked_in"));
					map.put("checked_out", DefensiveClass.optString(objects, "checked_out"));
					map.put("guest_count", DefensiveClass.optString(objects, "guest_count"));
					map.put("address", DefensiveClass.optString(objects, "address"));
					map.put("enable_claim", DefensiveClass.optString(objects, "enable_claim"));
					map.put("instant_book", DefensiveClass.optString(objects, "instant_book"));
					map.put("already_claimed", DefensiveClass.optString(objects, "already_claimed"));
					map.put("claimed_by", DefensiveClass.optString(objects, "claimed_by"));
					map.put("claim_message_id", DefensiveClass.optString(objects, "claim_message_id"));
					map.put("claim_status", DefensiveClass.optString(objects, "claim_status"));
					map.put("receiver_status", DefensiveClass.optString(objects, "receiver_status"));
					map.put("involve_admin", DefensiveClass.optString(objects, "involve_admin"));
					map.put("duration_type", DefensiveClass.optString(objects, "duration_type"));
					map.put("booked_time", DefensiveClass.optString(objects, "booked_time"));
					map.put("night_availabletime", DefensiveClass.optString(objects, "night_availabletime"));
					map.put("review", DefensiveClass.optString(objects, "review"));
					map.put("rating", DefensiveClass.optString(objects, "rating"));
					map.put("cancel_status", DefensiveClass.optString(objects, "cancel_status"));
					map.put("review_status", DefensiveClass.optString(objects, "review_status"));
					map.put("id", DefensiveClass.optString(objects, "id"));
					map.put("block", DefensiveClass.optString(objects, "block"));
					map.put("currency", DefensiveClass.optString(objects, "currency"));
					array.add(map);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses the host's own listings, one row per entry of the "result" array. The nested arrays
	 * photos, common_amenities, additional_amenities, safety_features and safety_checklist are
	 * kept as JSON text, or "" when absent. image_count is the photo array's length as text.
	 * image_org comes from the first photo's image_org field.
	 */
	public ArrayList<HashMap<String, String>> getMyListing(String values) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject object = new JSONObject(values);
			String status = DefensiveClass.optString(object, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray listing = object.getJSONArray("result");
				for (int i = 0; i < listing.length(); i++) {
					HashMap<String, String> hash = new HashMap<String, String>();
					JSONObject result = listing.getJSONObject(i);
					JSONArray photos = result.optJSONArray("photos");
					String image = "";
					if (photos != null) {
						hash.put("image_count", photos.length() + "");
						hash.put("photos", photos.toString());
						// As in getListings, every photo element must be an object even though
						// only the first is read. An empty photos array gives image_count "0" and
						// an empty image_org.
						for (int j = 0; j < photos.length(); j++) {
							JSONObject photo = photos.getJSONObject(j);
							if (j == 0)
								image = DefensiveClass.optString(photo, "image_org");
						}
					} else {
						hash.put("photos", "");
						hash.put("image_count", "0");
					}

					JSONArray common_amenities = result.optJSONArray("common_amenities");
					if (common_amenities != null)
						hash.put("common_amenities", common_amenities.toString());
					else
						hash.put("common_amenities", "");

					JSONArray additional_amenities = result.optJSONArray("additional_amenities");
					if (additional_amenities != null)
						hash.put("additional_amenities", additional_amenities.toString());
					else
						hash.put("additional_amenities", "");

					JSONArray safety_features = result.optJSONArray("safety_features");
					if (safety_features != null)
						hash.put("safety_features", safety_features.toString());
					else
						hash.put("safety_features", "");
					
					JSONArray safety_checklist = result.optJSONArray("safety_checklist");
					if (safety_checklist != null)
						hash.put("safety_checklist", safety_checklist.toString());
					else
						hash.put("safety_checklist", "");

					// The server's cancellation_policy value is stored under the key
					// cancellation_type.
					hash.put("cancellation_type", DefensiveClass.optString(result, "cancellation_policy"));
					hash.put("list_id", DefensiveClass.optString(result, "list_id"));
					hash.put("list_name", DefensiveClass.optString(result, "list_name"));
					hash.put("status", DefensiveClass.optString(result, "status"));
					hash.put("description", DefensiveClass.optString(result, "description"));
					hash.put("price", DefensiveClass.optString(result, "price"));
					hash.put("currency_symbol", DefensiveClass.optString(result, "currency_symbol"));
					hash.put("currency_code", DefensiveClass.optString(result, "currency_code"));
					hash.put("currency_id", DefensiveClass.optString(result, "currency_id"));
					hash.put("security_deposit", DefensiveClass.optString(result, "security_deposit"));
					hash.put("instant_book", DefensiveClass.optString(result, "instant_book"));
					hash.put("home_rules", DefensiveClass.optString(result, "home_rules"));
					hash.put("property_id", DefensiveClass.optString(result, "property_id"));
					hash.put("property_name", DefensiveClass.optString(result, "property_name"));
					hash.put("room_id", DefensiveClass.optString(result, "room_id"));
					hash.put("room_name", DefensiveClass.optString(result, "room_name"));
					hash.put("accommodates", DefensiveClass.optString(result, "accommodates"));
					hash.put("bedrooms", DefensiveClass.optString(result, "bedrooms"));
					hash.put("beds", DefensiveClass.optString(result, "beds"));
					hash.put("bathrooms", DefensiveClass.optString(result, "bathrooms"));
					hash.put("address", DefensiveClass.optString(result, "address"));
					hash.put("lat", DefensiveClass.optString(result, "lat"));
					hash.put("lon", DefensiveClass.optString(result, "lon"));
					hash.put("minimum_stay", DefensiveClass.optString(result, "minimum_stay"));
					hash.put("maximum_stay", DefensiveClass.optString(result, "maximum_stay"));
					hash.put("street_address", DefensiveClass.optString(result, "street_address"));
					hash.put("apt_address", DefensiveClass.optString(result, "apt_address"));
					hash.put("city", DefensiveClass.optString(result, "city"));
					hash.put("state", DefensiveClass.optString(result, "state"));
					hash.put("country_name", DefensiveClass.optString(result, "country_name"));
					hash.put("country_id", DefensiveClass.optString(result, "country_id"));
					hash.put("zipcode", DefensiveClass.optString(result, "zipcode"));
					hash.put("fire_extinguisher", DefensiveClass.optString(result, "fire_extinguisher"));
					hash.put("fire_alarm", DefensiveClass.optString(result, "fire_alarm"));
					hash.put("gas_shutoff", DefensiveClass.optString(result, "gas_shutoff"));
					hash.put("emergency_instruction", DefensiveClass.optString(result, "emergency_instruction"));
					hash.put("emergency_medical", DefensiveClass.optString(result, "emergency_medical"));
					hash.put("emergency_fire", DefensiveClass.optString(result, "emergency_fire"));
					hash.put("emergency_police", DefensiveClass.optString(result, "emergency_police"));
					hash.put("availability", DefensiveClass.optString(result, "availability"));
					hash.put("start_date", DefensiveClass.optString(result, "start_date"));
					hash.put("end_date", DefensiveClass.optString(result, "end_date"));
					hash.put("image_org", image);
					hash.put("duration_type", DefensiveClass.optString(result, "duration_type"));
					hash.put("hour_price", DefensiveClass.optString(result, "hour_price"));
					hash.put("night_availabletime", DefensiveClass.optString(result, "night_availabletime"));
					hash.put("hours_availabletime", DefensiveClass.optString(result, "hours_availabletime"));
					hash.put("service_fee", DefensiveClass.optString(result, "service_fee"));
					hash.put("cleaning_fee", DefensiveClass.optString(result, "cleaning_fee"));
					// The weekend fee key comes from Constants.TAG_WEEKEND_FEE and is always put
					// here. getMyListingResponse and getPlaceDetail add it only when the read
					// value is non-empty.
					hash.put(Constants.TAG_WEEKEND_FEE, DefensiveClass.optString(result, Constants.TAG_WEEKEND_FEE));
					hash.put("timezone_id", DefensiveClass.optString(result, "timezone_id"));
					hash.put("timezone", DefensiveClass.optString(result, "timezone"));
					hash.put("country_code", DefensiveClass.optString(result, "country_code"));
					// video_url becomes a key only when its value is non-empty. For a row without
					// a video, map.get returns null rather than an empty string.
					if (!DefensiveClass.optString(result, "video_url").equals(""))
						hash.put("video_url", DefensiveClass.optString(result, "video_url"));
					array.add(hash);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(object, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses a single listing object under "result", with the same photo, amenity and safety
	 * handling as getMyListing. Unlike a getMyListing row, there is no cancellation_type or
	 * home_rules key, and the weekend fee and video_url keys appear only when non-empty. "result"
	 * must be an object, or getJSONObject throws and the map comes back empty.
	 */
	public HashMap<String, String> getMyListingResponse(String values) {
		HashMap<String, String> hash = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(values);
			String status = DefensiveClass.optString(object, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject result = object.getJSONObject("result");
				JSONArray photos = result.optJSONArray("photos");
				String image = "";
				if (photos != null) {
					hash.put("image_count", photos.length() + "");
					hash.put("photos", photos.toString());
					for (int j = 0; j < photos.length(); j++) {
						JSONObject photo = photos.getJSONObject(j);
						if (j == 0)
							image = DefensiveClass.optString(photo, "image_org");
					}
				} else {
					hash.put("photos", "");
					hash.put("image_count", "0");
				}
				JSONArray common_amenities = result.optJSONArray("common_amenities");
				if (common_amenities != null)
					hash.put("common_amenities", common_amenities.toString());
				else
					hash.put("common_amenities", "");
				
				JSONArray additional_amenities = result.optJSONArray("additional_amenities");
				if (additional_amenities != null)
					hash.put("additional_amenities", additional_amenities.toString());
				else
					hash.put("additional_amenities", "");

				JSONArray safety_features = result.optJSONArray("safety_features");
				if (safety_features != null)
					hash.put("safety_features", safety_features.toString());
				else
					hash.put("safety_features", "");
				
				JSONArray safety_checklist = result.optJSONArray("safety_checklist");
				if (safety_checklist != null)
					hash.put("safety_checklist", safety_checklist.toString());
				else
					hash.put("safety_checklist", "");

				hash.put("list_id", DefensiveClass.optString(result, "list_id"));
				hash.put("list_name", DefensiveClass.optString(result, "list_name"));
				hash.put("status", DefensiveClass.optString(result, "status"));
				hash.put("description", DefensiveClass.optString(result, "description"));
				hash.put("price", DefensiveClass.optString(result, "price"));
				hash.put("currency_symbol", DefensiveClass.optString(result, "currency_symbol"));
				hash.put("currency_code", DefensiveClass.optString(result, "currency_code"));
				hash.put("currency_id", DefensiveClass.optString(result, "currency_id"));
				hash.put("security_deposit", DefensiveClass.optString(result, "security_deposit"));
				hash.put("instant_book", DefensiveClass.optString(result, "instant_book"));
				hash.put("property_id", DefensiveClass.optString(result, "property_id"));
				hash.put("property_name", DefensiveClass.optString(result, "property_name"));
				hash.put("room_id", DefensiveClass.optString(result, "room_id"));
				hash.put("room_name", DefensiveClass.optString(result, "room_name"));
				hash.put("accommodates", DefensiveClass.optString(result, "accommodates"));
				hash.put("bedrooms", DefensiveClass.optString(result, "bedrooms"));
				hash.put("beds", DefensiveClass.optString(result, "beds"));
				hash.put("bathrooms", DefensiveClass.optString(result, "bathrooms"));
				hash.put("address", DefensiveClass.optString(result, "address"));
				hash.put("lat", DefensiveClass.optString(result, "lat"));
				hash.put("lon", DefensiveClass.optString(result, "lon"));
				hash.put("minimum_stay", DefensiveClass.optString(result, "minimum_stay"));
				hash.put("maximum_stay", DefensiveClass.optString(result, "maximum_stay"));
				hash.put("street_address", DefensiveClass.optString(result, "street_address"));
				hash.put("apt_address", DefensiveClass.optString(result, "apt_address"));
				hash.put("city", DefensiveClass.optString(result, "city"));
				hash.put("state", DefensiveClass.optString(result, "state"));
				hash.put("country_name", DefensiveClass.optString(result, "country_name"));
				hash.put("country_id", DefensiveClass.optString(result, "country_id"));
				hash.put("zipcode", DefensiveClass.optString(result, "zipcode"));
				hash.put("fire_extinguisher", DefensiveClass.optString(result, "fire_extinguisher"));
				hash.put("fire_alarm", DefensiveClass.optString(result, "fire_alarm"));
				hash.put("gas_shutoff", DefensiveClass.optString(result, "gas_shutoff"));
				hash.put("emergency_instruction", DefensiveClass.optString(result, "emergency_instruction"));
				hash.put("emergency_medical", DefensiveClass.optString(result, "emergency_medical"));
				hash.put("emergency_fire", DefensiveClass.optString(result, "emergency_fire"));
				hash.put("emergency_police", DefensiveClass.optString(result, "emergency_police"));
				hash.put("availability", DefensiveClass.optString(result, "availability"));
				hash.put("start_date", DefensiveClass.optString(result, "start_date"));
				hash.put("end_date", DefensiveClass.optString(result, "end_date"));
				hash.put("image_org", image);
				hash.put("duration_type", DefensiveClass.optString(result, "duration_type"));
				hash.put("hour_price", DefensiveClass.optString(result, "hour_price"));
				hash.put("night_availabletime", DefensiveClass.optString(result, "night_availabletime"));
				hash.put("hours_availabletime", DefensiveClass.optString(result, "hours_availabletime"));
				hash.put("service_fee", DefensiveClass.optString(result, "service_fee"));
				hash.put("cleaning_fee", DefensiveClass.optString(result, "cleaning_fee"));
				hash.put("timezone_id", DefensiveClass.optString(result, "timezone_id"));
				hash.put("timezone", DefensiveClass.optString(result, "timezone"));
				hash.put("country_code", DefensiveClass.optString(result, "country_code"));
				// When the weekend fee reads as empty the key is left out, so map.get returns null
				// for it instead of "".
				if (!DefensiveClass.optString(result, Constants.TAG_WEEKEND_FEE).equals(""))
					hash.put(Constants.TAG_WEEKEND_FEE, DefensiveClass.optString(result, Constants.TAG_WEEKEND_FEE));
				if (!DefensiveClass.optString(result, "video_url").equals(""))
					hash.put("video_url", DefensiveClass.optString(result, "video_url"));
				if (!DefensiveClass.optString(result, "video_url").equals("")) {
					hash.put("start_date", DefensiveClass.optString(result, "start_date"));
					hash.put("end_date", DefensiveClass.optString(result, "end_date"));
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(object, "message"));
			} else {
				// Any status other than "true" or "error", such as "false", yields a map holding
				// only the response status, its message and the account status under
				// Constants.TAG_ACCOUNT_STATUS. On success, "status" instead holds the listing's
				// own status taken from "result".
				hash.put("status", status);
				hash.put("message", DefensiveClass.optString(object, "message"));
				hash.put(Constants.TAG_ACCOUNT_STATUS, DefensiveClass.optString(object, Constants.TAG_ACCOUNT_STATUS));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * Parses the full detail of one listing. The first photo supplies the URL and size. The arrays
	 * for hourly availability, availability, booked dates, amenities, safety features, similar
	 * listings and the calendar (key Constants.TAG_CALENDER) are kept as JSON text or "". Host,
	 * pricing, policy and rating fields follow. "result" is read with optJSONObject, so when it is
	 * missing the next read throws a NullPointerException and the map comes back empty. Status
	 * "false" returns only the "block" value.
	 */
	@SuppressWarnings("unused")
	public HashMap<String, String> getPlaceDetail(String values) {
		HashMap<String, String> hash = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(values);
			String status = DefensiveClass.optString(object, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject result = object.optJSONObject("result");
				JSONArray list_photos = result.optJSONArray("list_photos");
				String image = "", height = "", width = "";
				if (list_photos != null) {
					hash.put("list_photos", list_photos.toString());
					hash.put("image_count", list_photos.length() + "");
					for (int j = 0; j < list_photos.length(); j++) {
						JSONObject photo = list_photos.getJSONObject(j);
						if (j == 0) {
							image = DefensiveClass.optString(photo, "image_url");
							width = DefensiveClass.optString(photo, "width");
							height = DefensiveClass.optString(photo, "height");
						}
					}
				} else {
					hash.put("list_photos", "");
					hash.put("image_count", "0");
				}
				JSONArray hours_availabletime = result.optJSONArray("hours_availabletime");
				if (hours_availabletime != null)
					hash.put("hours_availabletime", hours_availabletime.toString());
				else
					hash.put("hours_availabletime", "");
				JSONArray availability = result.optJSONArray("availability");
				if (availability != null)
					hash.put("availability", availability.toString());
				else
					hash.put("availability", "");
				JSONArray booked_dates = result.optJSONArray("booked_dates");
				if (booked_dates != null)
					hash.put("booked_dates", booked_dates.toString());
				else
					hash.put("booked_dates", "");
				JSONArray amenities = result.optJSONArray("amenities");
				if (amenities != null)
					hash.put("amenities", amenities.toString());
				else
					hash.put("amenities", "");
				JSONArray safety_features = result.optJSONArray("safety_features");
				if (safety_features != null)
					hash.put("safety_features", safety_features.toString());
				else
					hash.put("safety_features", "");
				JSONArray similar_listing = result.optJSONArray("similar_listing");
				if (similar_listing != null)
					hash.put("similar_listing", similar_listing.toString());
				else
					hash.put("similar_listing", "");
				JSONArray calendar = result.optJSONArray(Constants.TAG_CALENDER);
				if (calendar != null)
					hash.put(Constants.TAG_CALENDER, calendar.toString());
				else
					hash.put(Constants.TAG_CALENDER, "");
				hash.put("list_id", DefensiveClass.optString(result, "list_id"));
				hash.put("list_name", DefensiveClass.optString(result, "list_name"));
				hash.put("description", DefensiveClass.optString(result, "description"));
				// price, security_deposit, commission_fee and occupancy_tax are read with
				// DefensiveClass.optInt rather than with optString, which the listing parsers use
				// for price. The result is still stored as a string.
				hash.put("price", DefensiveClass.optInt(result, "price"));
				hash.put("currency", DefensiveClass.optString(result, "currency"));
				hash.put("currency_code", DefensiveClass.optString(result, "currency_code"));
				hash.put("instant_book", DefensiveClass.optString(result, "instant_book"));
				hash.put("home_rules", DefensiveClass.optString(result, "home_rules"));
				hash.put("product_url", DefensiveClass.optString(result, "product_url"));
				hash.put("image_url", image);
				hash.put("width", width);
				hash.put("height", height);
				hash.put("liked", DefensiveClass.optString(result, "liked"));
				hash.put("host_id", DefensiveClass.optString(result, "host_id"));
				hash.put("host_name", DefensiveClass.optString(result, "host_name"));
				hash.put("host_image", DefensiveClass.optString(result, "host_image"));
				hash.put("property_type", DefensiveClass.optString(result, "property_type"));
				hash.put("room_type", DefensiveClass.optString(result, "room_type"));
				hash.put("accommodates", DefensiveClass.optString(result, "accommodates"));
				hash.put("bedrooms", DefensiveClass.optString(result, "bedrooms"));
				hash.put("beds", DefensiveClass.optString(result, "beds"));
				hash.put("bathrooms", DefensiveClass.optString(result, "bathrooms"));
				hash.put("address", DefensiveClass.optString(result, "address"));
				hash.put("lat", DefensiveClass.optString(result, "lat"));
				hash.put("lon", DefensiveClass.optString(result, "lon"));
				hash.put("security_deposit", DefensiveClass.optInt(result, "security_deposit"));
				hash.put("commission_fee", DefensiveClass.optInt(result, "commission_fee"));
				hash.put("occupancy_tax", DefensiveClass.optInt(result, "occupancy_tax"));
				hash.put("minimum_stay", DefensiveClass.optString(result, "minimum_stay"));
				hash.put("maximum_stay", DefensiveClass.optString(result, "maximum_stay"));
				hash.put("member_from", DefensiveClass.optString(result, "member_from"));
				hash.put("host_address", DefensiveClass.optString(result, "host_address"));
				hash.put("host_city", DefensiveClass.optString(result, "host_city"));
				hash.put("host_state", DefensiveClass.optString(result, "host_state"));
				hash.put("host_country", DefensiveClass.optString(result, "host_country"));
				hash.put("host_description", DefensiveClass.optString(result, "host_description"));
				hash.put("hour_price", DefensiveClass.optString(result, "hour_price"));
				hash.put("night_availabletime", DefensiveClass.optString(result, "night_availabletime"));
				hash.put("duration_type", DefensiveClass.optString(result, "duration_type"));
				hash.put("total_review", DefensiveClass.optString(result, "total_review"));
				hash.put("average_rating", DefensiveClass.optString(result, "average_rating"));
				hash.put("report", DefensiveClass.optString(result, "report"));
				hash.put("cancellation_type", DefensiveClass.optString(result, "cancellation_type"));
				hash.put("cancellation_policy", DefensiveClass.optString(result, "cancellation_policy"));
				hash.put("service_fee", DefensiveClass.optString(result, "service_fee"));
				hash.put("cleaning_fee", DefensiveClass.optString(result, "cleaning_fee"));
				if (!DefensiveClass.optString(result, Constants.TAG_WEEKEND_FEE).equals(""))
					hash.put(Constants.TAG_WEEKEND_FEE, DefensiveClass.optString(result, Constants.TAG_WEEKEND_FEE));
				// video_url is always put here, even when empty; getMyListing and
				// getMyListingResponse add it only when it is non-empty.
				hash.put("video_url", DefensiveClass.optString(result, "video_url"));
				hash.put("start_date", DefensiveClass.optString(result, "start_date"));
				hash.put("end_date", DefensiveClass.optString(result, "end_date"));
				hash.put("report_id", DefensiveClass.optString(result, "report_id"));
				// The review object is optional. Without it the five reviewer keys are absent, and
				// map.get returns null for them.
				JSONObject review = result.optJSONObject("review");
				if (review != null) {
					hash.put("reviewer_name", DefensiveClass.optString(review, "reviewer_name"));
					hash.put("reviewer_image", DefensiveClass.optString(review, "reviewer_image"));
					hash.put("user_review", DefensiveClass.optString(review, "user_review"));
					hash.put("review_date", DefensiveClass.optString(review, "review_date"));
					hash.put("reviewer_id", DefensiveClass.optString(review, "reviewer_id"));
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(object, "message"));
			} else if (status.equalsIgnoreCase("false"))
				hash.put("block", DefensiveClass.optString(object, "block"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * Parses the messages of one conversation from the "result" array. date is read with
	 * DefensiveClass.optInt and time with optString, whereas sendConversation reads both with
	 * optInt; each stored value is still a string.
	 */
	public ArrayList<HashMap<String, String>> getConversation(String values) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject object = new JSONObject(values);
			String status = DefensiveClass.optString(object, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray conversations = object.getJSONArray("result");
				for (int i = 0; i < conversations.length(); i++) {
					JSONObject result = conversations.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("chat_id", DefensiveClass.optString(result, "chat_id"));
					hash.put("user_id", DefensiveClass.optString(result, "user_id"));
					hash.put("user_image", DefensiveClass.optString(result, "user_image"));
					hash.put("user_name", DefensiveClass.optString(result, "user_name"));
					hash.put("date", DefensiveClass.optInt(result, "date"));
					hash.put("message", DefensiveClass.optString(result, "message"));
					hash.put("time", DefensiveClass.optString(result, "time"));
					hash.put("chat_type", DefensiveClass.optString(result, "chat_type"));
					hash.put("audio_duration", DefensiveClass.optString(result, "audio_duration"));
					array.add(hash);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(object, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses cancellation tiers from the "result" array into id, from, to and percentage strings.
	 * There is no "error" branch, so an error status returns an empty list without a dialog. The
	 * separate getAdminListing.getCancellation reads a different shape,
	 * result.cancellation_policy.
	 */
	public ArrayList<HashMap<String, String>> getCancellation(String values) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(values);
			String status = DefensiveClass.optString(jObject, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray results = jObject.getJSONArray("result");
				for (int i = 0; i < results.length(); i++) {
					JSONObject object = results.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", DefensiveClass.optString(object, "id"));
					map.put("from", DefensiveClass.optString(object, "from"));
					map.put("to", DefensiveClass.optString(object, "to"));
					map.put("percentage", DefensiveClass.optString(object, "percentage"));
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses one sent message, given as a single object under "result", into the same nine keys as
	 * one getConversation row. "result" must be an object, or the map comes back empty.
	 */
	public HashMap<String, String> sendConversation(String values) {
		HashMap<String, String> array = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(values);
			String status = DefensiveClass.optString(object, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject conversations = object.getJSONObject("result");
				array.put("chat_id", DefensiveClass.optString(conversations, "chat_id"));
				array.put("user_id", DefensiveClass.optString(conversations, "user_id"));
				array.put("user_image", DefensiveClass.optString(conversations, "user_image"));
				array.put("user_name", DefensiveClass.optString(conversations, "user_name"));
				array.put("date", DefensiveClass.optInt(conversations, "date"));
				array.put("time", DefensiveClass.optInt(conversations, "time"));
				array.put("message", DefensiveClass.optString(conversations, "message"));
				array.put("chat_type", DefensiveClass.optString(conversations, "chat_type"));
				array.put("audio_duration", DefensiveClass.optString(conversations, "audio_duration"));
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(object, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Every row gets type, notification_id, user fields, date, time, booking_id and notifymessage.
	 * The remaining keys depend on type.
	 */
	public ArrayList<HashMap<String, String>> getnotification(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray arrays = obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					String type = DefensiveClass.optString(objects, "type");
					map.put("type", type);
					map.put("notification_id", DefensiveClass.optString(objects, "notification_id"));
					map.put("user_id", DefensiveClass.optString(objects, "user_id"));
					map.put("user_image", DefensiveClass.optString(objects, "user_image"));
					map.put("user_name", DefensiveClass.optString(objects, "user_name"));
					map.put("date", DefensiveClass.optString(objects, "date"));
					map.put("time", DefensiveClass.optString(objects, "time"));
					map.put("booking_id", DefensiveClass.optString(objects, "booking_id"));
					map.put("notifymessage", DefensiveClass.optString(objects, "notifymessage"));
					// This branch covers every type except "message", "adminmessage" and
					// "adminlog" (case-insensitive), including an empty type, and adds list_id,
					// list_name, list_image and block. Those three types instead add message_id
					// and message. Example: type "booking" takes this branch, while "AdminLog"
					// takes the else branch.
					if (!type.equalsIgnoreCase("message") && !(type.equalsIgnoreCase("adminmessage") || type.equalsIgnoreCase("adminlog"))) {
						map.put("list_id", DefensiveClass.optString(objects, "list_id"));
						map.put("list_name", DefensiveClass.optString(objects, "list_name"));
						map.put("list_image", DefensiveClass.optString(objects, "list_image"));
						map.put("block", DefensiveClass.optString(objects, "block"));
					} else {
						map.put("message_id", DefensiveClass.optString(objects, "message_id"));
						map.put("message", DefensiveClass.optString(objects, "message"));
					}
					array.add(map);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses a top-level "result" array of admin notices into admin_image, message, date and time.
	 * getDashBoard.getAdminNotifications reads a similar list nested under
	 * result.admin_notifications, without time.
	 */
	public ArrayList<HashMap<String, String>> getadminnotification(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray arrays = obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("admin_image", DefensiveClass.optString(objects, "admin_image"));
					map.put("message", DefensiveClass.optString(objects, "message"));
					map.put("date", DefensiveClass.optString(objects, "date"));
					map.put("time", DefensiveClass.optString(objects, "time"));
					array.add(map);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parsers for reference lists: locations, plans, room counts, property option lists, time
	 * zones, currencies and cancellation policies. As a non-static inner class it can only be
	 * created through an ApiParsing instance, for example parsing.new getAdminListing(). None of
	 * its methods shows the error dialog.
	 */
	public class getAdminListing {

		/**
		 * Parses a bare JSON array. Both id and location go through DefensiveClass.optInt and are
		 * stored as strings.
		 */
		public ArrayList<HashMap<String, String>> getLocations(String values) {
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray location = new JSONArray(values);
				for (int i = 0; i < location.length(); i++) {
					JSONObject object = location.getJSONObject(i);
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("id", DefensiveClass.optInt(object, "id"));
					hashmap.put("location", DefensiveClass.optInt(object, "location"));
					array.add(hashmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

		/**
		 * A bare JSON array like the one getLocations reads; name, as well as id, is read with
		 * DefensiveClass.optInt.
		 */
		public ArrayList<HashMap<String, String>> getSubPlan(String values) {
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray subPlans = new JSONArray(values);
				for (int i = 0; i < subPlans.length(); i++) {
					JSONObject object = subPlans.getJSONObject(i);
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("id", DefensiveClass.optInt(object, "id"));
					hashmap.put("name", DefensiveClass.optInt(object, "name"));
					array.add(hashmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

		/**
		 * Reads four counts from the "result" object with DefensiveClass.optInt. A status other
		 * than "true" returns an empty map with no dialog.
		 */
		public HashMap<String, String> getDatas(String values) {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			try {
				JSONObject object = new JSONObject(values);
				String status = DefensiveClass.optString(object, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = object.getJSONObject("result");
					hashmap.put("bedrooms", DefensiveClass.optInt(resultobj, "bedrooms"));
					hashmap.put("beds", DefensiveClass.optInt(resultobj, "beds"));
					hashmap.put("bathrooms", DefensiveClass.optInt(resultobj, "bathrooms"));
					hashmap.put("accommodates", DefensiveClass.optInt(resultobj, "accommodates"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hashmap;
		}

		/**
		 * Returns the option list that listing names from "result"; an unrecognized listing
		 * selects nothing and returns an empty list. Each row holds id, name and priority, and
		 * only "home_type" is sorted, ascending by numeric priority. listing must not be null: the
		 * switch would throw inside the try, but the sort test after it would then throw a
		 * NullPointerException to the caller.
		 */
		public ArrayList<HashMap<String, String>> getProperty(String values, String listing) {
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject object = new JSONObject(values);
				String status = DefensiveClass.optString(object, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = object.getJSONObject("result");
					JSONArray result = null;
					// Each case reads the array named like listing, except "language", which reads
					// "languages". optJSONArray gives null for a missing or non-array key, and the
					// null check below turns that into an empty list.
					switch (listing) {
					case "country":
						result = resultobj.optJSONArray("country");
						break;

					case "language":
						result = resultobj.optJSONArray("languages");
						break;

					case "home_type": // home type
						result = resultobj.optJSONArray("home_type");
						break;

					case "room_type": // room type
						result = resultobj.optJSONArray("room_type");
						break;

					case "common_amenities": // common amenities
						result = resultobj.optJSONArray("common_amenities");
						break;

					case "safety_features": // safety features
						result = resultobj.optJSONArray("safety_features");
						break;

					case "additional_amenities": // Additional Amenities
						result = resultobj.optJSONArray("additional_amenities");
						break;
						
					case "safety_checklist": // Safety Checklist
						result = resultobj.optJSONArray("safety_checklist");
						break;

					default:
						break;
					}
					if (result != null) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject datas = result.getJSONObject(i);
							HashMap<String, String> hashmap = new HashMap<String, String>();
							// A priority of "0" is replaced by the array length plus one. When
							// sorted, those rows then follow every row whose priority is at most
							// that length. Example: three rows with priorities "2", "0", "1"
							// become 2, 4, 1 and sort to 1, 2, 4.
							String priority = DefensiveClass.optString(datas, "priority");
							if (priority.equals("0"))
								priority = Integer.toString(result.length() + 1);
							hashmap.put("id", DefensiveClass.optString(datas, "id"));
							hashmap.put("name", DefensiveClass.optString(datas, "name"));
							hashmap.put("priority", priority);
							array.add(hashmap);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sort runs after the try, so a failure while parsing still sorts and returns the
			// rows collected before it.
			Logger.v("datas", "datas==" + array);
			if (listing.equalsIgnoreCase("home_type")) {// home_type
				// Collections.sort is stable, so rows with equal priority keep their server order.
				// The comparator parses each priority with Integer.parseInt outside any try. An
				// empty or non-numeric priority string therefore throws NumberFormatException to
				// the caller.
				Collections.sort(array, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
						if (Integer.parseInt(lhs.get("priority")) > Integer.parseInt(rhs.get("priority"))) {
							Logger.v("PRIORITY>", "PRIORITY>");
							return 1;
						} else if (Integer.parseInt(lhs.get("priority")) == Integer.parseInt(rhs.get("priority")))
							return 0;
						else {
							Logger.v("PRIORITYELSE", "PRIORITYELSE");
							return -1;
						}
					}
				});
				Logger.v("datasafterSort", "datasafterSort==" + array);
			}
			return array;
		}

		/**
		 * Reads result.timezone into id, country and zone rows. If the timezone array is missing,
		 * optJSONArray returns null and the length call throws; that exception is caught and the
		 * list comes back empty.
		 */
		public ArrayList<HashMap<String, String>> getTimeZone(String values) {
			ArrayList<HashMap<String, String>> timeZone = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject object = new JSONObject(values);
				String status = DefensiveClass.optString(object, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = object.getJSONObject("result");
					JSONArray zoneArray = resultobj.optJSONArray("timezone");
					for (int i = 0; i < zoneArray.length(); i++) {
						JSONObject zone = zoneArray.getJSONObject(i);
						HashMap<String, String> maps = new HashMap<String, String>();
						maps.put("id", DefensiveClass.optString(zone, "id"));
						maps.put("country", DefensiveClass.optString(zone, "country"));
						maps.put("zone", DefensiveClass.optString(zone, "zone"));
						timeZone.add(maps);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return timeZone;
		}

		/**
		 * Reads result.currency into id, code and symbol rows. A missing currency array ends in an
		 * empty list, as in getTimeZone.
		 */
		public ArrayList<HashMap<String, String>> getCurrency(String values) {
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject object = new JSONObject(values);
				String status = DefensiveClass.optString(object, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = object.getJSONObject("result");
					JSONArray currency = resultobj.optJSONArray("currency");
					for (int i = 0; i < currency.length(); i++) {
						JSONObject maps = currency.getJSONObject(i);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("id", DefensiveClass.optString(maps, "id"));
						hash.put("code", DefensiveClass.optString(maps, "code"));
						hash.put("symbol", DefensiveClass.optString(maps, "symbol"));
						array.add(hash);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

		/**
		 * Reads result.cancellation_policy into rows of id, name, description and the cancelfrom
		 * and cancelto bounds. It uses getJSONArray, so a missing key throws JSONException, which
		 * also ends in an empty list.
		 */
		public ArrayList<HashMap<String, String>> getCancellation(String values) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject object = new JSONObject(values);
				String status = DefensiveClass.optString(object, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = object.getJSONObject("result");
					JSONArray results = resultobj.getJSONArray("cancellation_policy");
					for (int i = 0; i < results.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject result = results.getJSONObject(i);
						map.put("id", DefensiveClass.optString(result, "id"));
						map.put("name", DefensiveClass.optString(result, "name"));
						map.put("description", DefensiveClass.optString(result, "description"));
						map.put("cancelfrom", DefensiveClass.optString(result, "cancelfrom"));
						map.put("cancelto", DefensiveClass.optString(result, "cancelto"));
						list.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * Parsers for dashboard responses. As an inner class it shares the enclosing Context, which
	 * getDatas uses for the error dialog.
	 */
	public class getDashBoard {
		/**
		 * Returns the email and phone verification flags and the PayPal id. The server sends the
		 * id as "paypalid", and it is stored under "paypal_id", the same key getprofile uses.
		 */
		public HashMap<String, String> getDatas(String values) {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			try {
				JSONObject object = new JSONObject(values);
				String status = DefensiveClass.optString(object, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = object.getJSONObject("result");
					hashmap.put("email_verified", DefensiveClass.optString(resultobj, "email_verified"));
					hashmap.put("phone_verified", DefensiveClass.optString(resultobj, "phone_verified"));
					hashmap.put("paypal_id", DefensiveClass.optString(resultobj, "paypalid"));
				} else if (status.equalsIgnoreCase("error")) {
					if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
						MeetDocApplication.disabledDialog(context, DefensiveClass.optString(object, "message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hashmap;
		}

		/**
		 * Reads result.listings into rows with listing id, name, image and the requests and
		 * reservations values. An error status shows no dialog here, and a missing listings array
		 * ends in an empty list.
		 */
		public ArrayList<HashMap<String, String>> getListings(String result) {
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject obj = new JSONObject(result);
				String status = DefensiveClass.optString(obj, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = obj.getJSONObject("result");
					JSONArray arrays = resultobj.optJSONArray("listings");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject objects = arrays.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("list_id", DefensiveClass.optString(objects, "list_id"));
						map.put("list_name", DefensiveClass.optString(objects, "list_name"));
						map.put("list_image", DefensiveClass.optString(objects, "list_image"));
						map.put("requests", DefensiveClass.optString(objects, "requests"));
						map.put("reservations", DefensiveClass.optString(objects, "reservations"));
						array.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

		/**
		 * Reads admin notices nested under result.admin_notifications into admin_image, date and
		 * message; unlike getadminnotification there is no time key.
		 */
		public ArrayList<HashMap<String, String>> getAdminNotifications(String result) {
			ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject obj = new JSONObject(result);
				String status = DefensiveClass.optString(obj, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject resultobj = obj.getJSONObject("result");
					JSONArray arrays = resultobj.optJSONArray("admin_notifications");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject objects = arrays.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("admin_image", DefensiveClass.optString(objects, "admin_image"));
						map.put("date", DefensiveClass.optString(objects, "date"));
						map.put("message", DefensiveClass.optString(objects, "message"));
						array.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}
	}

	/**
	 * Parsers that each read part of a user's "result" object: the profile map, the language
	 * names, the emergency contact and the time zone.
	 */
	public class getProfiledata {

		/**
		 * Builds one map of the user's profile. status "false" returns only the account status
		 * under Constants.TAG_ACCOUNT_STATUS.
		 */
		public HashMap<String, String> getprofile(String result) {
			HashMap<String, String> array = new HashMap<String, String>();
			try {
				new ArrayList<String>();
				JSONObject obj = new JSONObject(result);
				String status = DefensiveClass.optString(obj, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject objects = obj.getJSONObject("result");
					objects.optJSONArray("languages");
					try {
						// This inner try is isolated: a missing or non-object shipping_address
						// skips only these seven keys, and the rest of the profile is still read.
						JSONObject shippingObj = objects.getJSONObject("shipping_address");
						array.put("country_id", DefensiveClass.optString(shippingObj, "country_id"));
						array.put("country_name", DefensiveClass.optString(shippingObj, "country_name"));
						array.put("address_one", DefensiveClass.optString(shippingObj, "address_one"));
						array.put("address_two", DefensiveClass.optString(shippingObj, "address_two"));
						array.put("city", DefensiveClass.optString(shippingObj, "city"));
						array.put("state", DefensiveClass.optString(shippingObj, "state"));
						array.put("zipcode", DefensiveClass.optString(shippingObj, "zipcode"));
					} catch (NullPointerException | JSONException ignored) {
					}
					// This try is isolated in the same way, so a profile without a timezone object
					// still returns every other field.
					try {
						JSONObject timezoneObject = objects.getJSONObject("timezone");
						// The time zone's id is stored under the plain key "id", and no other
						// field in this map writes that key.
						array.put("id", DefensiveClass.optString(timezoneObject, "id"));
						array.put("timezone", DefensiveClass.optString(timezoneObject, "timezone"));
					} catch (NullPointerException | JSONException ignored) {
					}
					array.put("full_name", DefensiveClass.optString(objects, "full_name"));
					array.put("last_name", DefensiveClass.optString(objects, "last_name"));
					array.put(Constants.TAG_EMAIL, DefensiveClass.optString(objects, Constants.TAG_EMAIL));
					array.put("phone", DefensiveClass.optString(objects, "phone"));
					array.put("email_verified", DefensiveClass.optString(objects, "email_verified"));
					array.put("phone_verified", DefensiveClass.optString(objects, "phone_verified"));

					array.put("member_from", DefensiveClass.optString(objects, "member_from"));
					array.put("user_image", DefensiveClass.optString(objects, "user_image"));
					array.put("gender", DefensiveClass.optString(objects, "gender"));
					array.put("date_of_birth", DefensiveClass.optString(objects, "date_of_birth"));
					array.put("about_me", DefensiveClass.optString(objects, "about_me"));
					array.put("school", DefensiveClass.optString(objects, "school"));
					array.put("work", DefensiveClass.optString(objects, "work"));
					array.put("location", DefensiveClass.optString(objects, "location"));
					array.put("paypal_id", DefensiveClass.optString(objects, "paypal_id"));
					array.put("average_rating", DefensiveClass.optString(objects, "average_rating"));
					array.put("total_review", DefensiveClass.optString(objects, "total_review"));
					array.put("report", DefensiveClass.optString(objects, "report"));
					array.put("report_id", DefensiveClass.optString(objects, "report_id"));

					// The review object is optional. Four reviewer keys are added only when it
					// exists; reviewer_id is not read here, unlike in getPlaceDetail.
					JSONObject review = objects.optJSONObject("review");
					if (review != null) {
						array.put("reviewer_name", DefensiveClass.optString(review, "reviewer_name"));
						array.put("reviewer_image", DefensiveClass.optString(review, "reviewer_image"));
						array.put("user_review", DefensiveClass.optString(review, "user_review"));
						array.put("review_date", DefensiveClass.optString(review, "review_date"));
					}
					// The account status is put both on success and on status "false", so callers
					// can read it from either outcome.
					array.put(Constants.TAG_ACCOUNT_STATUS, DefensiveClass.optString(objects, Constants.TAG_ACCOUNT_STATUS));
					Logger.v("MAP", "+========" + array);
				} else if (status.equalsIgnoreCase("false")) {
					array.put(Constants.TAG_ACCOUNT_STATUS, DefensiveClass.optString(obj, Constants.TAG_ACCOUNT_STATUS));
				} else if (status.equalsIgnoreCase("error")) {
					if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
						MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

		/**
		 * Returns only the language names, in server order. A missing languages array makes the
		 * length call throw, and the list comes back empty.
		 */
		public ArrayList<String> getLanguage(String result) {
			ArrayList<String> language = new ArrayList<String>();
			try {
				JSONObject obj = new JSONObject(result);
				String status = DefensiveClass.optString(obj, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject objects = obj.getJSONObject("result");
					JSONArray lang = objects.optJSONArray("languages");
					for (int i = 0; i < lang.length(); i++) {
						JSONObject objectLang = lang.getJSONObject(i);
						language.add(DefensiveClass.optString(objectLang, "name"));
					}
				} else if (status.equalsIgnoreCase("error")) {
					if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
						MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return language;
		}

		/**
		 * Reads result.emergency_contact. Both objects are fetched with getJSONObject, so a
		 * response without a contact returns an empty map.
		 */
		public HashMap<String, String> getemergency(String result) {

			HashMap<String, String> array = new HashMap<String, String>();
			try {
				JSONObject obj = new JSONObject(result);
				String status = DefensiveClass.optString(obj, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject objects = obj.getJSONObject("result");
					JSONObject contact = objects.getJSONObject("emergency_contact");
					array.put("name", DefensiveClass.optString(contact, "name"));
					array.put("phone", DefensiveClass.optString(contact, "phone"));
					array.put(Constants.TAG_EMAIL, DefensiveClass.optString(contact, Constants.TAG_EMAIL));
					array.put("relationship", DefensiveClass.optString(contact, "relationship"));
				} else if (status.equalsIgnoreCase("error")) {
					if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
						MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

		/**
		 * Reads result.timezone into id, country_name and timezone. Unlike getprofile, a missing
		 * timezone object here gives an empty map, because the exception is not isolated.
		 */
		public HashMap<String, String> gettimezone(String result) {
			HashMap<String, String> array = new HashMap<String, String>();
			try {
				JSONObject obj = new JSONObject(result);
				String status = DefensiveClass.optString(obj, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject objects = obj.getJSONObject("result");
					JSONObject conversations = objects.getJSONObject("timezone");
					array.put("id", DefensiveClass.optString(conversations, "id"));
					array.put("country_name", DefensiveClass.optString(conversations, "country_name"));
					array.put("timezone", DefensiveClass.optString(conversations, "timezone"));
				} else if (status.equalsIgnoreCase("error")) {
					if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
						MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

	}

	/**
	 * Reads the five notification and reservation setting flags from the "result" object as
	 * strings.
	 */
	public HashMap<String, String> getsettings(String result) {

		HashMap<String, String> array = new HashMap<String, String>();

		try {
			JSONObject Obj = new JSONObject(result);
			String status = DefensiveClass.optString(Obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject objects = Obj.getJSONObject("result");
				array.put("text_notification", DefensiveClass.optString(objects, "text_notification"));
				array.put("push_notification", DefensiveClass.optString(objects, "push_notification"));
				array.put("notification_messages", DefensiveClass.optString(objects, "notification_messages"));
				array.put("notification_reservation", DefensiveClass.optString(objects, "notification_reservation"));
				array.put("email_reservation", DefensiveClass.optString(objects, "email_reservation"));
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(Obj, "message"));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Reads site settings from "result" and also has a side effect: it stores the hourly_book flag
	 * both through MeetDocApplication.adminEditor and in the static Constants.ENABLE_HOURLY_BOOK.
	 * contact_details is required and read first, so without it the method throws before the flag
	 * is touched and returns an empty map. No error dialog is shown.
	 */
	public HashMap<String, String> getadmindata(String result) {
		HashMap<String, String> array = new HashMap<String, String>();
		try {
			JSONObject Obj = new JSONObject(result);
			String status = DefensiveClass.optString(Obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject objects = Obj.getJSONObject("result");
				JSONObject contact = objects.getJSONObject("contact_details");
				JSONObject terms_condition;
				// Without terms_conditions an empty JSONObject is used, so the two terms reads at
				// the end still have an object to read from.
				if (objects.has("terms_conditions"))
					terms_condition = objects.getJSONObject("terms_conditions");
				else
					terms_condition = new JSONObject();

				// Only "yes", in any case, enables hourly booking; any other value, including a
				// missing one, stores false. The editor value and the static flag are set together
				// in each branch, so both end up holding the same value.
				if (DefensiveClass.optString(objects, "hourly_book").equalsIgnoreCase("yes")) {
					MeetDocApplication.adminEditor.putBoolean("hourly_book", true);
					MeetDocApplication.adminEditor.commit();// commit changes
					Constants.ENABLE_HOURLY_BOOK = true;
				} else {
					MeetDocApplication.adminEditor.putBoolean("hourly_book", false);
					MeetDocApplication.adminEditor.commit();// commit changes
					Constants.ENABLE_HOURLY_BOOK = false;
				}
				// If service_fee is present but not an array, optJSONArray returns null and the
				// toString call throws. The map then comes back empty even though the hourly_book
				// flag was already written.
				JSONArray serviceFee = objects.has("service_fee") ? objects.optJSONArray("service_fee") : new JSONArray();
				array.put("service_fee", serviceFee.toString());
				Log.e("mapParam", "-" + array.toString() + " " + contact);
				array.put("address", DefensiveClass.optString(contact, "address"));
				array.put("phone", DefensiveClass.optString(contact, "phone"));
				array.put(Constants.TAG_EMAIL, DefensiveClass.optString(contact, Constants.TAG_EMAIL));
				array.put("main_content", DefensiveClass.optString(terms_condition, "main_content"));
				array.put("sub_content", DefensiveClass.optString(terms_condition, "sub_content"));
				Log.e("mapParam", "-" + array.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Parses help topics from the "result" array into help_id, title, main_content and
	 * sub_content. There is no "error" branch, so an error status returns an empty list without a
	 * dialog.
	 */
	public ArrayList<HashMap<String, String>> gethelp(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();

		try {
			JSONObject Obj = new JSONObject(result);
			String status = DefensiveClass.optString(Obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray arrays = Obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("help_id", DefensiveClass.optString(objects, "help_id"));
					map.put("title", DefensiveClass.optString(objects, "title"));
					map.put("main_content", DefensiveClass.optString(objects, "main_content"));
					map.put("sub_content", DefensiveClass.optString(objects, "sub_content"));
					array.add(map);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Returns the newly created wishlist with the same keys as a getWishlist row, minus
	 * already_added and default. listing_count is always set to "0" rather than read from the
	 * response.
	 */
	public HashMap<String, String> createWishlist(String result) {

		HashMap<String, String> array = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject objects = obj.getJSONObject("result");
				array.put("wish_id", DefensiveClass.optString(objects, "wish_id"));
				array.put("wish_name", DefensiveClass.optString(objects, "wish_name"));
				array.put("image", DefensiveClass.optString(objects, "image"));
				array.put("listing_count", "0");
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Flattens each transaction in "result". security_deposit is added only when non-empty, so
	 * map.get returns null for it on rows without one, while every other key is always present.
	 */
	public ArrayList<HashMap<String, String>> getTransactions(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray arrays = obj.getJSONArray("result");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject objects = arrays.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("order_id", DefensiveClass.optString(objects, "order_id"));
					map.put("price", DefensiveClass.optString(objects, "price"));
					map.put("ordered_date", DefensiveClass.optString(objects, "ordered_date"));
					map.put("transaction_id", DefensiveClass.optString(objects, "transaction_id"));
					map.put("currency", DefensiveClass.optString(objects, "currency"));
					map.put("currency_code", DefensiveClass.optString(objects, "currency_code"));
					map.put("no_of_nights", DefensiveClass.optString(objects, "no_of_nights"));
					map.put("no_of_guests", DefensiveClass.optString(objects, "no_of_guests"));
					map.put("grand_total", DefensiveClass.optString(objects, "grand_total"));
					map.put("check_in", DefensiveClass.optString(objects, "check_in"));
					map.put("check_out", DefensiveClass.optString(objects, "check_out"));
					map.put("list_id", DefensiveClass.optString(objects, "list_id"));
					map.put("list_name", DefensiveClass.optString(objects, "list_name"));
					map.put("list_image", DefensiveClass.optString(objects, "list_image"));
					map.put("commission_fee", DefensiveClass.optString(objects, "commission_fee"));
					map.put("service_fee", DefensiveClass.optString(objects, "service_fee"));

					if (!DefensiveClass.optString(objects, "security_deposit").equalsIgnoreCase("")) {
						map.put("security_deposit", DefensiveClass.optString(objects, "security_deposit"));
					}
					map.put("occupancy_tax", DefensiveClass.optString(objects, "occupancy_tax"));
					map.put("duration_type", DefensiveClass.optString(objects, "duration_type"));
					map.put("guest_name", DefensiveClass.optString(objects, "guest_name"));
					map.put("status", DefensiveClass.optString(objects, "status"));

					array.add(map);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Reads one booking summary under "result": the fee breakdown, the value under
	 * Constants.TAG_STRIPE_PUBLISHKEY, the weekend, special and normal prices with their counts,
	 * the dates, both parties, and the cancellation and status fields. Each key is put
	 * unconditionally, so a response whose "result" is an object gets all of them, and one without
	 * it gets an empty map.
	 */
	public HashMap<String, String> getbookingdetails(String result) {
		HashMap<String, String> array = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(result);
			String status = DefensiveClass.optString(obj, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject object = obj.getJSONObject("result");

				array.put("currency", DefensiveClass.optString(object, "currency"));
				array.put("stay_fee", DefensiveClass.optString(object, "stay_fee"));
				array.put("service_fee", DefensiveClass.optString(object, "service_fee"));
				array.put("commission_fee", DefensiveClass.optString(object, "commission_fee"));
				array.put("security_deposit", DefensiveClass.optString(object, "security_deposit"));
				array.put("occupancy_tax", DefensiveClass.optString(object, "occupancy_tax"));
				array.put("grand_total", DefensiveClass.optString(object, "grand_total"));
				array.put("cleaning_fee", DefensiveClass.optString(object, "cleaning_fee"));
				array.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(object, Constants.TAG_STRIPE_PUBLISHKEY));
				array.put("weekend_price", DefensiveClass.optString(object, "weekend_price"));
				array.put("special_price", DefensiveClass.optString(object, "special_price"));
				array.put("normal_price", DefensiveClass.optString(object, "normal_price"));
				array.put("special_count", DefensiveClass.optString(object, "special_count"));
				array.put("weekend_count", DefensiveClass.optString(object, "weekend_count"));
				array.put("normal_count", DefensiveClass.optString(object, "normal_count"));
				array.put("total_days", DefensiveClass.optString(object, "total_days"));
				array.put("start_date", DefensiveClass.optString(object, "start_date"));
				array.put("end_date", DefensiveClass.optString(object, "end_date"));
				array.put("list_name", DefensiveClass.optString(object, "list_name"));
				array.put("guest_count", DefensiveClass.optString(object, "guest_count"));
				array.put("cancellation_type", DefensiveClass.optString(object, "cancellation_type"));
				array.put("cancellation_policy", DefensiveClass.optString(object, "cancellation_policy"));
				array.put("duration_type", DefensiveClass.optString(object, "duration_type"));
				array.put("list_id", DefensiveClass.optString(object, "list_id"));
				array.put("booking_timing", DefensiveClass.optString(object, "booking_timing"));
				array.put("status", DefensiveClass.optString(object, "status"));
				array.put("accept_status", DefensiveClass.optString(object, "accept_status"));
				array.put("host_name", DefensiveClass.optString(object, "host_name"));
				array.put("host_image", DefensiveClass.optString(object, "host_image"));
				array.put("guest_name", DefensiveClass.optString(object, "guest_name"));
				array.put("guest_image", DefensiveClass.optString(object, "guest_image"));
				array.put("cancel_status", DefensiveClass.optString(object, "cancel_status"));
				array.put("host_id", DefensiveClass.optString(object, "host_id"));
				array.put("guest_id", DefensiveClass.optString(object, "guest_id"));
				array.put("site_fee", DefensiveClass.optString(object, "site_fee"));
				array.put("date", DefensiveClass.optString(object, "date"));
				array.put("order_id", DefensiveClass.optString(object, "order_id"));
				array.put("block", DefensiveClass.optString(object, "block"));
				array.put("return_amount", DefensiveClass.optString(object, "return_amount"));
				array.put("average_price", DefensiveClass.optString(object, "average_price"));
			} else if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(obj, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Reads a top-level "result" array into id and zone rows, unlike getAdminListing.getTimeZone,
	 * which reads result.timezone and also keeps country.
	 */
	public ArrayList<HashMap<String, String>> getTimeZoneDetails(String result) {
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject objects = new JSONObject(result);
			String status = DefensiveClass.optString(objects, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONArray resultObj = objects.getJSONArray("result");
				for (int i = 0; i < resultObj.length(); i++) {
					JSONObject object = resultObj.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", DefensiveClass.optString(object, "id"));
					map.put("zone", DefensiveClass.optString(object, "zone"));
					array.add(map);
				}
			} else if (status.equalsIgnoreCase("error")) {
				if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
					MeetDocApplication.disabledDialog(context, DefensiveClass.optString(objects, "message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

}
