package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the private letter list; the callers set nothing on it.
 */
public class PrivateLetterListRequest {
}
