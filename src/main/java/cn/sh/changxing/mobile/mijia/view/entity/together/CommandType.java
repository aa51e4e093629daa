/*
 * Command categories tied to integer codes; value() gives the code, and unlike the other enums
 * here there is no lookup from a code back to a constant.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum CommandType {

    COMMAND_TYPE_POINT(8),//点位
    COMMAND_TYPE_MYCAR(3),//车机
    COMMAND_TYPE_BILL(3),//账单
    COMMAND_TYPE_ROADTRAFFICINFO(2),//路况
    COMMAND_TYPE_SYSTEM(4), //系统消息
    COMMAND_TYPE_CHAT(24), //聊天
    COMMAND_TYPE_POI(26),// POI信息
    COMMAND_TYPE_ROUTE(25); // 路线信息

    private int  mValue;

    private CommandType(int value) {
        mValue = value;
    }

    public int value(){
        return mValue;
    }
}
