package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for a user's footprints; the callers set nothing on it.
 */
public class GetUserTraceListRequest {
}
