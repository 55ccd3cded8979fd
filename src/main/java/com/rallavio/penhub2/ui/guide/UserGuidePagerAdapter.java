/*
 * Supplies the user guide pages to a ViewPager, one per drawable id in guideImages.
 * instantiateItem inflates user_guide_item, puts the image for position p into its user_guide_page
 * view and returns the inflated view as the page key. isViewFromObject matches pages to keys by
 * identity, and destroyItem removes that same view from the pager.
 */
package com.rallavio.penhub2.ui.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallavio.penhub2.R;

class UserGuidePagerAdapter extends PagerAdapter {

	private Context context;
	final UserGuideFragment fragment;

	public UserGuidePagerAdapter(UserGuideFragment iterationFragment, Context context) {
		super();
		fragment = iterationFragment;
		this.context = context;
	}

	/**
	 * Page order is array order, so getCount is 18 and instantiateItem accepts positions 0 to 17;
	 * adding or removing an entry changes the page count.
	 */
	public int guideImages[] = 
		new int[] 
				{
				R.drawable.adp611_userguide_1, 
				R.drawable.adp611_userguide_2, 
				R.drawable.adp611_userguide_3,
				R.drawable.adp611_userguide_4, 
				R.drawable.adp611_userguide_5, 
				R.drawable.adp611_userguide_6,
				R.drawable.adp611_userguide_7, 
				R.drawable.adp611_userguide_8, 
				R.drawable.adp611_userguide_9,
				R.drawable.adp611_userguide_10, 
				R.drawable.adp611_userguide_11, 
				R.drawable.adp611_userguide_12,
				R.drawable.adp611_userguide_13, 
				R.drawable.adp611_userguide_14, 
				R.drawable.adp611_userguide_15,
				R.drawable.adp611_userguide_16, 
				R.drawable.adp611_userguide_17, 
				R.drawable.adp611_userguide_18
				};

	@Override
	public int getCount() {
		return guideImages.length;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		// Casts the container to ViewPager, so this adapter only works inside a ViewPager.
		ViewPager pager = (ViewPager) container;
		View view = (View) object;
		pager.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity check works because instantiateItem returns a view as its key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int p) {
		Log.d("UserGuidePagerAdapter", "userguide::instantiateItem  postion : " + p);
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.user_guide_item, null);


		ImageView imageView = (ImageView) viewLayout.findViewById(R.id.user_guide_page);
		// Position p indexes guideImages directly; for example, p = 0 shows the first drawable and
		// p = 17 the last.
		imageView.setImageDrawable(context.getResources().getDrawable(guideImages[p]));

		container.addView(imageView);

		return viewLayout;
	}

}
