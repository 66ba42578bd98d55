/*
 * Pages a ViewPager through a list of ready-made views. Each page's key object is the view itself,
 * which is added to the container when instantiated and removed when destroyed.
 */
package com.valdetra.hunanmobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {
	
	List<View> list;
	
	public GuideViewPagerAdapter(){
		
	}
	public GuideViewPagerAdapter(List<View> list){
		this.list = list;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the very view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
}
