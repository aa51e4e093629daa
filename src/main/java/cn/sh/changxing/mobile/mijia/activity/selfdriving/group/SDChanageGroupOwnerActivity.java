/*
 * Lets the user choose one member of a group, from a list passed in by the launching intent, as
 * the group's new owner, and sends that choice to the server. A tap on a row goes to the adapter,
 * which tracks a single selected position; the Confirm button is enabled only while a position is
 * selected. Confirm opens a confirmation dialog, and accepting it shows a progress dialog and
 * starts the request. On success the local database row is updated, and the changed GroupInfo is
 * returned with RESULT_OK. On failure the progress dialog closes and a toast shows the error.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.cloud.together.http.SetGroupOwnerHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SetGroupOwerRequest;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.GroupInfoDBAdapter;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.ContentNoTitleDialog;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.Serializable;
import java.util.List;

public class SDChanageGroupOwnerActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Button mBtnCancel, mBtnConfirm;
	private ListView mLVGroupMember;
	private List<UserInfo> mGroupMemberList;
	private ConfrimNoTitleDialog mConfirmDialog;
	private ContentNoTitleDialog mSetGroupOwnerDialog;
	private GroupInfo mGroupInfo;
	private GroupMemberAdapter mGroupMemberAdapter;
	private static MyLogger logger = MyLogger.getLogger(SDChanageGroupOwnerActivity.class.getSimpleName());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_chanage_group_owner);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras holding "groupInfo" and "mGroupMember"; without
		// extras, bundle is null and these calls throw.
		mGroupInfo = bundle.getParcelable("groupInfo");
		mGroupMemberList = bundle.getParcelableArrayList("mGroupMember");		
		mBtnCancel = (Button) findViewById(R.id.btn_changer_group_owner_cancel);
		mBtnConfirm = (Button) findViewById(R.id.btn_changer_group_owner_confirm);
		mBtnConfirm.setEnabled(false);//默认confirm为不可用状态
		mLVGroupMember = (ListView) findViewById(R.id.lv_select_group_owner);
		mGroupMemberAdapter = new GroupMemberAdapter();
		mLVGroupMember.setAdapter(mGroupMemberAdapter);
		mLVGroupMember.setOnItemClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		mGroupMemberAdapter.setDataList(mGroupMemberList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_changer_group_owner_cancel:// 返回
			finish();
			break;
		case R.id.btn_changer_group_owner_confirm:// 弹出确定对话框
			showConfirmDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter updates its selection first, so the button state below reflects the tap that
		// was just made.
		mGroupMemberAdapter.OnItemClicked(position);
		if(mGroupMemberAdapter.isHasCheckedItem()){
			mBtnConfirm.setEnabled(true);
		}else{
			mBtnConfirm.setEnabled(false);
		}
	}

	/**
	 * Single-selection list adapter. The activity reads rows straight from innerDataList rather
	 * than through getItem, so the null item and zero id are never used by this code.
	 */
	private class GroupMemberAdapter extends BaseAdapter {
		/**
		 * -1 means nothing is selected; any value of 0 or more is the index of the one row this
		 * adapter has checked.
		 */
		private int selectPosition = -1;
		
		public void setDataList(List<UserInfo> list) {
			this.innerDataList = list;
			this.notifyDataSetChanged();
		}

		private List<UserInfo> innerDataList;					
		
		@Override
		public int getCount() {
			if (innerDataList != null) {
				return innerDataList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_group_member_list, null);
				mHolder.mCheck = (CheckBox) convertView
						.findViewById(R.id.item_group_member_list_check);
				mHolder.mName = (TextView) convertView
						.findViewById(R.id.item_group_member_list_name);
				mHolder.mImage = (LazyImageView)convertView.findViewById(R.id.item_s_group_member_list_car_icon);				
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// The checkbox is set from UserInfo on every bind, so a recycled row never keeps the
			// check state of the row it showed before.
			UserInfo dataItem = innerDataList.get(position);
			mHolder.mName.setText(dataItem.getNickName());
			mHolder.mCheck.setChecked(dataItem.isChecked());
			mHolder.mImage.loadImageById(dataItem.getUserId(), R.drawable.pic_sd_mate_private_letter_item_user_bg, true);
			
			return convertView;
		}

		private class ViewHolder {
			CheckBox mCheck;
			TextView mName;
			LazyImageView mImage;
		}		
		
		/**
		 * Example: with nothing selected, tapping row 2 checks it (selectPosition 2). Tapping row
		 * 2 again unchecks it (-1). Tapping row 4 instead unchecks 2 and checks 4 (selectPosition
		 * 4). The list is then refreshed so the checkboxes redraw.
		 */
		public void OnItemClicked(int position){
			if(selectPosition>= 0){				
				if(selectPosition == position){
					innerDataList.get(selectPosition).setChecked(false);
					this.selectPosition = -1;
				}else{
					innerDataList.get(selectPosition).setChecked(false);
					innerDataList.get(position).setChecked(true);
					this.selectPosition = position;
				}				
			}
			else{
				this.selectPosition = position;  
				innerDataList.get(position).setChecked(true);  
			}		
			this.notifyDataSetChanged();
		}
		/**
		 * Precondition: selectPosition >= 0, otherwise get(-1) throws. This holds because Confirm,
		 * the only path here, is enabled only while isHasCheckedItem() is true.
		 */
		public UserInfo getSelectItem(){
			return innerDataList.get(selectPosition);
		}
		public boolean isHasCheckedItem(){
			if(selectPosition>=0){
				return true;
			}
			return false;
		}
	}
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	mConfirmDialog.cancel();
        }
    };
	
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// The progress dialog is created before the request starts, so mSetGroupOwnerDialog
        	// exists by the time either response callback touches it.
        	mConfirmDialog.dismiss();
        	showSetGroupOwnerDialog();	
        	setNewGroupOwner();        	
        }
    };
	
	private void showConfirmDialog(){
		mConfirmDialog = new ConfrimNoTitleDialog(this);	 
		mConfirmDialog.setContent(getResources().getString(R.string.txt_confirm_group_owner));
		mConfirmDialog.setOnCancelClickListener(cancelListener);
		mConfirmDialog.setOnConfirmClickListener(confirmListener);
		mConfirmDialog.show();
	}
	//设置组长
	private void setNewGroupOwner(){
		SetGroupOwnerHttp setGroupOwnerHttp = new SetGroupOwnerHttp(this);
		setGroupOwnerHttp.setReqResultListener(setGroupOwnerListener);
		SetGroupOwerRequest requestInfo = new SetGroupOwerRequest();
		requestInfo.setGroupId(mGroupInfo
				.getGroupId());
		mGroupInfo.setGroupOwnerID(mGroupMemberAdapter.getSelectItem().getUserId());
		requestInfo.setGroupOwnerID(mGroupInfo
				.getGroupOwnerID());
		setGroupOwnerHttp.start(requestInfo);
	}
	
    /**
     * Handles the server reply to the owner change started in setNewGroupOwner.
     */
    private SetGroupOwnerHttp.IOnRespReceiveSetGroupOwnerListener setGroupOwnerListener = new SetGroupOwnerHttp.IOnRespReceiveSetGroupOwnerListener() {

        @Override
        public void onSuccessSetGroupOwner(String code) {
        	//更新数据库
        	GroupInfoDBAdapter groupInfoDBAdapter = new GroupInfoDBAdapter(SDChanageGroupOwnerActivity.this);
        	// The database is updated only after the server confirms the change, and it is closed
        	// right after this single update.
        	groupInfoDBAdapter.updateGroupInfoOwner(mGroupInfo);
        	groupInfoDBAdapter.dbClose();
        	if(mSetGroupOwnerDialog.isShowing()) {
        		mSetGroupOwnerDialog.dismiss();
        	}
        	Intent data = new Intent();
        	// The cast picks the Serializable overload of putExtra for the result extra.
        	data.putExtra("groupInfo", (Serializable) mGroupInfo);
        	setResult(RESULT_OK,data);
        	finish();
        }

		@Override
		public void onFailSetGroupOwner(ResponseHead resHead) {
			mSetGroupOwnerDialog.dismiss();
			// This fixed message is shown only when the server gave no response head; otherwise
			// ErrorMessageUtil builds the text from resHead.
			String strErr = "新群主设置失败请重新设置";
        	if (resHead != null) {
        		strErr = ErrorMessageUtil.getErrorMsg(SDChanageGroupOwnerActivity.this,resHead);
        	}  
        	logger.d("onFailSetGroupOwner:" + strErr);        	
    		Toast.makeText(SDChanageGroupOwnerActivity.this, strErr, 
    				Toast.LENGTH_SHORT).show();			
		}        
    	
    };
    
	private void showSetGroupOwnerDialog(){
		mSetGroupOwnerDialog = new ContentNoTitleDialog(this);	 
		mSetGroupOwnerDialog.setContent(getResources().getString(R.string.txt_setting_group_owner));
		mSetGroupOwnerDialog.show();
	}
}
