/*
 * Part of the cloud stand-in (TspServer): a refused request, answered with its result code and message.
 */
package cn.sh.changxing.stub.tsp;

public class Failure extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** common_define_code: the operation failed. */
	public static final String FAILED = "1";
	/** common_define_code: a parameter is wrong or missing. */
	public static final String PARAMETER = "2";
	/** The sign-in is missing or expired (HttpUtils.RES_CODE_LOGIN_INVALID). */
	public static final String LOGIN_INVALID = "9001";

	final String code;

	public Failure(String code, String message) {
		super(message);
		this.code = code;
	}

	/** A parameter is missing or wrong. */
	public static Failure parameter() {
		return new Failure(PARAMETER, "参数错误");
	}

	/** Refuses with code 2 when a value the request must have is empty. */
	public static void require(Object... values) {
		for (Object value : values) {
			if (value == null || value.toString().trim().length() == 0) {
				throw parameter();
			}
		}
	}
}
