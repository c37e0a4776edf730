/*
 * Gathers the app's compile-time constants in one holder that cannot be instantiated: feature and
 * debug switches, HTTP buffer and timeout sizes, ARGB colors paired for the black and white
 * themes, sort-mode codes, menu and shortcut ids, and single-character markers. Every field is a
 * public static final primitive or String set from a constant expression, so javac copies its
 * value into each class that reads it. After changing a value, every class that reads it must be
 * recompiled, or it keeps the old value.
 */
package ms.salt.en2ch2;

public final class Const {
    /** ロガーの識別子 */
    public static final String ID_LOG = "Salt";
    public static final boolean ENABLE_KEY = false;
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_NAME = "En2ch";
    /**
     * It already ends in a slash, so paths joined to it should not start with one.
     */
    public static final String BASIC_RESOURCE_URL = "https://api.2ch.net/v1/";
    /** 比較的デカめのバッファ */
    public static final int BUFFER_SIZE_FOR_HTTP_GET = 1024 * 64;
    /** BufferedReader 用のバッファサイズ */
    public static final int BUFFER_SIZE_FOR_BUFFEREDREADER = 1024 * 64;
    /** タイムアウトの時間。(ミリ秒単位) */
    public static final int TIME_OUT_HTTP_CONNECTION = 1000 * 20;
    /** タイムアウトの時間。(ミリ秒単位) */
    public static final String TIME_OUT_HTTP_CONNECTION_STRING = "20000";
    public static final String X2CHUA = "En2ch/1.4.18";
    /** ログ出力有効かどうか */
    public static final boolean ENABLE_LOG = false;
    public static final boolean ENABLE_BBSPINK = true;
    /** 検索文字列のBG */
    public static final int COLOR_BG_SEARCH_STRING = (255 << 24) + (255 << 16) + (208 << 8) + 255;
    /** 検索文字列のFG */
    public static final int COLOR_FG_SEARCH_STRING = (255 << 24) + (0 << 16) + (0 << 8) + 0;
    /**
     * Colors are packed ARGB ints: alpha in bits 24–31, then red, green and blue one byte each.
     * Here 64, 96, 96, 96 gives 0x40606060, a dark grey at about a quarter opacity.
     */
    public static final int COLOR_BLACK_BG2 = (64 << 24) + (96 << 16) + (96 << 8) + 96;
    /**
     * 224, 255, 255, 255 gives 0xE0FFFFFF. An alpha of 128 or more shifts a 1 into the sign bit,
     * so the int is negative. Each component stays within its own byte, so the sum still has the
     * intended bit pattern.
     */
    public static final int COLOR_WHITE_BG2 = (224 << 24) + (255 << 16) + (255 << 8) + 255;
    /**
     * Alpha 0 makes this black-theme background fully transparent, while the white theme uses
     * white at alpha 0xe8.
     */
    public static final int COLOR_BLACK_BG = 0x00000000;
    public static final int COLOR_WHITE_BG = 0xe8ffffff;
    /**
     * The foreground pair uses alpha 0xd0 (208) for the black theme and 0xdf (223) for the white
     * theme. The _NEW and _DROPPED colors repeat these alphas.
     */
    public static final int COLOR_BLACK_FG = 0xd0ffffff;
    public static final int COLOR_WHITE_FG = 0xdf000000;
    /**
     * 208, 96, 255, 255 gives 0xD060FFFF. The white-theme counterpart 223, 0, 160, 160 gives
     * 0xDF00A0A0.
     */
    public static final int COLOR_BLACK_FG_NEW = (208 << 24) + (96 << 16) + (255 << 8) + 255;
    public static final int COLOR_WHITE_FG_NEW = (223 << 24) + (0 << 16) + (160 << 8) + 160;
    /** 新着のdat番号一覧のテキストの色（黒テーマ使用時） */
    public static final int COLOR_BLACK_FG_NUMBER_NEW = (255 << 24) + (0 << 16) + (255 << 8) + 0;
    /** 新着のdat番号一覧のテキストの色（白テーマ使用時） */
    public static final int COLOR_WHITE_FG_NUMBER_NEW = (255 << 24) + (0 << 16) + (176 << 8) + 0;
    /** 伸びてるdatのテキストの色（黒テーマ使用時） */
    public static final int COLOR_BLACK_FG_NUMBER_GROWTH = (255 << 24) + (255 << 16) + (0 << 8) + 0;
    /** 伸びてるdatのテキストの色（白テーマ使用時） */
    public static final int COLOR_WHITE_FG_NUMBER_GROWTH = (255 << 24) + (176 << 16) + (0 << 8) + 0;
    /** ダウンロード済みのdatのテキストの色（黒テーマ使用時） */
    public static final int COLOR_BLACK_FG_NUMBER_DOWNLOADED = (255 << 24) + (255 << 16) + (255 << 8) + 0;
    /** ダウンロード済みのdatのテキストの色（白テーマ使用時） */
    public static final int COLOR_WHITE_FG_NUMBER_DOWNLOADED = (255 << 24) + (208 << 16) + (176 << 8) + 0;
    /** 現在タブとして表示しているdatのテキストの色（黒テーマ使用時） */
    public static final int COLOR_BLACK_FG_NUMBER_CURERNT = (255 << 24) + (255 << 16) + (255 << 8) + 255;
    /** 現在タブとして表示しているdatのテキストの色（白テーマ使用時） */
    public static final int COLOR_WHITE_FG_NUMBER_CURERNT = (255 << 24) + (0 << 16) + (0 << 8) + 0;
    /** 落ちたdatのテキストの色（黒テーマ使用時） */
    public static final int COLOR_BLACK_FG_DROPPED = (208 << 24) + (128 << 16) + (128 << 8) + 128;
    /** 落ちたdatのテキストの色（白テーマ使用時） */
    public static final int COLOR_WHITE_FG_DROPPED = (223 << 24) + (192 << 16) + (192 << 8) + 192;

