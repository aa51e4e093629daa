/*
 * Shows a new version's update notes and lets the user either dismiss the screen or open the
 * download link in a browser. The version details arrive as fragment arguments and are copied into
 * an entity once the activity exists. onActivityCreated looks up the views first and only then
 * wires the listeners and fills the text, because the second step dereferences the fields the
 * first one sets.
 */
package cn.sh.changxing.mobile.mijia.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionResBodyEntity;

public class UpdateVersionFragment extends FragmentEx implements View.OnClickListener
{
	private ImageButton mbtnBack;
	private Button mbtVersionCancel;
	private Button mbtVersionUpdate;
	private TextView mtvUpdateDes;	//升级更新内容
	/**
	 * Stays null when the fragment has no arguments; then the description keeps its layout text
	 * and the update button does nothing.
	 */
	private UpdateVersionResBodyEntity mVerInfo = null;

	private void setControlObjects() {
		mbtnBack.setOnClickListener(this);

		mbtVersionCancel.setOnClickListener(this);
		mbtVersionUpdate.setOnClickListener(this);

		// Each key missing from the arguments yields null for that field rather than an exception.
		Bundle args = getArguments();
		if (args != null) {
			mVerInfo = new UpdateVersionResBodyEntity();
			mVerInfo.setVersion(args.getString("version", null));
			mVerInfo.setUpdateContent(args.getString("updateContent", null));
			mVerInfo.setDownloadUrl(args.getString("downloadUrl", null));
		}

		if (mVerInfo != null) {
			mtvUpdateDes.setText(mVerInfo.getUpdateContent());
		}
	}

	private void getControlObjects() {
		// Views are looked up through the activity rather than the fragment's own view, so the
		// inflated layout must already be attached, which holds by onActivityCreated.
		mbtnBack = (ImageButton) mActivity.findViewById(R.id.btn_settings_back);

		mbtVersionCancel = (Button) mActivity.findViewById(R.id.bt_version_cancel);
		mbtVersionUpdate = (Button) mActivity.findViewById(R.id.bt_version_update);

		mtvUpdateDes = (TextView) mActivity.findViewById(R.id.tv_update_description);
	}

	@Override
	protected void updateArguments(Bundle data) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_update_version, container, false);
		setInterceptTouchEvent(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getControlObjects();

		setControlObjects();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings_back:
		case R.id.bt_version_cancel:
			mActivity.closePopFragmentOnTop();
			break;
		case R.id.bt_version_update:
			if (mVerInfo != null) {
				openUrlFormBrowser(mVerInfo.getDownloadUrl());
			}
			break;
		default:
			break;
		}
	}

	private void openUrlFormBrowser(String strUrl) {
		// A null or empty link returns quietly; otherwise a VIEW intent lets the system choose an
		// app, such as a browser, for the URL.
		if (strUrl == null || strUrl.isEmpty()) {
			return;
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri url = Uri.parse(strUrl);
		intent.setData(url);
		startActivity(intent);
	}

}
