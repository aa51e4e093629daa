package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the user information; the callers set nothing on it.
 */
public class GetUserInfoRequest {
}
