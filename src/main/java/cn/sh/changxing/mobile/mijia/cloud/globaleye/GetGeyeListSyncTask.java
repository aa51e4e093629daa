/*
 * Fetches the cameras of one city: search empties nearbyList, sends a GET_GEYE_LIST request with
 * the account token and city id on the shared client, copies the returned entries in, and records
 * SUCCESS or FAIL. search and getResultList hand out the same list instance, so a later search
 * empties what earlier callers hold.
 */
package cn.sh.changxing.mobile.mijia.cloud.globaleye;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class GetGeyeListSyncTask extends BaseSyncTask {

	private List<GlobalEyeEntity> nearbyList = new ArrayList<GlobalEyeEntity>();
	private EnvInfo mEnvInfo = EnvInfo.getInstance();
	private LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(mEnvInfo.getAppContext());

	public GetGeyeListSyncTask(Context context) {
		super(context, SyncTaskType.GET_GEYE_LIST_TASK);
	}

	@Override
	public List<GlobalEyeEntity> search(Object... conditions) {
		
		nearbyList.clear();

		String cityId = (String) conditions[0];
		
		ClientRequest req = new ClientRequest(ClientRequest.OperType.GET_GEYE_LIST);
		SysInfoUtils.initClientRequestHead(req.getClientRequestHead(), mLoginDataAdapter.getAccountToken());
		req.getClientRequestBody().setCityID(cityId);
		
		try {
			ClientResponse response = getClient().execute(req);
			if (response != null) {
				// A null camera list is treated as an empty success, not a failure.
				if (response.getClientResponseBody().getGlobalEyeList() != null) {
					for (GlobalEyeEntity globalEyeEntity : response.getClientResponseBody().getGlobalEyeList()) {
						nearbyList.add(globalEyeEntity);
					}
				}
			}
			setSyncTaskResultStatus(SyncTaskResultStatus.SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			setSyncTaskResultStatus(SyncTaskResultStatus.FAIL);
		}
		// On failure the list is emptied, so callers never see rows from a response that was only
		// partly copied.
		if(getResultStatus() == SyncTaskResultStatus.FAIL){
			nearbyList.clear();
		}
		return nearbyList;
	}

	@Override
	public List<GlobalEyeEntity> getResultList() {
		return nearbyList;
	}

}
