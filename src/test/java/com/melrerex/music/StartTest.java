/*
 * Checks that the manifest's application is Yt3Application and that the activity resolved for MAIN
 * with LAUNCHER starts into the main screen. On that screen the awsomeFont static must be set, the
 * search fragment must be visible and the xLskqUGNi view must be present.
 */
package com.melrerex.music;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would: the manifest's application, then the activity that the
 * manifest names for MAIN and LAUNCHER. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Yt3Application);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no activity matches, and this line then throws
        // NullPointerException.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setComponent(new ComponentName(info.packageName, info.name));
        // The class is loaded by the resolved name and built with the launch intent. The cast
        // below assumes it is SearchDownloadActivity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        assertNotNull(AppConstants.awsomeFont);
        assertTrue(((SearchDownloadActivity) activity).GetSearchFragment().isVisible());
        assertNotNull(activity.findViewById(R.id.xLskqUGNi));
        System.out.println("Started " + activity.getComponentName().flattenToShortString() + ", main screen up");
    }
}
