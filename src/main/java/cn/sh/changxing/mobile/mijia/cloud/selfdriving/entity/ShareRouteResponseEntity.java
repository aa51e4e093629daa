/*
 * Carries the share link string returned for a route through a single getter and setter pair.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class ShareRouteResponseEntity {
    private String routeShareUrl;

    public String getRouteShareUrl() {
        return routeShareUrl;
    }

    public void setRouteShareUrl(String routeShareUrl) {
        this.routeShareUrl = routeShareUrl;
    }
}
