package com.JalroVio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Meter;

/**
 * Plays the phone for a run of the app against the meter stand-in: Wi-Fi associated with a DHCP
 * gateway of 127.0.0.1 (so discovery broadcasts to 127.0.0.255), the meter's address given to the
 * connection manager before the first screen starts, and the main looper kept in step with real
 * time. It follows the app from screen to screen as the platform would.
 */
class MeterHarness {
    static final String METER_IP = "127.0.0.2";
    /**
     * One step of the main looper, matched by the same amount of real sleep.
     */
    private static final long STEP_MS = 10;

    final Application app = RuntimeEnvironment.getApplication();
    final Meter meter;
    /** Intents the app started for other apps, such as the e-mail chooser or the dialer. */
    final List<Intent> external = new ArrayList<>();
    private ActivityController<? extends Activity> controller;
    private ActivityController<? extends Activity> caller;
    private Intent callerRequest;

    MeterHarness(boolean grantStorage) throws Exception {
        // Reset first, so getInstance() below creates a new manager that gets the meter's address,
        // not one left over from an earlier test.
        resetSingletons();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Without this, the app runs as if storage permission were denied.
        if (grantStorage)
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        meter = new Meter(METER_IP, "127.0.0.255");
        ConnectionManager.getInstance().xr3DefaultIP = METER_IP;
    }

    /** Launches the start screen, as the launcher does on a touch screen. */
    MeterHarness launch() {
        // Touch mode decides where focus lands, for example in the up/down focus tests.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // setup() runs create, start and resume, as a real launch does.
        controller = Robolectric.buildActivity(SatRunActivity.class).setup();
        return this;
    }

    /** Launches the start screen and waits until the app is connected to the meter. */
    MeterHarness start() {
        launch();
        waitFor(() -> ConnectionManager.getInstance().ConnManagerStatus
                == ConnectionManager.EnumMailType.CONNECTED, 15000);
        return this;
    }

    Activity current() {
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) current().findViewById(id);
    }

    /** Sends one meter line and lets the app take it in. */
    void send(String line) {
        if (!meter.send(line))
            throw new AssertionError("meter not connected");
        // 300 ms lets the socket thread deliver the line and the main looper show it.
        run(300);
    }

    /** Advances the app by ms, in small steps in step with real time. */
    void run(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            try {
                // Sleeping in real time lets the network threads progress while the looper
                // advances by the same step.
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // Run after every step, so a started screen is live before the next check.
            follow();
            String ip = ConnectionManager.getInstance().xr3DefaultIP;
            // Every step checks that the app was never pointed outside loopback.
            if (!ip.startsWith("127."))
                throw new AssertionError("the app was pointed outside loopback: " + ip);
        }
    }

    void waitFor(BooleanSupplier condition, long timeoutMs) {
        // Checked every 50 ms; the last check may come up to one step after the timeout.
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > timeoutMs)
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            run(50);
        }
    }

    /** Waits until the meter has received line. */
    void waitForReceived(String line) {
        waitFor(() -> meter.received().contains(line), 5000);
    }

    /** Starts each screen the app asked for, and ends the ones it finished. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            // No component or another package means an intent for another app; it is only
            // recorded.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                external.add(next);
                continue;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ActivityController<? extends Activity> old = controller;
            // The old screen is paused before the new one is set up, in the platform's order.
            old.pause();
            controller = Robolectric.buildActivity(cls, next).setup();
            // A finishing screen is destroyed; otherwise it stays stopped as the caller to return
            // to. Only one caller is kept.
            if (old.get().isFinishing()) {
                old.stop().destroy();
            } else {
                old.stop();
                caller = old;
                callerRequest = next;
            }
        }
        // When the started screen finishes, its caller is resumed with RESULT_CANCELED, as happens
        // after the back key.
        if (caller != null && controller.get().isFinishing()) {
            controller.pause().stop().destroy();
            shadowOf(caller.get()).receiveResult(callerRequest, Activity.RESULT_CANCELED, null);
            controller = caller.restart().resume();
            caller = null;
        }
    }

    /** The view with this id in the open dialogs, latest first, or else on the screen. */
    @SuppressWarnings("unchecked")
    <T extends View> T find(int id) {
        // Searched latest first, so a dialog's view wins over one with the same id beneath it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null)
                return (T) shown.get(i).findViewById(id);
        return (T) current().findViewById(id);
    }

    /** The dialog shown last, while it is still showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    /** Title, message and text views of the open dialog, one line; "" when none is open. */
    static String dialogText() {
        Dialog d = dialog();
        if (d == null)
            return "";
        StringBuilder sb = new StringBuilder();
        if (d instanceof AlertDialog) {
            ShadowAlertDialog s = shadowOf((AlertDialog) d);
            // An empty title adds no "title: " prefix.
            if (s.getTitle() != null && s.getTitle().length() > 0)
                sb.append(s.getTitle()).append(": ");
            if (s.getMessage() != null)
                sb.append(s.getMessage()).append(' ');
        }
        List<String> texts = new ArrayList<>();
        texts(d.getWindow().getDecorView(), texts);
        sb.append(String.join(" ", texts));
        return sb.toString().trim();
    }

    /** Every shown view with an id and text, as id=text. */
    static void texts(View v, List<String> out) {
        // A hidden view is skipped together with its children.
        if (!v.isShown())
            return;
        // Ids above 0x7f000000 are the app's own; android's views, such as an alert's button1, are
        // left out.
        if (v instanceof TextView && v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            // Newlines are escaped, so each text stays on one line.
            String text = ((TextView) v).getText().toString().replace("\n", "\\n");
            out.add(v.getResources().getResourceEntryName(v.getId()) + "=" + text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    boolean screenKeptOn() {
        return (current().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** The screen as a user sees it: the activity and its window settings, then each shown text. */
    String screen() {
        List<String> texts = new ArrayList<>();
        texts(current().getWindow().getDecorView(), texts);
        String d = dialogText();
        return current().getClass().getSimpleName() + " (orientation " + current().getRequestedOrientation()
                + (screenKeptOn() ? ", screen kept on) " : ") ") + String.join(" | ", texts)
                + (d.isEmpty() ? "" : "\n  dialog: " + d);
    }

    /** Closes the connection, lets pending discoveries finish against the meter, then stops it. */
    void close() throws Exception {
        // The connection is closed before the screens are torn down.
        ConnectionManager.getInstance().ForceClose();
        if (caller != null)
            caller.destroy();
        if (controller != null)
            controller.pause().stop().destroy();
        CountDownLatch drained = new CountDownLatch(1);
        // The serial executor runs this task only after the tasks queued before it, so the latch
        // opens once the pending discoveries are done.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(30, TimeUnit.SECONDS);
        // The meter stays up until the discoveries have finished against it.
        meter.close();
        resetSingletons();
    }

    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{XR3.class, ConnectionManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields of the class's own type hold the singleton; nulling them makes the
                // next getInstance() build a fresh one.
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
