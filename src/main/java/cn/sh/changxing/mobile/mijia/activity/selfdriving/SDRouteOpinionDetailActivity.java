/*
 * Shows one opinion item with its comments below it in a list, and lets the signed-in user post a
 * comment, reply to a comment or report the item. onCreate reads the opinion and its list position
 * from the intent, wires the views and a CommentAdd request, registers a receiver and asks
 * SDRouteOpinionCommLogic for comments. The comment list comes back later through a broadcast that
 * the receiver handles. Posting, replying and reporting all go through sendComment, which reads
 * the shared mCommentFlag and mReplyComment. A list tap or a report broadcast sets these two
 * beforehand, and resetCommentType returns them to plain posting after every success or failure.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRouteOpinionDetailAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.CommentAdd;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.CommentEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.SetOpinionCommentBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.logic.selfdriving.SDRouteOpinionCommLogic;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.entity.together.CommentTypeFlag;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 热点信息详情：第一行为热点信息("OPINION_ENTITY")，其后为评论。可发表评论、回复评论和举报；
 * 评论发表后以"cn.sh.changxing.mijia.refresh.opinion.item"广播通知列表刷新"OPINION_POSITION"的项
 */
public class SDRouteOpinionDetailActivity extends BaseActivity implements View.OnClickListener,
		CommentAdd.OnCommentAddListener, AdapterView.OnItemClickListener {

	private static MyLogger logger = MyLogger.getLogger(SDRouteOpinionDetailActivity.class
			.getSimpleName());

	// 一次取得的评论件数
	private static final int COMMENT_PAGE_SIZE = 100;

	private ImageButton mBackButton;
	private ListView mListView;
	private EditText mCommentEdit;
	private Button mSendButton;

	private SDRouteOpinionDetailAdapter mAdapter;
	/**
	 * Taken from the intent in onCreate; getCommentList and sendComment read its opinion id
	 * without a null check, so the screen expects this extra.
	 */
	private OpinionEntity mOpinion;
	/**
	 * Defaults to -1 when the intent has no position; it is only passed back, unchanged, in the
	 * refresh broadcast.
	 */
	private int mOpinionPosition;
	/**
	 * A successful load replaces this list rather than filling it, and the new list is handed to
	 * the adapter each time. onItemClick indexes into this field, so it and the adapter must hold
	 * the same list.
	 */
	private List<CommentEntity> mCommList = new ArrayList<CommentEntity>();
	private LoginDataAdapter mLoginDataAdapter;
	/**
	 * One instance is reused for every send, with this activity as its listener; onDestroy cancels
	 * it.
	 */
	private CommentAdd mCommentAdd;
	// 当前发表的评论类型：发表、回复或举报
	private String mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_RELEASE.value());
	// 回复的评论
	private CommentEntity mReplyComment;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only lives while the screen
	 * does.
	 */
	private OpinionBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_route_opinion_detail);
		Intent intent = getIntent();
		mOpinion = intent.getParcelableExtra("OPINION_ENTITY");
		mOpinionPosition = intent.getIntExtra("OPINION_POSITION", -1);
		mLoginDataAdapter = new LoginDataAdapter(this);
		getControlObject();
		setControlObject();
		// 从评论数进入时直接输入评论
		if (intent.getBooleanExtra("FROM_COMMENT_COUNT", false)) {
			mCommentEdit.requestFocus();
		}
		// Registered before getCommentList runs, so a receiver is in place when the result
		// broadcast is sent.
		registBroadcast();
		getCommentList();
	}

	private void getControlObject() {
		mBackButton = (ImageButton) findViewById(R.id.sd_opinion_detail_back);
		mListView = (ListView) findViewById(R.id.sd_opinion_detail_list);
		mCommentEdit = (EditText) findViewById(R.id.sd_opinion_detail_comment_edit);
		mSendButton = (Button) findViewById(R.id.sd_opinion_detail_comment_send);
	}

	private void setControlObject() {
		mBackButton.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		mAdapter = new SDRouteOpinionDetailAdapter(this);
		// 适配器的行数由评论列表决定，先设置评论列表
		mAdapter.setCommList(mCommList);
		mAdapter.setOpinion(mOpinion);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Its success and failure callbacks come back to this activity, which re-enables the send
		// button in both.
		mCommentAdd = new CommentAdd();
		mCommentAdd.setReqResultListener(this);
	}

	private void registBroadcast() {
		mReceiver = new OpinionBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.cx.mobile.getCommentList.result");
		filter.addAction("cn.sh.cx.mobile.opinion.report.click");
		// From Android 13, registering at runtime requires an export flag. Not exported limits
		// these actions to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * 取得评论，结果以广播返回
	 */
	private void getCommentList() {
		// The account key is sent only when signed in, otherwise null; COMMENT_PAGE_SIZE is passed
		// with an empty last argument.
		String accountId = CXApplication.isLogin() ? mLoginDataAdapter.getAccountKey() : null;
		SDRouteOpinionCommLogic.getInstance(this).getData(accountId, mOpinion.getOpinionId(),
				COMMENT_PAGE_SIZE, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sd_opinion_detail_back:
			finish();
			break;
		case R.id.sd_opinion_detail_comment_send:
			// Trimmed first, so input of only spaces counts as empty: a toast is shown and no
			// request is made.
			String info = mCommentEdit.getText().toString().trim();
			if (info.length() == 0) {
				Toast.makeText(this, R.string.sd_opinion_detail_comment_null, Toast.LENGTH_SHORT).show();
			} else {
				sendComment(info);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击评论：回复该评论
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 第0行是热点信息本身
		if (position == 0) {
			// Tapping the opinion row undoes an earlier reply choice and goes back to plain
			// posting, without moving focus.
			mReplyComment = null;
			mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_RELEASE.value());
			mCommentEdit.setHint(R.string.ext_together_comment);
			return;
		}
		// Row 0 is the opinion, so list row n is comment n-1; for example, tapping row 3 replies
		// to mCommList.get(2).
		mReplyComment = mCommList.get(position - 1);
		mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPLY.value());
		mCommentEdit.setHint(getString(R.string.reply_comment_format,
				mReplyComment.getUser().getNickName()));
		mCommentEdit.requestFocus();
	}

	/**
	 * 发表评论(发表、回复、举报共用)
	 */
	private void sendComment(String info) {
		// When signed out, nothing is sent and the sign-in screen opens. Only a report choice is
		// cleared here, so a chosen reply target stays set for the next send.
		if (!CXApplication.isLogin()) {
			if (String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value()).equals(mCommentFlag)) {
				resetCommentType();
			}
			startActivity(new Intent(this, SignInActivity.class));
			return;
		}
		SetOpinionCommentBodyEntity reqEntity = new SetOpinionCommentBodyEntity();
		reqEntity.setOpinionId(mOpinion.getOpinionId());
		reqEntity.setCommentFlg(mCommentFlag);
		reqEntity.setCommentInfo(info);
		// Local time as 14 digits, year first; for example, 14:05:09 ends the string with 140509.
		reqEntity.setCommentTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		if (mReplyComment != null && mReplyComment.getUser() != null) {
			// Set only when a reply target with a user is chosen; the value sent is that user's
			// id.
			reqEntity.setReplyCommentId(mReplyComment.getUser().getUserId());
		}
		UserInfo user = new UserInfo();
		user.setUserId(mLoginDataAdapter.getAccountKey());
		user.setNickName(mLoginDataAdapter.getAccountNickName());
		reqEntity.setUser(user);
		// Stays disabled until onCommentAddSuccess or onCommentAddFail runs, so a second send
		// cannot start while one is pending.
		mSendButton.setEnabled(false);
		mCommentAdd.start(reqEntity);
	}

	@Override
	public void onCommentAddSuccess() {
		logger.i("onCommentAddSuccess...");
		mSendButton.setEnabled(true);
		// 举报不改变评论列表
		if (!String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value()).equals(mCommentFlag)) {
			// The text is cleared and the comments are fetched again. The broadcast then carries
			// the stored position so the other screen can refresh that one item.
			mCommentEdit.setText("");
			getCommentList();
			Intent intent = new Intent("cn.sh.changxing.mijia.refresh.opinion.item");
			intent.putExtra("OPINION_POSITION", mOpinionPosition);
			sendBroadcast(intent);
		} else {
			Toast.makeText(this, R.string.sd_opinion_detail_report_success, Toast.LENGTH_SHORT).show();
		}
		// Runs after both branches, so the next send is a plain post unless a row is tapped again.
		resetCommentType();
	}

	@Override
	public void onCommentAddFail(ResponseHead head) {
		mSendButton.setEnabled(true);
		String strErr;
		// A server head wins. Without one, the generic message depends on whether the failed send
		// was a report.
		if (head != null) {
			strErr = ErrorMessageUtil.getErrorMsg(this, head);
		} else if (String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value()).equals(mCommentFlag)) {
			strErr = getString(R.string.report_fail);
		} else {
			strErr = getString(R.string.commentReleaseFail);
		}
		logger.d("onCommentAddFail:" + strErr);
		Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
		// A failed reply also drops its target, so the user must tap the comment again to retry
		// the reply.
		resetCommentType();
	}

	private void resetCommentType() {
		mReplyComment = null;
		mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_RELEASE.value());
		mCommentEdit.setHint(R.string.ext_together_comment);
	}

	private class OpinionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.sh.cx.mobile.getCommentList.result".equals(action)) {
				// Only the exact value SUCCESS counts; a missing or different extra shows an error
				// toast instead.
				if ("SUCCESS".equals(intent.getStringExtra("GETCOMMENT_RESULT"))) {
					List<CommentEntity> list = SDRouteOpinionCommLogic.getInstance(
							SDRouteOpinionDetailActivity.this).getCommentList();
					// A null result becomes an empty list, so the adapter and onItemClick never
					// see null.
					mCommList = list != null ? list : new ArrayList<CommentEntity>();
					mAdapter.setCommList(mCommList);
				} else {
					// The same singleton that made the request holds its response head; without
					// one, a fixed failure text is used.
					ResponseHead head = SDRouteOpinionCommLogic.getInstance(
							SDRouteOpinionDetailActivity.this).getResponseHead();
					String strErr = head != null ? ErrorMessageUtil.getErrorMsg(
							SDRouteOpinionDetailActivity.this, head)
							: getString(R.string.sd_opinion_detail_get_comment_fail);
					Toast.makeText(SDRouteOpinionDetailActivity.this, strErr, Toast.LENGTH_SHORT).show();
				}
			} else if ("cn.sh.cx.mobile.opinion.report.click".equals(action)) {
				// 举报：以举报类型发表一条评论
				mCommentFlag = String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPORT.value());
				// The report text is a fixed string, not the edit box content, which is left
				// untouched. If the user is signed out, sendComment clears this report flag again.
				mReplyComment = null;
				sendComment(getString(R.string.sd_opinion_detail_report));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the registration made in onCreate; any send still running is cancelled.
		unregisterReceiver(mReceiver);
		mCommentAdd.cancel();
		super.onDestroy();
	}
}
