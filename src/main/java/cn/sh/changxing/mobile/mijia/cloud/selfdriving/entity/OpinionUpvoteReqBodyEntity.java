/*
 * Request body that sends an opinion id with a praise flag string; the flag's values are passed
 * through unchecked.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class OpinionUpvoteReqBodyEntity {
    /*动态ID*/
    private String opinionId;
    /*点赞标记*/
    private String praiseFlg;

    public String getOpinionId() {
        return opinionId;
    }
    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }
    public String getPraiseFlg() {
        return praiseFlg;
    }
    public void setPraiseFlg(String praiseFlg) {
        this.praiseFlg = praiseFlg;
    }
}