    /**
     * Board backgrounds in hex: alpha 0x40 over a light grey for the black theme, alpha 0xc0 over
     * white for the white theme.
     */
    public static final int COLOR_BLACK_BG_BOARD = 0x40f0f0f0;
    public static final int COLOR_WHITE_BG_BOARD = 0xc0ffffff;
    /**
     * 80, 240, 160, 160 gives 0x50F0A0A0. The white-theme value 240, 255, 232, 252 gives
     * 0xF0FFE8FC.
     */
    public static final int COLOR_BLACK_BG_FIND2CH = (80 << 24) + (240 << 16) + (160 << 8) + 160;
    public static final int COLOR_WHITE_BG_FIND2CH = (240 << 24) + (255 << 16) + (232 << 8) + 252;

    /**
     * The ribbon colors equal COLOR_BLACK_FG_NUMBER_NEW and COLOR_WHITE_FG_NUMBER_NEW bit for bit
     * (0xFF00FF00 and 0xFF00B000). They are separate constants, so either pair can change without
     * the other.
     */
    public static final int COLOR_BLACK_RIBBON = (255 << 24) + (0 << 16) + (255 << 8) + 0;
    public static final int COLOR_WHITE_RIBBON = (255 << 24) + (0 << 16) + (176 << 8) + 0;


    /**
     * ハイライトワードを設定した時に使う色。
     * 白テーマの時も黒テーマの時も同じ色を使う。
     */
    public static final int COLOR_BLACK_BG_HIGHLIGHT_WORD = (255 << 24) + (255 << 16) + (255 << 8) + 208;
    /**
     * Same value as the black-theme constant above, 0xFFFFFFD0: an opaque pale yellow.
     */
    public static final int COLOR_WHITE_BG_HIGHLIGHT_WORD = (255 << 24) + (255 << 16) + (255 << 8) + 208;
    /**
     * ハイライトワードを設定した時に使う色。
     * 白テーマの時も黒テーマの時も同じ色を使う。
     */
    public static final int COLOR_BLACK_FG_HIGHLIGHT_WORD = (255 << 24) + (0 << 16) + (0 << 8) + 0;
    /**
     * Opaque black, 0xFF000000, identical to the black-theme constant above.
     */
    public static final int COLOR_WHITE_FG_HIGHLIGHT_WORD = (255 << 24) + (0 << 16) + (0 << 8) + 0;

    /** 板カテゴリと板名を区切る文字列 */
    public static final String SEPARATOR_CATEGORY_BOARD = "  \u2212  ";

    public static final String SLOT_ID_THREAD_LIST = "YOUR_SLOT_ID_THREAD_LIST";
    public static final String SLOT_ID_RES_LIST = "YOUR_SLOT_ID_RES_LIST";
    /** 勢い順 */
    public static final int SORT_MODE_BY_GROWTH = 0;
    /** レス数順 */
    public static final int SORT_MODE_BY_RES_COUNT = 1;
    /** 読込順 */
    public static final int SORT_MODE_BY_DOWNLOADED = 2;
    /** スレ番号順 */
    public static final int SORT_MODE_BY_THREAD_NUMBER = 3;
    /** サーバ順 */
    public static final int SORT_MODE_BY_SERVER_ORDER = 4;

    public static final String STRING_MEASURE_NUMBER = "+1001.";

    /**
     * Codes 0, 1 and 2 for the three views. Each must stay distinct for a code to identify exactly
     * one view.
     */
    public static final int LAST_VIEW_THREAD_LIST = 0;
    public static final int LAST_VIEW_RES_LIST = 1;
    public static final int LAST_VIEW_FIND2CH = 2;

    public static final int MAX_SEARCH_KEY_HISTORY = 100;
    public static final int HEIGHT_TAB = 64;
    /** 検索文字列入力BOXの高さ */
    public static final int HEIGHT_SEARCH_TEXT_BOX = 50;

