package com.welrovan.plugin.shadows;

import org.robolectric.annotation.Implements;

/** Empty: replaces Robolectric's own shadow so that the framework's TabSpec code runs. */
@Implements(android.widget.TabHost.TabSpec.class)
public class ShadowTabSpec {
}
