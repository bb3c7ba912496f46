package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for SponsorPay's advertiser SDK: records registrations. */
public class SponsorPayAdvertiser {
  public static void register(Context context, String appId) {
    AdSdks.told("SponsorPay.register", appId);
  }
}
