/*
 * Gender picker dialog that marks the current gender, if known, and reports the user's choice.
 * After the layout is built in onCreate, the views are looked up and then wired up, with the mark
 * chosen from mGender. A tap on either area sends "1" or "2" to the registered listener and then
 * dismisses the dialog.
 */
package cn.sh.changxing.mobile.mijia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sh.changxing.mobile.mijia.R;

public class GenderSelectDialog extends AlertDialog implements View.OnClickListener {

	private View vwMan; // 男用户单击域
	private View vwWoman; // 女用户单击域
	private ImageView ivSelectMan; // 男选中状态标记图片 
	private ImageView ivSelectWoman; // 女选中状态标记图片 
	private String mGender; // 当前登录用户性别
	private OnGenderSelectListener mOnGenderSelectListener;  

	/**
     * 该接口用来处理性别选单击事件。
     *
     */
    public interface OnGenderSelectListener {
    	/**
         * 性别选择操作已完成。
         * @param gender 选中的性别	1:男性  2:女性
         * 			
         */
        void onGetGender(String gender);
    }
    	
	public GenderSelectDialog(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets mGender; with the one-argument constructor it stays null and
	 * neither mark is shown.
	 */
	public GenderSelectDialog(Context context, int theme, String gender) {
		super(context, theme);
		mGender = gender;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置对话框
		setContentView(R.layout.dialog_gender_select);
		getControlObject();    	 	
		setControlObject();
	}

	// 控件处理
	private void getControlObject() {
		this.vwMan = (View) findViewById(R.id.lyt_dlg_set_gender_man);    
		this.vwWoman = (View) findViewById(R.id.lyt_dlg_set_gender_woman);  
		this.ivSelectMan = (ImageView) findViewById(R.id.iv_dlg_set_gender_man);
		this.ivSelectWoman = (ImageView) findViewById(R.id.iv_dlg_set_gender_woman);
	}

	// 设定控件关联
	private void setControlObject() {
		vwMan.setOnClickListener(this);
		vwWoman.setOnClickListener(this);
		
		// It accepts both the code and the Chinese word, so "1" and "男" both mark male. Any other
		// value, including null, hides both marks.
		if("1".equals(mGender) || "男".equals(mGender)) {
			ivSelectWoman.setVisibility(View.GONE);
			ivSelectMan.setVisibility(View.VISIBLE);
		} else if("2".equals(mGender) || "女".equals(mGender)) {
			ivSelectWoman.setVisibility(View.VISIBLE);
			ivSelectMan.setVisibility(View.GONE);
		} else {
			ivSelectWoman.setVisibility(View.GONE);
			ivSelectMan.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * This must be called before the user taps an option, because onClick calls the listener
	 * without a null check.
	 */
	public void setOnGenderSelectListener(OnGenderSelectListener l) {
		 mOnGenderSelectListener = l;
	}
	
	@Override
	public void onClick(View v) {
		// The listener gets codes only, "1" for male and "2" for female, even when mGender was
		// given as a word. Other view IDs are ignored and leave the dialog open.
		switch(v.getId()){
		case R.id.lyt_dlg_set_gender_man:
			mOnGenderSelectListener.onGetGender("1");
			this.dismiss();
			break;
		case R.id.lyt_dlg_set_gender_woman:
			mOnGenderSelectListener.onGetGender("2");
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
