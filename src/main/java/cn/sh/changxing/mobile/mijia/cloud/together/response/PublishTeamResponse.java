package cn.sh.changxing.mobile.mijia.cloud.together.response;

/**
 * Response body of a team publication; no caller reads a field of it.
 */
public class PublishTeamResponse {
}
