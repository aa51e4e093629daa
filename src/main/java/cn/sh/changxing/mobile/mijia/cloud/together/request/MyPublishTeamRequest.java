package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the teams the user published; the callers set nothing on it.
 */
public class MyPublishTeamRequest {
}
