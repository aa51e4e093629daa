/*
 * Lets the user pick a vehicle model from a wheel and hands the choice back to the host activity.
 * Once the activity is created, it finds its views and, if no list is loaded yet, shows a loading
 * dialog and requests the types. The success callback flattens makers and their models into one
 * row per model, then installs an adapter that reads mInfoList directly. Confirm passes the
 * selected row's maker name, model name and model code to MyCarAddOrBindActivity, which must host
 * this fragment because of the cast.
 */
package cn.sh.changxing.mobile.mijia.fragment.mycar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarAddOrBindActivity;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetVehicelType;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleMakerEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleModelEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.VehicleTypeResponseBody;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.wheelview.WheelAdapter;
import cn.sh.changxing.mobile.mijia.view.wheelview.WheelView;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class MyCarSelectVehicleTypeFragment extends BaseFragment implements
        GetVehicelType.OnRespReceiveListener, View.OnClickListener {


    public static final int WHAT_GET_VEHICLETYPEINFO_OK = 0x00;
    public static final int WHAT_GET_VEHICLETYPEINFO_FAIL = 0x01;
    public static final int WHAT_GET_VEHICLETYPEINFO_ERROR = 0x09;

    private GetVehicelType mLogic;
    private WheelView mListView;
    private Button mConfirm;
    private TypeAdapter mListAdapter;

    /**
     * One row per model. It stays null until a response arrives, and setControlObjects uses that
     * null to decide whether to fetch.
     */
    private List<TypeModel> mInfoList;
    private MyLogger logger = MyLogger.getLogger("MyCarSelectVehicleTypeFragment");

    protected DialogLoading mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycar_detail_select_vehtype, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getControlObjects();
        setControlObjects();
    }

    /**
     * The wheel is looked up in the activity's view hierarchy rather than in this fragment's view,
     * so its id must be findable through mActivity by this point.
     */
    private void getControlObjects() {
        mConfirm = (Button) getView()
                .findViewById(R.id.fragment_mycar_select_vehtpe_confirm);
        mConfirm.setOnClickListener(this);
        mListView = (WheelView) mActivity
                .findViewById(R.id.elv_mycar_vehicle_type_frag_list);
    }

    /**
     * Skips the request if rows were already built, for example when the view is recreated while
     * this instance and its list survive.
     */
    private void setControlObjects() {
        if (mInfoList == null) {
            mLogic = new GetVehicelType(this);
            showLoadDialog();
            mLogic.start();
        }
    }

    /**
     * The position comes from the wheel's current item. Bounds and null are checked, so a failed
     * load or an empty list leaves the host untouched.
     */
    private void selectVehicleType(int position) {
        if (mInfoList != null && position >= 0 && position < mInfoList.size()) {
            // position comes from the wheel's current item. A position outside the list, such as
            // with an empty list, selects nothing.
            TypeModel data = mInfoList.get(position);
            ((MyCarAddOrBindActivity)getActivity()).removeVehicleTypeFragment(data.makerName, data.modelName,  data.modelCode);
        }
    }

    /**
     * A single dialog is reused across calls and only shown if not already showing. Errors from
     * show are printed and swallowed, so loading continues without a visible dialog.
     */
    protected void showLoadDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(getActivity());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getActivity().getString(
                    R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);

            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    protected void dismissLoadDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each success replaces the list. For example, maker A with models X and Y plus maker B with
     * model Z gives rows "A X", "A Y", "B Z" in that order. Makers with a null model list add no
     * rows.
     */
    @Override
    public void onSuccess(HttpEntityResponse<VehicleTypeResponseBody> response) {
        logger.d("---vehicle data received -------");
        dismissLoadDialog();
        List<VehicleMakerEntity> list = response.getBody().getMakerList();
        mInfoList = new ArrayList<TypeModel>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                VehicleMakerEntity outData = list.get(i);
                List<VehicleModelEntity> innerList = outData.getModelList();
                if (innerList != null) {
                    for (int j = 0; j < innerList.size(); j++) {
                        VehicleModelEntity innerData = innerList.get(j);
                        mInfoList.add(new TypeModel(outData.getMakerCode(),
                                outData.getMakerName(), innerData
                                        .getModelCode(), innerData
                                        .getModelName()));
                    }
                }
            }
        }

        mListAdapter = new TypeAdapter();
        mListView.setAdapter(mListAdapter);
    }

    /**
     * A fresh adapter is installed even on failure. With mInfoList still null it reports zero
     * items, so confirm selects nothing.
     */
    @Override
    public void onFail(ResponseHead resHead) {
        dismissLoadDialog();
        mListAdapter = new TypeAdapter();
        mListView.setAdapter(mListAdapter);
        if (resHead != null) {
            showToast(CXApplication.getInstance(), ErrorMessageUtil.getErrorMsg(
                    CXApplication.getInstance(), resHead));
        } else {
            showToast(CXApplication.getInstance(), R.string.mycar_get_car_type_fail);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fragment_mycar_select_vehtpe_confirm:
                selectVehicleType(mListView.getCurrentItem());
                 break;
        }
    }

    /**
     * Reads mInfoList live on every call. getItem expects an index below getItemsCount, and it
     * joins maker and model names with a space.
     */
    private class TypeAdapter implements WheelAdapter
    {

        @Override
        public int getItemsCount()
        {
            return mInfoList != null ? mInfoList.size() : 0;
        }

        @Override
        public String getItem(int index)
        {
            TypeModel data = mInfoList.get(index);
            return data.makerName + " " + data.modelName;
        }

        @Override
        public int getMaximumLength()
        {
            return 1000;
        }

    }

    /**
     * Carries the maker's code and name together with each of that maker's models, so one flat row
     * holds everything the host needs.
     */
    private class TypeModel {
        public String makerCode;
        public String makerName;
        public String modelCode;
        public String modelName;

        public TypeModel(String makerCode, String makerName, String modelCode,
                String modelName) {
            this.makerCode = makerCode;
            this.makerName = makerName;
            this.modelCode = modelCode;
            this.modelName = modelName;
        }

    }

}
