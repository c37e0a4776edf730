/*
 * Runs one background job on its own thread and hands the results back to activities through
 * runOnUiThread or a Handler. run() switches on kind. Kind 1 logs in if needed, signs a request
 * with HMAC-SHA256 and downloads a thread log over HTTPS into a LogDownloader. Kinds 3 and 4 fill
 * an expandable adapter from the board or talk menu, and kinds 5, 6 and 7 read boards, bookmarks
 * or thread history from ThreadDatabase into adapter pending lists. Any other kind sends a
 * form-encoded post and reacts in PostActivity. Loader jobs report progress in ten-thousandths
 * through ProgressRunnable, and each job writes its results into fields of the payload object
 * itself.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.boardlist.BoardListAdapter;
import app.boardlist.BoardListAdapter2;
import app.boardlist.BoardListListener;
import app.boardlist.BoardListRef;
import app.boardlist.DispatchTask;
import app.boardlist.ExpandableBoardAdapter;
import app.boardlist.HistoryEntry;
import app.boardlist.HistoryItem;
import app.boardlist.InsetsListener;
import app.boardlist.LoaderState;
import app.boardlist.ProgressRunnable;
import app.boardlist.StringPair;
import app.boardlist.ThreadItem;
import app.boardlist.ThreadListAdapter;

import app.dispatch2.ListenerHub;

import app.core.BoardLoadTask;
import app.core.ThreadDatabase;

import app.dispatch.DispatchRunnable;
import app.dispatch.DispatchRunnable2;
import app.dispatch.TaskParams;

import app.download.BbsUtils;

import keys.AppKeys;

import login.LoginInfo;

import app.menu.MenuEntry;
import app.menu.MenuStore;
import app.menu.TalkMenuEntry;

import post.net.ConnectErrorRunnable;
import post.net.PostRequest2;

import app.session.LogDownloader;
import app.session.LoginSession;
import app.session.LoginTask;

import app.entity.EntityDecoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.post.PostActivity;
import ms.salt.en2ch2.reslist.ResListActivity;

import org.json.JSONObject;

/**
 * Runs one job on its own thread, chosen by kind, and payload must be of the type that job casts
 * it to. 1 takes a LogDownloader, 3 a LoaderState, 4 to 6 a TaskParams, 7 a BoardLoadTask, and
 * any other value a PostRequest2. A mismatched payload fails with ClassCastException.
 */
public final class NetworkTask extends Thread {
    /**
     * Selects the job in run(): 1, 3, 4, 5, 6 and 7 have their own branches, and every other value
     * means a post request.
     */
    public final int kind;
    /**
     * Holds both the input and the output of a job, since jobs read their settings from it and
     * write their results back into it, so a second task given the same object would overwrite the
     * first one's results.
     */
    public final Object payload;

