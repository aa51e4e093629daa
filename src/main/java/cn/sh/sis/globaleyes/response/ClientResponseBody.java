/*
 * Carries the payload of a server reply. Depending on the request, that is a province, city or
 * camera list, or the stream address and video type of one camera. The three lists start empty so
 * callers can read their size without a null test. rtspUrl and videoType start null, and only
 * these two fields carry the Expose annotation.
 */
package cn.sh.sis.globaleyes.response;

import cn.sh.sis.globaleyes.entity.CityAreaEntity;
import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;
import cn.sh.sis.globaleyes.entity.ProvinceAreaEntity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端返回响应子类Body包装的对象，主要用于Gson转化json字符串
 */
public class ClientResponseBody {
    /**
     * Lists start empty, but the setters store whatever list they are given, including null.
     */
    private List<CityAreaEntity> mCityList = new ArrayList<CityAreaEntity>();
    private List<GlobalEyeEntity> mGlobalEyeList = new ArrayList<GlobalEyeEntity>();
    private List<ProvinceAreaEntity> mProvinceList = new ArrayList<ProvinceAreaEntity>();
    /**
     * GetPlayInfoTask treats a null value here as a failed lookup even when the result code is
     * "0".
     */
    @Expose
    public String rtspUrl = null;
    @Expose
    public String videoType = null;

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public List<CityAreaEntity> getCityList() {
        return mCityList;
    }

    public void setCityList(List<CityAreaEntity> mCityList) {
        this.mCityList = mCityList;
    }

    public List<GlobalEyeEntity> getGlobalEyeList() {
        return mGlobalEyeList;
    }

    public void setGlobalEyeList(List<GlobalEyeEntity> mGlobalEyeList) {
        this.mGlobalEyeList = mGlobalEyeList;
    }

    public List<ProvinceAreaEntity> getProvinceList() {
        return mProvinceList;
    }

    public void setProvinceList(List<ProvinceAreaEntity> mProvinceList) {
        this.mProvinceList = mProvinceList;
    }

    public String getRtspUrl() {
        return rtspUrl;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

}
