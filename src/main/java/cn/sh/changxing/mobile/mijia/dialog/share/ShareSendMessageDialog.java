/*
 * Shows a dialog with no title that lists phone-number items through an adapter, with send and
 * cancel controls. Both controls close the dialog and then pass the same click to one listener
 * supplied by the caller, which tells them apart by view id.
 */
package cn.sh.changxing.mobile.mijia.dialog.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.SharePhoneNumItem;
import cn.sh.changxing.mobile.mijia.view.share.adapter.ShareSendAdapter;

import java.util.List;

public class ShareSendMessageDialog extends Dialog implements View.OnClickListener {
	private ListView mSendList;
	private TextView mSendBtn;
	private TextView mCancelBtn;

	private View.OnClickListener mOnClickListener;

	private ShareSendAdapter mAdapter;


	public ShareSendMessageDialog(Context context, List<SharePhoneNumItem> list, View.OnClickListener listener) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content is set before initView runs, because findViewById can only find the list and
		// buttons once the layout is inflated.
		this.setContentView(R.layout.layout_share_dialog_send_msg);
		mOnClickListener = listener;
		mAdapter = new ShareSendAdapter(context, list);
		initView();
	}

	private void initView() {
		mSendList = (ListView)findViewById(R.id.share_send_dialog_list);
		mSendList.setAdapter(mAdapter);
		mSendBtn = (TextView)findViewById(R.id.share_send_dialog_confirm);
		mSendBtn.setOnClickListener(this);
		mCancelBtn = (TextView)findViewById(R.id.share_send_dialog_cancel);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, then the clicked view is forwarded so the listener can
		// check its id. With a null listener a click only closes the dialog.
		this.dismiss();
		if(mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
	}
}
