/*
 * Callback that receives a finished task's type number and its FAIL, SUCCESS or CANCEL result.
 */
package cn.sh.sis.globaleyes.task;

public interface AsyncUpdate {
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;

    void updateViews(int messageId, int result);
}
