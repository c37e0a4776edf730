/*
 * Reads the user's display settings from the default SharedPreferences into process-wide static
 * volatile fields, and lazily builds and caches one ThemeColors object per application instance.
 * loadPreferences runs its body only until prefsLoaded becomes true, so later calls leave the
 * fields untouched even if the stored preferences change. Two of its settings are stored as option
 * indexes and turned into concrete numbers by switch tables; the other integer settings are kept
 * as the parsed raw values. Until loadPreferences has completed once, every field holds its Java
 * default (false or 0). getThemeColors fills a ThemeColors with the application context, two color
 * tables and a key/label list, all keyed by the same slot numbers, then stores it for every later
 * call.
 */
package ms.salt.en2ch2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import c6.ColorEntry;
import c6.ColorValue;

import d6.ListBuilder;

import kotlin.jvm.internal.Intrinsics;

import app.theme.ThemeColors;

import app.colorpicker.TaggedCounter;

/**
 * The static fields are shared by the whole process, while the theme cache lives on this
 * Application instance.
 */
public class Globals extends MultiDexApplication {
  public static volatile boolean cacheReady;
  /**
   * Gate for loadPreferences; it becomes true only after every setting below has been assigned.
   */
  public static volatile boolean prefsLoaded;
  public static volatile boolean hideEmptyThreads;
  /**
   * Holds the parsed quality preference as stored, with no range check.
   */
  public static volatile int imageQuality;
  public static volatile boolean showBoardTitles;
  public static volatile int thumbnailSize;
  public static volatile boolean autoLoadImages;
  public static volatile boolean autoScroll;
  /**
   * Holds the speed picked by the option-index table in loadPreferences, not the stored index
   * itself.
   */
  public static volatile int scrollSpeed;
  public static volatile int textSize;
  public static volatile int lineSpacing;
  public static volatile int marginSize;
  public static volatile int paddingSize;
  public static volatile int indentLevel;
  public static volatile int gapSize;
  public static volatile boolean showImageLinks;
  public static volatile boolean showNewMarkers;
  public static volatile boolean confirmDelete;
  public static volatile boolean useDarkTheme;
  public static volatile boolean showToolbar;

