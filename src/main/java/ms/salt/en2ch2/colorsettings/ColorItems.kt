/*
 * Keeps the app's configurable colors as a map from numeric id to ColorItem, each holding a
 * preference key, a UInt color and a label. Construction runs readFromPrefs, which fills every
 * color from the default SharedPreferences and falls back to the black theme's value.
 * loadBlackTheme and loadWhiteTheme overwrite the in-memory colors from fixed tables, writeToPrefs
 * saves them back, and getColor is the read path for other code. Preferences hold colors as Int
 * while this class holds UInt, and the toInt/toUInt conversions keep the bits, so 0xD0FFFFFFu is
 * stored as -788529153 and reads back unchanged.
 */
package ms.salt.en2ch2.colorsettings

import android.content.Context
import android.preference.PreferenceManager

/**
 * context is only used to reach its applicationContext, so every instance reads and writes the
 * same default preferences file.
 */
class ColorItems(var context: Context) {

    /**
     * Fixes the JVM method name to getColor, so Java callers see it under that name.
     */
    @JvmName("getColor")
    fun getColor(id: Int): UInt {
        val item = items[id]
        // An unknown id gives opaque-looking 0xFFFFFFFFu rather than null; ids 17 to 19, for
        // example, have no entry and land here.
        return item?.color ?: 0xFFFFFFFFu
    }

    /**
     * 32 entries keyed 1 to 16 and 20 to 35, matching the ID_ constants below; the 0u colors are
     * placeholders that readFromPrefs replaces during construction. hashMapOf returns a HashMap,
     * so iterating it does not follow the listed order. The map and each item's color are mutable
     * from outside, so callers can change a color before calling writeToPrefs.
     */
    val items = hashMapOf(
            1 to ColorItem(
                    pref_key = "pref_key_fg",
                    color = 0u,
                    description = "文字色：全体（レスビュー以外）"),
            2 to ColorItem(
                    pref_key = "pref_key_fg_dropped",
                    color = 0u,
                    description = "文字色：dat 落ちしたスレッド"),
            4 to ColorItem(
                    pref_key = "pref_key_bg",
                    color = 0u,
                    description = "背景色：全体（レスビュー以外）／奇数行"),
            5 to ColorItem(
                    pref_key = "pref_key_bg2",
                    color = 0u,
                    description = "背景色：全体（レスビュー以外）／偶数行"),
            6 to ColorItem(
                    pref_key = "pref_key_bg_board",
                    color = 0u,
                    description = "背景色：SHORTCUT の板タイトル"),
            7 to ColorItem(
                    pref_key = "pref_key_bg_find2ch",
                    color = 0u,
                    description = "背景色：SHORTCUT の Find2ch の検索文字列"),
            8 to ColorItem(
                    pref_key = "pref_key_fg_number_downloaded",
                    color = 0u,
                    description = "文字色：ダウンロード済みレス数"),
            9 to ColorItem(
                    pref_key = "pref_key_fg_number_current",
                    color = 0u,
                    description = "文字色：サーバー側のレス数"),
            11 to ColorItem(
                    pref_key = "pref_key_fg_number_new",
                    color = 0u,
                    description = "文字色：ダウンロード済みの新規レス数(+xxx)" + "\n" +"文字色：サーバー側のレス数(既読のスレッド、xxx)"),
            10 to ColorItem(
                    pref_key = "pref_key_fg_number_growth",
                    color = 0u,
                    description = "文字色：勢い"),
            3 to ColorItem(
                    pref_key = "pref_key_fg_new",
                    color = 0u,
                    description = "文字色：新規スレッド"),
            14 to ColorItem(
                    pref_key = "pref_key_ribbon",
                    color = 0u,
                    description = "左端のカラーリボン"),
            16 to ColorItem(
                    pref_key = "pref_key_fg_search_word",
                    color = 0u,
                    description = "文字色：検索結果"),
            15 to ColorItem(
                    pref_key = "pref_key_bg_search_word",
                    color = 0u,
                    description = "背景色：検索結果"),
            13 to ColorItem(
                    pref_key = "pref_key_fg_highlight_word",
                    color = 0u,
                    description = "文字色：ハイライト"),
            12 to ColorItem(
                    pref_key = "pref_key_bg_highlight_word",
                    color = 0u,
                    description = "背景色：ハイライト"),
            20 to ColorItem(
                    pref_key = "pref_key_res_fg_body",
                    color = 0u,
                    description = "文字色：レス"),
            21 to ColorItem(
                    pref_key = "pref_key_res_bg_body",
                    color = 0u,
                    description = "背景色：レス"),
            22 to ColorItem(
                    pref_key = "pref_key_res_fg_title_number",
                    color = 0u,
                    description = "文字色：レスヘッダの番号"),
            23 to ColorItem(
                    pref_key = "pref_key_res_fg_title_number_reverselink",
                    color = 0u,
                    description = "文字色：レスヘッダの番号（アンカー元あり）"),
            24 to ColorItem(
                    pref_key = "pref_key_res_fg_title_name_id",
                    color = 0u,
                    description = "文字色：レスヘッダの名前と ID"),
            25 to ColorItem(
                    pref_key = "pref_key_res_fg_title_name_link",
                    color = 0u,
                    description = "文字色：レスヘッダの名前が数字のリンクの場合"),
            26 to ColorItem(
                    pref_key = "pref_key_res_fg_title_name_id_be",
                    color = 0u,
                    description = "レスヘッダの BE ID の文字色"),
            27 to ColorItem(
                    pref_key = "pref_key_res_fg_title_mail",
                    color = 0u,
                    description = "文字色：レスヘッダの Mail 部分"),
            28 to ColorItem(
                    pref_key = "pref_key_res_fg_title_date",
                    color = 0u,
                    description = "文字色：レスヘッダの日付部分"),
            29 to ColorItem(
                    pref_key = "pref_key_res_bg_title_read",
                    color = 0u,
                    description = "背景色：レスヘッダ（既読）"),
            30 to ColorItem(
                    pref_key = "pref_key_res_bg_title_unread",
                    color = 0u,
                    description = "背景色：レスヘッダ（未読）"),
            31 to ColorItem(
                    pref_key = "pref_key_res_bg_title_new",
                    color = 0u,
                    description = "背景色：レスヘッダ（未読＆新規）"),
            32 to ColorItem(
                    pref_key = "pref_key_res_bg_title_link",
                    color = 0u,
                    description = "背景色：レスヘッダ（アンカーでの絞り込み結果）"),
            33 to ColorItem(
                    pref_key = "pref_key_res_bg_title_reverselink",
                    color = 0u,
                    description = "背景色：レスヘッダ（被アンカーでの絞り込み結果）"),
            34 to ColorItem(
                    pref_key = "pref_key_res_bg_title_name",
                    color = 0u,
                    description = "背景色：レスヘッダ（名前での絞り込み結果）"),
            35 to ColorItem(
                    pref_key = "pref_key_res_bg_title_id",
                    color = 0u,
                    description = "背景色：レスヘッダ（ID での絞り込み結果）"))

