/*
 * Builds a swipeable user guide screen. onCreateView inflates fragment_user_guide, then setupPager
 * wires the layout's pager to a UserGuidePagerAdapter and a UserGuidePageChangeListener, and "User
 * Guide" is passed to updateNoteTitle. handleUiMessage ignores every message.
 */
package com.rallavio.penhub2.ui.guide;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ParentFragment;

public class UserGuideFragment extends ParentFragment {

	private PagerAdapter pagerAdapter;
	private ViewPager pager;

	@Override
	public void handleUiMessage(Message message) {

	}

	@Override
	public void onCreate(Bundle sis) {
		super.onCreate(sis);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_user_guide, container, false);

		setupPager(v);
		updateNoteTitle("User Guide");

		return v;
	}

	/**
	 * Must run after inflation, since the pager is looked up inside the inflated view v; the
	 * activity serves as the adapter's context for inflating pages.
	 */
	private void setupPager(ViewGroup v) {
		pager = (ViewPager) v.findViewById(R.id.pager);

		pagerAdapter = new UserGuidePagerAdapter(this, getActivity());
		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(new UserGuidePageChangeListener(this));

	}

}
