/*
 * Activity shadow whose getParent falls back to the parent field of the real Activity, so a tab's
 * activity started by LocalActivityManager can reach its TabHostActivity.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's Activity shadow hides the parent that LocalActivityManager gives a tab's activity. */
@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        // Reflection reads the Activity's own mParent field only when the shadow reports no
        // parent, which is the case for activities that the real LocalActivityManager starts.
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}
