/*
 * Stores one boolean, whether printing logs is enabled, in the app's private shared preferences,
 * reached through a single lazily created instance.
 */
package com.braroto.tpvmobile.screen;

import android.content.Context;
import android.content.SharedPreferences;

public class PrintingLogsManager {

  private final SharedPreferences pref;
  private static final String PRINTING_LOGS = "printing_logs";
  public static final String SHARED_PREFERENCES = "mpos-shared-preferences";

  /**
   * volatile lets the double-checked locking in getInstance see a fully built instance without
   * taking the lock on every call.
   */
  private static volatile PrintingLogsManager instance;

  /**
   * Throws if an instance already exists, so getInstance is the only way to create one.
   */
  private PrintingLogsManager(Context context) {
    if (instance != null) {
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }
    pref = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
  }

  /**
   * Only the context of the first call is used; contexts passed in later calls are ignored.
   */
  public static PrintingLogsManager getInstance(Context context) {
    if (instance == null) {
      synchronized (PrintingLogsManager.class) {
        if (instance == null) {
          instance = new PrintingLogsManager(context);
        }
      }
    }

    return instance;
  }

  public void setPrintingLogs(boolean enabled) {
    // apply saves the value without waiting for the write to finish.
    pref.edit().putBoolean(PRINTING_LOGS, enabled).apply();
  }

  public boolean getPrintingLogs() {
    // Returns false when the setting has never been saved.
    return pref.getBoolean(PRINTING_LOGS, false);
  }

}
