package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for a friend's footprints; the callers set nothing on it.
 */
public class FootprintsObtainRequest {
}
