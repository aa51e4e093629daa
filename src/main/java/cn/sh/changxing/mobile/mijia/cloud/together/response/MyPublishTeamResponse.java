package cn.sh.changxing.mobile.mijia.cloud.together.response;

/**
 * Response body of the published-teams request; no caller reads a field of it.
 */
public class MyPublishTeamResponse {
}
