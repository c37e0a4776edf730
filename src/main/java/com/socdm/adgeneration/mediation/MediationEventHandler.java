/*
 * Turns callbacks from ad network listener interfaces into calls on the owning mediation's
 * listener. Each invoke call is routed by the mode fixed at construction. The mode decides which
 * mediation class child is cast to and which callback names are recognised. Recognised load,
 * failure, click and close callbacks are forwarded, and error objects are read and logged through
 * reflection. Unmatched names fall through, and every branch that does not throw returns null, the
 * result the proxy gives its caller.
 */
package com.socdm.adgeneration.mediation;

import com.amazon.device.ads.AdError;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MediationEventHandler implements InvocationHandler {
  /**
   * The mediation adapter whose listener receives the forwarded events. It is stored as the
   * general type and cast to a concrete class in invoke.
   */
  public final ADGNativeInterfaceChild child;
  /**
   * Selects the branch in invoke and must agree with child's runtime class. Each case casts child
   * without checking, so a mismatched pair fails with ClassCastException on the first callback.
   */
  public final int mode;

  public MediationEventHandler(ADGNativeInterfaceChild handler, int mode) {
    this.mode = mode;
    this.child = handler;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    switch (mode) {
      case 0: {
        // Mode 0 forwards events without first checking that an ad object still exists, unlike
        // modes 1 to 3.
        AmazonMediation mediation = (AmazonMediation) child;

        String name = method.getName();
        if (name.equals("onAdLoaded")) {
          mediation.listener.onReceiveAd();
        } else if (name.equals("onAdFailedToLoad")) {
          // Every argument is scanned for an exact AdError class match, and subclasses do not
          // qualify. A match has its code and message read reflectively and formatted with %s.
          // onFailedToReceiveAd is sent once afterwards whether or not one was found.
          for (Object arg : args) {
            if (arg.getClass() == AdError.class) {
              Object code = arg.getClass().getMethod("getCode").invoke(arg);
              Object message = arg.getClass().getMethod("getMessage").invoke(arg);
              LogUtils.d(String.format("Code:%s, Message:%s", code, message));
            }
          }

          mediation.listener.onFailedToReceiveAd();
        } else if (name.equals("onAdExpanded")) {
          // An expanded ad is reported as a click. onAdCollapsed is matched but sends nothing.
          mediation.listener.onClickAd();
        } else if (name.equals("onAdCollapsed")) {
        }

        return null;
      }

      case 1: {
        String name = method.getName();
        AudienceNetworkInterstitialMediation mediation = (AudienceNetworkInterstitialMediation) child;
        // Callbacks that arrive after the mediation's interstitial ad reference is null are
        // ignored, so a released mediation is not notified. In that case even the method name is
        // not logged.
        if (AudienceNetworkInterstitialMediation.getInterstitialAd(mediation) == null) {
          return null;
        }

        LogUtils.d(name + " called.");
        if (name.equals("onAdLoaded")) {
          LogUtils.i("ad control has loaded an ad.");
          mediation.listener.onReceiveAd();
          // onReceiveAd goes out first. The loaded flag is set next, and only then does
          // startProcess run if isStartRequested is true, so startProcess sees the flag already
          // set.
          AudienceNetworkInterstitialMediation.setLoaded(mediation, true);
          if (AudienceNetworkInterstitialMediation.isStartRequested(mediation)) {
            mediation.startProcess();
          }
        } else if (name.equals("onError")) {
          LogUtils.i("error happened while the ad control is attempting to load an ad.");
          // The error object is expected as the second argument and is matched by fully qualified
          // class name, not by class identity. With fewer than two arguments only the log is
          // skipped, and onFailedToReceiveAd is still sent.
          if (1 < args.length && args[1].getClass().getName().equals("com.facebook.ads.AdError")) {
            try {
              Class adError = args[1].getClass();
              int code = (Integer) adError.getMethod("getErrorCode").invoke(args[1]);
              String message = (String) adError.getMethod("getErrorMessage").invoke(args[1]);
              LogUtils.d("Code:" + code + ", Message:" + message);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
              e.printStackTrace();
            }
          }

          mediation.listener.onFailedToReceiveAd();
        } else if (name.equals("onAdClicked")) {
          LogUtils.i("ad control is clicked and user is redirected to the link in the ad.");
          mediation.listener.onClickAd();
        } else if (name.equals("onInterstitialDisplayed")) {
          // Display and impression are only logged. Of the lifecycle events, only dismissal
          // reaches the listener, as onCloseInterstitial.
          LogUtils.i("interstitial ad control is displayed.");
        } else if (name.equals("onInterstitialDismissed")) {
          LogUtils.i("interstitial ad control is dismissed.");
          mediation.listener.onCloseInterstitial();
        } else if (name.equals("onLoggingImpression")) {
          LogUtils.i("immediately before an impression is logged.");
        }

        return null;
      }

      case 2: {
        String name = method.getName();
        AudienceNetworkMediation mediation = (AudienceNetworkMediation) child;
        // Mode 2 mirrors mode 1 for a banner view. It returns early when the mediation has no ad
        // view, and it has no loaded flag, start request or dismissal handling.
        if (AudienceNetworkMediation.getAdView(mediation) == null) {
          return null;
        }

        LogUtils.d(name + " called.");
        if (name.equals("onAdLoaded")) {
          LogUtils.i("ad control has loaded an ad.");
          mediation.listener.onReceiveAd();
        } else if (name.equals("onError")) {
          LogUtils.i("error happened while the ad control is attempting to load an ad.");
          if (1 < args.length && args[1].getClass().getName().equals("com.facebook.ads.AdError")) {
            try {
              Class adError = args[1].getClass();
              int code = (Integer) adError.getMethod("getErrorCode").invoke(args[1]);
              String message = (String) adError.getMethod("getErrorMessage").invoke(args[1]);
              LogUtils.d("Code:" + code + ", Message:" + message);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
              e.printStackTrace();
            }
          }

          mediation.listener.onFailedToReceiveAd();
        } else if (name.equals("onAdClicked")) {
          LogUtils.i("ad control is clicked and user is redirected to the link in the ad.");
          mediation.listener.onClickAd();
        } else if (name.equals("onLoggingImpression")) {
          LogUtils.i("immediately before an impression is logged.");
        }

        return null;
      }

      case 3: {
        String name = method.getName();
        LogUtils.d(name + " called.");

        AudienceNetworkNativeBannerMediation mediation = (AudienceNetworkNativeBannerMediation) child;
        // The method name is logged before this null check, unlike modes 1 and 2, so ignored
        // callbacks still appear in the log.
        if (AudienceNetworkNativeBannerMediation.getNativeBannerAd(mediation) == null) {
          return null;
        }

        if (name.equals("onAdLoaded")) {
          LogUtils.i("ad control has loaded an ad.");

          Object nativeBannerAd = null;
          if (args.length > 0) {
            nativeBannerAd = args[0];
          }

          // Only the native banner instance the mediation currently holds is delivered. A missing
          // first argument, or an ad not equal to that instance, is dropped without telling the
          // listener anything.
          if (nativeBannerAd == null || !nativeBannerAd.equals(AudienceNetworkNativeBannerMediation.getNativeBannerAd(mediation))) {
            return null;
          }

          // Unlike the other load branches in this handler, the loaded ad object itself is handed
          // to onReceiveAd.
          mediation.listener.onReceiveAd(nativeBannerAd);
        } else if (name.equals("onAdClicked")) {
          LogUtils.i("ad control is clicked and user is redirected to the link in the ad.");
          mediation.listener.onClickAd();
        } else if (name.equals("onError")) {
          LogUtils.i("error happened while the ad control is attempting to load an ad.");
          // Same reflective AdError logging as modes 1 and 2. This catch also covers
          // IllegalArgumentException from invoke.
          if (1 < args.length && args[1].getClass().getName().equals("com.facebook.ads.AdError")) {
            try {
              Class adError = args[1].getClass();
              int code = (Integer) adError.getMethod("getErrorCode").invoke(args[1]);
              String message = (String) adError.getMethod("getErrorMessage").invoke(args[1]);
              LogUtils.d("Code:" + code + ", Message:" + message);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException e) {
              e.printStackTrace();
            }
          }

          mediation.listener.onFailedToReceiveAd();
        } else if (name.equals("onMediaDownloaded")) {
          LogUtils.i("NativeBannerAd has succesfully downloaded all media.");
        } else if (name.equals("onLoggingImpression")) {
          LogUtils.i("immediately before an impression is logged.");
        }

        return null;
      }

      case 4: {
        GADAdMobExpressMediation mediation = (GADAdMobExpressMediation) child;
        String methodName = method.getName();
        LogUtils.d(methodName + " called.");
        switch (methodName) {
          case "onAdLoaded":
            mediation.listener.onReceiveAd();
            break;

          case "onAdFailedToLoad":
            // args is null-checked because a proxied method with no parameters receives null
            // instead of an empty array. The error text is logged only when exactly two arguments
            // arrive, with the second cast to String.
            if (args != null && args.length == 2) {
              String errorMessage = (String) args[1];
              LogUtils.d(errorMessage);
            }

            mediation.listener.onFailedToReceiveAd();
            break;

          // In mode 4, leaving the application is the only event reported as a click.
          case "onAdLeftApplication":
            mediation.listener.onClickAd();
            break;
        }

        return null;
      }

      case 5: {
        GADAdMobMediation mediation = (GADAdMobMediation) child;
        String methodName = method.getName();
        LogUtils.d(methodName + " called.");
        switch (methodName) {
          case "onAdLoaded":
            mediation.listener.onReceiveAd();
            break;

          // Opening the ad and leaving the application both count as clicks. If both fire for one
          // tap, the listener gets onClickAd twice.
          case "onAdOpened":
          case "onAdLeftApplication":
            mediation.listener.onClickAd();
            break;

          case "onAdFailedToLoad":
            if (args != null && args.length == 2) {
              String errorMessage = (String) args[1];
              LogUtils.d(errorMessage);
            }

            mediation.listener.onFailedToReceiveAd();
            break;

          default:
            break;
        }

        return null;
      }

      case 6: {
        MoPubInterstitialMediation mediation = (MoPubInterstitialMediation) child;
        String methodName = method.getName();
        LogUtils.d(methodName + " called.");
        switch (methodName) {
          case "onInterstitialLoaded":
            mediation.listener.onReceiveAd();
            break;

          case "onInterstitialFailed":
            // A null error string is skipped rather than logged. The failure is still forwarded
            // whatever the argument count.
            if (args != null && args.length == 2) {
              String errorMessage = (String) args[1];
              if (errorMessage != null) {
                LogUtils.d(errorMessage);
              }
            }

            mediation.listener.onFailedToReceiveAd();
            break;

          case "onInterstitialClicked":
            mediation.listener.onClickAd();
            break;

          // An interstitial dismissal maps to onCloseInterstitial, matching mode 1.
          case "onInterstitialDismissed":
            mediation.listener.onCloseInterstitial();
            break;

          default:
            break;
        }

        return null;
      }

      case 7: {
        MoPubMediation mediation = (MoPubMediation) child;
        String methodName = method.getName();
        LogUtils.d(methodName + " called.");

        switch (methodName) {
          case "onBannerLoaded":
            mediation.listener.onReceiveAd();
            break;

          case "onBannerFailed":
            if (args != null && args.length == 2) {
              String errorMessage = (String) args[1];
              if (errorMessage != null) {
                LogUtils.d(errorMessage);
              }
            }

            mediation.listener.onFailedToReceiveAd();
            break;

          case "onBannerClicked":
            mediation.listener.onClickAd();
            break;

          // Banner expansion and collapse are matched but act the same as unrecognised names:
          // nothing is forwarded.
          case "onBannerExpanded":
            break;

          case "onBannerCollapsed":
            break;

          default:
            break;
        }

        return null;
      }

      default: {
        // Any mode not listed above, including negative values or values above 7, is treated as
        // native, so child must be a MoPubNativeMediation.
        MoPubNativeMediation mediation = (MoPubNativeMediation) child;
        String methodName = method.getName();
        LogUtils.d(methodName + " called.");
        switch (methodName) {
          case "onNativeLoad":
            Object nativeResponse = null;
            if (args.length > 0) {
              nativeResponse = args[0];
            }

            // A load with no response object delivers nothing. Neither onReceiveAd nor
            // onFailedToReceiveAd is sent.
            if (nativeResponse != null) {
              mediation.listener.onReceiveAd(nativeResponse);
            }
            break;

          case "onNativeFail":
            // The native failure carries its error as the only argument, so the length check is 1
            // rather than the 2 used by the banner and interstitial branches.
            if (args != null && args.length == 1) {
              String errorMessage = (String) args[0];
              if (errorMessage != null) {
                LogUtils.d(errorMessage);
              }
            }

            mediation.listener.onFailedToReceiveAd();
            break;

          default:
            break;
        }

        return null;
      }
    }
  }
}
