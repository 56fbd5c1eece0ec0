/*
 * Renders slide menu rows. Each array entry is an item id string, parsed to an int and looked up
 * in SlideMenuList, and that item's string resource is shown in the row's listName TextView.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pritario.app.meetdoc.R;

public class SlideMenuAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] Ids;
	private final int rowResourceId;

	public SlideMenuAdapter(Context context, int resourceId, String[] objects) {
		super(context, resourceId, objects);
		this.context = context;
		this.Ids = objects;
		this.rowResourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater
				.inflate(rowResourceId, parent, false);
		TextView txtViewName = (TextView) rowView.findViewById(R.id.listName);
		// Ids must be numeric and match a loaded item, or parsing or the null from GetbyId throws;
		// "3" shows notifications for travellers but help otherwise.
		int ID = Integer.parseInt(Ids[position]);
		txtViewName.setText(context.getResources().getString(SlideMenuList.GetbyId(ID).Name));
		return rowView;
	}
}
