package com.fiksu.asotracking;

import android.app.Application;

import standin.AdSdks;

/** Stand-in for Fiksu's tracking manager: records its initialization for the app's package. */
public class FiksuTrackingManager {
  public static void initialize(Application application) {
    AdSdks.told("Fiksu.initialize", application.getPackageName());
  }
}
