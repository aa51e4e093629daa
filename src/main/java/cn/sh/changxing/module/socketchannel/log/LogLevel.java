package cn.sh.changxing.module.socketchannel.log;

/**
 * Log levels in rising order, each with its android.util.Log priority; UNDEFINED, set as the
 * base level, lets no message through.
 */
public enum LogLevel {

	VERBOSE(android.util.Log.VERBOSE),
	DEBUG(android.util.Log.DEBUG),
	INFO(android.util.Log.INFO),
	WARN(android.util.Log.WARN),
	ERROR(android.util.Log.ERROR),
	ASSERT(android.util.Log.ASSERT),
	/**
	 * One above ASSERT, the highest android.util.Log priority, so no message's priority reaches
	 * it.
	 */
	UNDEFINED(android.util.Log.ASSERT + 1);


	private final int value;


	private LogLevel(final int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

}
