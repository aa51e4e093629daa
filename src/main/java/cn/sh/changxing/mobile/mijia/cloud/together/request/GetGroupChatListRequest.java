package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the group chat list; the callers set nothing on it.
 */
public class GetGroupChatListRequest {
}
