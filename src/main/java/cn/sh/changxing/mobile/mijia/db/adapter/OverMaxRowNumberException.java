/*
 * Unchecked exception that the insert methods throw when a table already holds its maximum number
 * of rows.
 */
package cn.sh.changxing.mobile.mijia.db.adapter;

public class OverMaxRowNumberException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OverMaxRowNumberException() {
		super("over max row number");
	}

}
