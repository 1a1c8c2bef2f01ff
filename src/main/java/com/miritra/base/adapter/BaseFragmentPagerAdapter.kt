/*
 * Serves a fixed list of fragments to a pager by index, with the page count equal to the list
 * size. Titles come from the optional array at the same index, so that array needs at least as
 * many entries as there are fragments; with no array, the base class title is used.
 */
package com.miritra.base.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class BaseFragmentPagerAdapter(fm: FragmentManager, private val titles: Array<String>?,
                               private val fragments: List<Fragment>)
    : FragmentPagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (titles != null)
            return titles[position]
        return super.getPageTitle(position)
    }
}
