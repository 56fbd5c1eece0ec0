/*
 * Shows the property-type step of the listing flow, with the first three entries of
 * ListSpaceStepOne.propertyAry as fixed header choices and the remaining entries in a list below.
 * The list reports no rows until the "more" row is toggled, and toggling it back hides them again.
 * Any choice stores the entry's id and name in ListSpaceStepOne and moves to SelectLocationMap,
 * which puts that name in its prompt.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritario.app.Utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectPropertyType extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	View header;
	ImageView propertyBanner,propertyFirstImage,propertySecondImage,propertyThirdImage,moreImage;
	ListView propertyList;
	PropertyAdapter propertyAdapter;
	TextView firstText,secondText,thirdText,more,propertyDes;
	RelativeLayout moreLay;
	/**
	 * Read by PropertyAdapter.getCount and by onActivityCreated, so the header label and arrow
	 * match the list when the view is rebuilt in the same fragment instance.
	 */
	boolean moreType=false;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_property_layout, container, false);
        Logger.i("Select property type", "Select property type: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		propertyList = getView().findViewById(R.id.propertyList);
		ListSpaceStepOne.title.setText(getString(R.string.property_type));
		// Inflated without a parent because addHeaderView attaches it to the list.
		header = getActivity().getLayoutInflater().inflate(R.layout.property_type_header, null);
		propertyList.addHeaderView(header);
		
		propertyBanner = header.findViewById(R.id.propertyBanner);
		more = header.findViewById(R.id.more);
		firstText = header.findViewById(R.id.firstText);
	    secondText = header.findViewById(R.id.secondText);
	    thirdText = header.findViewById(R.id.thirdText);
		propertyFirstImage = header.findViewById(R.id.firstImage);
		propertySecondImage = header.findViewById(R.id.secondImage);
		propertyThirdImage = header.findViewById(R.id.thirdImage);
		propertyDes = header.findViewById(R.id.propertyDes);
		moreLay = header.findViewById(R.id.moreLay);
		moreImage = header.findViewById(R.id.moreImage);
		propertyDes.setText(getString(R.string.what_type_of_place)+" "+ListSpaceStepOne.roomTypeName+" "+getString(R.string.inQ));
		try {
			propertyBanner.setImageBitmap(MeetDocApplication.getAssetImage(getActivity(),"list_your_space_entire_banner"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The arrow points up (-90) while the extra types are shown and down (90) while they are
		// hidden.
		if(moreType) {
			more.setText(getString(R.string.less));
			moreImage.setRotation(-90);
		}else{
			more.setText(getString(R.string.more));
			moreImage.setRotation(90);
		}
		setValues();
		propertyList.setOnItemClickListener(this);
		firstText.setOnClickListener(this);
		secondText.setOnClickListener(this);
		thirdText.setOnClickListener(this);
		moreLay.setOnClickListener(this);
    }

    private void setValues() {
		// A non-empty list is assumed to hold at least three entries; indices 0 to 2 go to the
		// header and subList starts at 3.
		if(ListSpaceStepOne.propertyAry.size() > 0){
			propertyFirstImage.setImageResource(R.drawable.flat_icon);
			propertySecondImage.setImageResource(R.drawable.home_icon);
			propertyThirdImage.setImageResource(R.drawable.bed_and_breakfast);
			firstText.setText(ListSpaceStepOne.propertyAry.get(0).get("name"));
			secondText.setText(ListSpaceStepOne.propertyAry.get(1).get("name"));
			thirdText.setText(ListSpaceStepOne.propertyAry.get(2).get("name"));
			ArrayList<HashMap<String, String>> tempPropertyAry = new ArrayList<>();
			// The adapter holds only the entries from index 3 onward, so adapter position 0 is
			// propertyAry entry 3.
			tempPropertyAry.addAll(ListSpaceStepOne.propertyAry.subList(3,ListSpaceStepOne.propertyAry.size()));
			propertyAdapter = new PropertyAdapter(getActivity(),tempPropertyAry);
			propertyList.setAdapter(propertyAdapter);
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The header counts as a list row; with one header, a tap on row 1 gives position 0, which
        // maps to propertyAry entry 3 below, and a tap on the header gives -1 and is ignored.
        int position=pos-propertyList.getHeaderViewsCount();
        if(ListSpaceStepOne.propertyAry.size() > 0 && position>=0){
			ListSpaceStepOne.propertyTypeId=ListSpaceStepOne.propertyAry.get(position+3).get("id");
			ListSpaceStepOne.propertyTypeName=ListSpaceStepOne.propertyAry.get(position+3).get("name");
			Logger.v("propertyTypeId", "propertyTypeId=="+ListSpaceStepOne.propertyTypeId);
			((ListSpaceStepOne) getActivity()).switchContent(new SelectLocationMap());
        }
    }
    
    public class PropertyAdapter extends BaseAdapter {
		/**
		 * One holder field shared by all rows, reassigned on every getView from the recycled
		 * view's tag.
		 */
		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;

		public PropertyAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			Items=data;
		}
		
		@Override
		public int getCount() {
			// Returning 0 while collapsed hides every row without removing data from the adapter.
			if(moreType)
				return Items.size();
			else 
				return 0;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(v == null){
				v = inflater.inflate(R.layout.listing_type_items, arg2,false);
				holder = new ViewHolder();
				holder.typeName = v.findViewById(R.id.typeName);
				holder.typeCheck = v.findViewById(R.id.typeCheck);
				// Padding is set once when a row is inflated; recycled rows keep it.
				int paddingLeft=MeetDocApplication.dpToPx(mContext, 25);
				int paddingTop=MeetDocApplication.dpToPx(mContext, 20);
				v.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
				v.setTag(holder);
			}else{
				holder = (ViewHolder) v.getTag();
			}
			try {
				// Position indexes the trimmed list, not propertyAry.
				HashMap<String, String> resultp = Items.get(position);
				holder.typeName.setText(resultp.get("name"));
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		private class ViewHolder {
			TextView typeName;
			CheckBox typeCheck;
		}
	}

	@Override
	public void onClick(View view) {
		ListSpaceStepOne activity = (ListSpaceStepOne) getActivity();
		switch (view.getId()) {
		case R.id.firstText:
			ListSpaceStepOne.propertyTypeId=ListSpaceStepOne.propertyAry.get(0).get("id");
			ListSpaceStepOne.propertyTypeName=ListSpaceStepOne.propertyAry.get(0).get("name");
			activity.switchContent(new SelectLocationMap());
			break;
		case R.id.secondText:
			ListSpaceStepOne.propertyTypeId=ListSpaceStepOne.propertyAry.get(1).get("id");
			ListSpaceStepOne.propertyTypeName=ListSpaceStepOne.propertyAry.get(1).get("name");
			activity.switchContent(new SelectLocationMap());
			break;
		case R.id.thirdText:
			ListSpaceStepOne.propertyTypeId=ListSpaceStepOne.propertyAry.get(2).get("id");
			ListSpaceStepOne.propertyTypeName=ListSpaceStepOne.propertyAry.get(2).get("name");
			activity.switchContent(new SelectLocationMap());
			break;
		case R.id.moreLay:
			// The state is read from the label text, so it must stay in step with moreType.
			if(more.getText().toString().equals(getString(R.string.more))) {
				more.setText(getString(R.string.less));
				moreImage.setRotation(-90);
				moreType = true;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// notifyDataSetChanged makes the list call getCount again, which now
						// returns the full size.
						propertyAdapter.notifyDataSetChanged();
					}
				});
			}else {
				more.setText(getString(R.string.more));
				moreImage.setRotation(90);
				moreType = false;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// With moreType false, getCount returns 0 and the list empties.
						propertyAdapter.notifyDataSetChanged();
					}
				});
			}
			break;
		}
	}
}
