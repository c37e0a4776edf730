/*
 * Static helpers used across the app for file copy, comparison and deletion, string and URL
 * building, and launching Android intents, downloads and dialogs. copyFile and compareFile share
 * one lock, so calls to the two never overlap. getUserAgent builds its string once and caches it
 * in a static field; the HTTP accessor sends that string on every request. The nested Pair holds
 * two immutable values and compares them element by element.
 */
package ms.salt.en2ch2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 共通ユーティリティクラス<br>
 * 様々な汎用メソッド
 */
public final class CommonUtil {
    private static String mstrUserAgent;
    private CommonUtil() {
    }

    /**
     * Shared by copyFile and compareFile, so a comparison cannot read a file while another caller
     * is copying through copyFile.
     */
    private static final Object moLockCopyFile = new Object(); // ファイルコピー用ロック
    /**
     * ファイルコピー（ロック付き）
     * @param srcPath コピー元ファイルパス
     * @param dstPath コピー先ファイルパス
     * @return コピーに成功したか
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        // dstPath needs a parent directory part, since getParentFile() returns null for a bare
        // file name. An existing destination file is deleted first, and a destination that is a
        // directory makes the output stream fail, returning false.
        synchronized (moLockCopyFile) {
            File src = new File(srcPath);
            File dst = new File(dstPath);
            dst.getParentFile().mkdirs();

            if (dst.exists()) {
                if (dst.isFile()) {
                    dst.delete();
                }
            }

            // A missing source skips the copy and returns false; any IOException also falls
            // through to false.
            if (src.exists()) {
                FileInputStream cis = null;
                FileOutputStream cos = null;
                try {
                    cis = new FileInputStream(src);
                    cos = new FileOutputStream(dst);
                    byte[] buffer = new byte[32768];
                    int r;
                    while ((r = cis.read(buffer)) != -1) {
                        cos.write(buffer, 0, r);
                    }
                    cis.close();
                    cos.close();
                    return true;
                } catch (IOException e) {
                } finally {
                    try {
                        if (cis != null) {
                            cis.close();
                        }
                        if (cos != null) {
                            cos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * ファイル比較（ロック付き）<br>
     * 引数のファイルがリニアに中身がまったく同じかどうかを調べる
     * @param srcPath 比較元ファイルパス
     * @param dstPath 比較先ファイルパス
     * @return 同じか違うか
     */
    public static boolean compareFile(String srcPath, String dstPath) {
        synchronized (moLockCopyFile) {
            File src = new File(srcPath);
            File dst = new File(dstPath);

            // Files of different length are reported as different without being read. For two
            // missing files, both lengths are 0, opening one throws FileNotFoundException and the
            // result is false.
            if (src.length() == dst.length()) {
                FileInputStream cis1 = null;
                FileInputStream cis2 = null;
                try {
                    cis1 = new FileInputStream(src);
                    cis2 = new FileInputStream(dst);
                    byte[] buffer1 = new byte[32768];
                    byte[] buffer2 = new byte[32768];
                    int r1 = cis1.read(buffer1);
                    int r2 = cis2.read(buffer2);
                    // The loop ends when either stream reaches its end. Two empty files read -1 at
                    // once and are reported as equal.
                    while ((r1 != -1) && (r2 != -1)) {
                        if (Arrays.equals(buffer1, buffer2)) {
                            r1 = cis1.read(buffer1);
                            r2 = cis2.read(buffer2);
                        } else {
                            return false;
                        }
                    }
                    cis1.close();
                    cis2.close();
                    return true;
                } catch (IOException e) {
                } finally {
                    try {
                        if (cis1 != null) {
                            cis1.close();
                        }
                        if (cis2 != null) {
                            cis2.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * ファイル削除
     * @param f 削除するファイル
     */
    public static void delete(File f) {
        // Recursion is depth first: a directory's contents are removed before the directory
        // itself, because deleting a non-empty directory fails.
        if (f.exists() == false) {
            return;
        }
        if (f.isFile()) {
            f.delete();
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                delete(file);
            }
            f.delete();
        }
    }

    /**
     * 矢印削除<br>
     * 先頭の矢印と空白を削除
     * @param str 削除元文字列
     * @return 引数から矢印を消した文字列
     */
    public static String deleteArrows(String str) {
        // Each check strips at most one leading character, in this order: an up arrow, up to two
        // right arrows, a tail arrow, then one space. The length > 1 test never leaves an empty
        // string. For example, "⇢⇢ abc" becomes "abc", while a lone "⇢" is returned unchanged.
        if (str.length() > 1 && str.charAt(0) == '⇡') {
            str = str.substring(1);
        }
        if (str.length() > 1 && str.charAt(0) == '⇢') {
            str = str.substring(1);
        }
        if (str.length() > 1 && str.charAt(0) == '⇢') {
            str = str.substring(1);
        }
        if (str.length() > 1 && str.charAt(0) == '↣') {
            str = str.substring(1);
        }
        if (str.length() > 1 && str.charAt(0) == ' ') {
            str = str.substring(1);
        }

        return str;
    }

    /**
     * ダウンロード
     * @param ctx コンテキスト
     * @param strURL ダウンロードするファイルのURL
     */
    public static void downloadFile(Context ctx, String strURL) {
        try {
            Uri u = Uri.parse(strURL);
            String strName = u.getPath();
            int nIndex = strName.lastIndexOf('/');
            if (nIndex >= 0) {
                strName = strName.substring(nIndex + 1);
            }

            DownloadManager.Request r = new DownloadManager.Request(u);
            // A bitmask that allows the download on both mobile and Wi-Fi networks.
            r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strName);
            File fileDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            fileDownload.mkdirs();
            r.setShowRunningNotification(true);
            r.setVisibleInDownloadsUi(true);
            // Any exception, such as a URL without a path, makes the download silently not happen.
            DownloadManager dl = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            dl.enqueue(r);
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * ペアクラス
     * @param <A> 1つ目の型
     * @param <B> 2つ目の型
     */
    public final static class Pair<A, B> implements Serializable {
        /**
         * A fixed serialization ID keeps serialized pairs readable while the class fields stay the
         * same.
         */
        private static final long serialVersionUID = 5351391247370323443L;

        public final A first;
        public final B second;

        private Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        /**
         * The only way to build a Pair, since the constructor is private.
         */
        public static <A, B> Pair<A, B> of(A first, B second) {
            return new Pair<A, B>(first, second);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            // Requires the exact same class, so a subclass instance never equals a Pair.
            if (getClass() != o.getClass()) {
                return false;
            }
            final Pair<?, ?> other = (Pair<?, ?>) o;
            // Null-safe per-element test: two nulls match, and a null on only this side does not.
            if (this.first != other.first && (this.first == null || !this.first.equals(other.first))) {
                return false;
            }
            if (this.second != other.second && (this.second == null || !this.second.equals(other.second))) {
                return false;
            }
            return true;
        }
    }

    /**
     * ディスプレイのサイズを得る（旧バージョン対応）
     * @param display ディスプレイ
     * @return 画面サイズ
     */
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Display display) {
        final Point ptSize = new Point();
        try {
            display.getSize(ptSize);
        } catch (NoSuchMethodError e) {
            ptSize.x = display.getWidth();
            ptSize.y = display.getHeight();
        }
        return ptSize;
    }

    /**
     * user-agentの取得
     * @return user-agent string
     */
    public static String getUserAgent() {
        // Built on first call and cached. With version 1.4.18 it starts "Monazilla/1.00
        // En2ch/1.4.18 ", followed by the http.agent property, which StringBuilder writes as
        // "null" when unset.
        if (mstrUserAgent == null) {
            final StringBuilder sbUserAgent = new StringBuilder();
            sbUserAgent.append("Monazilla/1.00 En2ch/");
            sbUserAgent.append(BuildConfig.VERSION_NAME);
            sbUserAgent.append(" ");
            sbUserAgent.append(System.getProperty("http.agent"));
            mstrUserAgent = sbUserAgent.toString();
        }

        return mstrUserAgent;
    }

    /**
     * バージョン文字列の取得
     * @param ctx コンテキスト
     * @return  バージョン文字列
     */
    public static String getVersionString(Context ctx) {
        String version;
        try {
            final PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            version = "0.0.0";
        }

        return version;
    }

    /**
     * メインスレッドかの判定
     * @param c コンテキスト
     * @return メインスレッド ? true : false
     */
    public static boolean isUiThread(Context c) {
        // Compares the calling thread with the thread of the main Looper taken from the context.
        return Thread.currentThread().equals(c.getMainLooper().getThread());
    }

    /**
     * 2chのDATのURLを作る
     * @param strDir BBSの名前
     * @param strThreadNumber スレッドナンバー
     * @return 2ch DAT URL文字列
     */
    public final static String make2chURLDat(String strDir, String strThreadNumber) {
        StringBuilder sbURL = new StringBuilder();
        sbURL.append("http://");

        if (strDir.contains("2ch.net") || strDir.contains("5ch.net") || strDir.contains("bbspink.com") || strDir.contains("2ch.sc")) {
            // 2ch
            sbURL.append(strDir);
            sbURL.append("/dat/");
            sbURL.append(strThreadNumber);
            sbURL.append(".dat");
        } else {
            // したらば
            sbURL.append("jbbs.livedoor.jp/bbs/rawmode.cgi/");
            sbURL.append(strDir);
            sbURL.append("/");
            sbURL.append(strThreadNumber);
            sbURL.append("/");
        }

        return sbURL.toString();
    }

    /**
     * 2chのREAD STYLE CGIのURLを作る
     * @param strDir BBSの名前
     * @param strThreadNumber スレッドナンバー
     * @return 2ch CGI URL文字列
     */
    public final static String make2chURLReadCgi(String strDir, String strThreadNumber) {
        final StringBuilder sbURL = new StringBuilder();
        final int nIndexSlash = strDir.indexOf('/');
        if (nIndexSlash > 0) {
            sbURL.append("http://");
            sbURL.append(strDir.substring(0, nIndexSlash));
            sbURL.append("/test/read.cgi");
            sbURL.append(strDir.substring(nIndexSlash));
            sbURL.append("/");
            sbURL.append(strThreadNumber);
            sbURL.append("/");
        }

        return sbURL.toString();
    }

    /**
     * テキストの共有<br>
     * 文字列を共有する
     * @param ctx コンテキスト
     * @param strSubject サブジェクト
     * @param strExtraText 文字列
     */
    public final static void shareTextPlain(Context ctx, String strSubject, String strExtraText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        intent.putExtra(Intent.EXTRA_TEXT, strExtraText);
        // Shows a chooser titled "Share text", so the user picks the receiving app each time.
        ctx.startActivity(Intent.createChooser(intent, "Share text"));
    }

    /**
     * URLを表示する
     * @param ctx コンテキスト
     * @param strURL URL文字列
     */
    public final static void viewURL(Context ctx, String strURL) {
        try {
            final Uri uri = Uri.parse(strURL);
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            final AlertDialog.Builder adAlert = new AlertDialog.Builder(ctx)
                    .setTitle("En2ch")
                    .setMessage("Not found an activity to handle this URL")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            adAlert.show();
        }
    }
}
