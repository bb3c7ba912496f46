package jp.obdelor.webqroom;

public interface WebQroomConstants {

	/**
	 * Built from BaseGameActivity's package, giving
	 * "jp.obdelor.webqroom.ACTION_TAP_ON_NOTIFICATION_AREA".
	 */
	String tapNotificationAreaAction = BaseGameActivity.class.getPackage().getName() + ".ACTION_TAP_ON_NOTIFICATION_AREA";

}
