/*
 * Fetches the city list for one province: search builds a GET_CITY_LIST request headed with the
 * logged-in account token, runs it on the shared client, and adds the returned cities to mList,
 * which getResultList also returns.
 */
package cn.sh.changxing.mobile.mijia.cloud.globaleye;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.sis.globaleyes.entity.CityAreaEntity;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class GetCitySyncTask extends BaseSyncTask {

	public GetCitySyncTask(Context context) {
		super(context, SyncTaskType.GET_CITY_TASK);
	}
	
	private List<CityAreaEntity> mList = new ArrayList<CityAreaEntity>();
	private EnvInfo mEnvInfo = EnvInfo.getInstance();
	private LoginDataAdapter mLoginDataAdapter = new LoginDataAdapter(mEnvInfo.getAppContext());
	
	@Override
	public List<CityAreaEntity> search(Object... conditions) {
		
		// conditions[0] must be the province id as a String; an empty array or another type throws
		// before the try, so no status is recorded.
		String provinceId = (String) conditions[0];
		
		ClientRequest req = new ClientRequest(ClientRequest.OperType.GET_CITY_LIST);
		SysInfoUtils.initClientRequestHead(req.getClientRequestHead(), mLoginDataAdapter.getAccountToken());
		req.getClientRequestBody().setProvinceId(provinceId);
		
		try {
			ClientResponse response = getClient().execute(req);
			if (response != null) {
				// A null body or city list throws inside the try and is recorded as FAIL, while a
				// null response counts as SUCCESS with nothing added.
				if (response.getClientResponseBody().getCityList().size() > 0) {
					mList.addAll(response.getClientResponseBody().getCityList());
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
	public List<CityAreaEntity> getResultList() {
		return mList;
	}

	

}
