package com.rensaza.csdb.sjtg.sjnanan;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ActivityGroup shadow so that the real LocalActivityManager runs. */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ChildActivityShadow {
}
