/*
 * Fetches the stream address and video type of one camera in the background. doInBackground sends
 * a GET_GEYE_URL request for the camera id. When the result code is "0" and rtspUrl is not null,
 * it stores the address and type for getRtspUrl and getVideoType and returns SUCCESS. The parsed
 * reply stays available through getResponse.
 */
package cn.sh.sis.globaleyes.task;

import android.content.Context;

import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

/**
 * 获取Global Eye视频播放信息的异步线程任务
 *
 */
public class GetPlayInfoTask extends CommonAsyncTask {
    private ClientResponse response;
    private String mRtspUrl = null;
    private String mVideoType = null;

    public GetPlayInfoTask(AsyncUpdate asyncUpdate, Context context, int asyncUpdateType) {
        super(asyncUpdate, context, asyncUpdateType);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        final ClientRequest request = new ClientRequest(ClientRequest.OperType.GET_GEYE_URL);
        // Params must hold the token at index 0 and the camera id at index 1, both strings; these
        // reads happen outside the try block.
        String totokn = (String) params[0];
        String cameraId = (String) params[1];
        System.out.println("cameraId:" + cameraId);
        // Starts as FAIL and becomes SUCCESS only after the address is stored, so exceptions and a
        // missing address both report FAIL.
        int ret = FAIL;
        try {
            SysInfoUtils.initClientRequestHead(request.getClientRequestHead(), totokn);
            request.getClientRequestBody().setCameraID(cameraId);
            response = client.execute(request);
            if (!"0".equals(response.getClientResponseHead().getResultCode())) {
                return FAIL;
            }

            if (response != null) {
                if (response.getClientResponseBody().getRtspUrl() != null) {
                    String rtspAddr = response.getClientResponseBody().getRtspUrl();
                    // The video type is copied even when it is null; only the address decides
                    // success.
                    String videoType = response.getClientResponseBody().getVideoType();
                    setRtspUrl(rtspAddr);
                    setVideoType(videoType);
                    ret = SUCCESS;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public ClientResponse getResponse() {
        return response;
    }

    public void setResponse(ClientResponse response) {
        this.response = response;
    }

    public String getRtspUrl() {
        return mRtspUrl;
    }

    public void setRtspUrl(String mRtspUrl) {
        this.mRtspUrl = mRtspUrl;
    }

    public String getVideoType() {
        return mVideoType;
    }

    public void setVideoType(String mVideoType) {
        this.mVideoType = mVideoType;
    }

}
