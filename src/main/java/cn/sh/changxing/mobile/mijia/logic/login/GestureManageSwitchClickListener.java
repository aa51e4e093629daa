/*
 * Callback for a tap on a gesture-management switch, reporting the view, its index and the
 * switch's on state.
 */
package cn.sh.changxing.mobile.mijia.logic.login;

import android.view.View;

public interface GestureManageSwitchClickListener {

    public void click(View view, int index, boolean blGestureSwitchOn);
}
