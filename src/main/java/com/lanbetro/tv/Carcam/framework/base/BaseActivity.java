/*
 * Base screen that builds its view, fills annotated view fields by reflection, and then calls
 * optional hooks in a fixed order. Subclasses must supply setRootView. The binding step has to
 * follow it, because findViewById only finds views once the content view is set. Every view marked
 * for clicks gets this activity as its listener, and onClick passes the view on to widgetClick.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Base of the app's screens. onCreate runs setRootView(), binds the @BindView fields, then
 * initData(), initWithSavedInstanceState(Bundle) and initWidget(). Clicks of the views bound
 * with click = true arrive in widgetClick(View).
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();
    protected Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so subclasses can read the saved state after onCreate; it is null on a fresh start.
        this.savedInstanceState = savedInstanceState;
        setRootView();
        // Runs after setRootView so the ids resolve, and before initData so every hook already
        // sees the bound fields.
        bindViews();
        initData();
        initWithSavedInstanceState(savedInstanceState);
        initWidget();
    }

    /** Sets the content view. */
    public abstract void setRootView();

    public void initData() {
    }

    public void initWithSavedInstanceState(Bundle savedInstanceState) {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        // Single entry point for all clicks registered by bindViews; subclasses tell views apart
        // inside widgetClick.
        widgetClick(v);
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    public void skipActivity(Activity aty, Class<?> cls) {
        // The skip variants start the new screen and then finish the given one, so pressing back
        // does not return to it.
        showActivity(aty, cls);
        aty.finish();
    }

    public void skipActivity(Activity aty, Intent it) {
        showActivity(aty, it);
        aty.finish();
    }

    /** The title bar's android:onClick="back". */
    public void back(View v) {
        finish();
    }

    private void bindViews() {
        // Walks from the concrete class up to, but not into, BaseActivity, because
        // getDeclaredFields only returns one class's own fields; this way annotated fields in
        // intermediate subclasses are bound too.
        for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                try {
                    View view = findViewById(bind.id());
                    // Needed for private fields. An id not found in the layout gives null, which
                    // is stored as it is and gets no listener.
                    field.setAccessible(true);
                    field.set(this, view);
                    if (bind.click() && view != null) {
                        view.setOnClickListener(this);
                    }
                } catch (Exception e) {
                    // A field that cannot be set, for example one of a non-View type, is logged
                    // and skipped, so the remaining fields are still bound.
                    Log.e(TAG, "BindView " + field.getName() + " : " + e.toString());
                }
            }
        }
    }
}
