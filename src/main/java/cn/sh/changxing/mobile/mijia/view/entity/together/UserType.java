package cn.sh.changxing.mobile.mijia.view.entity.together;

/**
 * Whether a chat is private (0) or a group chat (1); the code is also what the chat history keeps
 * as its group flag.
 */
public enum UserType {

    /**
     * Send value(), not ordinal(), so reordering the constants cannot change the codes.
     */
    USER_TYPE_PRIVATE(0), //私聊
    USER_TYPE_GROUP(1); //群聊

    private int mValue;

    private UserType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

}
