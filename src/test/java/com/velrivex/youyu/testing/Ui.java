/*
 * Static helpers that let a Robolectric test act on the app. waitUntil is the core loop: it moves
 * the paused main looper forward in step with the wall clock while background threads run.
 * started, follow and serve build on it by draining the application's queue of started Intents
 * until one names the wanted class. The touch and click helpers idle the main looper after
 * dispatching, so whatever the app posted has run when they return; screenshot, texts and
 * topWindow read what the windows show.
 */
package com.velrivex.youyu.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as its user and the system would: main looper, background threads, started screens. */
public final class Ui {
    private Ui() {
    }

    /**
     * Runs the main looper while background work goes on, until the condition holds (60 s at most: CI machines may be slow).
     * The looper's clock moves as the wall clock does, as a device's would, so delayed work (postDelayed, timers) falls due.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // -1 selects the 60-second deadline, which ends in an AssertionError rather than a quiet
        // return.
        waitUntil(what, condition, -1);
    }

    /** As above; with settleMillis >= 0 it just lets the app work that long when the condition never holds. */
    public static void waitUntil(String what, BooleanSupplier condition, long settleMillis) {
        // The deadline is wall-clock time; for example, settleMillis 1500 makes the loop return
        // about 1.5 s later whatever the condition says.
        long end = System.currentTimeMillis() + (settleMillis >= 0 ? settleMillis : 60000);
        long last = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            // Advances the looper by exactly the real time since the previous pass, running every
            // message that fell due, so a postDelayed of 300 ms runs once about 300 ms of real
            // time have gone by.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            // The condition is checked after the looper ran, so it sees the effects of callbacks
            // just delivered.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                if (settleMillis >= 0) {
                    return;
                }
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause gives background threads time to work and post their results
                // before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure, as the method declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app asked to start (from any context), or null. */
    public static Intent nextStarted() {
        // Each call removes the Intent it returns from the application's queue, so an Intent read
        // here is no longer seen by started or follow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits for the app to start a screen of that class and starts it as the system would: with
     * a copy of the Intent made through a Parcel (Robolectric would hand over the caller's objects).
     */
    public static <T extends Activity> T follow(Class<T> screen) {
        Parcel parcel = Parcel.obtain();
        try {
            // started blocks until a matching Intent appears, up to the 60-second deadline.
            started(screen).writeToParcel(parcel, 0);
            // Rewinds the parcel so createFromParcel reads from the start; without it the read
            // would begin after the written data.
            parcel.setDataPosition(0);
            // setup takes the activity through create, start, postCreate, resume and visible, as a
            // launch does.
            return Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        } finally {
            parcel.recycle();
        }
    }

    /** Waits for the app to ask for a screen of that class; returns the Intent (the screen is not started). */
    public static Intent started(Class<? extends Activity> screen) {
        // A one-element array lets the lambda hand the match out, since lambdas may only capture
        // effectively final locals.
        final Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName() + " to be started", () -> {
            Intent i;
            // Each pass drains the queue: Intents for other classes, and implicit ones with no
            // component, are dropped rather than kept for a later call.
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Waits for the app to start a service of that class and runs it as the system would. */
    public static <T extends Service> T serve(Class<T> service) {
        final Intent[] started = new Intent[1];
        waitUntil(service.getSimpleName() + " to be started", () -> {
            Intent i;
            // Drains the queue of started services in the same way as started does for screens.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Creates the service, then delivers onStartCommand with flags 0 and start id 1, the
        // values a first start gets.
        return Robolectric.buildService(service, started[0]).create().startCommand(0, 1).get();
    }

    /** Lets the app's bindService reach that service as the system would: created, its binder handed over. */
    public static void bindable(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        // The service is created and asked for its binder only once, here; later bindService calls
        // for this Intent receive that same binder.
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
    }

    /** A finger put down and lifted at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        // Both events share the down time t; the up comes 50 ms later, well under the long-press
        // timeout, so views treat it as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idle runs what the tap posted, such as the click that View posts on ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    public static void answer(Activity caller, Activity finished) {
        // Passes the finished screen's own Intent as the request, with the code and data it gave
        // setResult, then idles so the caller's onActivityResult work runs.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown clickable text view under the root that reads exactly that text. */
    public static void clickText(View root, String text) {
        // A view that is not visible hides its whole subtree, so nothing under it is clicked.
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        // contentEquals compares characters, so a styled CharSequence matches its plain text.
        if (root instanceof TextView && root.isClickable() && text.contentEquals(((TextView) root).getText())) {
            click(root);
            return;
        }
        // The walk doesn't stop at the first match: every shown, clickable text view with that
        // text is clicked, in child order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** Clicks the view and lets the app react. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes what the screen shows to target/screens/&lt;name&gt;.png (Robolectric's native graphics). */
    public static File screenshot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has size 0, and createBitmap rejects 0, so a 1080 ×
        // 1920 bitmap is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
        // throws.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Text views with empty text are skipped, so blank labels add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first, each parent before its children, which follows child-index order rather
        // than position on screen.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Drags a finger down the view (a pull-to-refresh); returns once its spinner has settled. */
    public static void pull(View view) {
        // The refresh starts when the spinner's animation ends, which a view learns as the window is
        // drawn; Robolectric draws no frames, so three are drawn here, each at its frame time.
        ShadowView.setUseRealViewAnimations(true);
        try {
            long t = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            // The finger goes down at y 10 and moves in 50 px steps to 810: 16 moves, 16 ms apart,
            // 800 px of drag in all.
            for (int y = 60; y <= 810; y += 50) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, 810, 0));
            View root = view.getRootView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            for (int frame = 0; frame < 3; frame++) {
                // Advances the looper by 0, then 500, then 1000 ms before the three frames, 1.5 s
                // in all, so the spinner's animations can reach their ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500 * frame));
                // View animations take the frame time from the window's AttachInfo, so setting it
                // to the current uptime makes each draw step them to now.
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(canvas);
            }
        } finally {
            // Turned off again in finally because the flag is static and would otherwise carry
            // into later views and tests.
            ShadowView.setUseRealViewAnimations(false);
        }
        // Runs whatever the final frames posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view of the newest window shown (a popup window or dialog over the screen). */
    public static View topWindow() {
        // WindowManagerGlobal keeps root views in the order their windows were added, so the last
        // one is the newest. With no window shown, the get throws IndexOutOfBoundsException.
        List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        return windows.get(windows.size() - 1);
    }
}
