package art.library.utils.common;

public class TimeUtils {

	/**
	 * @return el inicio (ms) del periodo actual de esa duración en segundos
	 */
	public static long thisperiod(int seconds) {
		long period = seconds * 1000L;
		long now = System.currentTimeMillis();
		return now - (now % period);
	}
}
