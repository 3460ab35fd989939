/*
 * Base pager adapter where a subclass supplies each page as a View. The view itself serves as the
 * page key, and pages currently in the pager are tracked in a list.
 */
package su.nornetia.meeting.util;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ViewPagerAdapter extends PagerAdapter
{
	private final List<View> views = new LinkedList<View>();


	public abstract View getView(int position, ViewPager container);

	public Object instantiateItem(final ViewGroup container, final int position)
	{
		final ViewPager viewPager = (ViewPager) container;
		
		final View view = getView(position, viewPager);
		viewPager.addView(view);
		
		// This list is kept in step with destroyItem, so it holds only the pages currently added
		// to the pager.
		this.views.add(view);
		
		return view;
	}

	public void destroyItem(final ViewGroup container, final int position, final Object object)
	{
		container.removeView((View) object);
		
		this.views.remove(object);
	}

	public boolean isViewFromObject(final View view, final Object object)
	{
		return view == object;
	}
	
	public List<View> getViews()
	{
		// Read-only wrapper over the live list, so callers see later adds and removes.
		return Collections.unmodifiableList(this.views);
	}
}
