/*
 * Shared base for the Robolectric tests: before each test class it gives the stub statistics
 * server its own copy of the seed data file and starts it on that copy, so a test can edit what
 * the server answers. The helpers open the tab page as the app does, drive the main looper while
 * worker threads post their results, and read text out of the view tree. withDataReplaced changes
 * the served file only while one step runs and puts the old content back afterwards. Every helper
 * is static and works on the application of the current sandbox.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;
import com.rensaza.csdb.sjtg.sjnanan.utils.CustomerTabHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import statserver.StatServer;

/**
 * Runs the app on Robolectric against the stub statistics server, which serves a copy of its data
 * file that a test may change.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected static final Path DATA = Paths.get("target/stub-data.txt");

    @BeforeClass
    public static void startServer() throws Exception {
        // An existing copy is kept as it is, so the server serves whatever the file held at the
        // end of an earlier run; withDataReplaced restores the file in a finally block so that
        // this is normally the seed content.
        if (!Files.exists(DATA)) {
            Files.copy(Paths.get("stubs/server/statserver/data.txt"), DATA, StandardCopyOption.REPLACE_EXISTING);
        }
        // The server is given the path, not the content, which is why edits made later through
        // DATA reach its answers.
        StatServer.start(StatServer.PORT, DATA);
    }

    /** Runs the main looper until the condition holds, as the worker threads post their results. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline for the whole wait, measured from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Results from worker threads only take effect once their posted tasks run, so the
            // looper is idled before every check, including the first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // fail throws an AssertionError, which is the only way out of the loop besides a true
            // condition.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            // The short sleep gives the worker threads time to finish and post before the next
            // idle.
            Thread.sleep(20);
        }
    }

    /** A step of a test that may throw. */
    protected interface Step {
        void run() throws Exception;
    }

    /** Runs the step while the served data file has one text replaced, then restores the file. */
    protected static void withDataReplaced(String from, String to, Step step) throws Exception {
        // The whole file is read as UTF-8 so the exact original bytes can be written back.
        String data = new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8);
        try {
            // String.replace changes every literal occurrence; if from does not occur, the step
            // runs against unchanged data.
            Files.write(DATA, data.replace(from, to).getBytes(StandardCharsets.UTF_8));
            step.run();
        } finally {
            // Runs even when the step throws or an assertion fails, so the next test sees the
            // original data.
            Files.write(DATA, data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** No dialog that the app showed is still on screen. */
    protected static boolean noDialogShowing() {
        // ShadowDialog keeps dialogs that were already dismissed, so each one's isShowing decides;
        // with no dialogs at all the result is true.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** The tab page as the start-up screen opens it. */
    protected static TabHostActivity openTabPage() {
        // setup drives the activity through create, start, resume and visible, which starts the
        // tab activities and their downloads.
        ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        return controller.get();
    }

    protected static CustomerTabHost tabHost(TabHostActivity tabs) {
        return (CustomerTabHost) tabs.findViewById(R.id.slide_tabhost);
    }

    /** The activity shown in the current tab. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T currentTab(TabHostActivity tabs) {
        // Unchecked: a wrong T only fails with a ClassCastException where the caller assigns the
        // result.
        return (T) tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** The next activity the app asked to start, from any screen. */
    protected static Intent nextStarted() {
        // Takes the intent off Robolectric's queue of started activities, so each started activity
        // is returned once, and null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after the click runs what the click handler posted to the main looper before the
        // test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All texts shown under a view, joined. */
    protected static String texts(View view) {
        // Any TextView subclass counts, and each text ends in a newline, so a row with the texts
        // a, b and c gives "a\nb\nc\n". Children are walked depth-first in their order, and a view
        // that is neither gives "".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
