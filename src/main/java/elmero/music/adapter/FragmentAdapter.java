/*
 * Feeds a fixed list of pages to a ViewPager, returning the list's own fragment instances by
 * position.
 */
package elmero.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import elmero.music.fragment.BaseFragment;

public class FragmentAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (fragments == null) {
			fragments = new ArrayList<BaseFragment>();
		}
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
