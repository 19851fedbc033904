/*
 * Drives a ViewPager from the fragments returned by getFragment, batching every add and remove
 * made during one pager update into a single transaction that finishUpdate commits at once.
 * instantiateItem and destroyItem share two per-update sets, so a fragment reused for another page
 * in the same update is neither removed twice nor removed after being handed out again.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page.
 * getItemPosition always returns POSITION_NONE, so any data change rebuilds every page.
 */
package com.velrivex.youyu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Pager adapter over a small pool of fragments that the host reuses for many pages
 * (getFragment may hand back the same instance for another position). A page leaving the pager
 * is removed from the FragmentManager, so its fragment can be added again for the next page.
 */
public abstract class FragmentRemovePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Fragments already queued for removal; a false result from Set.add stops a second remove of
     * the same fragment.
     */
    private final Set<Fragment> pendingRemovals = new HashSet<>();
    /**
     * Fragments handed out in this update; destroyItem skips them so a reused fragment stays
     * attached for its new page.
     */
    private final Set<Fragment> pendingInstantiations = new HashSet<>();
    private Fragment primaryItem;

    public FragmentRemovePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The fragment showing the page at this position.
     */
    public abstract Fragment getFragment(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added to the container by its id, so a pager without one cannot host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getFragment(position);
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Added unless it is still attached for another page; a removal queued in this update
        // is followed by the add, so the fragment comes back for the new page.
        if (!fragment.isAdded() || pendingRemovals.remove(fragment)) {
            transaction.add(container.getId(), fragment);
        }
        pendingInstantiations.add(fragment);
        // Only the primary page keeps its menu and visible hint.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        if (fragment.isAdded() && !pendingInstantiations.contains(fragment) && pendingRemovals.add(fragment)) {
            transaction.remove(fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs the queued operations synchronously, even after state is saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
        // These sets cover one update only, so they are cleared even when no transaction was
        // opened.
        pendingRemovals.clear();
        pendingInstantiations.clear();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is destroyed and instantiated again on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
