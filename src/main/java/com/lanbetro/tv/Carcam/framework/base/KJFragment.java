/*
 * Base tab page. onCreateView asks the subclass for a root view, fills annotated view fields from
 * that root by reflection, runs initData and returns the root. Binding is skipped when the root is
 * null. The root stays in fragmentRootView for subclasses to use afterwards.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * Base of the app's tab pages. onCreateView takes the root from inflaterView(), binds the
 * @BindView fields on it, then runs initData().
 */
public abstract class KJFragment extends Fragment {
    protected View fragmentRootView;

    /** Inflates the page's root view. */
    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must exist before binding, because every lookup below searches inside it rather
        // than in the activity.
        fragmentRootView = inflaterView(inflater, container, savedInstanceState);
        bindViews(fragmentRootView);
        initData();
        return fragmentRootView;
    }

    private void bindViews(View root) {
        if (root == null) {
            return;
        }
        // Uses the same upward walk as the activity, stopping before KJFragment, so fields
        // declared in intermediate subclasses are found as well.
        for (Class<?> c = getClass(); c != null && c != KJFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                try {
                    View view = root.findViewById(bind.id());
                    field.setAccessible(true);
                    field.set(this, view);
                    // The page becomes the click listener only if it implements
                    // View.OnClickListener; otherwise click = true has no effect here.
                    if (bind.click() && view != null && this instanceof View.OnClickListener) {
                        view.setOnClickListener((View.OnClickListener) this);
                    }
                } catch (Exception e) {
                    // A field that fails is logged and skipped, and the loop goes on with the
                    // rest.
                    Log.e("KJFragment", "BindView " + field.getName() + " : " + e.toString());
                }
            }
        }
    }
}
