/*
 * Shows a photo gallery: a large image above a horizontal strip of thumbnails built from a list of
 * image URLs passed in the launching Intent. onCreate reads the list, loads its first entry into
 * the large view, and hands the same list to the inner adapter. Each thumbnail tap loads that
 * row's URL into the large ImageView, which the inner adapter reaches through the enclosing
 * activity instance. The back arrow finishes the screen.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.helper.EqualSpacingItemDecoration;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ImageListActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    ImageView backImg,fullImage;
    TextView titleTxt;
    ImageAdapter imageAdapter;
    ArrayList<String> myList = new ArrayList<>();

    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list);
        backImg = (ImageView) findViewById(R.id.back);
		titleTxt = (TextView) findViewById(R.id.title);
        fullImage = (ImageView) findViewById(R.id.full_image);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		// The "portfolio" extra must be an ArrayList of URL strings with at least one entry,
		// because the next line reads index 0 before any check. The unchecked cast is what the
		// annotation on onCreate silences.
		myList = (ArrayList<String>) getIntent().getSerializableExtra("portfolio");

        // Picasso rejects an empty path, so an empty first URL leaves the large view blank until a
        // thumbnail with a real URL is tapped.
        if(!myList.get(0).equalsIgnoreCase("")){
            Picasso.get().load(myList.get(0)).into(fullImage);
        }
		// Flips the back arrow so it points toward the start edge in right-to-left layouts.
		if (MeetDocApplication.isRTL(this)) {
			backImg.setRotation(180);
		} else {
			backImg.setRotation(0);
		}
		// 10 dp converted to pixels for the current screen density, used as the gap between
		// thumbnails.
		int spacingInPixels = MeetDocApplication.dpToPx(getApplicationContext(), 10);
		imageAdapter = new ImageAdapter(this, myList);
		// Orientation 0 is horizontal, so the thumbnails scroll sideways in normal, not reversed,
		// order.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),0,false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(imageAdapter);
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(spacingInPixels));

		backImg.setVisibility(View.VISIBLE);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(getString(R.string.photos));
		backImg.setOnClickListener(this);

    }

    /**
     * Non-static inner class, so its holders can write into the activity's fullImage. It keeps a
     * reference to myList rather than a copy.
     */
    public class ImageAdapter extends RecyclerView.Adapter
    {

        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_HEADER = 0;

        ArrayList<String> Items;
        Context context;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle,pageTitleSearch;

            public HeaderViewHolder(View headerView) {
                super(headerView);
                pageTitle = (TextView) headerView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) headerView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View footerView) {
                super(footerView);
                loadingIndicator = (AVLoadingIndicatorView)footerView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;
            ImageView cancel;
            public MyViewHolder(View view)
            {
                super(view);
                image=(ImageView)view.findViewById(R.id.imageitem);
                cancel=(ImageView)view.findViewById(R.id.cancel);
                // Only the image is clickable. The cancel icon from the item layout is hidden, so
                // rows cannot be removed here.
                image.setOnClickListener(this);
                cancel.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View view) {
                switch(view.getId())
                {
                    case R.id.imageitem:
                        // Uses the holder's current adapter position to pick the URL, then loads
                        // it at full size into the large view. Empty URLs are ignored.
                        if(!Items.get(getAdapterPosition()).equalsIgnoreCase("")){
                            Picasso.get().load(Items.get(getAdapterPosition())).into(fullImage);
                        }
                        break;
                }
            }
        }

        public ImageAdapter(Context context, ArrayList<String> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            if(viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolioimage_item, parent, false);
                vh = new MyViewHolder(view);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if(viewHolder instanceof MyViewHolder)
            {
                MyViewHolder vh = (MyViewHolder) viewHolder;
                if(!Items.get(position).equalsIgnoreCase("")){
                    // fit() scales the download to the thumbnail's measured size rather than
                    // decoding it at full resolution.
                    Picasso.get().load(Items.get(position)).fit().into(vh.image);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is a plain item, so onCreateViewHolder only builds MyViewHolder and
            // never reaches its null return.
            return TYPE_ITEM;
        }
    }

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, and it simply closes the screen.
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
}