  /**
   * Copies each preference into its static field, with keys taken from string resources via
   * context.getString. The fallback passed to each getter is used when the key has no stored
   * value.
   */
  public static void loadPreferences(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Once prefsLoaded is set, a call only fetches the SharedPreferences instance and returns.
    if (!prefsLoaded) {
      showBoardTitles = prefs.getBoolean(context.getString(2131558566), true);
      // Option index -> thumbnail size in pixels
      switch (Integer.parseInt(prefs.getString(context.getString(2131558545), "7"))) {
        // Worked example: a stored "0" gives 48 and a stored "8" gives 480. With nothing stored,
        // the fallback "7" gives 320.
        case 0:
          Globals.thumbnailSize = 48;
          break;
        case 1:
          Globals.thumbnailSize = 64;
          break;
        // Index 2 shares the default branch, so any index outside 0–8 (for example "12" or "-1")
        // also gives 80. This is not the same as the 320 used when nothing is stored.
        case 2:
        default:
          Globals.thumbnailSize = 80;
          break;
        case 3:
          Globals.thumbnailSize = 96;
          break;
        case 4:
          Globals.thumbnailSize = 112;
          break;
        case 5:
          Globals.thumbnailSize = 128;
          break;
        case 6:
          Globals.thumbnailSize = 256;
          break;
        case 7:
          Globals.thumbnailSize = 320;
          break;
        case 8:
          // As the last case, it needs no break.
          Globals.thumbnailSize = 480;
      }

      autoLoadImages = prefs.getBoolean(context.getString(2131558522), true);
      autoScroll = prefs.getBoolean(context.getString(2131558521), true);
      // Integer.parseInt throws NumberFormatException on a non-numeric string. The exception
      // leaves this method before prefsLoaded is set, so fields assigned so far keep their new
      // values and the next call runs the whole load again.
      imageQuality = Integer.parseInt(prefs.getString(context.getString(2131558564), "95"));
      // These six values stay as raw parsed integers; no table turns them into sizes here.
      textSize = Integer.parseInt(prefs.getString(context.getString(2131558528), "4"));
      lineSpacing = Integer.parseInt(prefs.getString(context.getString(2131558527), "2"));
      marginSize = Integer.parseInt(prefs.getString(context.getString(2131558529), "0"));
      paddingSize = Integer.parseInt(prefs.getString(context.getString(2131558525), "3"));
      indentLevel = Integer.parseInt(prefs.getString(context.getString(2131558524), "1"));
      gapSize = Integer.parseInt(prefs.getString(context.getString(2131558526), "0"));
      showImageLinks = prefs.getBoolean(context.getString(2131558573), true);
      showNewMarkers = prefs.getBoolean(context.getString(2131558548), true);
      // Unknown option indexes leave the previous value in place
      switch (Integer.parseInt(prefs.getString(context.getString(2131558537), "3"))) {
        case 0:
          scrollSpeed = 0;
          break;
        case 1:
          scrollSpeed = 10;
          break;
        case 2:
          scrollSpeed = 30;
          break;
        default:
          break;
        case 3:
          scrollSpeed = 50;
          break;
        case 4:
          scrollSpeed = 70;
          break;
        case 5:
          scrollSpeed = 90;
      }

      confirmDelete = prefs.getBoolean(context.getString(2131558549), true);
      // The only boolean here that falls back to false, apart from hideEmptyThreads below.
      useDarkTheme = prefs.getBoolean(context.getString(2131558531), false);
      hideEmptyThreads = prefs.getBoolean(context.getString(2131558575), false);
      showToolbar = prefs.getBoolean(context.getString(2131558574), true);
      // Assigned last, so the gate opens only after a full, successful pass.
      prefsLoaded = true;
    }
  }

  /**
   * Stays null until the first getThemeColors call; volatile so a finished instance written by one
   * thread is seen by others.
   */
  public volatile ThemeColors themeColors;

