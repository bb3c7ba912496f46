/*
 * Static table mapping JP, US and KR to their configs, plus the one currently selected; getRegion
 * returns null until setRegion succeeds.
 */
package jp.obdelor.webqroom;

import java.util.HashMap;
import java.util.Map;

import jp.obdelor.webqroom.sdk.Region;

public class RegionRegistry {

	private static Map<Region, RegionConfig> regions = new HashMap<Region, RegionConfig>();
	private static RegionConfig currentRegion;

	static {
		regions.put(Region.JP, new JapanConfig());
		regions.put(Region.US, new UsConfig());
		regions.put(Region.KR, new KoreaConfig());
	}

	public static void setRegion(Region name) {
		// A failed lookup still overwrites the current choice, so getRegion returns null after the
		// throw.
		currentRegion = regions.get(name);
		if (currentRegion == null) {
			throw new RuntimeException("Unsupported region: " + name.name());
		}
	}

	public static RegionConfig getRegion() {
		return currentRegion;
	}

}
