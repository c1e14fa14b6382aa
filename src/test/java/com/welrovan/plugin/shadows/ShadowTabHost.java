package com.welrovan.plugin.shadows;

import org.robolectric.annotation.Implements;

/** Empty: replaces Robolectric's own shadow so that the framework's TabHost code runs. */
@Implements(android.widget.TabHost.class)
public class ShadowTabHost extends org.robolectric.shadows.ShadowViewGroup {
}