  /**
   * Returns the cached ThemeColors, building it on the first call. The argument is used only on
   * that call, to reach the application context.
   */
  public final ThemeColors getThemeColors(final Context context) {
    if (this.themeColors == null) {
      // Using the application context rather than the caller's context keeps the cached object
      // independent of any single activity.
      final Context applicationContext = context.getApplicationContext();
      // Kotlin's Intrinsics.checkNotNull throws a NullPointerException naming "context" if
      // getApplicationContext returned null.
      Intrinsics.checkNotNull(applicationContext, "context");
      final ThemeColors tc = new ThemeColors();
      tc.context = applicationContext;
      // 32 entries with slot keys 1–16 and 20–35; slots 17–19 are not present. Entries are not in
      // numeric order (11 comes before 10, and 3 follows them), so code that looks slots up must
      // go by key, not by position.
      tc.colorMap = ListBuilder.build(
          new ColorEntry(1, new ColorValue(0xD0FFFFFF)),
          new ColorEntry(2, new ColorValue(0xD0808080)),
          new ColorEntry(4, new ColorValue(0x0)),
          new ColorEntry(5, new ColorValue(0x40606060)),
          new ColorEntry(6, new ColorValue(0x40F0F0F0)),
          new ColorEntry(7, new ColorValue(0x50F0A0A0)),
          new ColorEntry(8, new ColorValue(0xFFFFFF00)),
          new ColorEntry(9, new ColorValue(0xFFDCDCDC)),
          new ColorEntry(11, new ColorValue(0xFF00FF00)),
          new ColorEntry(10, new ColorValue(0xFFFF0000)),
          new ColorEntry(3, new ColorValue(0xFF00FFFF)),
          new ColorEntry(14, new ColorValue(0xFF00FF00)),
          new ColorEntry(15, new ColorValue(0xFFFFD0FF)),
          new ColorEntry(16, new ColorValue(0xFF000000)),
          new ColorEntry(12, new ColorValue(0xFFFFFFD0)),
          new ColorEntry(13, new ColorValue(0xFF000000)),
          new ColorEntry(20, new ColorValue(0xD0FFFFFF)),
          new ColorEntry(21, new ColorValue(0x0)),
          new ColorEntry(22, new ColorValue(0xFFFFFFFF)),
          new ColorEntry(23, new ColorValue(0xFFA0FFA0)),
          new ColorEntry(24, new ColorValue(0xFFFFD0FF)),
          new ColorEntry(25, new ColorValue(0xFFFF4040)),
          new ColorEntry(26, new ColorValue(0xFFA0D0FF)),
          new ColorEntry(27, new ColorValue(0xFFFFFFD0)),
          new ColorEntry(28, new ColorValue(0xFFA0FFFF)),
          new ColorEntry(29, new ColorValue(0x60606060)),
          new ColorEntry(30, new ColorValue(0x80808080)),
          new ColorEntry(31, new ColorValue(0x50F0A0A0)),
          new ColorEntry(32, new ColorValue(0xFF000060)),
          new ColorEntry(33, new ColorValue(0xFF006000)),
          new ColorEntry(34, new ColorValue(0xFF600000)),
          new ColorEntry(35, new ColorValue(0xFF600060))
      );
      // The same 32 slot keys in the same order as colorMap but with different values. Slots 12
      // through 16 hold the same values in both tables.
      tc.altColorMap = ListBuilder.build(
          new ColorEntry(1, new ColorValue(0xDF000000)),
          new ColorEntry(2, new ColorValue(0xDFC0C0C0)),
          new ColorEntry(4, new ColorValue(0xE8FFFFFF)),
          new ColorEntry(5, new ColorValue(0xE0FFFFFF)),
          new ColorEntry(6, new ColorValue(0xC0FFFFFF)),
          new ColorEntry(7, new ColorValue(0xF0FFE8FC)),
          new ColorEntry(8, new ColorValue(0xFFD0B000)),
          new ColorEntry(9, new ColorValue(0xFF000000)),
          new ColorEntry(11, new ColorValue(0xFF00B000)),
          new ColorEntry(10, new ColorValue(0xFFB00000)),
          new ColorEntry(3, new ColorValue(0xFF00C0C0)),
          new ColorEntry(14, new ColorValue(0xFF00FF00)),
          new ColorEntry(15, new ColorValue(0xFFFFD0FF)),
          new ColorEntry(16, new ColorValue(0xFF000000)),
          new ColorEntry(12, new ColorValue(0xFFFFFFD0)),
          new ColorEntry(13, new ColorValue(0xFF000000)),
          new ColorEntry(20, new ColorValue(0xDF000000)),
          new ColorEntry(21, new ColorValue(0xE8FFFFFF)),
          new ColorEntry(22, new ColorValue(0xFF000000)),
          new ColorEntry(23, new ColorValue(0xFF006000)),
          new ColorEntry(24, new ColorValue(0xFF600060)),
          new ColorEntry(25, new ColorValue(0xFF600000)),
          new ColorEntry(26, new ColorValue(0xFF400060)),
          new ColorEntry(27, new ColorValue(0xFF608000)),
          new ColorEntry(28, new ColorValue(0xFF006060)),
          new ColorEntry(29, new ColorValue(0xE0FFFFFF)),
          new ColorEntry(30, new ColorValue(0xE0F0F0F0)),
          new ColorEntry(31, new ColorValue(0xF0FFE8FC)),
          new ColorEntry(32, new ColorValue(0xD0E0E0FF)),
          new ColorEntry(33, new ColorValue(0xD0E0FFE0)),
          new ColorEntry(34, new ColorValue(0xD0FFE0E0)),
          new ColorEntry(35, new ColorValue(0xD0FFE0FF))
      );
      // Preference key and display label for each color slot
      tc.colors = ListBuilder.build(
          new ColorEntry(1, new TaggedCounter("pref_key_fg",
              "\u6587\u5b57\u8272\uff1a\u5168\u4f53\uff08\u30ec\u30b9\u30d3\u30e5\u30fc\u4ee5\u5916\uff09")),
          new ColorEntry(2, new TaggedCounter("pref_key_fg_dropped",
              "\u6587\u5b57\u8272\uff1adat \u843d\u3061\u3057\u305f\u30b9\u30ec\u30c3\u30c9")),
          new ColorEntry(4, new TaggedCounter("pref_key_bg",
              "\u80cc\u666f\u8272\uff1a\u5168\u4f53\uff08\u30ec\u30b9\u30d3\u30e5\u30fc\u4ee5\u5916\uff09\uff0f\u5947\u6570\u884c")),
          new ColorEntry(5, new TaggedCounter("pref_key_bg2",
              "\u80cc\u666f\u8272\uff1a\u5168\u4f53\uff08\u30ec\u30b9\u30d3\u30e5\u30fc\u4ee5\u5916\uff09\uff0f\u5076\u6570\u884c")),
          new ColorEntry(6, new TaggedCounter("pref_key_bg_board",
              "\u80cc\u666f\u8272\uff1aSHORTCUT \u306e\u677f\u30bf\u30a4\u30c8\u30eb")),
          new ColorEntry(7, new TaggedCounter("pref_key_bg_find2ch",
              "\u80cc\u666f\u8272\uff1aSHORTCUT \u306e Find2ch \u306e\u691c\u7d22\u6587\u5b57\u5217")),
          new ColorEntry(8, new TaggedCounter("pref_key_fg_number_downloaded",
              "\u6587\u5b57\u8272\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u6e08\u307f\u30ec\u30b9\u6570")),
          new ColorEntry(9, new TaggedCounter("pref_key_fg_number_current",
              "\u6587\u5b57\u8272\uff1a\u30b5\u30fc\u30d0\u30fc\u5074\u306e\u30ec\u30b9\u6570")),
          new ColorEntry(11, new TaggedCounter("pref_key_fg_number_new",
              "\u6587\u5b57\u8272\uff1a\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u6e08\u307f\u306e\u65b0\u898f\u30ec\u30b9\u6570(+xxx)\n\u6587\u5b57\u8272\uff1a\u30b5\u30fc\u30d0\u30fc\u5074\u306e\u30ec\u30b9\u6570(\u65e2\u8aad\u306e\u30b9\u30ec\u30c3\u30c9\u3001xxx)")),
          new ColorEntry(10, new TaggedCounter("pref_key_fg_number_growth", "\u6587\u5b57\u8272\uff1a\u52e2\u3044")),
          new ColorEntry(3, new TaggedCounter("pref_key_fg_new", "\u6587\u5b57\u8272\uff1a\u65b0\u898f\u30b9\u30ec\u30c3\u30c9")),
          new ColorEntry(14, new TaggedCounter("pref_key_ribbon", "\u5de6\u7aef\u306e\u30ab\u30e9\u30fc\u30ea\u30dc\u30f3")),
          new ColorEntry(16, new TaggedCounter("pref_key_fg_search_word", "\u6587\u5b57\u8272\uff1a\u691c\u7d22\u7d50\u679c")),
          new ColorEntry(15, new TaggedCounter("pref_key_bg_search_word", "\u80cc\u666f\u8272\uff1a\u691c\u7d22\u7d50\u679c")),
          new ColorEntry(13, new TaggedCounter("pref_key_fg_highlight_word", "\u6587\u5b57\u8272\uff1a\u30cf\u30a4\u30e9\u30a4\u30c8")),
          new ColorEntry(12, new TaggedCounter("pref_key_bg_highlight_word", "\u80cc\u666f\u8272\uff1a\u30cf\u30a4\u30e9\u30a4\u30c8")),
          new ColorEntry(20, new TaggedCounter("pref_key_res_fg_body", "\u6587\u5b57\u8272\uff1a\u30ec\u30b9")),
          new ColorEntry(21, new TaggedCounter("pref_key_res_bg_body", "\u80cc\u666f\u8272\uff1a\u30ec\u30b9")),
          new ColorEntry(22, new TaggedCounter("pref_key_res_fg_title_number",
              "\u6587\u5b57\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\u306e\u756a\u53f7")),
          new ColorEntry(23, new TaggedCounter("pref_key_res_fg_title_number_reverselink",
              "\u6587\u5b57\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\u306e\u756a\u53f7\uff08\u30a2\u30f3\u30ab\u30fc\u5143\u3042\u308a\uff09")),
          new ColorEntry(24, new TaggedCounter("pref_key_res_fg_title_name_id",
              "\u6587\u5b57\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\u306e\u540d\u524d\u3068 ID")),
          new ColorEntry(25, new TaggedCounter("pref_key_res_fg_title_name_link",
              "\u6587\u5b57\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\u306e\u540d\u524d\u304c\u6570\u5b57\u306e\u30ea\u30f3\u30af\u306e\u5834\u5408")),
          new ColorEntry(26, new TaggedCounter("pref_key_res_fg_title_name_id_be",
              "\u30ec\u30b9\u30d8\u30c3\u30c0\u306e BE ID \u306e\u6587\u5b57\u8272")),
          new ColorEntry(27, new TaggedCounter("pref_key_res_fg_title_mail",
              "\u6587\u5b57\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\u306e Mail \u90e8\u5206")),
          new ColorEntry(28, new TaggedCounter("pref_key_res_fg_title_date",
              "\u6587\u5b57\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\u306e\u65e5\u4ed8\u90e8\u5206")),
          new ColorEntry(29, new TaggedCounter("pref_key_res_bg_title_read",
              "\u80cc\u666f\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\uff08\u65e2\u8aad\uff09")),
          new ColorEntry(30, new TaggedCounter("pref_key_res_bg_title_unread",
              "\u80cc\u666f\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\uff08\u672a\u8aad\uff09")),
          new ColorEntry(31, new TaggedCounter("pref_key_res_bg_title_new",
              "\u80cc\u666f\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\uff08\u672a\u8aad\uff06\u65b0\u898f\uff09")),
          new ColorEntry(32, new TaggedCounter("pref_key_res_bg_title_link",
              "\u80cc\u666f\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\uff08\u30a2\u30f3\u30ab\u30fc\u3067\u306e\u7d5e\u308a\u8fbc\u307f\u7d50\u679c\uff09")),
          new ColorEntry(33, new TaggedCounter("pref_key_res_bg_title_reverselink",
              "\u80cc\u666f\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\uff08\u88ab\u30a2\u30f3\u30ab\u30fc\u3067\u306e\u7d5e\u308a\u8fbc\u307f\u7d50\u679c\uff09")),
          new ColorEntry(34, new TaggedCounter("pref_key_res_bg_title_name",
              "\u80cc\u666f\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\uff08\u540d\u524d\u3067\u306e\u7d5e\u308a\u8fbc\u307f\u7d50\u679c\uff09")),
          new ColorEntry(35, new TaggedCounter("pref_key_res_bg_title_id",
              "\u80cc\u666f\u8272\uff1a\u30ec\u30b9\u30d8\u30c3\u30c0\uff08ID \u3067\u306e\u7d5e\u308a\u8fbc\u307f\u7d50\u679c\uff09"))
      );
      // Called only once context, both color tables and the key/label list are assigned.
      tc.initialize();
      // Published only after initialize returns, so a reader of the volatile field never gets an
      // instance whose setup has not run.
      this.themeColors = tc;
    }

    // Every call after the first returns this same instance; the context passed on later calls is
    // ignored.
    return this.themeColors;
  }
}
