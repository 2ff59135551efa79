/*
 * Returns fixed strings and never applies app-set defaults, unlike the library.
 */
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves. No remote values are ever
 * fetched, so a key answers the app's default for it, and any other key the library's default for a
 * string: the empty string. "use_ad_provider" is a row of digits, one an ad network: digit 1 turns
 * on the browser's MoPub banner and digit 5 the Facebook native ad of the main screen.
 */
public class FirebaseRemoteConfig {
  private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

  public static FirebaseRemoteConfig getInstance() {
    return INSTANCE;
  }

  public String getString(String key) {
    return "use_ad_provider".equals(key) ? "010001" : "";
  }
}