    /**
     * Has one entry for every id in items, and also serves as the default in readFromPrefs, so
     * editing a value here changes what appears when no preference has been saved yet.
     */
    private val colorsThemeBlack = hashMapOf(
            1 to 0xD0FFFFFFu,
            2 to 0xD0808080u,
            4 to 0x00000000u,
            5 to 0x40606060u,
            6 to 0x40F0F0F0u,
            7 to 0x50F0A0A0u,
            8 to 0xFFFFFF00u,
            9 to 0xFFDCDCDCu,
            11 to 0xFF00FF00u,
            10 to 0xFFFF0000u,
            3 to 0xFF00FFFFu,
            14 to 0xFF00FF00u,
            15 to 0xFFFFD0FFu,
            16 to 0xFF000000u,
            12 to 0xFFFFFFD0u,
            13 to 0xFF000000u,
            20 to 0xD0FFFFFFu,
            21 to 0x00000000u,
            22 to 0xFFFFFFFFu,
            23 to 0xFFA0FFA0u,
            24 to 0xFFFFD0FFu,
            25 to 0xFFFF4040u,
            26 to 0xFFA0D0FFu,
            27 to 0xFFFFFFD0u,
            28 to 0xFFA0FFFFu,
            29 to 0x60606060u,
            30 to 0x80808080u,
            31 to 0x50F0A0A0u,
            32 to 0xFF000060u,
            33 to 0xFF006000u,
            34 to 0xFF600000u,
            35 to 0xFF600060u)

    /**
     * Covers the same ids as the black table and is read only by loadWhiteTheme.
     */
    private val colorsThemeWhite = hashMapOf(
            1 to 0xDF000000u,
            2 to 0xDFC0C0C0u,
            4 to 0xE8FFFFFFu,
            5 to 0xE0FFFFFFu,
            6 to 0xC0FFFFFFu,
            7 to 0xF0FFE8FCu,
            8 to 0xFFD0B000u,
            9 to 0xFF000000u,
            11 to 0xFF00B000u,
            10 to 0xFFB00000u,
            3 to 0xFF00C0C0u,
            14 to 0xFF00FF00u,
            15 to 0xFFFFD0FFu,
            16 to 0xFF000000u,
            12 to 0xFFFFFFD0u,
            13 to 0xFF000000u,
            20 to 0xDF000000u,
            21 to 0xE8FFFFFFu,
            22 to 0xFF000000u,
            23 to 0xFF006000u,
            24 to 0xFF600060u,
            25 to 0xFF600000u,
            26 to 0xFF400060u,
            27 to 0xFF608000u,
            28 to 0xFF006060u,
            29 to 0xE0FFFFFFu,
            30 to 0xE0F0F0F0u,
            31 to 0xF0FFE8FCu,
            32 to 0xD0E0E0FFu,
            33 to 0xD0E0FFE0u,
            34 to 0xD0FFE0E0u,
            35 to 0xD0FFE0FFu)

