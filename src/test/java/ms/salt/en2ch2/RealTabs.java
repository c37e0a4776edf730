package ms.salt.en2ch2;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows that let the framework's own TabActivity, TabHost and TabSpec run under Robolectric (its stock shadows
 * give a TabHost with no TabWidget and no tab content). For @Config(shadows = ...) of the launcher and the tests.
 */
public final class RealTabs {
    private RealTabs() {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
