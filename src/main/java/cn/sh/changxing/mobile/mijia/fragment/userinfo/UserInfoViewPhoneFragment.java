/*
 * Shows the user's phone number with its middle digits masked, and offers a back button and a
 * change button that opens the bind-phone fragment with that number. The number arrives under the
 * "phoneNum" key, either in the arguments at creation or later through updateArguments. When the
 * fragment is shown again, onHiddenChanged repeats the masking and display.
 */
package cn.sh.changxing.mobile.mijia.fragment.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

public class UserInfoViewPhoneFragment extends BaseFragment implements View.OnClickListener{
    
    private ImageButton mBack;
    private TextView mPhoneText;
    private TextView mChangeBtn;

    /**
     * Holds the number as displayed, so once an 11-character value has been processed the change
     * button passes on the masked form.
     */
    private String phoneNum = "";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info_show_phone, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNum = bundle.getString("phoneNum");
            // Masking keeps characters 0 to 2 and 8 to 10. For example, 13812345678 becomes
            // 138*****678, which is still 11 characters long. Numbers of any other length are
            // shown unmasked.
            if (!FileUtils.isTextEmpty(phoneNum) && phoneNum.length() == 11) {
                phoneNum = phoneNum.substring(0, 3) + "*****" + phoneNum.substring(8);
            }
        }
        View view = getView();
        
        mBack = (ImageButton) view.findViewById(R.id.fragment_show_phone_back);
        mBack.setOnClickListener(this);
        
        mChangeBtn = (TextView) view.findViewById(R.id.fragment_show_phone_change_button);
        mChangeBtn.setOnClickListener(this);
        
        mPhoneText = (TextView) view.findViewById(R.id.fragment_show_phone_text);
        // An empty or missing number leaves the layout's own text in place.
        if (!FileUtils.isTextEmpty(phoneNum)) {
            mPhoneText.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fragment_show_phone_back:
            mActivity.onBackPressed();
            break;
        case R.id.fragment_show_phone_change_button:
            Bundle data = new Bundle();
            data.putString("phoneNum", phoneNum);
            ((UserInfoActivity) mActivity).changeFragment(UserInfoActivity.UIFragmentType.FRAGMENT_TYPE_BIND_PHONE, data);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void updateArguments(Bundle data) {
        if (data != null) {
            phoneNum = data.getString("phoneNum");
            if (!FileUtils.isTextEmpty(phoneNum) && phoneNum.length() == 11) {
                phoneNum = phoneNum.substring(0, 3) + "*****" + phoneNum.substring(8);
            }
        }
        // The stored value is always updated, but the text view is set only while the fragment is
        // added; otherwise onHiddenChanged displays the value later.
        if (isAdded()) {
            if (!FileUtils.isTextEmpty(phoneNum)) {
                mPhoneText.setText(phoneNum);
            }
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Masking an already masked value again changes nothing, because the same positions
            // already hold asterisks.
            if (!FileUtils.isTextEmpty(phoneNum) && phoneNum.length() == 11) {
                phoneNum = phoneNum.substring(0, 3) + "*****" + phoneNum.substring(8);
            }
            if (!FileUtils.isTextEmpty(phoneNum)) {
                mPhoneText.setText(phoneNum);
            }
        }
    }
}
