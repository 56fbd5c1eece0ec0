/*
 * Holds the slide menu as a static list that LoadModel rebuilds for a user type and GetbyId
 * searches; LoadModel must run before any lookup.
 */
package com.pritario.app.helper;

import com.pritario.app.meetdoc.R;

import java.util.ArrayList;

public class SlideMenuList {

	public static ArrayList<Item> Items;


	public static void LoadModel(String userType) {
		Items = new ArrayList<Item>();
		// Only the exact "traveller" gets notifications and settings; any other type gets three
		// items, and a null type throws.
		if(userType.equals("traveller")){
			Items.add(new Item(1, R.string.invite_friends));
			Items.add(new Item(2, R.string.list_your_space));
			Items.add(new Item(3, R.string.notifications));
			Items.add(new Item(4, R.string.help));
			Items.add(new Item(5, R.string.settings));
		} else {
			Items.add(new Item(1, R.string.invite_friends));
			Items.add(new Item(2, R.string.list_your_space));
			Items.add(new Item(3, R.string.help));
		}
	}

	/**
	 * Linear search that returns the first match, or null when none matches; throws if Items was
	 * never loaded.
	 */
	public static Item GetbyId(int id) {
	   for(Item item : Items) {
	      if(item.Id == id) {
	         return item;
	      }
	   }
	   return null;
	}

	public static class Item {

		public int Id;
		/**
		 * A string resource id, not text.
		 */
		public int Name;
		

		public Item(int ID, int name) {
			this.Id = ID;
			this.Name = name;
		}
	}
}