    /**
     * Menu ids in use are 0–14, 20, 27, 28, 30, 31, 40–46, 50–52, 54 and 55, with no duplicates. A
     * new id must avoid all of these so that a handler can tell the items apart.
     */
    public static final int ID_MENU_RELOAD = 0;
    public static final int ID_MENU_PREFERENCE = 1;
    public static final int ID_MENU_HELP = 2;
    public static final int ID_MENU_UPDATE = 3;
    public static final int ID_MENU_SHOW_DOWNLOADER_LOG = 4;
    public static final int ID_MENU_FIND2CH = 5;
    public static final int ID_MENU_DELETE_MODE = 6;
    public static final int ID_MENU_NORMAL_MODE = 7;
    public static final int ID_MENU_DELETE = 8;
    public static final int ID_MENU_HIDE_DROPPED_DAT = 9;
    public static final int ID_MENU_SHOW_DROPPED_DAT = 10;
    public static final int ID_MENU_SEARCH = 11;
    public static final int ID_MENU_CLEAR_DROPPED_FLAG = 12;
    public static final int ID_MENU_SET_HIGHLIGHT_WORD = 13;
    public static final int ID_MENU_SORT = 20;
    public static final int ID_MENU_ADD_TO_SHORTCUT = 27;
    public static final int ID_MENU_DELETE_FROM_SHORTCUT = 28;
    public static final int ID_MENU_START_SERVICE = 30;
    public static final int ID_MENU_STOP_SERVICE = 31;

    /** レスリスト焦点モード設定 : 板やスレのURLにフォーカス */
    public static final int ID_MENU_FOCUS_MODE_LINK = 40;
    /** レスリスト焦点モード設定 : 今の行にフォーカス */
    public static final int ID_MENU_FOCUS_MODE_LINE = 41;
    /** NG編集 */
    public static final int ID_MENU_EDIT_NG = 42;
    /** 自動スクロール有効 */
    public static final int ID_MENU_ENABLE_AUTO_SCROLL = 43;
    /** 自動スクロール無効 */
    public static final int ID_MENU_DISABLE_AUTO_SCROLL = 44;

    /** 次スレ検索 */
    public static final int ID_MENU_FIND_NEXT_THREAD = 45;

    /** 全DAT更新 */
    public static final int ID_MENU_RELOAD_ALL = 46;

    /** プライバシーポリシー */
    public static final int ID_MENU_PRIVACY_POLICY = 14;

    /** レス書き込みボタンID */
    public static final int ID_MENU_POST = 50;
    /** アンカーのみ貼り付け */
    public static final int ID_MENU_POST_PASTE_ANCHOR = 51;
    /** 引用貼り付け */
    public static final int ID_MENU_POST_PASTE_QUOTATION = 52;
    /** Cookie削除 */
    public static final int ID_MENU_POST_DELETE_COOKIE = 54;
    /** フィンガープリント挿入 */
    public static final int ID_MENU_POST_INSERT_FINGER_PRINT = 55;

    /** ショートカットID スレ */
    public static final int ID_SHORTCUT_THREAD = 0;
    /** ショートカットID 板 */
    public static final int ID_SHORTCUT_BOARD = 1;
    /** ショートカットID find2ch */
    public static final int ID_SHORTCUT_FIND2CH = 2;

    /** 検索を表す */
    public static final char CHAR_SEARCH = '\u21a3';
    /** リンク文字列を表す */
    public static final char CHAR_LINK = '\u21e2';
    /** ショートカットを表す */
    public static final char CHAR_SHORTCUT = '\u21e1';
    /** アンカーの参照元を表す */
    public static final char CHAR_REVERSE_ANCHOR = '\u21e0';

    /** 書き込みActivity開始用のID */
    public static final int ID_START_POST_ACTIVITY = 123;
    /** 書き込み成功を表すID */
    public static final int ID_SUCCEEDED_TO_POST = 1234;

    /** デバッグ用: ファイル読み込み時のウェイト */
    public static final boolean DEBUG_WAIT_READ_FILE = false;
    /**
     * Paired with DEBUG_WAIT_READ_FILE above, just as THREAD_WAIT_HTTP_DOWNLOAD is paired with
     * DEBUG_WAIT_HTTP_DOWNLOAD.
     */
    public static final int THREAD_WAIT_READ_FILE = 10;
    /** デバッグ用: HTTPダウンロード時のウェイト */
    public static final boolean DEBUG_WAIT_HTTP_DOWNLOAD = false;
    public static final int THREAD_WAIT_HTTP_DOWNLOAD = 2000;

    public static final String KEY_STRING_THREAD_CATEGORY = "B";

	public static final int RESLIST_MAX_ITEMS = 4096;

	/** 変則的なデバッグ用 */
	public static final boolean DEBUG_CHECK_THREAD = false;

	/** 変則的なデバッグ用 */
	public static final boolean DEBUG_RES_PARSE_ALL_THREAD = false;

	/**
	 * Every DEBUG_ switch in this class is false. Each is a constant, so an if on one is resolved
	 * at compile time and javac can leave the guarded statements out of the class file.
	 */
	public static final boolean DEBUG_MONKEY_TEST = false;

	public static final boolean DEBUG_TOAST = false;

	public static final boolean ENABLE_TESTING_ADREGISTRATION = false;

	/** 例外のスタックトレースを出すか否か */
	public static final boolean PRINT_STACK_TRACE = false;

	private Const() {
    }
}
