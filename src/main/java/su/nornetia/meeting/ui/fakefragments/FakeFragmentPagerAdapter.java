/*
 * Adapts FakeFragment subclasses to a ViewPager, where each page object is a FakeFragment and its
 * view is the page. instantiateItem drives a fragment all the way to RESUMED and adds its view to
 * the pager. destroyItem removes the view and winds the fragment back to INSTANTIATED. A list of
 * the live pages is kept throughout.
 */
package su.nornetia.meeting.ui.fakefragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * PagerAdapter using {@link FakeFragment}s.
 */
public abstract class FakeFragmentPagerAdapter extends PagerAdapter
{
    private Context context;
    private List<FakeFragment> fragments = new LinkedList<>();

    protected FakeFragmentPagerAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        FakeFragment fragment = (FakeFragment)object;
        return fragment.getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The container must be a ViewPager, or this cast throws.
        ViewPager viewPager = (ViewPager)container;
        // getItem must return a fragment in the INSTANTIATED state, either new or detached, or
        // attach throws.
        FakeFragment fragment = getItem(position);
        fragment.attach(context);
        // No saved state is passed, so a page always starts without restored data.
        fragment.create(null);
        fragment.createView(LayoutInflater.from(context), container);
        fragment.start();
        fragment.resume();
        viewPager.addView(fragment.getView());
        fragments.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        FakeFragment fragment = (FakeFragment)object;
        container.removeView(fragment.getView());
        fragments.remove(fragment);

        fragment.pause();
        fragment.stop();
        fragment.destroyView();
        fragment.destroy();
        fragment.detach();
    }

    public abstract FakeFragment getItem(int position);

    public List<FakeFragment> getFragments()
    {
        // This is a read-only view of the live list, so it changes as pages are added or removed.
        return Collections.unmodifiableList(fragments);
    }
}
