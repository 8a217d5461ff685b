package com.rensaza.csdb.sjtg.sjnanan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost shadow, which never starts a tab's activity: the real code runs. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
