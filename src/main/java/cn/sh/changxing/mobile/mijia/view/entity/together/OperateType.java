/*
 * Team operations (post, join, exit) with codes 1 to 3; value() gives the code and convEnumValue
 * maps a code back.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum OperateType {

    OPERATE_TYPE_POST(1),//发布
    OPERATE_TYPE_JOIN(2), //加入
    OPERATE_TYPE_EXIT(3);//退出

    private int mValue;

    private OperateType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static OperateType convEnumValue(int value) {
        OperateType operateType = OPERATE_TYPE_POST;
        // Codes outside 1 to 3, for example 4, fall back to OPERATE_TYPE_POST.
        switch (value) {
            case 1:
                operateType = OPERATE_TYPE_POST;
                break;
            case 2:
                operateType = OPERATE_TYPE_JOIN;
                break;
            case 3:
                operateType = OPERATE_TYPE_EXIT;
                break;
        }

        return operateType;
    }

}
