/*
 * Holds a fixed list of tab fragments sharing one container and chooses which one is visible,
 * driven either by RadioGroup checks or by direct setCurrentTab calls. The constructor adds page 0
 * at once. currentTab records the last index shown and changes only in setCurrentTab.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches the tab pages inside one container. Pages are added when first shown and then only
 * shown and hidden, so each page keeps its state and gets onHiddenChanged. The RadioGroup may be
 * null; the tab bar then calls setCurrentTab itself.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private final List<Fragment> fragments;
    private final FragmentActivity fragmentActivity;
    private final int fragmentContentId;
    private final RadioGroup rgs;
    private int currentTab = 0;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
        this.fragments = fragments;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.rgs = rgs;
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Page 0 is added without a separate show, matching the starting currentTab of 0; an empty
        // fragments list throws here.
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();
        if (rgs != null) {
            rgs.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The checked button is mapped to its child index, so the buttons must follow the order of
        // fragments, and any child that is not a tab shifts the indices.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                setCurrentTab(i);
            }
        }
    }

    public void setCurrentTab(int idx) {
        // An out-of-range index is ignored, for example 4 with four pages, and currentTab keeps
        // its old value.
        if (idx < 0 || idx >= fragments.size()) {
            return;
        }
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == idx) {
                if (!fragment.isAdded()) {
                    ft.add(fragmentContentId, fragment);
                }
                ft.show(fragment);
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        // commitAllowingStateLoss lets a switch made after onSaveInstanceState go through instead
        // of throwing, at the cost that the switch may be lost on restore.
        ft.commitAllowingStateLoss();
        currentTab = idx;
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
