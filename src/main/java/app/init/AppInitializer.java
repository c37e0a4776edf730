/*
 * Runs one-time startup setup for the ad components. On the first call it builds an AdLoader
 * around the application context and stores it in the shared AdConfig singleton. It also registers
 * the activity tracker and caches the display density, window manager and context in static
 * holders. Later calls return without doing anything.
 */
package app.init;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import common.CollectionUtil;

import state.InitState;

import loader.AdLoader;

import config.AdConfig;

import callback.SearchCallback;

import view.ActivityTracker;

import display.DisplayHolder;

import view.ContextHolder;

public abstract class AppInitializer {

    public static final InitState state = new InitState();

    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        CollectionUtil.checkNotNull(appContext, "Application Context cannot be null");
        if (!state.initialized) {
            // The flag is set before any setup work, so a call that throws partway still makes
            // later calls skip initialization.
            state.initialized = true;
            AdConfig config = AdConfig.getInstance();
            Object lock = config.lock;
            SearchCallback callback = new SearchCallback(15);
            // A Handler built with no arguments binds to the calling thread's Looper, so
            // initialize must run on a thread that has one.
            AdLoader loader = new AdLoader(
                    new Handler(),
                    appContext,
                    callback,
                    config
            );
            config.loader = loader;
            // Lifecycle callbacks can only be registered on an Application, so any other
            // application-context type skips this step.
            if (appContext instanceof Application app) {
                // Register as lifecycle observer
                app.registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
            }
            WindowManager previousWindowManager = DisplayHolder.windowManager;
            DisplayHolder.density = appContext.getResources().getDisplayMetrics().density;
            DisplayHolder.windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            ContextHolder.INSTANCE.context = appContext.getApplicationContext();
        }
    }
}
