/*
 * Drives MainActivity through create, start and resume under Robolectric, then checks the
 * lifecycle registry and the theme the manifest declares for the activity.
 */
package net.teltavia.fleximax;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start: MainActivity is launched as the manifest declares it and reaches resumed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesAndResumes() throws PackageManager.NameNotFoundException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The printed progress shows in the test output how far the launch got if a later step
        // fails.
        System.out.println("MainActivity created");
        MainActivity activity = controller.start().resume().get();
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        System.out.println("MainActivity resumed");
        // getActivityInfo throws NameNotFoundException when the activity is not in the manifest,
        // which the test passes on as a failure.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        assertEquals(R.style.LaunchTheme, info.theme);
    }
}
