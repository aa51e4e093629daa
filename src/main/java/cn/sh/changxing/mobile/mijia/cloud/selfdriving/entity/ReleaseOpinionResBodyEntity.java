/*
 * Carries the opinion id returned in a response body through one getter and setter pair.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class ReleaseOpinionResBodyEntity {
    private String opinionId;//意见id

    public String getOpinionId() {
        return opinionId;
    }

    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }
}
