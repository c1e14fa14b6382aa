package com.welrovan.plugin.shadows;

import org.robolectric.annotation.Implements;

/** Empty: replaces Robolectric's own shadow so that the framework's ActivityGroup code runs. */
@Implements(android.app.ActivityGroup.class)
public class ShadowActivityGroup extends org.robolectric.shadows.ShadowActivity {
}
