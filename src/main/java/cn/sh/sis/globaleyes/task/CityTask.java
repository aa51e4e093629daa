/*
 * Fetches the cities of one province in the background. doInBackground builds a GET_CITY_LIST
 * request from the token and province id and sends it through the shared client. Any returned
 * cities are copied into list, which the caller reads with getList after AsyncUpdate reports
 * SUCCESS.
 */
package cn.sh.sis.globaleyes.task;

import android.content.Context;

import cn.sh.sis.globaleyes.entity.CityAreaEntity;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class CityTask extends CommonAsyncTask {
    private List<CityAreaEntity> list = new ArrayList<CityAreaEntity>();

    public CityTask(AsyncUpdate asyncUpdate, Context context, int asyncUpdateType) {
        super(asyncUpdate, context, asyncUpdateType);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Params must hold the token at index 0 and the province id at index 1, both strings; a
        // shorter array throws here, before the try block.
        String totokn = (String) params[0];
        String provinceId = (String) params[1];

        ClientRequest reqEntity = new ClientRequest(ClientRequest.OperType.GET_CITY_LIST);
        SysInfoUtils.initClientRequestHead(reqEntity.getClientRequestHead(), totokn);
        reqEntity.getClientRequestBody().setProvinceId(provinceId);

        try {
            final ClientResponse res = client.execute(reqEntity);
            // Any result code other than "0" counts as failure and leaves list unchanged.
            if (!"0".equals(res.getClientResponseHead().getResultCode())) {
                return FAIL;
            }
            if (res != null) {
                // An empty city list skips the copy and still returns SUCCESS, so callers must
                // handle an empty result.
                if(res.getClientResponseBody().getCityList().size() > 0) {
                    list.addAll(res.getClientResponseBody().getCityList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network and parse exceptions also report FAIL.
            return FAIL;
        }
        return SUCCESS;
    }

    public List<CityAreaEntity> getList() {
        return list;
    }

    public void setList(List<CityAreaEntity> list) {
        this.list = list;
    }
}
