/*
 * Kinds of chat message, covering text and media, car-mode switches, group changes and shared
 * routes or POIs, each tied to an integer code. value() gives the code to store or send, and
 * convEnumValue turns a received code back into a constant.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum ChatInfoType {

    CHAT_TYPE_STRING(1), //正常文本
    CHAT_TYPE_PHOTO(2), //图片
    CHAT_TYPE_SOUND(3), //语音
    CHAT_TYPE_VIDEO(4), //视频
    CHAT_TYPE_LOCATION(5), // 地址
    CHAT_TYPE_SEND_CAR_MODE(6),//发送开车模式
    CHAT_TYPE_ENTER_CAR_MODE(7),//进入开车模式
    CHAT_TYPE_EXIT_CAR_MODE(8),//退出开车模式
    CHAT_TYPE_GROUP_MEMBER_CHANAGE(9),//群成员变更
    CHAT_TYPE_GROUP_OWNER_CHANAGE(10),//群主变更
    CHAT_TYPE_GROUP_NAME_CHANAGE(11),//群名称变更
    CHAT_TYPE_FOOT_PRINT(12),//车机发送的路线指令
    /**
     * Codes jump from 12 to 25 here, so 13 through 24 name no constant.
     */
    CHAT_TYPE_SHARE_ROUTE(25), //分享路线
    CHAT_TYPE_SHARE_POI(26); // 分享POI

    private int mValue;

    private ChatInfoType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static ChatInfoType convEnumValue(int value) {
        ChatInfoType chatInfoType = CHAT_TYPE_STRING;
        // A code with no case, such as 0 or 13, keeps the initial CHAT_TYPE_STRING, so unknown
        // message kinds are read as plain text. A new constant also needs its own case here, or it
        // will decode as text.
        switch (value) {
            case 1:
                chatInfoType = CHAT_TYPE_STRING;
                break;
            case 2:
                chatInfoType = CHAT_TYPE_PHOTO;
                break;
            case 3:
                chatInfoType = CHAT_TYPE_SOUND;
                break;
            case 4:
                chatInfoType = CHAT_TYPE_VIDEO;
                break;
            case 5:
                chatInfoType = CHAT_TYPE_LOCATION;
                break;
            case 6:
                chatInfoType = CHAT_TYPE_SEND_CAR_MODE;
                break;
            case 7:
                chatInfoType = CHAT_TYPE_ENTER_CAR_MODE;
                break;
            case 8:
                chatInfoType = CHAT_TYPE_EXIT_CAR_MODE;
                break;
            case 9:
                chatInfoType = CHAT_TYPE_GROUP_MEMBER_CHANAGE;
                break;
            case 10:
                chatInfoType = CHAT_TYPE_GROUP_OWNER_CHANAGE;
                break;
            case 11:
                chatInfoType = CHAT_TYPE_GROUP_NAME_CHANAGE;
                break;
            case 12:
                chatInfoType = CHAT_TYPE_FOOT_PRINT;
                break;
            case 25:
                chatInfoType = CHAT_TYPE_SHARE_ROUTE;
                break;
            case 26:
                chatInfoType = CHAT_TYPE_SHARE_POI;
                break;
        }

        return chatInfoType;
    }
}
