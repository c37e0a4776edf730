/*
 * Bridges native ad callbacks into AudienceNetworkNativeMediation through dynamic proxies, with
 * behaviour fixed by the mode given at construction. Mode 0 handles load, click, error and
 * impression events for a single native ad and forwards them to the mediation's listener. Mode 1
 * answers view requests by building and rendering a NativeAdView reflectively and returning it as
 * the proxied method's result. Any other mode handles the ads manager's load and error callbacks.
 * Mode 0 and the default mode ignore callbacks once the mediation's ad or manager is null.
 */
package com.socdm.adgeneration.mediation;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NativeAdEventHandler implements InvocationHandler {
  /**
   * Shared by every mode. Its listener receives the forwarded events, and its ad, manager, height
   * and view attributes are read through static accessors.
   */
  public final AudienceNetworkNativeMediation mediation;
  public final int mode;

  public NativeAdEventHandler(AudienceNetworkNativeMediation mediation, int mode) {
    this.mode = mode;
    this.mediation = mediation;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    switch (mode) {
      case 0: {
        String name = method.getName();
        LogUtils.d(name + " called.");

        if (AudienceNetworkNativeMediation.getNativeAd(mediation) == null) {
          return null;
        }

        String message;
        if (name.equals("onAdLoaded")) {
          LogUtils.i("ad control has loaded an ad.");
          Object ad = null;
          if (args.length > 0) {
            ad = args[0];
          }

          // Drops a load whose first argument is missing or is not equal to the ad the mediation
          // currently holds, so such a callback never reaches onReceiveAd.
          if (ad == null || !ad.equals(AudienceNetworkNativeMediation.getNativeAd(mediation))) {
            return null;
          }

          mediation.listener.onReceiveAd(ad);
        } else if (name.equals("onAdClicked")) {
          LogUtils.i("ad control is clicked and user is redirected to the link in the ad.");
          mediation.listener.onClickAd();
        } else if (name.equals("onError")) {
          LogUtils.i("error happened while the ad control is attempting to load an ad.");

          // As in the banner handlers, the AdError is the second argument and is matched by class
          // name. Logging it is best effort, and the failure is forwarded either way.
          if (1 < args.length && args[1].getClass().getName().equals("com.facebook.ads.AdError")) {
            try {
              Class adError = args[1].getClass();
              int code = (Integer) adError.getMethod("getErrorCode").invoke(args[1]);
              String message2 = (String) adError.getMethod("getErrorMessage").invoke(args[1]);
              LogUtils.d("Code:" + code + ", Message:" + message2);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
              e.printStackTrace();
            }
          }

          mediation.listener.onFailedToReceiveAd();
        } else if (name.equals("onMediaDownloaded")) {
          message = "NativeAd has succesfully downloaded all media.";
          LogUtils.i(message);
        } else if (name.equals("onLoggingImpression")) {
          message = "immediately before an impression is logged.";
          LogUtils.i(message);
        }

        return null;
      }

      case 1: {
        // Mode 1 is the only mode whose return value matters. It returns the rendered view for
        // createView, and null for destroyView, for other method names or after a reflection
        // failure.
        if (args != null && args.length >= 1) {
          try {
            Object view = null;
            Object nativeAd = args[0];
            String methodName = method.getName();
            switch (methodName) {
              case "createView":
                // onReceiveAd is sent before rendering, so the listener hears of success even if
                // building the view then fails and null is returned.
                mediation.listener.onReceiveAd();
                Constructor constructor = NativeAdView.class.getConstructor();
                Object nativeAdView = constructor.newInstance();
                Method render = nativeAdView.getClass().getMethod("render", new Class[]{Context.class, NativeAd.class, NativeAdView.Type.class, NativeAdViewAttributes.class});
                // The view type is chosen from the mediation's height, and whatever getViewType
                // returns is passed to render as its NativeAdView.Type argument.
                Object nativeAdViewType = AudienceNetworkNativeMediation.getViewType(mediation, mediation.height.intValue());
                view = render.invoke(nativeAdView, mediation.ct, nativeAd, nativeAdViewType, AudienceNetworkNativeMediation.getViewAttributes(mediation));
                break;

              case "destroyView":
                // destroyView calls unregisterView on the ad given as the first argument and
                // returns null.
                Method unregisterView = nativeAd.getClass().getMethod("unregisterView");
                unregisterView.invoke(nativeAd);
            }

            return view;
          } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures are swallowed without logging and yield no view.
            return null;
          }
        } else {
          LogUtils.w("not enough arguments.");
          return null;
        }
      }

      default: {
        // The default mode works at the manager level. onAdsLoaded delegates to handleAdsLoaded
        // instead of calling the listener directly, and onAdError reads its AdError from the first
        // argument rather than the second.
        if (AudienceNetworkNativeMediation.getNativeAdsManager(mediation) == null) {
          return null;
        }

        String message;
        String methodName = method.getName();
        switch (methodName) {
          case "onAdsLoaded":
            LogUtils.i("ad control has loaded an ad.");
            AudienceNetworkNativeMediation.handleAdsLoaded(mediation);
            break;

          case "onAdError":
            message = "error happened while the ad control is attempting to load an ad.";
            LogUtils.i(message);
            if (args.length > 0 && args[0].getClass().getName().equals("com.facebook.ads.AdError")) {
              try {
                Class adError = args[0].getClass();
                int code = (Integer) adError.getMethod("getErrorCode").invoke(args[0]);
                String message2 = (String) adError.getMethod("getErrorMessage").invoke(args[0]);
                LogUtils.d("Code:" + code + ", Message:" + message2);
              } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
              }
            }

            mediation.listener.onFailedToReceiveAd();
            break;
        }

        return null;
      }
    }
  }
}
