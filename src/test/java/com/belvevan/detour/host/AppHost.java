package com.belvevan.detour.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevan.audio.Mixer;
import com.belvevan.detour.activities.RouterActivity;
import com.belvevan.detour.service.DetourFcmListenerService;
import com.belvevan.detour.sync.SyncService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.Set;

/**
 * The host's part of a run: Robolectric stands in for the device (HostRunner starts the stand-in
 * servers and points the app's settings at them). It gives MediaPlayer the media info of the files it opens,
 * grants the permissions a user would, and plays the system's part in moving between screens:
 * it starts the activities and services the app asks for, finishes them and hands back results.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> events = new ArrayList<>();
    private final List<GroupPeer> groupPeers = new ArrayList<>();
    private Toast lastToast;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /** Resumed, not stopped under another screen: only such a screen is paused and stopped when it goes. */
        boolean foreground = true;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public AppHost() {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
        // As Play services do when the app's process starts: the app's messaging service gets the push token.
        startService(new Intent(app, DetourFcmListenerService.class));
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        ProxySelector.setDefault(network);
        // Animations are off, as on a test device: Robolectric would move the app's clock through them.
        try {
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity, with a link to open when one is given, and lets the app settle. */
    public AppHost launch(String link) {
        Intent intent = new Intent(app, RouterActivity.class);
        if (link == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, -1);
        settle();
        return this;
    }

    /** Ends the app's process: its screens close, its group session and players stop, friends' phones leave and downloads are no longer held. */
    public void endProcess() {
        while (!stack.isEmpty()) destroyTop();
        for (GroupPeer peer : groupPeers) peer.stop();
        if (SyncService.get() != null) SyncService.get().destroy();
        Mixer.destroy();
        network.release();
        ProxySelector.setDefault(network.direct);
    }

    // region The system's part

    /** Runs what the app has queued, then lets simulated time pass so delayed work runs, and runs that. */
    public void settle() {
        settle(1000);
    }

    public void settle(long simulatedMillis) {
        waitQuiet();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long passed = 0; passed < simulatedMillis; passed += 100) {
            looper.idleFor(Duration.ofMillis(100));
            pump();
        }
        waitQuiet();
    }

    /** Pumps the main looper until nothing has run for a while, so background replies get in. */
    private void waitQuiet() {
        long quietSince = System.nanoTime();
        while (System.nanoTime() - quietSince < 200_000_000L) {
            if (pump()) {
                quietSince = System.nanoTime();
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private boolean pump() {
        boolean worked = false;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (!looper.isIdle()) {
            looper.idle();
            worked = true;
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            events.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Robolectric hands out the most recent start first; the app asked for them in order.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = nextStartedActivity()) != null; ) started.add(0, next);
        for (ShadowActivity.IntentForResult next : started) {
            startActivity(next.intent, next.requestCode);
            worked = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            worked = true;
        }
        while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
            finishTop();
            worked = true;
        }
        return worked;
    }

    /** Each start is recorded twice, with and without its request code: the first record is taken. */
    private ShadowActivity.IntentForResult nextStartedActivity() {
        if (top() == null) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
        }
        ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
        if (forResult == null) return null;
        shadowOf(app).getNextStartedActivity();
        return forResult;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            events.add("outside the app: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()) + shared(intent));
            return;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroyTop();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (clearTop && stack.stream().anyMatch(s -> s.controller.get().getClass() == activityClass)) {
                while (top().getClass() != activityClass) destroyTop();
            }
            if (!stack.isEmpty() && top().getClass() == activityClass) {
                // The screen gets the intent paused, or stopped when it was under those cleared, and comes back to the foreground.
                Screen again = stack.peek();
                if (again.foreground) again.controller.pause();
                again.controller.newIntent(intent);
                if (!again.foreground) again.controller.restart();
                again.controller.resume();
                again.foreground = true;
                events.add("screen: " + activityClass.getSimpleName() + " (again)");
                return;
            }
        }
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
            stack.peek().foreground = false;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.push(new Screen(controller, requestCode));
        events.add("screen: " + activityClass.getSimpleName());
    }

    /** What a chooser offers to share: its text or its file. */
    private static String shared(Intent intent) {
        Intent offered = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
        if (offered == null) return "";
        Object content = offered.hasExtra(Intent.EXTRA_STREAM) ? offered.getParcelableExtra(Intent.EXTRA_STREAM) : offered.getStringExtra(Intent.EXTRA_TEXT);
        return "(" + offered.getAction() + " " + content + ")";
    }

    private void finishTop() {
        Screen finished = stack.pop();
        Activity activity = finished.controller.get();
        if (finished.foreground) finished.controller.pause().stop();
        finished.controller.destroy();
        if (stack.isEmpty()) {
            events.add("the app closed");
            return;
        }
        Screen below = stack.peek();
        if (finished.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(below.controller.get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        below.controller.restart().resume();
        below.foreground = true;
        events.add("screen: " + below.controller.get().getClass().getSimpleName());
    }

    /** Screens below the top are already stopped: each is taken from where it is to destroyed. */
    private void destroyTop() {
        Screen screen = stack.pop();
        screen.controller.close();
    }

    private void startService(Intent intent) {
        Class<? extends Service> serviceClass;
        try {
            serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent).create();
        IBinder binder = controller.get().onBind(intent);
        if (binder != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, serviceClass), intent.getComponent(), binder);
        }
        controller.startCommand(0, 1);
    }

    /** Sends a broadcast to the app's receivers, as the system or another app would, and settles. */
    public AppHost broadcast(Intent intent) {
        app.sendBroadcast(intent);
        settle();
        return this;
    }

    // endregion

    // region What the user does

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Taps the view showing this text (or with this id name, written as @name), then settles. */
    public AppHost tap(String what) {
        View view = find(what);
        if (view == null) throw new AssertionError("nothing to tap: " + what + "\n" + screen());
        View clickable = view;
        while (!clickable.isClickable() && !(clickable.getParent() instanceof AdapterView) && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (!clickable.isClickable() && clickable.getParent() instanceof AdapterView) {
            // An item of a list (e.g. a menu shown as a list): the list hands the tap to its item listener.
            AdapterView<?> list = (AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else if (!clickable.performClick()) {
            view.performClick();
        }
        settle();
        return this;
    }

    /**
     * Scrolls the lists on the top screen, item by item, until a view showing this text (or with
     * this id, @name) is on screen: a list lays out only the rows that fit.
     */
    public AppHost scrollTo(String what) {
        for (RecyclerView list : lists(top().getWindow().getDecorView(), new ArrayList<>())) {
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count && find(what) == null; i++) {
                list.scrollToPosition(i);
                settle(100);
            }
            if (find(what) != null) return this;
        }
        throw new AssertionError("no list shows " + what + "\n" + screen());
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (!view.isShown()) return found;
        if (view instanceof RecyclerView) found.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) lists(group.getChildAt(i), found);
        }
        return found;
    }

    /** Holds a finger on the view showing this text (or @id) for this many seconds of the app's clock. */
    public AppHost press(String what, double seconds) {
        View view = find(what);
        if (view == null) throw new AssertionError("nothing to press: " + what + "\n" + screen());
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle((long) (seconds * 1000));
        // A screen closed meanwhile gets no more touches.
        if (view.isAttachedToWindow()) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        }
        settle();
        return this;
    }

    /** Turns the device, lying flat, to this heading (degrees clockwise from north): its rotation-vector sensor reports it. */
    public AppHost heading(double degrees) {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        double half = Math.toRadians(-degrees) / 2;
        SensorEvent event = sensorEvent(new float[] {0f, 0f, (float) Math.sin(half), (float) Math.cos(half)});
        event.sensor = sensors.getSensorList(Sensor.TYPE_ROTATION_VECTOR).get(0);
        sensors.sendSensorEventToListeners(event);
        settle(0);
        return this;
    }

    private static SensorEvent sensorEvent(float[] values) {
        try {
            Constructor<SensorEvent> constructor = SensorEvent.class.getDeclaredConstructor(int.class);
            constructor.setAccessible(true);
            SensorEvent event = constructor.newInstance(values.length);
            System.arraycopy(values, 0, event.values, 0, values.length);
            return event;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppHost longTap(String what) {
        View view = find(what);
        if (view == null) throw new AssertionError("nothing to long-tap: " + what + "\n" + screen());
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
        settle();
        return this;
    }

    /** A quick touch (down, up) on the view showing this text or with this id, for views that read touches, not clicks. */
    public AppHost touch(String what) {
        View view = find(what);
        if (view == null) throw new AssertionError("nothing to touch: " + what + "\n" + screen());
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0));
        settle(0);
        return this;
    }

    /** Swipes the view showing this text (or with this id) toward the left edge with one finger, then settles. */
    public AppHost swipeLeft(String what) {
        View view = find(what);
        if (view == null) throw new AssertionError("nothing to swipe: " + what + "\n" + screen());
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float fromX = root.getWidth() * 0.9f;
        float toX = root.getWidth() * 0.05f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
        settle();
        return this;
    }

    /** Types text into the field with this id name (@name) or hint. */
    public AppHost type(String field, String text) {
        View view = find(field);
        if (!(view instanceof EditText)) throw new AssertionError("no field " + field + "\n" + screen());
        ((EditText) view).setText(text);
        settle(0);
        return this;
    }

    /** Chooses an item of the top screen's options menu by its id name. */
    public AppHost menu(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        MenuItem shown = toolbarMenuItem(top().getWindow().getDecorView(), id);
        if (shown != null && shown.getActionView() != null) {
            // An item with an action view (a search field) opens it, as a tap on the toolbar does.
            shown.expandActionView();
        } else if (!shadowOf(top()).clickMenuItem(id)) {
            throw new AssertionError("no menu item " + idName);
        }
        settle();
        return this;
    }

    private static MenuItem toolbarMenuItem(View view, int id) {
        if (view instanceof Toolbar) return ((Toolbar) view).getMenu().findItem(id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MenuItem item = toolbarMenuItem(group.getChildAt(i), id);
                if (item != null) return item;
            }
        }
        return null;
    }

    /** The map on the top screen (the Maps stand-in draws nothing): a test taps its pins through it. */
    public GoogleMap map() {
        MapView view = mapView(top().getWindow().getDecorView());
        if (view == null) throw new AssertionError("no map on screen\n" + screen());
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static MapView mapView(View view) {
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = mapView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public AppHost back() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
        return this;
    }

    /** Feeds a GPS fix, as the device's location provider would. */
    public AppHost location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
        return this;
    }

    /**
     * Lets the app run, a second of its clock at a time, until the top screen is this activity (its
     * simple name) or shows this text (or @id); fails after a minute of the app's clock.
     */
    public AppHost waitFor(String what) {
        for (int second = 0; !(top() != null && top().getClass().getSimpleName().equals(what)) && find(what) == null && !screen().contains(what); second++) {
            if (second == 60) throw new AssertionError("never came: " + what + "\n" + screen());
            settle();
        }
        return this;
    }

    /** Settles until the condition holds (replies from background threads take their time); fails after 30 s. */
    public AppHost until(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("still waiting for " + what + "\n" + screen());
            settle(0);
        }
        return this;
    }

    /** A friend's phone with the app's group walks (a groupkit Session on this host's PubNub server). */
    public GroupPeer groupPeer(String peerId, String displayName) {
        GroupPeer peer = new GroupPeer(peerId, displayName);
        groupPeers.add(peer);
        return peer;
    }

    /** A push message arrives: the push service starts the app's messaging service with the message's data. */
    public AppHost push(Map<String, String> data) {
        Intent intent = new Intent(app, DetourFcmListenerService.class);
        data.forEach(intent::putExtra);
        startService(intent);
        settle();
        return this;
    }

    /** Lets this many seconds pass on the app's clock. */
    public AppHost waitSeconds(double seconds) {
        settle((long) (seconds * 1000));
        return this;
    }

    /** What happened since the last call: screens moved to, toasts, links opened outside the app. */
    public List<String> events() {
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    // endregion

    // region The network

    private final Network network = new Network(ProxySelector.getDefault());

    /** The network holds back the downloads of these files (by name) until they are released. */
    public AppHost holdDownloads(String... names) {
        network.hold(names);
        return this;
    }

    /** The held downloads go through; the app settles once they have. */
    public AppHost releaseDownloads() {
        network.release();
        settle();
        return this;
    }

    /** Every connection the app opens asks for its route here: a held file's request waits. */
    private static final class Network extends ProxySelector {
        final ProxySelector direct;
        private final Set<String> held = new HashSet<>();

        Network(ProxySelector direct) {
            this.direct = direct;
        }

        synchronized void hold(String... names) {
            for (String name : names) held.add(name);
        }

        synchronized void release() {
            held.clear();
            notifyAll();
        }

        @Override
        public List<Proxy> select(URI uri) {
            String path = String.valueOf(uri.getPath());
            synchronized (this) {
                while (held.contains(path.substring(path.lastIndexOf('/') + 1))) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            return direct.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            direct.connectFailed(uri, address, e);
        }
    }

    // endregion

    // region What the screen shows

    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.getWindow() != null) roots.add(dialog.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    public View find(String what) {
        for (View root : roots()) {
            View found = find(root, what);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View view, String what) {
        if (!view.isShown()) return null;
        if (what.startsWith("@")) {
            if (view.getId() > 0 && what.substring(1).equals(idName(view))) return view;
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (what.equalsIgnoreCase(String.valueOf(text.getText()).trim())) return view;
            if (view instanceof EditText && text.getHint() != null && what.equalsIgnoreCase(text.getHint().toString())) return view;
        } else if (view.getContentDescription() != null && what.equalsIgnoreCase(view.getContentDescription().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A FrameLayout stacks its children (fragments added over one another): the last drawn is on top.
            boolean stacked = view instanceof FrameLayout;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(stacked ? group.getChildCount() - 1 - i : i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text of the QR code that the image view with this id name (@name) shows, read as a phone held to it would. */
    public String qrCode(String what) {
        View view = find(what);
        if (!(view instanceof ImageView) || !(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            throw new AssertionError("no picture " + what + "\n" + screen());
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        } catch (ReaderException e) {
            throw new AssertionError("no QR code in " + what, e);
        }
    }

    /** The visible texts, fields and buttons of the top screen (and its dialog), one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (top() != null) out.append("== ").append(top().getClass().getSimpleName()).append('\n');
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i == 0 && roots.size() > 1) out.append("-- dialog\n");
            describe(roots.get(i), out);
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown() || view.getAlpha() == 0f) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = String.valueOf(text.getText()).trim();
            if (view instanceof EditText) {
                out.append("<").append(idName(view)).append(": ").append(shown.isEmpty() && text.getHint() != null ? "(" + text.getHint() + ")" : shown).append(">");
                out.append(text.getError() == null ? "" : " ! " + text.getError()).append('\n');
            } else if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(shown).append('\n');
            } else if (!shown.isEmpty()) {
                out.append(view.isClickable() ? "[" + shown + "]" : shown).append(view.isEnabled() ? "" : " (disabled)").append('\n');
            }
        } else if (view.isClickable() && !(view instanceof ViewGroup && hasText((ViewGroup) view)) && view.getId() > 0) {
            String label = view.getContentDescription() != null ? view.getContentDescription().toString() : "@" + idName(view);
            out.append('[').append(label).append(']').append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    private boolean hasText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().length() > 0) return true;
            if (child instanceof ViewGroup && hasText((ViewGroup) child)) return true;
        }
        return false;
    }

    // endregion

    // region Media info, read from the files themselves

    private static final List<String> mediaOpened = new ArrayList<>();

    /** The names of the media files the app's players opened, in order. */
    public List<String> mediaOpened() {
        synchronized (mediaOpened) {
            return new ArrayList<>(mediaOpened);
        }
    }

    /** A WAV file's duration from its header: the data chunk's size over the byte rate (MP4: see mp4Info). */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String where = dataSourceString(source);
        synchronized (mediaOpened) {
            mediaOpened.add(where.substring(where.lastIndexOf('/') + 1));
        }
        try (InputStream in = where.startsWith("http") ? new URL(where).openStream()
                : new FileInputStream(new File(where.startsWith("file:") ? Uri.parse(where).getPath() : where))) {
            DataInputStream data = new DataInputStream(in);
            byte[] header = new byte[12];
            data.readFully(header);
            if (new String(header, 4, 4, "US-ASCII").equals("ftyp")) return mp4Info(data, header);
            if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                throw new IllegalArgumentException("not a WAV file: " + where);
            }
            int byteRate = 0;
            while (true) {
                byte[] id = new byte[4];
                data.readFully(id);
                int size = Integer.reverseBytes(data.readInt());
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    byte[] fmt = new byte[size];
                    data.readFully(fmt);
                    byteRate = (fmt[8] & 0xff) | (fmt[9] & 0xff) << 8 | (fmt[10] & 0xff) << 16 | (fmt[11] & 0xff) << 24;
                } else if (chunk.equals("data")) {
                    return new ShadowMediaPlayer.MediaInfo((int) (size * 1000L / byteRate), 0);
                } else {
                    data.skipBytes(size);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("no media at " + where, e);
        }
    }

    /** An MP4 file's duration from its movie header (moov, then mvhd): the duration over the time scale. */
    private static ShadowMediaPlayer.MediaInfo mp4Info(DataInputStream data, byte[] ftyp) throws IOException {
        skip(data, ((ftyp[0] & 0xffL) << 24 | (ftyp[1] & 0xff) << 16 | (ftyp[2] & 0xff) << 8 | (ftyp[3] & 0xff)) - 12);
        while (true) {
            long size = data.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            data.readFully(type);
            long headerSize = 8;
            if (size == 1) {
                size = data.readLong();
                headerSize = 16;
            }
            String box = new String(type, "US-ASCII");
            if (box.equals("moov")) continue; // the movie's boxes follow
            if (box.equals("mvhd")) {
                int version = data.readUnsignedByte();
                skip(data, 3 + (version == 1 ? 16 : 8)); // flags, creation and modification times
                long timeScale = data.readInt() & 0xffffffffL;
                long duration = version == 1 ? data.readLong() : data.readInt() & 0xffffffffL;
                return new ShadowMediaPlayer.MediaInfo((int) (duration * 1000 / timeScale), 0);
            }
            skip(data, size - headerSize);
        }
    }

    private static void skip(DataInputStream data, long count) throws IOException {
        for (long left = count; left > 0; ) {
            int skipped = data.skipBytes((int) Math.min(left, Integer.MAX_VALUE));
            if (skipped <= 0) throw new IOException("the file ends early");
            left -= skipped;
        }
    }

    private static String dataSourceString(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
