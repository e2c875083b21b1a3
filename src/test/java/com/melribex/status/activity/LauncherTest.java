/*
 * Checks that the manifest resolves the launcher intent to fv_LauncherActivity, that its video
 * list uses VideoListAdapter and that the create button starts image selection.
 */
package com.melribex.status.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import com.melribex.status.R;
import com.melribex.status.adapters.VideoListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsWithItsVideoListAndLeadsToImageSelection() {
        // setPackage limits resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when nothing matches, and the next line would then throw
        // instead of failing an assertion.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(fv_LauncherActivity.class.getName(), launcher.activityInfo.name);

        fv_LauncherActivity activity = Robolectric.setupActivity(fv_LauncherActivity.class);
        RecyclerView videoList = (RecyclerView) activity.findViewById(R.id.rvVideoList);
        assertTrue(videoList.getAdapter() instanceof VideoListAdapter);

        // Robolectric records started activities instead of launching them, so the intent is read
        // back below.
        activity.findViewById(R.id.btnCreate).performClick();
        assertEquals(fv_ImageSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
