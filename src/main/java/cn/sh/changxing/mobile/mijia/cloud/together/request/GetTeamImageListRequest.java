package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for a team image; the callers set nothing on it.
 */
public class GetTeamImageListRequest {
}
