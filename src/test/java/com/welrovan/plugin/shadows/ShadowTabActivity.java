package com.welrovan.plugin.shadows;

import org.robolectric.annotation.Implements;

/** Empty: replaces Robolectric's own shadow so that the framework's TabActivity code runs. */
@Implements(android.app.TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
