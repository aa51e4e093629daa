/*
 * Holds the text of one driving tip as a Serializable bean.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import java.io.Serializable;

/**
 * 安全行车贴士
 */
public class RouteTipEntity implements Serializable{
    /**
     * 贴士内容
     */
    private String routeTip;

    /**
     * Fixed so serialized tips stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1031593542945043247L;

    public String getRouteTip() {
        return routeTip;
    }

    public void setRouteTip(String routeTip) {
        this.routeTip = routeTip;
    }
}
