package com.sponsorpay.sdk.android;

/** Stand-in for SponsorPay's SDK: its release version. */
public class SponsorPay {
  public static final String RELEASE_VERSION_STRING = "1.7.0";
}
