package cn.sh.changxing.mobile.mijia.cloud.together.response;

/**
 * Response body of the group chat list request; no caller reads a field of it.
 */
public class GetGroupChatListResponse {
}
