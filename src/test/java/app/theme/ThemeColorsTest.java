package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.preference.PreferenceManager;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.Globals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The colours every list screen takes from Globals.getThemeColors. */
@RunWith(AppTestRunner.class)
public class ThemeColorsTest {
  @Test
  public void storedColourWinsAndTheBlackThemeFillsTheRest() {
    Application app = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putInt("pref_key_fg", 0xFF123456).putInt("pref_key_res_bg_title_id", 0x01020304).commit();

    ThemeColors colors = ((Globals) app).getThemeColors(app);
    assertEquals(0xFF123456, colors.getColor(1));
    assertEquals(0x01020304, colors.getColor(35));
    // never saved: the black theme
    assertEquals(0xD0808080, colors.getColor(2));
    assertEquals(0x00000000, colors.getColor(4));
    assertEquals(0xD0FFFFFF, colors.getColor(20));
    // 17 to 19 are no slot
    assertEquals(0xFFFFFFFF, colors.getColor(17));
    // every slot has a key, a black and a white colour
    assertEquals(32, colors.colors.size());
    assertEquals(colors.colors.keySet(), colors.colorMap.keySet());
    assertEquals(colors.colors.keySet(), colors.altColorMap.keySet());
    // one object per process, which the colour screen edits in place
    assertSame(colors, ((Globals) app).getThemeColors(app));
  }
}
