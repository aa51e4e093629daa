/*
 * Shows a grid of services built from parallel string-array resources, then launches the one the
 * user taps. onCreate hides the title bar and inflates the layout. initView then finds the back
 * button and grid, and initData fills mServiceInfoList and hands it to the grid, so initData
 * relies on the views being found first. Each tap looks up the ServiceInfo by position. A
 * login-flagged item sends a user who is not logged in to SignInActivity. A web item opens
 * WebActivity with its label, URL and class name as extras, and an activity item starts the named
 * class directly.
 */
package cn.sh.changxing.mobile.mijia.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.WebActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.model.ServiceInfo;
import cn.sh.changxing.mobile.mijia.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务
 * 
 */
public class ServiceActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    // ACTION_TYPE
    private static final String SERVICE_ACTION_TYPE_STRING_FOR_WEB = "web";

    // Global
    private TextView mTitleTxt;
    private ImageButton mBackBtn;
    private GridView mGrid;
    private ServiceGridAdapter mServiceAdapter;

    /**
     * Built once in initData and shared by reference with the adapter; its order follows the
     * resource arrays, so a grid position is also an index into this list.
     */
    private List<ServiceInfo> mServiceInfoList;

    /**
     * 初始化界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is added, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        initView();
        initData();
    }

    /**
     * Common -> initView, 取得控件
     */
    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.common_title_back);
        mBackBtn.setOnClickListener(this);

        mTitleTxt = (TextView) findViewById(R.id.common_title_text);

        mGrid = (GridView) findViewById(R.id.ac_service_grid);
        mGrid.setOnItemClickListener(this);
    }

    /**
     * init Data
     */
    private void initData() {
        mTitleTxt.setText(R.string.service);

        mServiceInfoList = new ArrayList<ServiceInfo>();

        // 按照index取各个参数
        String[] serviceNames = ResourceUtils.getStringArray(this,
                R.array.service_label);
        int[] serviceIconIds = ResourceUtils.getIntArrayRescId(this,
                R.array.service_icons);
        String[] servicePackages = ResourceUtils.getStringArray(this,
                R.array.service_action_package_name);
        String[] serviceClasses = ResourceUtils.getStringArray(this,
                R.array.service_action_class_name);
        // action_type从string-array读取
        String[] actionTypes = ResourceUtils.getStringArray(this,
                R.array.service_action_type);
        // The login flag is read from service_login_check: an item is marked when its entry
        // equals "true", ignoring case.
        String[] loginChecks = ResourceUtils.getStringArray(this,
                R.array.service_login_check);
        String[] urls = ResourceUtils
                .getStringArray(this, R.array.service_web_url);

        // serviceNames sets the item count, and every other array is read at the same index. Each
        // must have at least as many entries, or the loop throws ArrayIndexOutOfBoundsException;
        // for example, five labels with only four URLs fails on the fifth item.
        for (int i = 0; i < serviceNames.length; i++) {
            // The action type is chosen by an exact, case-sensitive match with "web"; any other
            // entry, such as "Web" or "activity", makes the item an activity item.
            ServiceInfo item = new ServiceInfo();
            // SP_ACTION_TYPE
            if (actionTypes[i].equals(SERVICE_ACTION_TYPE_STRING_FOR_WEB)) {
                item.setActionType(ServiceInfo.ServiceActionType.SERVICE_ACTION_TYPE_WEB);
            } else {
                item.setActionType(ServiceInfo.ServiceActionType.SERVICE_ACTION_TYPE_ACTIVITY);
            }
            // label, icon, packageName
            item.setLabel(serviceNames[i]);
            item.setIconId(serviceIconIds[i]);
            item.setActionPackageName(servicePackages[i]);
            item.setActionClassName(serviceClasses[i]);
            item.setLoginCheck(Boolean.TRUE.toString().equalsIgnoreCase(
                    loginChecks[i]));
            item.setWebUrl(urls[i]);
            this.mServiceInfoList.add(item);
        }

        // GridView
        mServiceAdapter = new ServiceGridAdapter(mServiceInfoList);
        // The adapter is set only after every item is built, so the grid never shows a partial
        // list.
        mGrid.setAdapter(mServiceAdapter);
    }

    /**
     * Common -> onClick
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // The title-bar back button just closes this screen, with no result set.
        case R.id.common_title_back:
            // Back(Title)
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The item comes straight from mServiceInfoList by position, because the adapter's getItem
        // returns null; this holds as long as the grid shows the list in the same order.
        ServiceInfo itemInfo = this.mServiceInfoList.get(position);
        // 需要登录的服务：未登录时启动登录界面
        if (itemInfo.isLoginCheck() && !CXApplication.isLogin()) {
            // The early return means the service itself is not opened after signing in from here;
            // the user has to tap it again.
            startActivity(new Intent(this, SignInActivity.class));
            return;
        }
        // 不同的模块，做不同的处理
        if (itemInfo.getActionType() == ServiceInfo.ServiceActionType.SERVICE_ACTION_TYPE_WEB) {
            // These extra keys have to match the names WebActivity reads. For web items the class
            // name is passed along as WebFragmentClass rather than launched.
            Intent intent = new Intent();
            intent.setClass(this, WebActivity.class);
            intent.putExtra("WebInfoViewTitle",
                    itemInfo.getLabel());
            intent.putExtra("WebSiteUrl",
                    itemInfo.getWebUrl());
            intent.putExtra("WebFragmentClass",
                    itemInfo.getActionClassName());
            intent.putExtra("isLoginCheck",
                    itemInfo.isLoginCheck());
            startActivity(intent);
        } else if (itemInfo.getActionType() == ServiceInfo.ServiceActionType.SERVICE_ACTION_TYPE_ACTIVITY) {
            // A null or empty class name makes the tap do nothing, with no message shown.
            if (!TextUtils.isEmpty(itemInfo.getActionClassName())) {
                Intent intent = new Intent();
                // setClassName with this context resolves the class inside the app's own package.
                // The name must be a fully qualified activity the app declares, or startActivity
                // throws ActivityNotFoundException.
                intent.setClassName(this, itemInfo.getActionClassName());
                intent.putExtra("isLoginCheck",
                        itemInfo.isLoginCheck());
                startActivity(intent);
            }
        }
    }

    /**
     * 服务GridView的Adapter
     * 
     */
    private class ServiceGridAdapter extends BaseAdapter {
        /**
         * Holds the activity's list reference, so it sees the same items the click handler
         * indexes.
         */
        private List<ServiceInfo> mDataList;

        /**
         * Adapter的构造方法
         * 
         * @param list
         *            数据源
         */
        public ServiceGridAdapter(List<ServiceInfo> list) {
            mDataList = list;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed placeholder values; taps are resolved through the
            // position in onItemClick instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Rows are recycled. A view is inflated, and its children are cached in a ViewHolder
            // tag, only when convertView is null; a recycled view reuses its tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_service_grid, null);
                mHolder.mImage = (ImageView) convertView
                        .findViewById(R.id.item_ac_service_icon);
                mHolder.mText = (TextView) convertView
                        .findViewById(R.id.item_ac_service_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Icon and label are set on every call, because a recycled view may still show another
            // service.
            ServiceInfo item = mDataList.get(position);
            // Icon, Label
            mHolder.mImage.setImageResource(item.getIconId());
            mHolder.mText.setText(item.getLabel());
            return convertView;
        }

        private class ViewHolder {
            ImageView mImage;
            TextView mText;
        }
    }
}
