package ms.salt.en2ch2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.server.BoardServer;
import stub.server.ProxyPrefs;

/**
 * Not a test (surefire skips it: no *Test name): the body of AppLauncher. Starts the board-server stand-in, points
 * the app's proxy preferences at it, opens the manifest's launcher activity (En2ch) inside Robolectric, prints the
 * screen's texts, saves a screenshot, then obeys commands (from -Dapp.commands="a;b;c" or stdin):
 * tree | shot | prefs | wait MS | menu TITLE | click TEXT | long TEXT | type TEXT | edit N TEXT | ime | link TEXT |
 * drag FROM TO | drag FROM right | swipe left|right|up|down | scroll up|down | seek N VALUE | image N | tilt X Y Z |
 * network wifi|mobile|none | web URL | key NAME | back | quit. A shown dialog is searched before the activity. An
 * activity that finishes is closed and its result handed to the one that started it for a result; an intent with no
 * component opens the app's activity that takes it, any other outgoing intent is printed. As the device would, the
 * session fires the app's alarms when they come due, runs the services started, and prints new notifications.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class})
public class AppSession {
    private static final String HELP = "tree | shot | prefs | wait MS | menu TITLE | click TEXT | long TEXT | type TEXT"
            + " | edit N TEXT | ime | link TEXT | drag FROM TO | drag FROM right | swipe left|right|up|down | scroll up|down"
            + " | seek N VALUE | image N | tilt X Y Z | network wifi|mobile|none | web URL | key NAME | back | quit";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each activity of the stack was started with (-1: not for a result). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private int shots;
    private Toast lastToast;
    /** The app's services that run, by class name, and the notifications already printed. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private int startIds;
    private final File outDir = new File(System.getProperty("app.out", "target/run"));

    @Test public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the app keeps its menus and downloader log under /data/data/<package>, as on a device
        File privateDir = new File("/data/data/" + app.getPackageName());
        if (!privateDir.isDirectory() && !privateDir.mkdirs()) System.out.println("! cannot make " + privateDir);
        try (BoardServer server = BoardServer.start()) {
            ProxyPrefs.use(app, server.port());
            System.out.println("board-server stand-in: proxy 127.0.0.1:" + server.port());
            // the device's part: alarms fire as the clock passes them, and it has an accelerometer
            ShadowAlarmManager.setAutoSchedule(true);
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("application: " + app.getClass().getName() + ", launcher: " + launch.getComponent().getClassName());
            start(launch);

            Iterator<String> cmds;
            String given = System.getProperty("app.commands");
            if (given != null && !given.isEmpty()) {
                cmds = Arrays.asList(given.split(";")).iterator();
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                cmds = in.lines().iterator();
                System.out.println("commands: " + HELP + "   (end of input quits)");
            }
            while (cmds.hasNext() && !stack.isEmpty()) {
                String line = cmds.next().trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.equals("quit")) break;
                try {
                    obey(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
            }
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            for (ServiceController<? extends Service> c : services.values()) c.destroy();
        }
    }

    private Activity top() { return stack.peek().get(); }

    /** The dialog on top of the activity, if one shows. */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void obey(String line) throws Exception {
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        Activity a = top();
        View root = dialog() != null ? dialog().getWindow().getDecorView() : a.getWindow().getDecorView();
        if (line.equals("tree")) {
            show();
        } else if (line.equals("prefs")) {
            System.out.println("   default prefs: " + android.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll());
        } else if (line.startsWith("wait ")) {
            settle(Long.parseLong(arg));
            closeFinished();
            if (!stack.isEmpty()) show();
        } else if (line.startsWith("shot")) {
            shot();
        } else if (line.startsWith("menu ")) {
            Menu m = shadowOf(a).getOptionsMenu();
            if (m == null || m.size() == 0) {   // not built yet: build it the way the action bar would
                m = new android.widget.PopupMenu(a, a.getWindow().getDecorView()).getMenu();
                a.onCreateOptionsMenu(m);
                a.onPrepareOptionsMenu(m);
            }
            MenuItem hit = null;
            for (int i = 0; m != null && i < m.size(); i++) {
                MenuItem it = m.getItem(i);
                if (it.isVisible() && it.getTitle().toString().equalsIgnoreCase(arg)) hit = it;
            }
            if (hit == null || !hit.isEnabled()) {
                StringBuilder titles = new StringBuilder();
                for (int i = 0; i < m.size(); i++) {
                    MenuItem it = m.getItem(i);
                    if (it.isVisible()) titles.append(" [").append(it.getTitle()).append(it.isEnabled() ? "" : " (off)").append(']');
                }
                System.out.println("! no enabled menu item " + arg + "; menu:" + titles);
                return;
            }
            a.onOptionsItemSelected(hit);
            after();
        } else if (line.startsWith("click ") || line.startsWith("long ")) {
            View v = find(root, arg);
            if (v == null) { System.out.println("! nothing shows " + arg); return; }
            View p = v;
            while (p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) p = (View) p.getParent();
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                if (line.startsWith("click ")) {
                    list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, p, pos, list.getItemIdAtPosition(pos));
                }
            } else {
                View row = v.getParent() instanceof ViewGroup ? (View) v.getParent() : v;
                View control = v.isClickable() || row.isClickable() ? null : nth(row, View.class, new int[] {1}, true);
                if (control != null) v = control;   // a label beside the control that takes the tap (a colour swatch)
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();   // a tab's label
                if (line.startsWith("click ")) v.performClick(); else v.performLongClick();
            }
            after();
        } else if (line.startsWith("type ")) {
            AbsListView list = filterList(a.getWindow().getDecorView());
            if (list == null) { System.out.println("! no list takes typing here"); return; }
            list.setFilterText(arg);
            after();
        } else if (line.startsWith("edit ")) {
            String[] w = arg.split(" ", 2);
            EditText field = field(root, new int[] {Integer.parseInt(w[0])});
            if (field == null) { System.out.println("! no field " + w[0] + " shows here"); return; }
            field.requestFocus();
            field.setText(w.length > 1 ? w[1].replace("\\n", "\n") : "");
            after();
        } else if (line.equals("ime")) {
            View f = root.findFocus();
            if (!(f instanceof TextView)) { System.out.println("! no field has the focus"); return; }
            ((TextView) f).onEditorAction(((TextView) f).getImeOptions() & EditorInfo.IME_MASK_ACTION);
            after();
        } else if (line.startsWith("link ")) {
            if (!tapLink(root, arg)) { System.out.println("! no link shows " + arg); return; }
            after();
        } else if (line.startsWith("drag ")) {
            String[] w = arg.split(" ");
            ListView list = dragList(a.getWindow().getDecorView());
            if (list == null || w.length != 2) { System.out.println("! drag FROM TO|right on a list that drags"); return; }
            drag(list, Integer.parseInt(w[0]), w[1]);
            after();
        } else if (line.startsWith("swipe ")) {
            swipe(a, arg);
            after();
        } else if (line.startsWith("scroll ")) {
            View v = scroller(a.getWindow().getDecorView());
            if (v == null) { System.out.println("! nothing scrolls here"); return; }
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, top = at[1] + v.getHeight() * 0.1f, bottom = at[1] + v.getHeight() * 0.9f;
            boolean down = arg.equals("down");
            stroke(a, x, down ? bottom : top, x, down ? top : bottom, 20, 16, true);
            after();
        } else if (line.startsWith("seek ")) {
            String[] w = arg.split(" ");
            SeekBar bar = (SeekBar) nth(root, SeekBar.class, new int[] {Integer.parseInt(w[0])}, false);
            if (bar == null || w.length != 2) { System.out.println("! seek N VALUE: no seek bar " + w[0] + " shows here"); return; }
            // a drag on the bar: tracking starts, the progress moves from the user, tracking stops
            ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
            ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                    ClassParameter.from(int.class, Integer.parseInt(w[1])), ClassParameter.from(boolean.class, true),
                    ClassParameter.from(boolean.class, false));
            ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
            after();
        } else if (line.startsWith("image ")) {
            View image = nth(root, ImageView.class, new int[] {Integer.parseInt(arg)}, true);
            if (image == null) { System.out.println("! no image " + arg + " that takes a tap shows here"); return; }
            image.performClick();
            after();
        } else if (line.startsWith("tilt ")) {
            String[] w = arg.split(" ");
            SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
            float[] values = new float[3];
            for (int i = 0; i < 3; i++) values[i] = Float.parseFloat(w[i]);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            after();
        } else if (line.startsWith("network ")) {
            network(a, arg);
            after();
        } else if (line.startsWith("web ")) {
            WebView web = (WebView) nth(a.getWindow().getDecorView(), WebView.class, new int[] {1}, false);
            if (web == null) { System.out.println("! no web page shows here"); return; }
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client == null || !client.shouldOverrideUrlLoading(web, linkTap(arg))) web.loadUrl(arg);
            after();
        } else if (line.startsWith("key ")) {
            System.out.println("   key " + arg + (key(a, KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase()))
                    ? " taken" : " passed on"));
            after();
        } else if (line.equals("back")) {
            if (dialog() != null) {
                dialog().dismiss();
                settle(200);
                show();
                return;
            }
            key(a, KeyEvent.KEYCODE_BACK);
            settle(200);
            closeFinished();
            if (!stack.isEmpty()) show();
        } else {
            System.out.println("! unknown command; commands: " + HELP);
        }
    }

    /** Presses and releases a key on the activity's window, as the device would. */
    private static boolean key(Activity a, int code) {
        long t = SystemClock.uptimeMillis();
        boolean down = a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        boolean up = a.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
        return down || up;
    }

    /**
     * Lets the background threads run for ms of real time, the main looper and its clock with them (alarms that come
     * due fire), and the services started run.
     */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * After an action: let the work end, close an activity that finished, follow an activity of this app that was
     * started (an intent with no component: the one of this app that takes it); print any other outgoing intent.
     */
    private void after() throws Exception {
        for (int i = 0; i < 8; i++) {   // frames: a view animation (the swipe) runs on them
            frame();
            settle(50);
        }
        settle(1100);
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        closeFinished();
        if (stack.isEmpty()) return;
        if (!open(started)) show();
    }

    /**
     * Opens the activity of this app that an intent started (an intent with no component: the one that takes it) on
     * top of the stack; any other outgoing intent is printed. False when nothing was opened.
     */
    private boolean open(ShadowActivity.IntentForResult started) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent next = started == null ? null : started.intent;
        if (next != null && next.getComponent() == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(next, 0);
            if (r != null) next = new Intent(next).setClassName(r.activityInfo.packageName, r.activityInfo.name);
        }
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("   started " + next.getComponent().getShortClassName() + " "
                    + (next.getData() == null ? "" : next.getData() + " ") + extras(next));
            if (!stack.isEmpty()) stack.peek().windowFocusChanged(false).pause().stop();
            start(next);
            requestCodes.put(top(), started.requestCode);
            return true;
        }
        if (next != null) System.out.println("   intent " + next.getAction() + " " + next.getDataString());
        return false;
    }

    /**
     * Closes the top activities that finished, handing each result to the one that started it for a result. A screen
     * that one of them started as it came back to the front (En2ch relaunching itself) opens next.
     */
    private void closeFinished() throws Exception {
        while (!stack.isEmpty() && top().isFinishing()) {
            Activity done = top();
            int code = requestCodes.getOrDefault(done, -1);
            ShadowActivity.IntentForResult started = shadowOf(done).getNextStartedActivityForResult();
            stack.pop().pause().stop().destroy();
            System.out.println("   finished " + done.getClass().getSimpleName()
                    + (code >= 0 ? ", result " + shadowOf(done).getResultCode() : ""));
            if (open(started)) continue;
            if (stack.isEmpty()) return;
            stack.peek().restart();
            if (code >= 0) {
                shadowOf(top()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            stack.peek().resume().windowFocusChanged(true);
            settle(1000);
        }
    }

    /** Draws the top window once, as a display frame would, at the frame time of the clock. */
    private void frame() {
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static String extras(Intent intent) {
        StringBuilder b = new StringBuilder();
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) b.append(k).append('=').append(intent.getExtras().get(k)).append(' ');
        }
        return b.toString().trim();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c =
            Robolectric.buildActivity(cls, intent).setup().visible().windowFocusChanged(true);
        stack.push(c);
        settle(1500);
        show();
    }

    private void show() throws Exception {
        Activity a = top();
        System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        texts(a.getWindow().getDecorView(), 1);
        Dialog d = dialog();
        if (d != null) {
            System.out.println("== dialog");
            texts(d.getWindow().getDecorView(), 1);
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = t;
        shot();
    }

    private void shot() throws Exception {
        File f = new File(outDir, String.format("screen-%02d-%s.png", ++shots, top().getClass().getSimpleName()));
        draw(top().getWindow().getDecorView(), top(), f);
        Dialog d = dialog();
        if (d != null) draw(d.getWindow().getDecorView(), top(), new File(outDir, String.format("screen-%02d-dialog.png", shots)));
        System.out.println("   [screenshot " + f.getPath() + (d != null ? ", dialog beside it" : "") + "]");
    }

    /** Draws a window's decor view (action bar included) into a PNG file. */
    private static void draw(View decor, Activity a, File png) throws Exception {
        int w = decor.getWidth(), h = decor.getHeight();
        if (w == 0 || h == 0) {   // not laid out yet: use the display size
            android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
            w = dm.widthPixels; h = dm.heightPixels;
        }
        // lay out again so that changes not yet laid out by a frame (adapter changes...) show
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                      View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        decor.jumpDrawablesToCurrentState();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Prints the visible texts of the view tree, depth-first, with the view class. */
    private static void texts(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            System.out.println("  ".repeat(depth) + "WebView: " + (url == null ? "(no page)" : url));
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + t.toString().replace("\n", " | "));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), depth + 1);
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The n[0]th shown text field of the view tree. */
    private static EditText field(View v, int[] n) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText && --n[0] == 0) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = field(((ViewGroup) v).getChildAt(i), n);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps, as a finger would, the middle of the shown link whose text is text. */
    private static boolean tapLink(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && ((TextView) v).getLayout() != null) {
            TextView tv = (TextView) v;
            Spanned s = (Spanned) tv.getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                int from = s.getSpanStart(span), to = s.getSpanEnd(span);
                if (!s.subSequence(from, to).toString().trim().equalsIgnoreCase(text)) continue;
                Layout l = tv.getLayout();
                int mid = (from + to) / 2, line = l.getLineForOffset(mid);
                float x = l.getPrimaryHorizontal(mid) + tv.getTotalPaddingLeft() - tv.getScrollX();
                float y = (l.getLineTop(line) + l.getLineBottom(line)) / 2f + tv.getTotalPaddingTop() - tv.getScrollY();
                long t = SystemClock.uptimeMillis();
                tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return true;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapLink(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The shown list that filters what is typed on it. */
    private static AbsListView filterList(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) return null;
        if (v instanceof AbsListView && ((AbsListView) v).isTextFilterEnabled()) return (AbsListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView f = filterList(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown list whose rows drag (a ListView subclass that takes over the touch events). */
    private static ListView dragList(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) return null;
        if (v instanceof ListView && v.getClass() != ListView.class) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = dragList(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Drags row FROM by its left edge onto the middle of row TO, or to the right edge of the list. */
    private static void drag(ListView list, int from, String to) {
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        float x = 4, y = row.getTop() + row.getHeight() / 2f;
        float toX = x, toY = y;
        if (to.equals("right")) {
            toX = list.getWidth() - 4;
        } else {
            View target = list.getChildAt(Integer.parseInt(to) - list.getFirstVisiblePosition());
            toY = target.getTop() + target.getHeight() / 2f;
        }
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A fast fling across the middle of the screen: left, right, up or down. */
    private static void swipe(Activity a, String to) {
        View decor = a.getWindow().getDecorView();
        float w = decor.getWidth(), h = decor.getHeight();
        float x0 = w / 2, y0 = h / 2, x1 = x0, y1 = y0;
        if (to.equals("left") || to.equals("right")) {
            x0 = w * (to.equals("right") ? 0.1f : 0.9f);
            x1 = w * (to.equals("right") ? 0.9f : 0.1f);
        } else {
            y0 = h * (to.equals("down") ? 0.3f : 0.7f);
            y1 = h * (to.equals("down") ? 0.7f : 0.3f);
        }
        stroke(a, x0, y0, x1, y1, 4, 10, false);
    }

    /**
     * A finger on the window from (x0, y0) to (x1, y1) in moves steps of stepMs; held still before it lifts when
     * hold is set (a drag that does not fling).
     */
    private static void stroke(Activity a, float x0, float y0, float x1, float y1, int moves, long stepMs, boolean hold) {
        long t = SystemClock.uptimeMillis(), now = t;
        a.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= moves; i++) {
            now += stepMs;
            a.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / (moves + 1), y0 + (y1 - y0) * i / (moves + 1), 0));
        }
        if (hold) {
            for (int i = 0; i < 5; i++) {
                now += 50;
                a.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, x1, y1, 0));
            }
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, now + stepMs, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The largest shown list or scroll view. */
    private static View scroller(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) return null;
        View best = v instanceof AbsListView || v instanceof ScrollView ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = scroller(((ViewGroup) v).getChildAt(i));
                if (f != null && (best == null || f.getHeight() * f.getWidth() > best.getHeight() * best.getWidth())) best = f;
            }
        }
        return best;
    }

    /** The n[0]th shown view of a type, depth-first (an image button is no image); one that takes a tap if tap is set. */
    private static View nth(View v, Class<? extends View> type, int[] n, boolean tap) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && (!tap || v.isClickable()) && !(type == ImageView.class && v instanceof ImageButton)
                && --n[0] == 0) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = nth(((ViewGroup) v).getChildAt(i), type, n, tap);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Sets the device's connection (wifi, mobile or none) and sends the system's CONNECTIVITY_CHANGE broadcast. */
    private static void network(Activity a, String kind) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, kind.equals("wifi"));
        NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, kind.equals("mobile"));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(kind.equals("wifi") ? wifi : kind.equals("mobile") ? mobile : null);
        a.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NetworkInfo info(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** A finger's tap on a link to url inside a page. */
    private static WebResourceRequest linkTap(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The services of the app that were started since the last look run (created once, each start handed to
     * onStartCommand); one that was stopped, or stopped itself, is destroyed. New notifications are printed.
     */
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = i.getComponent();
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                System.out.println("   service intent " + i);
                continue;
            }
            ServiceController<? extends Service> sc = services.get(c.getClassName());
            if (sc == null) {
                try {
                    sc = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(c.getClassName(), sc);
                System.out.println("   service " + c.getShortClassName() + " started");
            }
            sc.withIntent(i).startCommand(0, ++startIds);
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            if (i.getComponent() != null && services.containsKey(i.getComponent().getClassName())) {
                services.get(i.getComponent().getClassName()).get().stopSelf();
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> sc = it.next();
            if (shadowOf(sc.get()).isStoppedBySelf()) {
                sc.destroy();
                it.remove();
                System.out.println("   service " + sc.get().getClass().getSimpleName() + " stopped");
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notified.add(n)) {
                System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
