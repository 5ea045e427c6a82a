package com.Miteren.TheMiteRen;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.Miteren.TheMiteRen.binding.SigninBinding;
import com.Miteren.TheMiteRen.view.activity.DrawerMainActivity;
import com.Miteren.TheMiteRen.view.activity.auth.SigninActivity;

import org.robolectric.shadows.ShadowDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone, as the start and the tests use it: starts what Android starts for this app (the
 * services the App asked for and the launcher activity), follows the activities the app opens,
 * reads the texts on the screen and draws the screen to a PNG.
 */
public final class Phone {
    private Phone() {
    }

    /**
     * The application of the last start, so the event bus is reset once per test and not on every
     * call.
     */
    private static Application lastApp;

    /** Starts the services the App asked for at its start (MiterenService). */
    public static List<Service> startRequestedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != lastApp) {
            // a new test is a new start of the app's process: the last one's services and screens leave the event bus with it
            ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
            lastApp = app;
        }
        List<Service> started = new ArrayList<>();
        Intent intent;
        // Each intent is taken off the queue as it is read, so a later call starts only the
        // services asked for since.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // Flags 0 and start id 1, which is the first start command a fresh service gets.
            started.add(Robolectric.buildService(type.asSubclass(Service.class), intent)
                    .create().startCommand(0, 1).get());
        }
        return started;
    }

    /** Starts the launcher activity from the package's launch intent, as the home screen does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Starts the activity an intent names and brings it to the front. */
    public static Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type =
                Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // screen is fully in front when returned.
        Activity activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Sends a started screen to the background (onPause, onStop) as when another covers it, or brings it back to the front. */
    public static void front(Activity activity, boolean front) {
        // The controller that built the activity, read from its shadow by field name; the activity
        // must have been built by Robolectric, as start() does.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // Coming back runs onRestart, onStart and onResume; leaving runs onPause and onStop, the
        // order Android uses.
        if (front) controller.restart().resume(); else controller.pause().stop();
        idle();
    }

    /** A screen started for a result has finished: its result goes to the screen that asked for it. */
    public static void returnResult(Activity top, Activity below) {
        // The request intent of the finished screen is passed with its result code and data, as
        // delivered to onActivityResult.
        shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        idle();
    }

    /** Follows the next activity that the given one started; null when it started none. */
    public static Activity follow(Activity from) throws Exception {
        idle();
        // This takes the intent off the queue, so the next call follows the screen started after
        // it.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread run (the app's network answers and Bluetooth callbacks arrive there)
     * until the condition holds; fails after the timeout.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Thirty seconds on the wall clock; the 10 ms sleep lets background threads post their
        // answers to the main thread.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Clicks a view as a finger does and lets the main thread run. */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Texts of the visible text views on the screen, in drawing order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Texts of the visible text views in one part of the screen (a list row). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view drops its whole subtree; empty texts are left out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window at phone size and writes it as a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        return screenshot(activity, null, file);
    }

    /** Draws the activity's window at phone size, dimmed with the dialog centred over it when one is given, as a PNG file. */
    public static File screenshot(Activity activity, Dialog dialog, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A fixed phone size of 1080×1920 px, so screenshots match whatever display the test runs
        // on.
        int width = 1080;
        int height = 1920;
        // Measured EXACTLY so the window fills the whole bitmap before layout and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas no view paints come out white instead of transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            // Alpha 0x99 is 153/255, about 60 % black laid over the screen behind the dialog.
            canvas.drawColor(0x99000000);
            View box = dialog.getWindow().getDecorView();
            // The dialog is 9/10 of the width (1080 × 9 / 10 = 972 px) and as tall as its content,
            // at most the screen height.
            box.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
            // Centres the box: a 972 px wide box starts at (1080 − 972) / 2 = 54 px.
            canvas.translate((width - box.getWidth()) / 2f, (height - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // The file's path must name a parent directory; it is created if absent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The data binding of the layout set as content view, found from its root view; null when that
     * layout was not inflated through data binding.
     */
    public static <T extends ViewDataBinding> T binding(Activity activity) {
        return DataBindingUtil.findBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    public static void type(EditText field, String text) {
        // Focus first, as a tap on the field gives it before typing.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** The shown dialog, once one is up whose message is the given text. */
    public static AlertDialog dialogSaying(String message) throws InterruptedException {
        // Only the latest dialog counts, and only once it is showing with exactly this message.
        waitUntil("dialog \"" + message + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && text != null && message.equals(text.getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Starts the app as from the home screen, taps a button on the first screen and returns the
     * screen that tap started, or null.
     */
    public static Activity open(int button) throws Exception {
        startRequestedServices();
        Activity intro = launch();
        tap(intro.findViewById(button));
        return follow(intro);
    }

    /** Signs in from the start as a person does; returns the main screen once the padlock list has loaded. */
    public static DrawerMainActivity signIn(String email, String password) throws Exception {
        SigninActivity signin = (SigninActivity) open(R.id.btnLogin);
        SigninBinding form = binding(signin);
        type(form.etEmail, email);
        type(form.etPassword, password);
        while (shadowOf(signin).getNextStartedActivity() != null) {
            // screens asked for earlier (an earlier main screen's Bluetooth request) are not the one this sign-in opens
        }
        tap(form.btnLogin);
        // Peeking leaves the intent queued so follow() below still finds it.
        waitUntil("main screen", () -> shadowOf(signin).peekNextStartedActivity() != null);
        DrawerMainActivity main = (DrawerMainActivity) follow(signin);
        // The progress bar pb goes away once the padlock list has loaded.
        waitUntil("padlock list", () -> main.findViewById(R.id.pb).getVisibility() == View.GONE);
        return main;
    }

    /** An e-mail address no other test uses. */
    public static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }
}
