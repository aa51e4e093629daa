/*
 * Untitled dialog that shows a single line of content text, set by resource ID or string.
 */
package cn.sh.changxing.mobile.mijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

public class ContentNoTitleDialog extends Dialog {
    private TextView mContent;

    /**
     * The layout is inflated before initView, so the content view can be found.
     */
    public ContentNoTitleDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_content_no_title);
        initView();
    }

    private void initView() {
        mContent = (TextView) findViewById(R.id.dialog_content_no_title_content);
    }

    public void setContent(int id) {
        mContent.setText(id);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }
}
