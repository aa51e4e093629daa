/*
 * Lets the user rename a saved favorite address. The entity comes from the fragment arguments, or
 * from saved state when that exists, and its name fills an EditText. Save trims the text. If the
 * name is unchanged it goes straight back to the favorites list. Otherwise it queries the database
 * with the renamed entity and writes the update only when no matching record exists. On a match it
 * restores the old name and shows a notice that a Timer hides six seconds later on the UI thread.
 * The save handler, the timer task and onDestroy all read the shared Timer field, and each of them
 * may replace it or set it to null.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.BackHandledFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FavoritePoiNameEditorFragment extends BackHandledFragment {
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 私有字段
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    private LbsActivity mActivity;
    private Button mBtnCancel;
    private Button mBtnSave;
    private FavoriteAddrEntity mFavoriteAddrEntity;
    private EditText mFavoriteName;
    /**
     * Notice view that is made visible when the new name already exists, and hidden again by
     * updateThread.
     */
    private TextView mFavoriteAddres;
    private ImageButton mClearFavoriteName;

    /**
     * One-shot timer for hiding the notice. It is cancelled and set to null after it fires or when
     * the fragment is destroyed.
     */
    private Timer mTimeOutNotify = new Timer();
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // OnClickListener
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_favorite_name_editor_cancel:
                    closeInput();
                    // 退出模式对话框
                    mActivity.closePopFragmentOnTop();
                    break;
                case R.id.btn_favorite_name_editor_save:
                    closeInput();
                    // 更新名字
                    String favoriteName = mFavoriteName.getText().toString().trim();
                    // The comparison uses the trimmed text, so if the stored name is "Home", an
                    // input of " Home " counts as unchanged and nothing is written.
                    if (favoriteName.equals(mFavoriteAddrEntity.getFavoriteName())) { // 和原文本未作变动
                        // 显示收藏夹界面
                        mActivity.closeAndShowUIFragment(LbsActivity.UIFragmentType.TYPE_FAVORITE_POI, LbsActivity.UIFragmentType.TYPE_FAVORITE_POI.toString(), null,
                                true, true);
                    } else {
                        // 查询收藏夹是否存在该名称
                        String oldFavoriteName = mFavoriteAddrEntity.getFavoriteName();// 记录旧标签名称
                        // The new name is put on the entity before the query because
                        // selectFavoriteAddrs takes the entity itself as its criteria. It is
                        // rolled back below when a match is found.
                        mFavoriteAddrEntity.setFavoriteName(favoriteName);
                        if (selectFavroiteAddresBookIsNull(mFavoriteAddrEntity)) { // 不存在可编辑
                            // 更新记录提交更新到数据库
                            upDateFavroiteAddresBook(mFavoriteAddrEntity);
                            // 显示收藏夹界面
                            mActivity.closeAndShowUIFragment(LbsActivity.UIFragmentType.TYPE_FAVORITE_POI, LbsActivity.UIFragmentType.TYPE_FAVORITE_POI.toString(),
                                    null, true, true);
                        } else { // 已经有该记录，恢复原名称并显示提示
                            mFavoriteAddrEntity.setFavoriteName(oldFavoriteName);
                            mFavoriteAddres.setVisibility(View.VISIBLE);
                            // A Timer that has been cancelled throws IllegalStateException on
                            // schedule. Each NotifyTimeOut run cancels the timer and sets it to
                            // null, so a fresh one is built here for the next notice.
                            if(mTimeOutNotify==null){
                                mTimeOutNotify =  new Timer();
                            }
                            mTimeOutNotify.schedule(new NotifyTimeOut(), 6000);
                        }
                    }
                    break;
                case R.id.ib_clear_fravorite_name:
                    // Because the check uses the trimmed text, a field holding only spaces is left
                    // as it is rather than cleared.
                    String content = mFavoriteName.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        mFavoriteName.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores under "FavoriteAddrEntity", the key that getSavedInstanceStateData reads back.
        // Any rename already applied to the entity is kept.
        outState.putParcelable("FavoriteAddrEntity", mFavoriteAddrEntity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity, so the lookup waits until the fragment's inflated
        // view is attached. The listeners need these fields, so setControlObjects must run after
        // it.
        getControlObjects(savedInstanceState);
        setControlObjects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_addr_editor, container, false);
        setInterceptTouchEvent(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending hide task so it cannot touch views after destruction. The null
        // assignment keeps the null checks in the save handler and NotifyTimeOut consistent.
        if (mTimeOutNotify != null) {
            mTimeOutNotify.cancel();
            mTimeOutNotify = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 私有方法
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    private void getControlObjects(Bundle savedInstanceState) {
        mActivity = (LbsActivity) getActivity();
        mBtnCancel = (Button) mActivity.findViewById(R.id.btn_favorite_name_editor_cancel);
        mBtnSave = (Button) mActivity.findViewById(R.id.btn_favorite_name_editor_save);
        mFavoriteName = (EditText) mActivity.findViewById(R.id.et_favortie_name);
        mFavoriteAddres = (TextView) mActivity.findViewById(R.id.txt_favortie_addr);
        mClearFavoriteName = (ImageButton) mActivity.findViewById(R.id.ib_clear_fravorite_name);
        // The saved state is read second, so after recreation it replaces the entity that came
        // from the arguments.
        getFavoriteAddrBookForBundle();// 获取传入参数
        getSavedInstanceStateData(savedInstanceState); // 获取存储参数
    }

    private void getFavoriteAddrBookForBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument key "FavoriteAddrBook" differs from the saved-state key
            // "FavoriteAddrEntity", and callers must use this one.
            mFavoriteAddrEntity = bundle.getParcelable("FavoriteAddrBook");
        }
    }

    private void getSavedInstanceStateData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mFavoriteAddrEntity = savedInstanceState.getParcelable("FavoriteAddrEntity");
        }
    }

    private void setControlObjects() {
        mBtnCancel.setOnClickListener(mOnClickListener);
        mBtnSave.setOnClickListener(mOnClickListener);
        mClearFavoriteName.setOnClickListener(mOnClickListener);
        mFavoriteName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled by the untrimmed length, so input made only of spaces still
                // enables it, and the click handler then works with the trimmed empty string.
                if (mFavoriteName.getText().toString().length() > 0) {
                    mBtnSave.setEnabled(true);
                } else {
                    mBtnSave.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The text is filled after the watcher is attached, so onTextChanged runs and the Save
        // button's enabled state matches the initial name.
        setFavoriteNameAddr();
    }

    private void setFavoriteNameAddr() {
        if (mFavoriteAddrEntity != null) {
            mFavoriteName.setText(mFavoriteAddrEntity.getFavoriteName());
        }
    }

    // 修改收藏夹记录
    private void upDateFavroiteAddresBook(FavoriteAddrEntity favoriteAddrEntity) {
        // Each call opens its own adapter and closes it straight after the update, so no
        // connection stays open between clicks.
        FavoriteAddrDbAdapter favoriteAddrDbAdapter = new FavoriteAddrDbAdapter(mActivity);
        favoriteAddrDbAdapter.updateAddressBook(favoriteAddrEntity);
        favoriteAddrDbAdapter.dbClose();
    }

    // 查询地址是否创建
    // true：未创建
    // false：已创建
    private boolean selectFavroiteAddresBookIsNull(FavoriteAddrEntity favoriteAddrEntity) {
        boolean favroiteAddresBookIsNull = false;
        FavoriteAddrDbAdapter favoriteAddrDbAdapter = new FavoriteAddrDbAdapter(mActivity);
        List<FavoriteAddrEntity> list = favoriteAddrDbAdapter.selectFavoriteAddrs(favoriteAddrEntity);
        favoriteAddrDbAdapter.dbClose();
        // A null result and an empty list both mean no record matches, so the rename is allowed.
        if (list == null || list.isEmpty()) {
            favroiteAddresBookIsNull = true;
        }
        return favroiteAddresBookIsNull;
    }

    // 关闭输入框
    private void closeInput() {
        // 隐藏IME
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument asks whether an input method is active at all. The keyboard
        // is then hidden using the name field's window token.
        boolean isOpen = imm.isActive();

        if (isOpen) {
            imm.hideSoftInputFromWindow(mFavoriteName.getWindowToken(), 0);
        }
    }

    @Override
    protected void updateArguments(Bundle data) {
    }

    /**
     * Touches a view, so it must run on the UI thread. NotifyTimeOut posts it with runOnUiThread
     * from the Timer's background thread.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            mFavoriteAddres.setVisibility(View.GONE);
        }
    };

    /**
     * Runs on the Timer's own thread, six seconds after a duplicate name is rejected.
     */
    public class NotifyTimeOut extends TimerTask {
        public void run() {
            try {
                // Cancelling stops the Timer's thread, since the task is one-shot. Setting the
                // field to null makes the next duplicate build a new Timer. A failure, such as the
                // field already being null, is only printed.
                mTimeOutNotify.cancel();
                mTimeOutNotify = null;
                mActivity.runOnUiThread(updateThread);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
