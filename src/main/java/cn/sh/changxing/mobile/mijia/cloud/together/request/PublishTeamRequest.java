package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for publishing a team; the callers set nothing on it.
 */
public class PublishTeamRequest {
}
