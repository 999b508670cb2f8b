package com.lanbetro.tv.Carcam;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.VLCApplication;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * The app's own Application as every test runs it (robolectric.properties), with one hook: each
 * test gets a fresh default EventBus. EventBus 2 hands main-thread events on through one Handler
 * message it marks active until it runs; Robolectric drops queued messages between tests, which
 * would leave the shared bus marked and deaf to main-thread events for the rest of the run.
 */
public class TestVLCApplication extends VLCApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
