/*
 * Covers adding a space to a wishlist and taking it out, and the checks on a new wishlist's name.
 * Each test signs up a fresh patient, so wishlists start empty. It opens the Spaces list and taps
 * the first space's heart to reach the wishlist screen. The outcome is checked both in
 * SearchFragment.searchAry's liked flag and on the server through wishlist(), which reads the
 * lists as seen for list 201.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SpaceWishlistTest {
    /**
     * The fresh account made in reset; wishlist() and the direct server calls act on it.
     */
    String guest;

    @Before
    public void reset() throws Exception {
        GetSet.reset();
        SearchFragment.type = "";
        SearchFragment.data = new HashMap<>();
        Constants.searchData = new HashMap<>();
        guest = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        TestAccounts.session(guest, "user");
    }

    /**
     * Returns the named wishlist, whose already_added and listing_count tell whether list 201 is
     * in it, or null when no list has that name. Callers read fields from the result without
     * checking it.
     */
    private JSONObject wishlist(String name) throws Exception {
        JSONArray lists = Screens.post("getwishlists", "user_id", guest, "list_id", "201").getJSONArray("result");
        for (int i = 0; i < lists.length(); i++) {
            if (lists.getJSONObject(i).getString("wish_name").equals(name)) {
                return lists.getJSONObject(i);
            }
        }
        return null;
    }

    private static UserMainActivity spaces() {
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        home.findViewById(R.id.spacesTxt).performClick();
        assertTrue(Screens.await(() -> !SearchFragment.searchAry.isEmpty()));
        Screens.run(300);
        return home;
    }

    /** The heart on the first space of the Spaces list opens the wishlists. */
    private static Activity heart(UserMainActivity home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The first space's row is at adapter position 1; it matches searchAry index 0, whose
        // liked flag the test later reads.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.like).performClick();
        Activity wishes = Screens.follow(home);
        // The loading indicator hides once the wishlists have arrived, so the input and rows are
        // ready to use.
        assertTrue(Screens.await(() -> !wishes.findViewById(R.id.loadingIndicator).isShown()));
        return wishes;
    }

    @Test
    public void aSpaceAddedToANewWishlistShowsInItAndCanBeTakenOut() throws Exception {
        UserMainActivity home = spaces();
        Activity wishes = heart(home);
        ((EditText) wishes.findViewById(R.id.wishListInput)).setText("Trips with Ann");
        wishes.findViewById(R.id.create).performClick();
        // Creating a list also adds the space to it: the row's liked flag turns to "yes" once the
        // server has answered.
        assertTrue(Screens.await(() -> "yes".equals(SearchFragment.searchAry.get(0).get("liked"))));
        assertEquals("true", wishlist("Trips with Ann").getString("already_added"));
        assertEquals(1, wishlist("Trips with Ann").getInt("listing_count"));

        Activity again = heart(home);
        assertTrue(Screens.texts(again).contains("Trips with Ann"));
        RecyclerView rows = again.findViewById(R.id.recyclerView);
        // Tapping a list that already holds the space takes the space out again, so liked turns
        // back to "no" and the count drops to 0.
        rows.getChildAt(0).findViewById(R.id.mainLay).performClick();
        assertTrue(Screens.await(() -> "no".equals(SearchFragment.searchAry.get(0).get("liked"))));
        assertEquals("false", wishlist("Trips with Ann").getString("already_added"));
        assertEquals(0, wishlist("Trips with Ann").getInt("listing_count"));
    }

    @Test
    public void aWishlistNeedsANewName() throws Exception {
        Screens.post("createwishlist", "user_id", guest, "wish_name", "Summer", "wish_id", "0");
        UserMainActivity home = spaces();
        Activity wishes = heart(home);
        // An empty name is refused with the fillfields message before anything is sent.
        wishes.findViewById(R.id.create).performClick();
        assertEquals(wishes.getString(R.string.fillfields), dialogMessage());
        ((EditText) wishes.findViewById(R.id.wishListInput)).setText("Summer");
        Screens.run(1100);
        wishes.findViewById(R.id.create).performClick();
        assertEquals(wishes.getString(R.string.wishlistalreadyexists), dialogMessage());
        // Only the list made directly on the server exists, so the duplicate name was not created.
        assertEquals(1, Screens.post("getwishlists", "user_id", guest, "list_id", "201").getJSONArray("result").length());
    }

    /**
     * Reads android.R.id.message, the message view of a platform alert; it throws if no dialog has
     * been shown.
     */
    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
