/*
 * Shows the choice screen for binding the current guest account. The email button reopens
 * LoginDialogActivity with the bindPoPLogin extra "1" and finishes this screen. The Facebook
 * button sets PopApi's bind flag to 1 and starts a Facebook login; its result arrives in
 * onActivityResult and is handed to Facebook. The screen adds itself to PopApi's activity list so
 * that PopApi.loginAnswer finishes it once a bind succeeds. Facebook.init runs in onCreate, before
 * either button can start a login.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

/**
 * Lets a guest choose how to bind the account: with an email account (the login screen in bind
 * mode) or with Facebook. Back and an outside tap close it.
 */
public class BindAccountActivity extends Activity {
	private Button bindEmail = null;
	private Button bindFacebook = null;
	private TextView title = null;
	private TextView text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_NOT_TOUCH_MODAL passes touches outside the window to the window behind.
		// FLAG_WATCH_OUTSIDE_TOUCH still sends an ACTION_OUTSIDE event here, and onTouchEvent uses
		// that event to close the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.pop_activity_bindaccount);
		// The Facebook login result comes back through onActivityResult of this screen.
		Facebook.init(this, PopApi.getFbAppPack());
		// Nothing here removes the screen from the list, so a screen closed by back or an outside
		// tap stays in it until the next successful login or bind clears it.
		PopApi.sharedInstance().getActivityList().add(this);
		bindEmail = (Button) this.findViewById(R.id.bind_email_btn);
		bindFacebook = (Button) this.findViewById(R.id.bind_facebook_btn);
		title = (TextView) this.findViewById(R.id.bind_title);
		text = (TextView) this.findViewById(R.id.bind_text);
		// Only ru and ar override texts. Every other language keeps the text set in the layout.
		if ("ru".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.bind_title_ru);
			text.setText(R.string.bind_text_ru);
			bindEmail.setText(R.string.bind_email_ru);
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.bind_title_ar);
			text.setText(R.string.bind_text_ar);
			bindEmail.setText(R.string.bind_email_ar);
		}
		// The same asset typeface goes to all four views, including the Facebook button, whose
		// text the language branch leaves as the layout set it.
		Typeface type = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont());
		title.setTypeface(type);
		text.setTypeface(type);
		bindEmail.setTypeface(type);
		bindFacebook.setTypeface(type);
		bindEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 用邮箱绑定：登录界面的绑定模式
				Intent intent = new Intent(BindAccountActivity.this, LoginDialogActivity.class);
				// Unlike the Facebook path, this leaves PopApi's bind flag alone; only the extra
				// tells LoginDialogActivity which mode to use.
				intent.putExtra("bindPoPLogin", "1");
				startActivity(intent);
				// Finishing here means back from the login screen does not return to this choice.
				finish();
			}
		});
		bindFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 用Facebook绑定
				PopApi.setIsBind(1);
				// With the bind flag set just before, PopApi.otherLoginPlat sends the Facebook
				// user id to account/bind for the current nowLoginUser instead of logging in.
				Facebook.login(BindAccountActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Log.d("SDK", "onBackPressed");
		this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This event arrives only because FLAG_WATCH_OUTSIDE_TOUCH was set in onCreate.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			this.finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called, so every result goes only to Facebook.
		Facebook.onActivityResult(requestCode, resultCode, data);
	}
}