    /**
     * Only stores the arguments; the job runs when start() calls run() on the new thread.
     */
    public NetworkTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 1 job. It obtains a session token, logging in on a separate thread when none is cached,
     * then signs host, thread id, token and app key and POSTs them to fetch the thread log,
     * resuming from contentLength when it is positive. The normal paths end in finish() on the
     * payload: -104 when no token could be had, -5 on an I/O error, otherwise the state derived
     * from the HTTP status.
     */
    private void fetchSession() {
        int remainingMs;
        AppKeys appKeys = AppKeys.instance;
        LogDownloader log = (LogDownloader) this.payload;
        // A maxRetries of zero is taken as unset and replaced by 20000; the same value is later
        // the connect timeout in milliseconds and, divided by 1000, the login wait in seconds.
        if (log.maxRetries == 0) {
            log.maxRetries = 20000;
        }
        LoginSession session = LoginSession.instance;
        ((LogDownloader) this.payload).context.getApplicationContext();
        LoginInfo login = ((LogDownloader) this.payload).options;
        // With login disabled the credentials are cleared, so the session holds no user name or
        // password.
        if (login.enabled) {
            session.setCredentials((String) login.userName, (String) login.password);
        } else {
            session.setCredentials(null, null);
        }
        ((LogDownloader) this.payload).lastMessage = session.getToken();
        // lastMessage serves as the session token for the rest of the method; it is sent as sid
        // and mixed into the signed path.
        LogDownloader log2 = (LogDownloader) this.payload;
        if (log2.lastMessage == null) {
            // paused is reset before the login thread starts, because the loop below treats paused
            // turning true as the sign that login has finished, and only then re-reads the token.
            log2.paused = false;
            LoginTask loginTask = new LoginTask(session, true, new ListenerHub(14, this));
            new Thread(loginTask).start();
            // With the default 20000 this gives 20, and since the counter is decremented before
            // each sleep, the loop sleeps at most 19 times, about 19 seconds.
            remainingMs = ((LogDownloader) this.payload).maxRetries / 1000;
            // Poll once a second until the login thread reports back, the task is cancelled or time runs out
            while (true) {
                if (--remainingMs <= 0) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, so it does not end the wait early.
                    e.printStackTrace();
                }
                if (((LogDownloader) this.payload).paused) {
                    ((LogDownloader) this.payload).lastMessage = LoginSession.instance.getToken();
                    break;
                } else if (((LogDownloader) this.payload).cancelled) {
                    // Cancelling ends the wait without re-reading the token, so lastMessage stays
                    // null and the method finishes with -104 below.
                    break;
                }
            }
        }
        LogDownloader log3 = (LogDownloader) this.payload;
        // A token still missing after the wait, whether from timeout, cancellation or a failed
        // login, reports -104 and sends no request.
        if (log3.lastMessage == null) {
            log3.finish(-104);
            return;
        }
        // host and idString stay null when the URL lacks the domain or the dat part; string
        // concatenation then writes "null" into the signed path and the request URL.
        String host = null;
        String idString = null;
        int domainEnd = log3.url.indexOf("talk-platform.com/");
        if (domainEnd >= 0) {
            int hostStart = domainEnd + 18;
            // A slash must follow the host segment; without one hostEnd is -1 and substring throws
            // StringIndexOutOfBoundsException.
            int hostEnd = ((LogDownloader) this.payload).url.indexOf("/", hostStart);
            host = ((LogDownloader) this.payload).url.substring(hostStart, hostEnd);
            int datStart = ((LogDownloader) this.payload).url.indexOf("dat/", hostEnd);
            if (datStart >= 0) {
                int datEnd = ((LogDownloader) this.payload).url.indexOf(".dat", datStart);
                if (datEnd >= 0) {
                    idString = ((LogDownloader) this.payload).url.substring(datStart + 4, datEnd);
                }
            }
        }
        // The signed string is the API path with the token and the app key appended directly,
        // without separators, so any change to their order or to the path changes the signature.
        String hoboPath = "/v1/classic/" + host + "/" + idString + ((LogDownloader) this.payload).lastMessage + appKeys.getAppKey();
        String keyText;
        // Recover the signing key: each byte XOR 4
        synchronized (appKeys) {
            byte[] keyBytes = "ks}jit=u03^\\uML445CStbotc|Mntm".getBytes(StandardCharsets.US_ASCII);
            for (int k = 0; k < keyBytes.length; k++) {
                keyBytes[k] ^= 4;
            }
            // XOR with 4 flips only bit 2, so ASCII bytes stay ASCII and the default charset gives
            // a string of the same length.
            keyText = new String(keyBytes);
        }
        byte[] secretBytes = keyText.getBytes();
        // The unmasked text, taken as bytes, becomes the HMAC-SHA256 key.
        SecretKeySpec secret = new SecretKeySpec(secretBytes, "HmacSHA256");
        byte[] rawHmac = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secret);
            byte[] input = hoboPath.getBytes();
            mac.update(input);
            rawHmac = mac.doFinal();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        // Each of the 32 MAC bytes becomes two lowercase hex digits, giving a 64-character hobo
        // value; %x on a negative Byte prints its unsigned form, so -1 becomes ff.
        for (byte b : rawHmac) {
            sb.append(String.format("%02x", Byte.valueOf(b)));
        }
        String hoboHex = sb.toString();
        ((LogDownloader) this.payload).title = "https://api.talk-platform.com/v1/classic/" + host + "/" + idString;
        try {
            // title now holds the request URL, which carries host and thread id but not the token;
            // the token goes in the body.
            URL url = new URL(((LogDownloader) this.payload).title);
            Proxy proxy = LogDownloader.proxy;
            HttpsURLConnection httpsConn = proxy != null ? (HttpsURLConnection) url.openConnection(proxy) : (HttpsURLConnection) url.openConnection();
            // maxRetries, 20000 ms by default, is the connect timeout.
            httpsConn.setConnectTimeout(((LogDownloader) this.payload).maxRetries);
            httpsConn.setRequestMethod("POST");
            String userAgent = BbsUtils.getUserAgent();
            httpsConn.setRequestProperty("User-Agent", userAgent);
            // Asking for gzip means the body may arrive compressed; the content-encoding check
            // below records that in gzipped.
            httpsConn.setRequestProperty("Accept-Encoding", "gzip");
            // A positive contentLength requests only the bytes after those already held, so 5000
            // gives "Bytes=5000-"; a 416 answer to it maps to state 1.
            if (((LogDownloader) this.payload).contentLength > 0) {
                String range = "Bytes=" + Integer.toString(((LogDownloader) this.payload).contentLength) + "-";
                httpsConn.setRequestProperty("Range", range);
            }
            StringBuilder body = new StringBuilder();
            body.append("sid=");
            // The form body has three URL-encoded fields: sid is the token, hobo the hex
            // signature, and appkey the same key that was appended to the signed path.
            body.append(URLEncoder.encode(((LogDownloader) this.payload).lastMessage, "utf-8"));
            body.append("&hobo=");
            body.append(URLEncoder.encode(hoboHex, "utf-8"));
            body.append("&appkey=");
            body.append(URLEncoder.encode(appKeys.getAppKey(), "utf-8"));
            String requestBody = body.toString();
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            // The body must be written before getResponseCode(), since reading the status sends
            // the request and output cannot be added after that.
            OutputStream os = httpsConn.getOutputStream();
            DataOutputStream outputStream = new DataOutputStream(os);
            outputStream.writeBytes(requestBody);
            outputStream.flush();
            outputStream.close();
            int responseCode = httpsConn.getResponseCode();
            httpsConn.getResponseMessage();
            ((LogDownloader) this.payload).responseCode = responseCode;
            // As in DownloadThread: 416 maps to 1, 302 to -6, 404 to -7 and any other non-2xx
            // status to -5, which finish() records.
            ((LogDownloader) this.payload).state = responseCode == 416 ? 1 : responseCode == 302 ? -6 : responseCode == 404 ? -7 : responseCode / 100 != 2 ? -5 : 0;
            // Header names are lower-cased so the lookups below need not match the server's case;
            // the null key, which HttpURLConnection uses for the status line, is skipped.
            HashMap<String, List<String>> headerMap = new HashMap<>();
            Map<String, List<String>> headerFields = httpsConn.getHeaderFields();
            for (String headerKey : headerFields.keySet()) {
                if (headerKey != null) {
                    String headerKeyLower = headerKey.toLowerCase();
                    List<String> headerValues = headerFields.get(headerKey);
                    for (String headerValue : headerValues) {
                        headerMap.put(headerKeyLower, headerValues);
                    }
                }
            }
            ((LogDownloader) this.payload).totalLength = (headerMap.get("content-length") == null) ? 0L : Integer.parseInt(headerMap.get("content-length").get(0));
            // totalLength comes from the first content-length value, or 0 when that header is
            // absent. chunked is set only when no length was sent and the first transfer-encoding
            // value is "chunked"; chunked and sized bodies are then copied by the same copyStream
            // call.
            boolean chunked = ((LogDownloader) this.payload).totalLength == 0 && headerMap.get("transfer-encoding") != null && ((String) ((List) headerMap.get("transfer-encoding")).get(0)).toLowerCase().equals("chunked");
            int xContentLength = 0;
            // user-status is stored in status, and a non-numeric value stores 0.
            if (headerMap.get("user-status") != null) {
                try {
                    String statusString = (String) ((List) headerMap.get("user-status")).get(0);
                    ((LogDownloader) this.payload).status = Integer.parseInt(statusString);
                } catch (NumberFormatException e4) {
                    ((LogDownloader) this.payload).status = 0;
                }
            }
            if (headerMap.get("thread-status") != null) {
                try {
                    String threadString = (String) headerMap.get("thread-status").get(0);
                    Integer.parseInt(threadString);
                } catch (NumberFormatException e5) {
                }
            }
            // x-content-length is only a fallback, applied below when content-length was absent or
            // 0; with no content-length and x-content-length 12345, totalLength becomes 12345.
            if (headerMap.get("x-content-length") != null) {
                try {
                    String xContentLengthString = (String) ((List) headerMap.get("x-content-length")).get(0);
                    xContentLength = Integer.parseInt(xContentLengthString);
                } catch (NumberFormatException e7) {
                    xContentLength = 0;
                }
            }
            if (headerMap.get("content-encoding") != null) {
                try {
                    String encodingString = (String) headerMap.get("content-encoding").get(0);
                    // Only an exact "gzip" sets gzipped; the stream itself is passed to copyStream
                    // without being unpacked here.
                    if (encodingString.equals("gzip")) {
                        ((LogDownloader) this.payload).gzipped = true;
                    }
                } catch (NumberFormatException e8) {
                }
            }
            if (((LogDownloader) this.payload).totalLength == 0) {
                ((LogDownloader) this.payload).totalLength = xContentLength;
            }
            // Non-2xx statuses read the error stream, so a body sent with an error is still
            // stored; finish() then gets the state derived from the status, so such a download
            // still reports the negative state.
            InputStream is = (responseCode / 100 == 2) ? httpsConn.getInputStream() : httpsConn.getErrorStream();
            // An error without a body (a 416 when nothing is new) has no stream to copy.
            if (is == null) {
            } else if (chunked) {
                LogDownloader.copyStream((LogDownloader) this.payload, is);
            } else {
                LogDownloader.copyStream((LogDownloader) this.payload, is);
            }
            ((LogDownloader) this.payload).finish(((LogDownloader) this.payload).state);
        } catch (MalformedURLException e9) {
            // Malformed URL and protocol errors escape as unchecked exceptions and end the thread
            // without calling finish(), unlike I/O errors, which report -5.
            throw new RuntimeException(e9);
        } catch (ProtocolException e10) {
            throw new RuntimeException(e10);
        } catch (IOException e11) {
            e11.printStackTrace();
            ((LogDownloader) this.payload).finish(-5);
        }
    }

    /**
     * Kind 7 job. It reads the board table and the thread history from ThreadDatabase and appends
     * entries to the ThreadListAdapter, putting a board heading before each run of threads that
     * share a board URL. A heading is added whenever a row's board differs from the previous
     * row's, so a board that reappears after another board gets a second heading. Completion is
     * signalled with DispatchRunnable2(24).
     */
    private void loadBoardHistory() {
        BoardLoadTask task = (BoardLoadTask) this.payload;
        Cursor cursor = ((ThreadDatabase) task.database).getBoards();
        CopyOnWriteArrayList<StringPair> boards = null;
        if (cursor != null) {
            int rows = cursor.getCount();
            if (rows > 0) {
                boards = new CopyOnWriteArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < rows; i++) {
                    StringPair pair = new StringPair();
                    // Column 1 is the board name, stripped of leading markers, and column 2 its
                    // URL; StringPair keeps the URL in first and the name in second.
                    pair.second = BbsUtils.stripLeadingMarkers(cursor.getString(1));
                    pair.first = cursor.getString(2);
                    boards.add(pair);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Columns used below: 1 board URL, 2 thread id, 3 title HTML, 4 log path, 6 response
        // count, 7 new-response delta, 8 unread flag.
        Cursor cursor2 = ((ThreadDatabase) task.database).getThreads(true, task.hideDropped);
        if (cursor2 != null) {
            int rows2 = cursor2.getCount();
            if (rows2 > 0) {
                cursor2.moveToFirst();
                String lastBoardUrl = "";
                for (int i2 = 0; i2 < rows2; i2++) {
                    HistoryEntry e = new HistoryEntry();
                    e.id = cursor2.getString(2);
                    // The marker check below works on the converted display text, not on the raw
                    // HTML.
                    e.title = BbsUtils.htmlToSpanned(cursor2.getString(3), null, null);
                    // A leading character with code 8673 marks the entry as top and is removed
                    // from the text.
                    if (e.title.length() > 0 && e.title.charAt(0) == 8673) {
                        e.marked = true;
                        e.title = e.title.subSequence(1, e.title.length());
                    }
                    int resCount = cursor2.getInt(6);
                    e.count = Integer.toString(resCount);
                    int delta = cursor2.getInt(7);
                    // A delta of zero or less leaves delta unset, while 3 becomes "+3".
                    if (delta > 0) {
                        e.delta = "+" + Integer.toString(delta);
                    }
                    boolean unread = cursor2.getInt(8) > 0;
                    e.highlighted = unread;
                    String url = cursor2.getString(1);
                    e.type = url;
                    // A null URL becomes "", so currentBoardUrl is "/" and the heading reads "no
                    // URL information".
                    if (url == null) {
                        e.type = "";
                    }
                    e.logPath = cursor2.getString(4);
                    // The trailing slash keeps "host/abc" from matching inside "host/abcd" when it
                    // is searched for in the board URLs.
                    String currentBoardUrl = e.type + "/";
                    // A heading entry is inserted whenever the board changes
                    if (!currentBoardUrl.equals(lastBoardUrl)) {
                        HistoryEntry boardEntry = new HistoryEntry();
                        // A length of 1 or less means only the added slash is there, that is, the
                        // thread had no URL.
                        int len = currentBoardUrl.length();
                        if (len <= 1) {
                            boardEntry.title = "?  (no URL information)";
                        } else if (boards == null) {
                            boardEntry.title = "?  (no board name in the board history)";
                        } else {
                            int bsize = boards.size();
                            if (bsize > 0) {
                                boolean found = false;
                                int jj = 0;
                                while (true) {
                                    if (jj >= bsize) {
                                        break;
                                    }
                                    StringPair bi = boards.get(jj);
                                    String url2 = bi.first;
                                    if (url2.length() > 7 && url2.indexOf(currentBoardUrl, 7) >= 0) {
                                        String boardName = bi.second;
                                        // A name of the form "prefix  −  name" keeps only the part
                                        // after the separator, which is 5 characters long.
                                        int sp = boardName.indexOf("  −  ");
                                        if (sp >= 0) {
                                            boardEntry.title = boardName.substring(sp + 5);
                                        } else {
                                            boardEntry.title = boardName;
                                        }
                                        // A matched board is removed, so each board name serves at
                                        // most one heading and later searches scan fewer entries.
                                        boards.remove(jj);
                                        found = true;
                                        break;
                                    }
                                    jj++;
                                }
                                if (!found) {
                                    // 47 is '/'. Without a board name the heading falls back to
                                    // the URL up to its second slash: for "host.example/news/" the
                                    // slashes are at 12 and 17, giving "host.example/news". A
                                    // slash at index 0 counts as not found.
                                    int u1 = currentBoardUrl.indexOf(47);
                                    if (u1 > 0) {
                                        u1 = currentBoardUrl.indexOf(47, u1 + 1);
                                    }
                                    if (u1 > 0) {
                                        boardEntry.title = currentBoardUrl.substring(0, u1);
                                    } else {
                                        boardEntry.title = "?  (not found the board name)";
                                    }
                                }
                            } else {
                                // This is the same fallback, reached when the board table had rows
                                // but earlier matches have removed all of them.
                                int u2 = currentBoardUrl.indexOf(47);
                                if (u2 > 0) {
                                    u2 = currentBoardUrl.indexOf(47, u2 + 1);
                                }
                                if (u2 > 0) {
                                    boardEntry.title = currentBoardUrl.substring(0, u2);
                                } else {
                                    boardEntry.title = "?  (the board name list is empty";
                                }
                            }
                        }
                        // Type "B" marks the entry as a heading rather than a thread.
                        boardEntry.type = "B";
                        ThreadListAdapter adapter = (ThreadListAdapter) task.adapter;
                        // The heading is added straight to pendingItems under the adapter's lock
                        // and before the thread entry that follows, so it sits above its threads.
                        synchronized (adapter.lock) {
                            adapter.pendingItems.add(boardEntry);
                            lastBoardUrl = currentBoardUrl;
                        }
                    }
                    ((ThreadListAdapter) task.adapter).addPending(e);
                    // Progress goes out every 10 rows, scaled to ten-thousandths, so row 50 of 200
                    // gives 2500; yield gives other threads, such as the UI thread, a chance to
                    // run.
                    if (i2 % 10 == 0) {
                        BoardListListener listener = (BoardListListener) task.callback;
                        if (listener != null) {
                            listener.boardList.runOnUiThread(new ProgressRunnable(listener, (i2 * 10000) / rows2, 1));
                            Thread.yield();
                        }
                    }
                    cursor2.moveToNext();
                }
            }
            cursor2.close();
        }
        // The completion dispatch is posted whether or not any rows were read.
        BoardListListener listener2 = (BoardListListener) task.callback;
        if (listener2 != null) {
            listener2.boardList.runOnUiThread(new DispatchRunnable2(24, listener2));
        }
    }

    /**
     * Dispatches on kind. The loader branches touch the UI only through runOnUiThread posts.
     */
    @Override
    public void run() {
        int i = this.kind;
        if (i != 1) {
            if (i == 3) {
                CopyOnWriteArrayList<String> urls = null;
                CopyOnWriteArrayList<String> urls2 = null;
                int boardCount = 0;
                // Kind 3 builds the expandable board list from the board menu. The three adapter
                // lists stay parallel: one group name, one child title list and one child URL list
                // per group.
                List<MenuEntry> list = MenuStore.BOARD.loadMenu(0);
                int size;
                // A missing or empty menu yields one group with a placeholder from resources and
                // the URL "!!!".
                if (list == null || (size = list.size()) <= 0) {
                    ((LoaderState) this.payload).adapter.groupNameSource.add(((LoaderState) this.payload).activity.getString(2131558497));
                    CopyOnWriteArrayList<String> strings = new CopyOnWriteArrayList<>();
                    ((LoaderState) this.payload).adapter.childTitleSource.add(strings);
                    strings.add(((LoaderState) this.payload).activity.getString(2131558498));
                    CopyOnWriteArrayList<String> strings2 = new CopyOnWriteArrayList<>();
                    ((LoaderState) this.payload).adapter.childUrlSource.add(strings2);
                    strings2.add("!!!");
                } else {
                    for (int ii = 0; ii < size; ii++) {
                        MenuEntry e2 = list.get(ii);
                        // A heading opens a new group with fresh child lists, and the entries
                        // after it go into that group; the menu must start with a heading, or urls
                        // is still null and add throws.
                        if (e2.heading) {
                            ((LoaderState) this.payload).adapter.groupNameSource.add(e2.title);
                            urls = new CopyOnWriteArrayList<>();
                            ((LoaderState) this.payload).adapter.childTitleSource.add(urls);
                            urls2 = new CopyOnWriteArrayList<>();
                            ((LoaderState) this.payload).adapter.childUrlSource.add(urls2);
                            // Progress goes out on every seventh heading: the counter climbs from
                            // 0 to 6 over six headings, and the seventh finds it above 5, reports
                            // and resets.
                            if (boardCount > 5) {
                                BoardListListener listener = ((LoaderState) this.payload).loader;
                                if (listener != null) {
                                    listener.boardList.runOnUiThread(new ProgressRunnable(listener, (ii * 10000) / size, 3));
                                }
                                boardCount = 0;
                            } else {
                                boardCount++;
                            }
                        } else {
                            urls.add(e2.title);
                            urls2.add(e2.url);
                        }
                        // running being true stops the loop after the current entry, and the
                        // completion dispatch below is still posted.
                        if (((LoaderState) this.payload).running) {
                            break;
                        }
                    }
                }
                BoardListListener listener2 = ((LoaderState) this.payload).loader;
                if (listener2 != null) {
                    listener2.boardList.runOnUiThread(new DispatchRunnable2(26, listener2));
                }
            } else if (i == 4) {
                CopyOnWriteArrayList<String> urls3 = null;
                CopyOnWriteArrayList<String> urls4 = null;
                int boardCount2 = 0;
                TaskParams params = (TaskParams) this.payload;
                Context context = (En2ch) params.source;
                ExpandableBoardAdapter adapter = (ExpandableBoardAdapter) params.adapter;
                // Kind 4 uses the same layout as kind 3, but reads the talk menu, takes strings
                // from the En2ch activity, has no early stop, reports progress with tag 6 and
                // completes through DispatchTask(0).
                List<TalkMenuEntry> list2 = MenuStore.TALK.loadMenu(0);
                int size2;
                if (list2 == null || (size2 = list2.size()) <= 0) {
                    adapter.groupNameSource.add(context.getString(2131558497));
                    CopyOnWriteArrayList<String> strings3 = new CopyOnWriteArrayList<>();
                    adapter.childTitleSource.add(strings3);
                    strings3.add(context.getString(2131558498));
                    CopyOnWriteArrayList<String> strings4 = new CopyOnWriteArrayList<>();
                    adapter.childUrlSource.add(strings4);
                    strings4.add("!!!");
                } else {
                    for (int ii2 = 0; ii2 < size2; ii2++) {
                        TalkMenuEntry e3 = list2.get(ii2);
                        if (e3.heading) {
                            String s = e3.title;
                            adapter.groupNameSource.add(s);
                            urls3 = new CopyOnWriteArrayList<>();
                            adapter.childTitleSource.add(urls3);
                            urls4 = new CopyOnWriteArrayList<>();
                            adapter.childUrlSource.add(urls4);
                            if (boardCount2 > 5) {
                                BoardListRef listener3 = (BoardListRef) params.callback;
                                if (listener3 != null) {
                                    listener3.boardList.runOnUiThread(new ProgressRunnable(listener3, (ii2 * 10000) / size2, 6));
                                }
                                boardCount2 = 0;
                            } else {
                                boardCount2++;
                            }
                        } else {
                            String s2 = e3.title;
                            urls3.add(s2);
                            String s3 = e3.url;
                            urls4.add(s3);
                        }
                    }
                }
                BoardListRef listener4 = (BoardListRef) params.callback;
                if (listener4 != null) {
                    listener4.boardList.runOnUiThread(new DispatchTask(0, listener4));
                }
            } else if (i == 5) {
                // Kind 5 copies the board table into BoardListAdapter pending items, with the
                // title from column 1 and the URL from column 2.
                TaskParams params2 = (TaskParams) this.payload;
                ThreadDatabase db = (ThreadDatabase) params2.source;
                Cursor cursor = db.getBoards();
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToFirst();
                        for (int ii3 = 0; ii3 < count; ii3++) {
                            ThreadItem e4 = new ThreadItem();
                            e4.title = cursor.getString(1);
                            // The same 8673 marker as in the history list, here setting
                            // highlighted.
                            if (e4.title.length() > 0 && e4.title.charAt(0) == 8673) {
                                e4.highlighted = true;
                                e4.title = e4.title.substring(1, e4.title.length());
                            }
                            e4.url = cursor.getString(2);
                            ((BoardListAdapter) params2.adapter).pendingItems.add(e4);
                            // Progress goes out every 10 rows with tag 0, so row 30 of 120 gives
                            // 2500.
                            if (ii3 % 10 == 0) {
                                BoardListRef listener5 = (BoardListRef) params2.callback;
                                if (listener5 != null) {
                                    listener5.boardList.runOnUiThread(new ProgressRunnable(listener5, (ii3 * 10000) / count, 0));
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
                BoardListRef listener6 = (BoardListRef) params2.callback;
                if (listener6 != null) {
                    listener6.boardList.runOnUiThread(new DispatchRunnable2(23, listener6));
                }
            } else if (i == 6) {
                // Kind 6 loads bookmarks into BoardListAdapter2 pending items; a failing getCount
                // counts as zero rows, and the cursor is still closed.
                TaskParams params3 = (TaskParams) this.payload;
                ThreadDatabase db2 = (ThreadDatabase) params3.source;
                Cursor cursor2 = db2.getBookmarks();
                if (cursor2 != null) {
                    int count2 = 0;
                    try {
                        count2 = cursor2.getCount();
                    } catch (Exception e5) {
                    }
                    if (count2 > 0) {
                        cursor2.moveToFirst();
                        for (int ii4 = 0; ii4 < count2; ii4++) {
                            HistoryItem e6 = new HistoryItem();
                            // Column 9 decides what each bookmark holds: 0 a thread with the same
                            // columns as the history list, 1 a title with a URL, 2 a title only;
                            // any other value adds an item with only kind set.
                            e6.kind = cursor2.getInt(9);
                            if (e6.kind == 0) {
                                e6.id = cursor2.getString(2);
                                e6.title = BbsUtils.htmlToSpanned(cursor2.getString(3), null, null);
                                e6.count = Integer.toString(cursor2.getInt(6));
                                int delta2 = cursor2.getInt(7);
                                if (delta2 > 0) {
                                    e6.delta = "+" + Integer.toString(delta2);
                                }
                                e6.url = cursor2.getString(1);
                                e6.logPath = cursor2.getString(4);
                                e6.highlighted = cursor2.getInt(8) > 0;
                            } else if (e6.kind == 1) {
                                e6.title = BbsUtils.htmlToSpanned(cursor2.getString(3), null, null);
                                e6.url = cursor2.getString(1);
                            } else if (e6.kind == 2) {
                                e6.title = BbsUtils.htmlToSpanned(cursor2.getString(3), null, null);
                            }
                            ((BoardListAdapter2) params3.adapter).pendingItems.add(e6);
                            if (ii4 % 10 == 0) {
                                InsetsListener listener7 = (InsetsListener) params3.callback;
                                if (listener7 != null) {
                                    listener7.activity.runOnUiThread(new ProgressRunnable(listener7, (ii4 * 10000) / count2, 2));
                                    Thread.yield();
                                }
                            }
                            cursor2.moveToNext();
                        }
                    }
                    cursor2.close();
                }
                InsetsListener listener8 = (InsetsListener) params3.callback;
                if (listener8 != null) {
                    listener8.activity.runOnUiThread(new DispatchRunnable2(25, listener8));
                }
            } else if (i != 7) {
                try {
                    // Any kind other than 1 and 3 to 7 lands here: the post is sent as a form POST
                    // that carries a token header.
                    PostRequest2 _post = (PostRequest2) this.payload;
                    URL url3 = new URL(_post.url);
                    HttpsURLConnection con = PostRequest2.proxy != null ? (HttpsURLConnection) url3.openConnection(PostRequest2.proxy) : (HttpsURLConnection) url3.openConnection();
                    // The connect timeout is fixed at 20 seconds, unlike kind 1, which takes it
                    // from the payload.
                    con.setConnectTimeout(20000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("User-Agent", BbsUtils.getUserAgent());
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    // The signature bytes become two uppercase hex digits each, and the whole
                    // string is then lower-cased, so the header carries lowercase hex.
                    StringBuilder token_hex = new StringBuilder();
                    for (byte b2 : _post.signature) {
                        token_hex.append(String.format("%02X", Byte.valueOf(b2)));
                    }
                    con.setRequestProperty("X-Write-Token", token_hex.toString().toLowerCase());
                    // A stored write key is sent back only when it is non-empty.
                    if (_post.writeKey != null && _post.writeKey.length() != 0) {
                        con.setRequestProperty("X-Write-Key", _post.writeKey);
                    }
                    LoginSession session = LoginSession.instance;
                    // The sid header is added only when the session has a key.
                    if (session.getSessionKey() != null) {
                        con.setRequestProperty("X-Talk-Sid", session.getSessionKey());
                    }
                    StringBuilder body = new StringBuilder();
                    body.append("bbs=");
                    body.append(URLEncoder.encode(_post.board, "utf-8"));
                    body.append("&key=");
                    body.append(URLEncoder.encode(_post.threadKey, "utf-8"));
                    body.append("&FROM=");
                    body.append(URLEncoder.encode(_post.name, "utf-8"));
                    body.append("&mail=");
                    body.append(URLEncoder.encode(_post.mail, "utf-8"));
                    body.append("&MESSAGE=");
                    body.append(URLEncoder.encode(_post.body, "utf-8"));
                    // time is in Unix seconds: milliseconds divided by 1000.
                    long t = Calendar.getInstance().getTimeInMillis() / 1000;
                    body.append("&time=");
                    body.append(URLEncoder.encode(Long.toString(t), "utf-8"));
                    body.append("&sid=");
                    body.append(URLEncoder.encode(session.getToken(), "utf-8"));
                    body.append("&appkey=");
                    body.append(URLEncoder.encode(AppKeys.instance.getAppKey(), "utf-8"));
                    body.append("&anonymous=");
                    // useTalk is sent as anonymous=true or anonymous=false.
                    if (_post.useTalk) {
                        body.append(URLEncoder.encode("true", "utf-8"));
                    } else {
                        body.append(URLEncoder.encode("false", "utf-8"));
                    }
                    String param = body.toString();
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    // writeBytes sends only the low byte of each char; the body is already
                    // URL-encoded ASCII, so nothing is lost.
                    DataOutputStream os2 = new DataOutputStream(con.getOutputStream());
                    os2.writeBytes(param);
                    os2.flush();
                    os2.close();
                    int responseCode = con.getResponseCode();
                    con.getResponseMessage();
                    // Header names are lower-cased as in fetchSession, and the null status-line
                    // key is skipped.
                    HashMap<String, List<String>> responseHeaderMap = new HashMap<>();
                    Map<String, List<String>> headers = con.getHeaderFields();
                    for (String key : headers.keySet()) {
                        if (key != null) {
                            String lowKey = key.toLowerCase();
                            List<String> values = headers.get(key);
                            for (String newValue : values) {
                                responseHeaderMap.put(lowKey, values);
                            }
                        }
                    }
                    InputStream errorStream = con.getErrorStream();
                    // 2xx responses read the normal stream, and others read the error stream,
                    // falling back to an empty stream when the server sent no body, so the read
                    // loop always has input.
                    BufferedReader in = responseCode / 100 == 2 ? new BufferedReader(new InputStreamReader(con.getInputStream())) : new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
                    StringBuilder responseText = new StringBuilder();
                    while (true) {
                        // readLine drops line breaks, so responseText holds the body's lines
                        // joined with no separator.
                        String inputLine = in.readLine();
                        if (inputLine == null) {
                            break;
                        }
                        responseText.append(inputLine);
                    }
                    in.close();
                    // Client errors other than 401 drop the write key and carry a JSON error message
                    if (responseCode / 100 == 4 && responseCode != 401) {
                        _post.writeKey = null;
                        try {
                            // A JSON body with error.message replaces responseText with the
                            // entity-decoded message; a body that is not JSON keeps the raw text,
                            // and the parse error is only printed.
                            JSONObject obj = new JSONObject(responseText.toString());
                            if (obj.has("error")) {
                                String msg = obj.getJSONObject("error").getString("message");
                                if (!msg.isEmpty()) {
                                    String mTemp = EntityDecoder.instance.decode(msg);
                                    responseText.setLength(0);
                                    responseText.append(mTemp);
                                    _post.response = responseText;
                                }
                            }
                        } catch (Exception e7) {
                            e7.printStackTrace();
                        }
                    }
                    // responseCode is set only after the exchange completes; if an IOException
                    // comes earlier it keeps its previous value, and the callback treats 0 as a
                    // connection error.
                    _post.responseCode = responseCode;
                    _post.response = responseText;
                    // A returned x-write-key replaces the key, and x-write-key-extend-token,
                    // checked second, wins when both are present; either one can restore a key
                    // cleared by the 4xx handling above.
                    if (responseHeaderMap.containsKey("x-write-key")) {
                        List<String> values2 = responseHeaderMap.get("x-write-key");
                        if (values2.size() >= 1) {
                            _post.writeKey = values2.get(0);
                        }
                    }
                    if (responseHeaderMap.containsKey("x-write-key-extend-token")) {
                        List<String> values3 = responseHeaderMap.get("x-write-key-extend-token");
                        if (values3.size() >= 1) {
                            _post.writeKey = values3.get(0);
                        }
                    }
                } catch (IOException e8) {
                    // I/O failures are only printed, and the callback below still runs with
                    // whatever code and response the payload holds.
                    System.err.println(e8);
                }
                // The outcome reaches the activity only when a callback is set; the progress
                // dialog is dismissed first, then the results are handled in order.
                ActivityWrapper postCallback = ((PostRequest2) this.payload).callback;
                if (postCallback != null) {
                    int code = ((PostRequest2) this.payload).responseCode;
                    StringBuilder response = ((PostRequest2) this.payload).response;
                    String writeKey = ((PostRequest2) this.payload).writeKey;
                    ((PostActivity) postCallback.activity).progressDialog.dismiss();
                    Activity activity = (PostActivity) postCallback.activity;
                    activity.runOnUiThread(new DispatchTask(7, activity));
                    // A non-empty write key is kept on the activity and saved to the default
                    // preferences under a resource-named key; commit writes synchronously on this
                    // thread.
                    if (writeKey != null && writeKey.length() != 0) {
                        PostActivity postActivity = (PostActivity) postCallback.activity;
                        postActivity.extraParam = writeKey;
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(postActivity);
                        postActivity.getPreferences(0).edit();
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(postActivity.getString(2131558577), writeKey);
                        editor.commit();
                    }
                    // A code of 0 means no status was received, and it is reported as a connection
                    // error.
                    if (code == 0) {
                        ((PostActivity) postCallback.activity).handler.post(new ConnectErrorRunnable(postCallback, 0));
                    } else {
                        String url4 = "";
                        // A 400 body may contain a talk.jp URL ending in six digits. It is
                        // captured for the dispatch below, and when none is found extraParam is
                        // cleared, dropping any write key just stored there.
                        if (code == 400) {
                            String text = response.toString();
                            Pattern talkUrlRegExp = Pattern.compile("https://talk.jp/a/\\d{6}");
                            Matcher regExpMatcher = talkUrlRegExp.matcher(text);
                            if (regExpMatcher.find()) {
                                url4 = regExpMatcher.group(0);
                            }
                            if (url4.isEmpty()) {
                                ((PostActivity) postCallback.activity).extraParam = "";
                            }
                        }
                        // Outcomes are checked in this order: 2xx success marks the cache ready
                        // and finishes PostActivity with result 1234, then a captured URL, then
                        // 401, then any other 4xx; other codes such as 5xx get no further
                        // dispatch.
                        if (code / 100 == 2) {
                            ((PostActivity) postCallback.activity).handler.post(new ConnectErrorRunnable(postCallback, 1));
                            Globals.cacheReady = true;
                            Intent topIntent = new Intent((PostActivity) postCallback.activity, ResListActivity.class);
                            ((PostActivity) postCallback.activity).setResult(1234, topIntent);
                            ((PostActivity) postCallback.activity).finish();
                        } else if (!url4.isEmpty()) {
                            PostActivity postActivity2 = (PostActivity) postCallback.activity;
                            postActivity2.handler.post(new DispatchRunnable(postActivity2, url4, 27, false));
                        } else if (code == 401) {
                            ((PostActivity) postCallback.activity).handler.post(new DispatchRunnable(postCallback, response, 29, false));
                        } else if (code / 100 == 4) {
                            PostActivity postActivity3 = (PostActivity) postCallback.activity;
                            postActivity3.handler.post(new DispatchRunnable(postActivity3, response, 28, false));
                        }
                    }
                }
            } else {
                // Kind 7: thread history grouped by board.
                loadBoardHistory();
            }
        } else {
            // Kind 1: signed log download.
            fetchSession();
        }
    }
}
