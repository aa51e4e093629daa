/*
 * Fetches the province list in the background. doInBackground builds a GET_PROVINCE_LIST request
 * whose head carries the token, sends it through the shared client, and appends any returned
 * provinces to list for getList.
 */
package cn.sh.sis.globaleyes.task;

import android.content.Context;

import cn.sh.sis.globaleyes.entity.ProvinceAreaEntity;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class ProvinceTask extends CommonAsyncTask {
    private List<ProvinceAreaEntity> list = new ArrayList<ProvinceAreaEntity>();

    public ProvinceTask(AsyncUpdate asyncUpdate, Context context, int asyncUpdateType) {
        super(asyncUpdate, context, asyncUpdateType);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Only index 2 is read, as the token, so callers must pass at least three params; entries
        // 0 and 1 are not read here.
        String totokn = (String) params[2];
        ClientRequest reqEntity = new ClientRequest(ClientRequest.OperType.GET_PROVINCE_LIST);
        SysInfoUtils.initClientRequestHead(reqEntity.getClientRequestHead(), totokn);
        try {
            final ClientResponse res = client.execute(reqEntity);
            // A result code other than "0", or any exception, returns FAIL; an empty province list
            // still returns SUCCESS with list left empty.
            if (!"0".equals(res.getClientResponseHead().getResultCode())) {
                return FAIL;
            }
            if (res != null) {
                if(res.getClientResponseBody().getProvinceList().size() > 0) {
                    list.addAll(res.getClientResponseBody().getProvinceList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return FAIL;
        }
        return SUCCESS;
    }

    public List<ProvinceAreaEntity> getList() {
        return list;
    }

    public void setList(List<ProvinceAreaEntity> list) {
        this.list = list;
    }

}
