package cn.sh.changxing.mobile.mijia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;

import java.util.regex.Pattern;

/**
 * Shows a web page, with its title and URL read from the "WebInfoViewTitle" and "WebSiteUrl"
 * extras.
 */
public class WebActivity extends BaseActivity {

	private TextView mTxtTitle;
	private ImageButton mBtnReturn;
	private String mTitle;
	protected String mUrl;
	private WebView mWebInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_web_info_view);

		getControlObjects();
		setControlObjects(getIntent());
	}

	private void getControlObjects() {
		mTxtTitle = (TextView) findViewById(R.id.txt_web_info_view_title);
		mBtnReturn = (ImageButton) findViewById(R.id.btn_web_info_view_return);
		
		mBtnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mWebInfoView = (WebView) findViewById(R.id.wv_web_info_view_area);

		mWebInfoView.getSettings().setBuiltInZoomControls(true);

		mWebInfoView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only "tel:" followed by digits alone dials. A number with "+", spaces or dashes
				// falls through to loadUrl. ACTION_CALL places the call without the dialer and
				// needs the CALL_PHONE permission.
				if (Pattern.matches("^tel\\:([0-9]+)$", url)) {
				    // 直接拨通电话
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView handling the link itself. Every non-tel link is
				// loaded again in this same view.
				return true;
			}
		});
		
        mWebInfoView.getSettings().setJavaScriptEnabled(true);
        mWebInfoView.getSettings().setDomStorageEnabled(true);
        mWebInfoView.getSettings().setGeolocationEnabled(true);
        mWebInfoView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        mWebInfoView.setWebChromeClient(new WebChromeClient() {  
            public void onGeolocationPermissionsShowPrompt(  
                    String origin, GeolocationPermissions.Callback callback) { 
                // Geolocation is granted to every origin without asking the user. Passing
                // retain=false means the grant is not remembered.
                callback.invoke(origin, true, false);  
            }  
        });
	}

	private void setControlObjects(Intent intent) {
		mTitle = intent.getStringExtra("WebInfoViewTitle");
		mUrl = intent.getStringExtra("WebSiteUrl");

		// Absent extras leave the title text and the page as they are.
		if (mTitle != null) {
			mTxtTitle.setText(mTitle);
		}

		if (mUrl != null) {
			mWebInfoView.loadUrl(mUrl);
		}
	}
}
