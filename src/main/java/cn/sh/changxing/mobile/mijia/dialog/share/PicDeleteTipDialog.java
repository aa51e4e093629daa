/*
 * Asks the user to confirm deleting a picture. Pressing delete removes the entry at the given
 * index from the caller's own list in place and then closes the dialog. Touching outside closes it
 * without removing anything.
 */
package cn.sh.changxing.mobile.mijia.dialog.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.sh.changxing.mobile.mijia.R;

import java.util.List;

/**
 * 图片删除提示弹出框
 */
public class PicDeleteTipDialog extends Dialog {
	private List<String> picList;
	private Button mDelete;

	public PicDeleteTipDialog(Context mContext, final List<String> list, final int index) {
		super(mContext, R.style.share_del_pic_dialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		picList = list;
		this.setContentView(R.layout.layout_share_dialog_pic_delete_tip);

		mDelete = (Button) findViewById(R.id.share_dialog_pic_delete_tip_delete);
		mDelete.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An entry is removed only when the list exists and the index is below its size,
				// so index 3 on a 3-item list changes nothing. The dialog still closes in that
				// case.
				if(picList != null && index < picList.size()) {
					picList.remove(index);
				}
				PicDeleteTipDialog.this.dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
	}
}
