/*
 * Logs the SDK initialization callback through reflection. invoke receives each call made on its
 * proxy and logs the method name. For onInitialized, it reads getMessage from every argument
 * through AudienceNetworkAds.InitResult and logs that message. Reflection failures are printed,
 * and null is then returned.
 */
package com.socdm.adgeneration.mediation;

import com.facebook.ads.AudienceNetworkAds;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InitResultHandler implements InvocationHandler {
  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    try {
      String name = method.getName();
      LogUtils.d(name + " called.");

      if (name.equals("onInitialized")) {
        for (Object arg : args) {
          String message = (String) AudienceNetworkAds.InitResult.class.getMethod("getMessage").invoke(arg);
          LogUtils.d(message);
        }
      }
    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
      exception.printStackTrace();
    }

    return null;
  }
}
