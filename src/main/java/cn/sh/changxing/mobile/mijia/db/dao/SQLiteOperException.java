/*
 * Unchecked exception for SQLite data operations that keeps its own error code and message fields
 * instead of the base exception message. Both constructors call super() with no text, so
 * getMessage() stays null and callers must read getErrorCode() and getErrorMessage().
 */
package cn.sh.changxing.mobile.mijia.db.dao;

/**
 * sqlite的数据操作异常
 */
public class SQLiteOperException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String mErrorCode;
    private String mErrorMessage;

    /**
     * 操作类型（增删改查）
     */
    public static enum ErrorType {
        INSERT("E01"),
        DELETE("E02"),
        UPDATE("E03"),
        SELECT("E04"),
        OTHERS("E00");

        private String mErrorCode;

        private ErrorType(String code) {
            mErrorCode = code;
        }

        /**
         * Each constant's code is fixed at construction: for example, DELETE.toCode() returns
         * "E02" and OTHERS returns "E00".
         */
        public String toCode() {
            return mErrorCode;
        }
    }

    public SQLiteOperException() {
        super();
    }

    public SQLiteOperException(String errorCode, String errorMessage) {
        super();
        this.mErrorCode = errorCode;
        this.mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }
}
