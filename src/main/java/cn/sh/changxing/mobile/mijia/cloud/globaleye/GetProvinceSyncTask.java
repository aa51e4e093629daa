/*
 * Fetches the full province list: search empties mList, sends a GET_PROVINCE_LIST request headed
 * with the account token on the shared client, adds the returned provinces, and records SUCCESS or
 * FAIL. getResultList returns the same list, so it reflects the latest search.
 */
package cn.sh.changxing.mobile.mijia.cloud.globaleye;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.sis.globaleyes.entity.ProvinceAreaEntity;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class GetProvinceSyncTask extends BaseSyncTask {

	public GetProvinceSyncTask(Context context) {
		super(context, SyncTaskType.GET_PROVINCE_TASK);
	}
	
	private List<ProvinceAreaEntity> mList = new ArrayList<ProvinceAreaEntity>();
	private EnvInfo mEnvInfo = EnvInfo.getInstance();
	private LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(mEnvInfo.getAppContext());
	
	@Override
	public List<ProvinceAreaEntity> search(Object... conditions) {
		
		// Cleared first, so a failed request leaves an empty list rather than the previous
		// provinces.
		mList.clear();
		
		ClientRequest req = new ClientRequest(ClientRequest.OperType.GET_PROVINCE_LIST);
		SysInfoUtils.initClientRequestHead(req.getClientRequestHead(), mLoginDataAdapter.getAccountToken());
		
		try {
			ClientResponse response = getClient().execute(req);
			if (response != null) {
				// A null body or province list throws here and is recorded as FAIL; a null
				// response is SUCCESS with an empty list.
				if (response.getClientResponseBody().getProvinceList().size() > 0) {
					mList.addAll(response.getClientResponseBody().getProvinceList());
				}
			}
			setSyncTaskResultStatus(SyncTaskResultStatus.SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			setSyncTaskResultStatus(SyncTaskResultStatus.FAIL);
		}
		
		return mList;
	}

	@Override
	public List<ProvinceAreaEntity> getResultList() {
		return mList;
	}

}
