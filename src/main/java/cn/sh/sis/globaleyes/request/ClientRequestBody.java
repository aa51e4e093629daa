/*
 * Gson writes only exposed fields and, with its default settings, leaves out null ones, so a body
 * with only cityId set is sent as {"cityId":"..."}.
 */
package cn.sh.sis.globaleyes.request;

import com.google.gson.annotations.Expose;

/**
 * 客户端请求的Body部分，按请求类型只填其中一项：省份ID、城市ID或摄像机ID
 */
public class ClientRequestBody {
    @Expose
    private String provinceId;
    @Expose
    private String cityId;
    @Expose
    private String cameraId;

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityID(String cityId) {
        this.cityId = cityId;
    }

    public void setCameraID(String cameraId) {
        this.cameraId = cameraId;
    }
}
