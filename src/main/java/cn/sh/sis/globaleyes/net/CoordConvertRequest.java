package cn.sh.sis.globaleyes.net;

import cn.sh.sis.globaleyes.constas.EnvInfo;
import cn.sh.sis.globaleyes.net.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapped coordinate convert request from Baidu to GCJ02.
 * 
 * 
 */
public class CoordConvertRequest extends BaseRequest {

    /**
     * Built once in the constructor; nothing shown adds to it afterwards.
     */
    private List<CoordConvertObj> mCoordConvertObjList = new ArrayList<CoordConvertObj>();

    /**
     * Constructor.
     * 
     * @param globalEyeList GlobalEye list to be converted.
     * @param tid value of the tid header.
     * @param token value of the token header.
     */
    public CoordConvertRequest(List<ICoordinateConvert> globalEyeList,
            String tid, String token) {
        EnvInfo evnInfo = EnvInfo.getInstance();
        // The target address comes from environment settings; the body is sent by POST, so there
        // is no query string.
        mFirstUrl = evnInfo.getBaiduToGCJ02URL();
        this.mTid = tid;
        this.mToken = token;
        initData(globalEyeList);
    }

    /**
     * Wrap the incoming coordinates as request point objects.
     * 
     * @param globalEyeList GlobalEye list to be converted.
     */
    private void initData(List<ICoordinateConvert> globalEyeList) {
        // A null list leaves the request empty, and getRequestBody then returns "".
        if (globalEyeList != null) {
            for (ICoordinateConvert globalEye : globalEyeList) {
                CoordConvertObj obj = new CoordConvertObj(globalEye);
                mCoordConvertObjList.add(obj);
            }
        }
    }

    @Override
    public String getQueryString() {
        // POST does not need query URL.
        return "";
    }

    public String getRequestBody() {
        String bodyValue;

        // An empty list gives "" rather than {"points":[]}; points whose own bodies are empty
        // still give {"points":[]}.
        if (mCoordConvertObjList.size() == 0) {
            bodyValue = "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("{\"");
            sb.append("points");
            sb.append("\":");
            getPointsArray(sb);
            sb.append("}");

            bodyValue = sb.toString();
        }

        return bodyValue;
    }

    public String getPointsArray() {
        StringBuffer sb = new StringBuffer();
        getPointsArray(sb);

        return sb.toString();
    }

    private void getPointsArray(StringBuffer sb) {
        sb.append("[");
        // Flags whether a point has been written, so the comma goes only between kept points; for
        // example three points with the middle one empty give [p1,p3].
        int pointIndex = 0;
        for (CoordConvertObj obj : mCoordConvertObjList) {
            String pointBody = obj.getRequestBody();

            if (pointBody.length() > 0) {
                if (pointIndex > 0) {
                    sb.append(",");
                } else {
                    pointIndex = 1;
                }

                sb.append(pointBody);
            }
        }
        sb.append("]");
    }
}
