/*
 * Request body for paging through comments on one opinion. It carries an account id, an opinion
 * id, a page size and a publish timestamp, all as strings passed through unchanged.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class GetOpinionCommListReqBodyEntity {
    /*帐号 */
    private String accountId;
    /*动态ID*/
    private String opinionId;
    /*每页行数*/
    private String pageSize;
    /*发布时间戳*/
    private String timeStamp;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOpinionId() {
        return opinionId;
    }

    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }

    public String getPageSize() {
        return pageSize;
    }

    /**
     * The page size is a string, so any number range or format is left to the caller and the
     * server.
     */
    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Stored as given, with no time format or unit conversion.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
