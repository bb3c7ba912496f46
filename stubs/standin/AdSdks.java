package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * What the ad SDK stand-ins (Tapjoy, Flurry, InMobi, ChartBoost, Millennial, SponsorPay, Fiksu,
 * AppRedeem, LifeStreet, Leadbolt's LBTracker) were told, one line per call, oldest first.
 */
public final class AdSdks {
  private static final List<String> TOLD = new ArrayList<String>();

  private AdSdks() {
  }

  public static synchronized void told(String sdk, Object... what) {
    StringBuilder line = new StringBuilder(sdk);
    for (Object w : what) {
      line.append(' ').append(w);
    }
    TOLD.add(line.toString());
  }

  public static synchronized List<String> told() {
    return new ArrayList<String>(TOLD);
  }

  public static synchronized void clear() {
    TOLD.clear();
  }
}
