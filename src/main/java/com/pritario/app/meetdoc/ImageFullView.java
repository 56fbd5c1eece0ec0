/*
 * Shows a swipeable full-screen gallery of the images passed in the images extra, opening on the
 * index given by the position extra. The inner pager adapter inflates each page on demand and
 * loads the entry's image_url into it with Picasso, showing the app icon until the image arrives.
 * The receiver registered in onCreate and onResume is unregistered in onPause. Tapping either
 * close control finishes the activity.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageFullView extends BaseActivity implements View.OnClickListener {
RelativeLayout cancelLay;
ImageView cancel,back;
Display display;
int screenWidth;
ViewPager viewPager;
ArrayList<HashMap<String, String>> imageAry = new ArrayList<>();
ViewPagerAdapter pagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_fullview);
        MeetDocApplication.registerReceiver(this);

        cancel = (ImageView) findViewById(R.id.cancel);
        cancelLay = (RelativeLayout) findViewById(R.id.cancelLay);
        back = (ImageView) findViewById(R.id.back);
        viewPager=(ViewPager)findViewById(R.id.view_pager);

        cancelLay.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);

        if (MeetDocApplication.isRTL(this)){
            cancel.setRotation(180);
        }else {
            cancel.setRotation(0);
        }
        cancelLay.setOnClickListener(this);
        cancel.setOnClickListener(this);

        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();

        // The extra is cast unchecked to a list of maps, each expected to carry an image_url key.
        // The position extra picks the first page shown.
        imageAry= (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("images");
        // The launching screen must use this same name for a shared-element transition to target
        // the pager.
        ViewCompat.setTransitionName(viewPager, "image");
        pagerAdapter= new ViewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getIntent().getExtras().getInt("position"));
        viewPager.setPageMargin(MeetDocApplication.dpToPx(this,1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The cancelLay case has no break, so a tap there falls through to the cancel case.
            // Both views are guarded against repeated taps before the activity finishes.
            case R.id.cancelLay:
                MeetDocApplication.preventMultipleClick(cancelLay);
            case R.id.cancel:
                MeetDocApplication.preventMultipleClick(cancel);
                finish();
                break;
        }
    }


    class ViewPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageAry.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page view is its own key: it is added to the container at index 0 and returned,
            // so isViewFromObject compares by identity and destroyItem can remove it directly.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.layout_fullscreen, container, false);
            ImageView imageView = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
            HashMap<String, String> image = imageAry.get(position);
            Picasso.get().load(image.get("image_url")).placeholder(R.mipmap.app_icon).into(imageView);
            container.addView(viewLayout, 0);
            return viewLayout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Returns null, so the pager stores no adapter state of its own.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
