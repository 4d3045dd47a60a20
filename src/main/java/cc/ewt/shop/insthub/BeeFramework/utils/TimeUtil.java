package cc.ewt.shop.insthub.BeeFramework.utils;

public class TimeUtil {

	/**
	 * Seconds left as text, e.g. 90061 gives "1天01:01:01" and 61 gives "00:01:01".
	 */
	public static String timeLeft(long seconds) {
		long days = seconds / 86400;
		String time = String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
		return days > 0 ? days + "天" + time : time;
	}
}