    /**
     * Changes only the in-memory colors; writeToPrefs must be called afterwards for the theme to
     * survive the next readFromPrefs.
     */
    fun loadBlackTheme() {
        for (e in colorsThemeBlack.entries) {
            val id = e.key
            val color = e.value
            // The safe call skips any theme id that has no ColorItem instead of throwing.
            items[id]?.color = color
        }
    }

    /**
     * Same as loadBlackTheme but with the white table; nothing is persisted until writeToPrefs.
     */
    fun loadWhiteTheme() {
        for (e in colorsThemeWhite.entries) {
            val id = e.key
            val color = e.value
            items[id]?.color = color
        }
    }

    //---------------------------------------------------------------------------
    //  SharedPrefernces からカラーを読み込む
    //---------------------------------------------------------------------------
    fun readFromPrefs() {
        // Using applicationContext gives the same preferences whichever Context was passed in.
        val pref = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

        for (e in items.entries) {
            val id = e.key
            val item = e.value
            // The fallback is the black theme color as an Int: for id 1, 0xD0FFFFFFu becomes
            // -788529153. It is 0 only for an id missing from the black table, and no current id
            // is.
            val color_id = colorsThemeBlack[id]?.toInt() ?: 0
            // getInt returns the fallback when the key was never written; a key stored under
            // another type makes SharedPreferences throw ClassCastException here.
            item.color = pref.getInt(item.pref_key, color_id).toUInt()
        }
    }

    //  カラーを　SharedPrefernces に書き込むこみ
    fun writeToPrefs() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        // All puts go into one editor, so the whole set is written in a single commit.
        val editor = prefs.edit()

        for (e in items.entries) {
            val item = e.value
            // toInt keeps the 32 bits, so readFromPrefs can restore the exact UInt with toUInt.
            editor.putInt(item.pref_key, item.color.toInt())
        }
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit()
    }

    companion object {
        const val TAG = "Salt MainAct"

        /**
         * These values are the keys of items and both theme tables, and must stay in step with
         * them; the numbering is not contiguous and skips 17 to 19.
         */
        const val ID_FG = 1
        const val ID_FG_DROPPED = 2
        const val ID_BG= 4
        const val ID_BG2= 5
        const val ID_BG_BOARD = 6
        const val ID_BG_FIND2CH = 7
        const val ID_FG_NUMBER_DOWNLOADED = 8
        const val ID_FG_NUMBER_CURRENT = 9
        const val ID_FG_NUMBER_NEW = 11
        const val ID_FG_NUMBER_GROWTH = 10
        const val ID_FG_NEW = 3
        const val ID_RIBBON = 14
        const val ID_FG_SEARCH_WORD = 16
        const val ID_BG_SEARCH_WORD = 15
        const val ID_FG_HIGHLIGHT_WORD = 13
        const val ID_BG_HIGHLIGHT_WORD = 12
        const val ID_RES_FG_BODY = 20
        const val ID_RES_BG_BODY = 21
        const val ID_RES_FG_TITLE_NUMBER = 22
        const val ID_RES_FG_TITLE_NUMBER_REVERSELINK = 23
        const val ID_RES_FG_TITLE_NAME_ID = 24
        const val ID_RES_FG_TITLE_NAME_LINK = 25
        const val ID_RES_FG_TITLE_NAME_ID_BE = 26
        const val ID_RES_FG_TITLE_MAIL = 27
        const val ID_RES_FG_TITLE_DATE = 28
        const val ID_RES_BG_TITLE_READ = 29
        const val ID_RES_BG_TITLE_UNREAD = 30
        const val ID_RES_BG_TITLE_NEW = 31
        const val ID_RES_BG_TITLE_LINK = 32
        const val ID_RES_BG_TITLE_REVERSELINK = 33
        const val ID_RES_BG_TITLE_NAME = 34
        const val ID_RES_BG_TITLE_ID = 35

    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below items and colorsThemeBlack; placed above them, readFromPrefs would find both maps
     * still null.
     */
    init {
        readFromPrefs()
    }
}
