package com.weltanor.gcon.csarim2019;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Library.DatabaseHandler;
import com.weltanor.gcon.csarim2019.Library.MyApplication;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Security.User;
import com.weltanor.gcon.csarim2019.backend.ConferenceBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app on Robolectric against the backend stand-in (stubs/backend), which every test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Each test gets a backend started afresh from the JSON file. A test that needs other data
     * stops it and assigns its own, and stopBackend then stops that one.
     */
    protected ConferenceBackend backend;
    protected MyApplication app;
    protected DatabaseHandler database;
    /**
     * Every launched screen, in launch order, so that teardown, pause and resume can reach its
     * controller.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // the app leaves its database connections to the collector: no report for each
        CloseGuard.setEnabled(false);
        backend = new ConferenceBackend(new File("stubs/conference.json"));
        backend.start(443);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // DatabaseHandler is a singleton, so stopBackend clears its instance for the next test.
        database = DatabaseHandler.getInstance(app);
    }

    @After
    public void stopBackend() {
        // close the screens, as leaving the app would: their snackbars and polls end with them
        for (int i = screens.size() - 1; i >= 0; i--) {
            // Newest first, so a screen is destroyed before the one that started it.
            screens.get(i).pause().stop().destroy();
        }
        // Runs the callbacks that the teardown posted while the backend still answers.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        // the app's singletons outlive a test in Robolectric's class loader
        DatabaseHandler.instance = null;
        // User is a singleton too. Id 0 is the value that firstStart waits to see replaced.
        User.getInstance().setId(0);
        User.getInstance().setPassword(null);
        // Clears any handler installed during the test so it cannot reach the next one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * A boolean check that may throw, so conditions can call the database or backend directly.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive on other threads). */
    protected static void idleUntil(Condition done) throws Exception {
        // A 15 s cap, polled every 20 ms: about 750 rounds before giving up.
        long end = System.currentTimeMillis() + 15000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // One more idle, so callbacks queued in the round that met the condition also run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests in flight finish. */
    protected static void settle() {
        // 25 rounds of 20 ms give background requests about half a second. Nothing is checked, so
        // slower answers need idleUntil.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is kept so the screen can later be
        // paused, resumed and destroyed.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        settle();
        return screen.get();
    }

    /** First start of the app: Navigation, the first sync and the anonymous registration. */
    protected Navigation firstStart() throws Exception {
        Navigation navigation = launch(Navigation.class, new Intent(app, Navigation.class));
        // Registration has finished once the user has a nonzero id.
        idleUntil(() -> User.getInstance().getId() != 0);
        return navigation;
    }

    /**
     * Activates the participant of the e-mail through the registration dialog of the activity (e-mail, then the PIN
     * that the stand-in would have e-mailed), with networking on or off.
     */
    protected void activate(UpdateActivity activity, String email, boolean networking) throws Exception {
        activity.checkPrivateRegistration();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText(email);
        click(dialog.findViewById(R.id.buttonSend));
        // The backend has issued the PIN and the app has confirmed it, so the dialog is waiting
        // for the PIN.
        idleUntil(() -> backend.pin(email) != null && text(R.string.toast_pin_sent).equals(toast()));
        ((CheckBox) dialog.findViewById(R.id.networkingChecbox)).setChecked(networking);
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText(backend.pin(email));
        // The second press sends the PIN, typed into the e-mail field, together with the
        // networking choice.
        click(dialog.findViewById(R.id.buttonSend));
        idleUntil(() -> text(R.string.activated).equals(toast()));
    }

    /** Opens the activity that the last click started, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Takes the next started intent off the queue; any other activity fails instead of being
        // skipped.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return launch(type, intent);
    }

    /** Leaves the screen for a while (pause), or comes back to it (resume), as the system would. */
    protected void pause(Activity activity) {
        for (ActivityController<?> screen : screens) {
            // Matched by identity, so only the controller of this very screen is paused.
            if (screen.get() == activity) {
                screen.pause();
            }
        }
    }

    protected void resume(Activity activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                screen.resume();
            }
        }
    }

    /**
     * Lets the screen's next poll go out (due in the given time) and leaves the screen before the answer comes;
     * returns how many requests of the script and action the stand-in has had then.
     */
    protected int leaveWhilePolling(Activity activity, Duration due, String path, String action) {
        // Advances the main looper's clock so the timed poll fires and its request goes out before
        // the pause.
        shadowOf(Looper.getMainLooper()).idleFor(due);
        pause(activity);
        settle();
        // Counted after settle, so the request sent before the pause is included.
        return backend.requests(path, action);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int id) {
        return app.getString(id);
    }

    /** Texts of the visible TextViews under the view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so indexes count only rows that show text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        // Idles first so that pending list updates are laid out before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(activity.getWindow().getDecorView());
    }

    /** Clicks the row (the nearest clickable view) that shows the text. */
    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    protected static void click(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        // Climbs to the first ancestor with a click listener, so the text must sit under a
        // clickable view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly; the first match in depth-first layout order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }
}
