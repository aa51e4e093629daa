package cn.sh.changxing.mobile.mijia.activity.mine;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.CopyRight;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.CopyRightResBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.NetworkUtils;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

public class LicenseActivity extends BaseActivity implements
        View.OnClickListener, CopyRight.OnCopyRightListener{

    /**
     * Preference key for the last successfully fetched text, which is read back when there is no
     * network.
     */
    private static final String KEY_CONTENT = "copyright_content";

    // titile view
    private ImageButton mBtnBack;
    private TextView mTitle;
    private TextView mTvCopyRight;
    private CopyRight mCopyRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Views are looked up first, then mCopyRight is created, because getCopyRightContent needs
        // both.
        setContentView(R.layout.activity_license);
        initView();

        initData();
        initObject();

        getCopyRightContent();
        super.onCreate(savedInstanceState);
    }

    private void initObject(){
        mCopyRight = new CopyRight();
        mCopyRight.setReqResultListener(this);
    }

    private void initData(){
        // Lets the long text view scroll by itself without an enclosing ScrollView.
        mTvCopyRight.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initView(){
        mBtnBack = (ImageButton)findViewById(R.id.common_title_back);
        mBtnBack.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.common_title_text);
        mTitle.setText(R.string.login_account_register_regulations);
        mTvCopyRight = (TextView)findViewById(R.id.tv_login_spefification_content);
    }

    @Override
    protected void onDestroy() {
        if(mCopyRight != null){
            // Cancels the pending request so its listener is not called on a destroyed activity.
            mCopyRight.cancelCopyRightReq();
        }
        super.onDestroy();
    }

    @Override
    public void onClick (View v){
        switch (v.getId()){
            case R.id.common_title_back:
                this.onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * send get copy right request
     */
    private void getCopyRightContent(){
        String msg = getResources().getString(
                R.string.login_legal_msg_empty);
        if (NetworkUtils.isConnect(this)){
            showLoadDialog();
            // The load dialog stays up until onCopyRightSuccess or onCopyRightFail closes it.
            mCopyRight.startCopyRightReq("");
        }else{
            String content = SharePreferUtils.getStringPrefer(KEY_CONTENT,
                    "");
            if (FileUtils.isTextEmpty(content)){
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else{
                mTvCopyRight.setText(Html.fromHtml(content));
            }
        }
    }

    @Override
    public void onCopyRightSuccess(CopyRightResBodyEntity copyRightResBodyEntity) {
        dismissLoadDialog();
        mTvCopyRight.setText(Html.fromHtml(copyRightResBodyEntity.getContent()
                .toString()));
        // Caches the raw HTML, not the rendered text, so the offline path can render it again with
        // Html.fromHtml.
        SharePreferUtils.saveStringPrefer(KEY_CONTENT,
                copyRightResBodyEntity.getContent().toString());
    }

    @Override
    public void onCopyRightFail(ResponseHead resHead) {
        dismissLoadDialog();

        String strErr;
        // A null head means no server response; a generic message is shown instead of a server
        // error.
        if (resHead != null){
            strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
        }else {
            strErr = getResources().getString(R.string.login_legal_msg_error);
        }
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }
}
