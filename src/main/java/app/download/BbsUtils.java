package app.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import app.entity.EntityDecoder;

public abstract class BbsUtils {
    public static boolean enabled;
    public static boolean visible;

    /**
     * Held by copyFile for the whole copy, so two copies never interleave.
     */
    public static final Object fileLock = new Object();
    public static final Object cacheLock = new Object();
    /**
     * Guards pendingUrls in isPending, addPending and removePending.
     */
    public static final Object listLock = new Object();

    public static boolean threadLoaded;
    /**
     * Filled on the first getUserAgent call and reused afterwards.
     */
    public static String userAgent;
    /**
     * Raw list of URL strings. It is null until the first addPending and is set back to null when
     * removePending takes out the last entry, so it is never left empty but non-null through these
     * methods; code reading the public field directly must check for null.
     */
    public static CopyOnWriteArrayList pendingUrls;

    /**
     * Copies src to dest in 32 KB chunks, creating dest's parent folders first. An existing dest
     * file is deleted before src is checked, so a missing src leaves no dest at all. An
     * IOException ends the copy quietly and can leave a partial dest; the streams are closed in
     * finally.
     */
    public static void copyFile(String src, String dest) {
        synchronized (fileLock) {
            File srcFile = new File(src);
            File destFile = new File(dest);
            destFile.getParentFile().mkdirs();
            if (destFile.exists() && destFile.isFile()) {
                destFile.delete();
            }
            if (!srcFile.exists()) return;
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(destFile);
                byte[] buf = new byte[0x8000];
                int n;
                while (true) {
                    n = fis.read(buf);
                    if (-1 == n) break;
                    fos.write(buf, 0, n);
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (fos != null) fos.close();
                } catch (IOException e2) {}
            }
        }
    }

    /**
     * Deletes a plain file directly, or walks a directory depth-first. A path that does not exist
     * is ignored.
     */
    public static void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    deleteRecursive(children[i]);
                }
                // Runs only after every child has been removed, since File.delete removes a
                // directory only when it is empty.
                file.delete();
            }
        }
    }

    /**
     * Strips at most one of each leading marker character, in the order below, and then one
     * leading space. The length > 1 test means a one-character title comes back unchanged, so no
     * step can empty the string.
     */
    public static String stripLeadingMarkers(String title) {
        if (title.length() > 1 && title.charAt(0) == '\u21e1') title = title.substring(1);
        if (title.length() > 1 && title.charAt(0) == '\u21e2') title = title.substring(1);
        // Repeating the same check lets a second copy of this marker be stripped as well.
        if (title.length() > 1 && title.charAt(0) == '\u21e2') title = title.substring(1);
        if (title.length() > 1 && title.charAt(0) == '\u21a3') title = title.substring(1);
        if (title.length() > 1 && title.charAt(0) == ' ') title = title.substring(1);
        return title;
    }

    /**
     * Builds styled text from HTML. <br> and <BR> become newlines and <hr> becomes a line of ten
     * characters between newlines. Anchors become a URLSpan plus a color span, font tags with
     * color= become a color span, other tags are dropped, and text is entity-decoded. When
     * imgLinks is non-null, image hrefs are also collected, which means imgMatch must then be
     * non-null too.
     */
    public static CharSequence htmlToSpanned(String html, CopyOnWriteArrayList imgLinks, CopyOnWriteArrayList imgMatch) {
        String str = html.replace("<br>", "\n").replace("<BR>", "\n")
                .replace("<hr>", "\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");

        // Wrap plain URLs, also ones with a cut-off scheme, in anchor tags
        if (str != null && !str.isEmpty()) {
            // The capacity doubles the input length to leave room for the anchor markup added
            // around each URL.
            StringBuilder stringBuilder = new StringBuilder(str.length() * 2);
            int i = 0;
            while (i < str.length()) {
                // Each loop turn looks, from i onward, for the earliest of several scheme
                // spellings and for a bare "//". Some spellings have their leading letters cut
                // off.
                int start = str.indexOf("http://", i);
                int index = str.indexOf("ttp://", i);
                int index2 = str.indexOf("tp://", i);
                int index3 = str.indexOf("p://", i);
                int index4 = str.indexOf("https://", i);
                int index5 = str.indexOf("ttps://", i);
                int index6 = str.indexOf("tps://", i);
                int index7 = str.indexOf("ps://", i);
                int index8 = str.indexOf("s://", i);
                int index9 = str.indexOf("://", i);
                int index10 = str.indexOf("//", i);
                String schemePart = "//";
                String hrefScheme;
                if (start != -1) {
                    hrefScheme = "http://";
                } else {
                    hrefScheme = null;
                }
                String matchedPrefix = hrefScheme;
                if (index != -1 && (start == -1 || index < start)) {
                    matchedPrefix = "ttp://";
                    hrefScheme = "http://";
                } else {
                    index = start;
                }
                if (index2 != -1 && (index == -1 || index2 < index)) {
                    matchedPrefix = "tp://";
                    hrefScheme = "http://";
                } else {
                    index2 = index;
                }
                if (index3 != -1 && (index2 == -1 || index3 < index2)) {
                    matchedPrefix = "p://";
                    hrefScheme = "http://";
                } else {
                    index3 = index2;
                }
                if (index4 != -1 && (index3 == -1 || index4 < index3)) {
                    hrefScheme = "https://";
                    matchedPrefix = "https://";
                } else {
                    index4 = index3;
                }
                if (index5 != -1 && (index4 == -1 || index5 < index4)) {
                    hrefScheme = "https://";
                    matchedPrefix = "ttps://";
                } else {
                    index5 = index4;
                }
                if (index6 != -1 && (index5 == -1 || index6 < index5)) {
                    hrefScheme = "https://";
                    matchedPrefix = "tps://";
                } else {
                    index6 = index5;
                }
                if (index7 != -1 && (index6 == -1 || index7 < index6)) {
                    hrefScheme = "https://";
                    matchedPrefix = "ps://";
                } else {
                    index7 = index6;
                }
                if (index8 != -1 && (index7 == -1 || index8 < index7)) {
                    hrefScheme = "https://";
                    matchedPrefix = "s://";
                } else {
                    index8 = index7;
                }
                if (index9 != -1 && (index8 == -1 || index9 < index8)) {
                    hrefScheme = "https://";
                    matchedPrefix = "://";
                } else {
                    index9 = index8;
                }
                if (index10 != -1 && (index9 == -1 || index10 < index9)) {
                    hrefScheme = "https://";
                } else {
                    index10 = index9;
                    schemePart = matchedPrefix;
                }
                // No candidate is left, so the rest is copied and the loop ends before the null
                // matchedPrefix or schemePart is used.
                if (index10 == -1) {
                    stringBuilder.append(str.substring(i));
                    break;
                }
                stringBuilder.append(str.substring(i, index10));

                // The URL runs from just after the scheme to the first whitespace or '<'. i stops
                // there, and the next outer turn resumes from it.
                for (i = schemePart.length() + index10; i < str.length(); i++) {
                    char charAt = str.charAt(i);
                    if (Character.isWhitespace(charAt) || charAt == '<') {
                        break;
                    }
                }

                String linkText = str.substring(index10, i);
                // An "sssp://" address stays as written, so the pass below can link it.
                if (str.startsWith("sssp://", index10 - 3)) {
                    stringBuilder.append(linkText);
                    continue;
                }

                String urlText = str.substring(index10 + schemePart.length(), i);
                stringBuilder.append("<a href=\"");
                stringBuilder.append(hrefScheme);
                stringBuilder.append(urlText);
                stringBuilder.append("\">");
                stringBuilder.append(linkText);
                stringBuilder.append("</a>");
            }

            str = stringBuilder.toString();
        }

        // Turn "sssp://" addresses into anchor tags pointing at "sttp://"
        int length = str.length();
        int index = str.indexOf("sssp://");
        StringBuilder linkBuilder = new StringBuilder();
        int i = 0;
        for (; index >= 0; index = str.indexOf("sssp://", i)) {
            linkBuilder.append(str.substring(i, index));
            linkBuilder.append("<a href=\"sttp://");
            i = index + 7;
            char charAt = i < length ? str.charAt(i) : ' ';
            boolean urlChar = Character.isLetterOrDigit(charAt) || ":;.,!#$%&'*+-/=?^_`{|}~()[]@".indexOf(charAt) >= 0;
            while (urlChar && ++i != length) {
                char c3 = str.charAt(i);
                urlChar = Character.isLetterOrDigit(c3) || ":;.,!#$%&'*+-/=?^_`{|}~()[]@".indexOf(c3) >= 0;
            }
            String address = str.substring(index, i);
            linkBuilder.append(address.substring(7));
            linkBuilder.append("\">");
            linkBuilder.append(address);
            linkBuilder.append("</a>");
        }

        // Convert font color and anchor tags into spans, drop all other tags
        String text = linkBuilder.append(str.substring(i)).toString();
        int textLength = text.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // For each '<', the plain text before it is decoded and appended, and spanStart marks
        // where the tag's content will begin in the output.
        int tagStart = text.indexOf('<');
        int pos = 0;
        for (; tagStart >= 0; tagStart = text.indexOf('<', pos)) {
            String plain = text.substring(pos, tagStart);
            EntityDecoder decoder = EntityDecoder.instance;
            spannableStringBuilder.append(decoder.decode(plain));
            int spanStart = spannableStringBuilder.length();
            boolean handled;
            // At least four characters must follow '<' so that the four-letter tag-name substring
            // stays in range.
            if (tagStart + 4 < textLength) {
                int nameEnd = tagStart + 5;
                String tagName = text.substring(tagStart + 1, nameEnd);
                if (tagName.equals("font")) {
                    int tagEnd = text.indexOf('>', nameEnd);
                    int colorIndex;
                    int closeIndex;
                    // A font tag is styled only when it has a closing '>', a "color=" inside that
                    // tag and a later "</font>". The color value itself is not read; a fixed color
                    // is applied. The content between the tags is only entity-decoded, so tags
                    // inside it are not parsed.
                    if (tagEnd >= 0 && (colorIndex = text.indexOf("color=", tagStart)) >= tagStart && colorIndex < tagEnd
                            && (closeIndex = text.indexOf("</font>", tagEnd)) >= 0) {
                        tagEnd++;
                        String fontText = decoder.decode(text.substring(tagEnd, closeIndex));
                        int fontLength = fontText.length();
                        spannableStringBuilder.append(fontText);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(-10460929), spanStart, fontLength + spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Moves past the seven-character "</font>".
                        pos = closeIndex + 7;
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else if (tagName.equals("a hr")) {
                    // Assumes the exact form <a href=", so the value starts nine characters after
                    // '<'. The value ends at the next double quote, which must come before the
                    // tag's '>', and a later "</a>" must exist.
                    int hrefStart = tagStart + 9;
                    int quoteIndex = text.indexOf('"', hrefStart);
                    if (hrefStart >= 0 && quoteIndex >= 0) {
                        String href = decoder.decode(text.substring(hrefStart, quoteIndex));
                        int tagEnd = text.indexOf('>', nameEnd);
                        int closeIndex;
                        if (tagEnd >= 0 && quoteIndex < tagEnd && (closeIndex = text.indexOf("</a>", tagEnd)) >= 0) {
                            tagEnd++;
                            String linkText = decoder.decode(text.substring(tagEnd, closeIndex));
                            if (href.substring(0, 2).equals("..")) {
                                href = "en2ch://".concat(href);
                            }
                            if (imgLinks != null) {
                                String extension = href.substring(href.length() - 4);
                                if (href.charAt(0) == 's') {
                                    String httpUrl = "h" + href.substring(1);
                                    if (extension.equalsIgnoreCase(".jpg")) {
                                        imgMatch.add(httpUrl);
                                    } else if (extension.equalsIgnoreCase(".png")) {
                                        imgMatch.add(httpUrl);
                                    } else if (extension.equalsIgnoreCase(".gif")) {
                                        imgMatch.add(httpUrl);
                                    } else if (extension.equalsIgnoreCase(".bmp")) {
                                        imgMatch.add(httpUrl);
                                    } else if (href.substring(href.length() - 5).equalsIgnoreCase(".jpeg")) {
                                        imgMatch.add(httpUrl);
                                    }
                                } else if (extension.equalsIgnoreCase(".jpg")) {
                                    imgLinks.add(href);
                                } else if (extension.equalsIgnoreCase(".png")) {
                                    imgLinks.add(href);
                                } else if (extension.equalsIgnoreCase(".gif")) {
                                    imgLinks.add(href);
                                } else if (extension.equalsIgnoreCase(".bmp")) {
                                    imgLinks.add(href);
                                } else if (href.substring(href.length() - 5).equalsIgnoreCase(".jpeg")) {
                                    imgLinks.add(href);
                                }
                            }

                            int spanEnd = linkText.length() + spanStart;
                            String url = href.replace("sttp://", "http://");
                            spannableStringBuilder.append(linkText);
                            spannableStringBuilder.setSpan(new URLSpan(url), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(-11513601), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            pos = closeIndex + 4;
                            handled = true;
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
            // An unrecognized or malformed tag is dropped up to and including its next '>'. A '<'
            // with no '>' after it is dropped on its own, and the text following it is kept.
            if (!handled) {
                int tagEnd = text.indexOf('>', tagStart + 1);
                if (tagEnd >= 0) {
                    pos = tagEnd + 1;
                    handled = true;
                }
            }
            if (!handled) {
                tagStart++;
                pos = tagStart;
            }
        }
        spannableStringBuilder.append(EntityDecoder.instance.decode(text.substring(pos)));
        return spannableStringBuilder.subSequence(0, spannableStringBuilder.length());
    }

    /**
     * Returns the app-specific external "logs" folder path with a trailing slash, so callers can
     * append a file name directly.
     */
    public static String getLogDir(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getExternalFilesDir("logs").toString());
        sb.append("/");
        return sb.toString();
    }

    /**
     * Where Display.getSize is missing at runtime, the call raises NoSuchMethodError, and the
     * older getWidth and getHeight values are used instead.
     */
    public static Point getDisplaySize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Built once and cached in userAgent: a fixed client prefix followed by the system
     * "http.agent" property.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            userAgent = "Monazilla/1.00 En2ch/1.6.21 " + System.getProperty("http.agent");
        }
        return userAgent;
    }

    /**
     * Called by the search screen at start. The old generation readied its hidden key holder here
     * (Auth.init); the live key holder, keys.AppKeys, gives Const.APP_KEY and needs no context.
     */
    public static void init(Context context) {
    }

    /**
     * Returns the installed versionName, or "0.0.0" when the package manager cannot find this
     * package.
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    /**
     * Scans the list linearly under listLock and compares with String.equals, so a null url never
     * matches.
     */
    public static boolean isPending(String url) {
        synchronized (listLock) {
            CopyOnWriteArrayList list = pendingUrls;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (((String) pendingUrls.get(i)).equals(url)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Creates the list on first use. Duplicates are kept, so a URL added twice needs removePending
     * twice.
     */
    public static void addPending(String url) {
        synchronized (listLock) {
            if (pendingUrls == null) {
                pendingUrls = new CopyOnWriteArrayList();
            }
            pendingUrls.add(url);
        }
    }

    public static String buildDatUrl(String host, String threadId) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        if (host.contains("2ch.net") || host.contains("5ch.net") || host.contains("5ch.io") || host.contains("bbspink.com") ||
                host.contains("2ch.sc") || host.contains("talk-platform")) {
            sb.append(host);
            sb.append("/dat/");
            sb.append(threadId);
            sb.append(".dat");
        } else {
            sb.append("jbbs.livedoor.jp/bbs/rawmode.cgi/");
            sb.append(host);
            sb.append("/");
            sb.append(threadId);
            sb.append("/");
        }
        return sb.toString();
    }

    public static String buildReadUrl(String host, String threadId) {
        StringBuilder sb = new StringBuilder();
        int slash = host.indexOf('/');
        if (slash > 0) {
            sb.append("http://");
            sb.append(host.substring(0, slash));
            sb.append("/test/read.cgi");
            sb.append(host.substring(slash));
            sb.append("/");
            sb.append(threadId);
            sb.append("/");
        }
        return sb.toString();
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND carrying the text and an empty
     * subject.
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", text);
        context.startActivity(Intent.createChooser(intent, "Share text"));
    }

    /**
     * Removes only the first matching entry, under listLock. When that entry was the only one, the
     * list is set back to null, which isPending treats as empty.
     */
    public static void removePending(String url) {
        synchronized (listLock) {
            CopyOnWriteArrayList list = pendingUrls;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (((String) pendingUrls.get(i)).equals(url)) {
                        pendingUrls.remove(i);
                        if (size == 1) {
                            pendingUrls = null;
                        }
                        break;
                    }
                }
            }
        }
    }
}
