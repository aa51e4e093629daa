/*
 * Shows a dialog with no title that offers an app update, filling a version label and an update
 * text from a version-info entity, and passes the confirm click to a listener supplied by the
 * caller. The constructor only stores the context, the entity and the listener. onCreate inflates
 * the layout, looks up the views and then binds them, in that order because binding uses the
 * fields the lookup fills. Either button closes the dialog, and only the update button then
 * notifies the listener.
 */
package cn.sh.changxing.mobile.mijia.dialog.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.settings.entity.UpdateVersionResBodyEntity;

/**
 * 软件版本更新确定OK对话框
 */
public class VersionUpdatePromptDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mtvVersionDes;
	private TextView mtvVersionContext;
	private Button mbtCancel;
	private Button mbtUpdate;
	private OnBtnOkClickListener mOnBtnOkClickListener;

	private UpdateVersionResBodyEntity mVersionInfo;

	public VersionUpdatePromptDialog(Context context,
									 UpdateVersionResBodyEntity versionInfo,
									 OnBtnOkClickListener onBtnOkClickListener) {
		super(context);
		// The title feature has to be requested before content is set, and setContentView runs
		// later in onCreate, so calling it in the constructor keeps that order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		mVersionInfo = versionInfo;
		mOnBtnOkClickListener = onBtnOkClickListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_settings_version_update_prompt);
		getControlObject();
		setControlObject();
	}


	private void setControlObject() {
		mbtCancel.setOnClickListener(this);
		mbtUpdate.setOnClickListener(this);

		setTitle(R.string.settings_version_update_prompt);

		// With no entity or an empty version string, the dialog closes and returns before the
		// texts are filled, so the version name below is never read from a null entity.
		if(mVersionInfo == null || mVersionInfo.getVersion() == null || mVersionInfo.getVersion().isEmpty()){
			this.dismiss();
			return;
		}

		// The version name fills the placeholder in the formatted string resource.
		mtvVersionDes.setText(mContext.getResources().getString(R.string.settings_version_update_prompt_ver, mVersionInfo.getVersionName()));
		mtvVersionContext.setText(mVersionInfo.getUpdateContent());

	}

	private void getControlObject() {
		mtvVersionDes = (TextView) findViewById(R.id.tv_version_des);
		mtvVersionContext = (TextView) findViewById(R.id.tv_version_context);
		mbtCancel = (Button) findViewById(R.id.bt_cancel);
		mbtUpdate = (Button) findViewById(R.id.bt_update);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_cancel:
				this.dismiss();
				break;

			case R.id.bt_update:		// 确定
				// The dialog is dismissed before the callback runs. With a null listener the
				// button only closes the dialog.
				this.dismiss();
				if (mOnBtnOkClickListener != null) {
					mOnBtnOkClickListener.onOkClicked();
				}
				break;

			default:
				break;
		}
	}


	/**
	 * 点击确定按钮事件
	 */
	public interface OnBtnOkClickListener {
		void onOkClicked();
	}
}
