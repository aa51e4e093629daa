/*
 * Maps Volley error types to fixed user-facing messages. It also builds a table from error code to
 * message out of two paired string-array resources.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class LoginCodeUtils {
    
    /**
     * Holds the single instance that getInstance creates. Later calls get that same instance
     * whatever context they pass.
     */
    public static LoginCodeUtils sLoginCodeUtils = null;
    
    private Context mContext = null;

    // 统一错误转换代码错误信息资料集合
    private Map<String, String> mMessage = null;
    
    public LoginCodeUtils(Context context) {
        mContext = context;
        mMessage = new HashMap<String, String>();

        // 配置文件获取统一错误转换代码错误信息

        String[] codeDefine = mContext.getResources().getStringArray(R.array.login_define);
        String[] errCode = mContext.getResources().getStringArray(R.array.login_define_code);

        // The two arrays are paired by index, so code i maps to message i. The loop runs over the
        // message array, so the code array must be at least as long. A repeated code keeps its
        // last message.
        for (int i = 0; i < codeDefine.length; i++) {
            mMessage.put(errCode[i], codeDefine[i]);
        }
    }
    
    /**
     * Synchronized so that two threads calling at once cannot both see null and each build an
     * instance.
     */
    public synchronized static LoginCodeUtils getInstance(Context context) {
        if(null == sLoginCodeUtils) {
            sLoginCodeUtils = new LoginCodeUtils(context);
        }
        return sLoginCodeUtils;
    }

    
    /**
     * 根据Volley错误类型返回错误提示信息
     */

    public String getVolleyError(VolleyError volleyError) {
        // The checks run in order and the first matching type wins. Anything else, including a
        // plain VolleyError, gives the unknown-error text.
        String error;
        if (volleyError instanceof NetworkError) {
            error = "网络异常,请检查网络设置";
        } else if (volleyError instanceof AuthFailureError) {
            error = "认证异常";
        } else if (volleyError instanceof ParseError) {
            error = "解析异常";
        } else if (volleyError instanceof ServerError) {
            error = "服务器异常";
        } else if (volleyError instanceof TimeoutError) {
            error = "网络超时";
        } else {
            error = "未知错误";
        }
        return error;
    }
}
