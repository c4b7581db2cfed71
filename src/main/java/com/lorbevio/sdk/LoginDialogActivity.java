/*
 * Presents the account login dialog in two modes, chosen by the "bindPoPLogin" extra: "0" for
 * ordinary login with Facebook, guest and sign-up options, and "1" for binding, where those
 * options are hidden and the main button becomes a bind button. Email/password, Facebook and guest
 * logins are handed to PopApi and the Facebook helper. The sign-up and forgotten-password buttons
 * replace this screen with the matching dialog and pass the mode on through a static setFlag call.
 * In bind mode, back returns to BindAccountActivity and an outside tap closes the dialog; in login
 * mode, back notifies the PopApi close listener. Facebook results reach the helper through
 * onActivityResult.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;
import com.lorbevio.sdk.util.ViewUtil;

public class LoginDialogActivity extends Activity {

	private Button loginFacebookBtn = null;
	private TextView forgetPasswordBtn = null;
	private Button loginBtn = null;
	private Button regBtn = null;
	private Button btnLoginGuest = null;
	private EditText loginAccount = null;
	private EditText loginPassWord = null;
	private TextView textgg = null;
	private TextView textfb = null;
	private TextView title = null;
	private Button forgotPasswordTextAr = null;
	private LinearLayout popLoginDialogOther = null;
	private LinearLayout popLoginDialogKongbai = null;
	private RelativeLayout popLoginDialogGuest = null;
	private View popLoginDialogView = null;
	/**
	 * 1是bind界面，0是login界面
	 */
	private String bindPoPLogin = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pop_login_dialog);
		// Facebook is initialised before any button can call Facebook.login, using the value that
		// PopApi.getFbAppPack supplies.
		Facebook.init(this,PopApi.getFbAppPack());
		// Adds this activity to the activity list kept by PopApi.
		PopApi.sharedInstance().getActivityList().add(this);
		// getExtras() is read without a check, so callers must start this activity with the
		// "bindPoPLogin" extra present.
		bindPoPLogin = getIntent().getExtras().getString("bindPoPLogin");
		// 找到layout中的组件
		loginFacebookBtn = (Button) this.findViewById(R.id.btn_login_fb);
		regBtn = (Button) this.findViewById(R.id.signUpBtn);
		loginBtn = (Button) this.findViewById(R.id.loginInBtn);
		forgetPasswordBtn = (Button) this.findViewById(R.id.forgot_password_text);
		loginAccount = (EditText) this.findViewById(R.id.login_text_account);
		loginPassWord = (EditText) this.findViewById(R.id.login_text_pw);
		btnLoginGuest = (Button) this.findViewById(R.id.btn_login_guest);
		textgg = (TextView) this.findViewById(R.id.textgg);
		textfb = (TextView) this.findViewById(R.id.textfb);
		title = (TextView) this.findViewById(R.id.title);
		forgotPasswordTextAr = (Button)this.findViewById(R.id.forgot_password_text_ar);
		popLoginDialogOther = (LinearLayout) this.findViewById(R.id.pop_login_dialog_other);
		popLoginDialogGuest = (RelativeLayout) this.findViewById(R.id.pop_login_dialog_guest);
		popLoginDialogView = this.findViewById(R.id.pop_login_dialog_view);
		popLoginDialogKongbai = (LinearLayout) this.findViewById(R.id.pop_login_dialog_kongbai);
		//给文本输入框和帮顶和guestLogin以及SingUp设置语言
		if("ru".equals(PopApi.getPopLanguage())){
			loginAccount.setHint(R.string.login_bind_hint_email_ru);
			loginPassWord.setHint(R.string.login_bind_hint_pwd_ru);
			loginBtn.setText(R.string.login_ru);
			regBtn.setText(R.string.login_bind_sing_up_ru);
			btnLoginGuest.setText(R.string.login_guest_ru);
		}else if("ar".equals(PopApi.getPopLanguage())){
			loginAccount.setHint(R.string.login_bind_hint_email_ar);
			loginPassWord.setHint(R.string.login_bind_hint_pwd_ar);
			loginAccount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			loginPassWord.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			loginBtn.setText(R.string.login_ar);
			regBtn.setText(R.string.login_bind_sing_up_ar);
			btnLoginGuest.setText(R.string.login_guest_ar);
			forgetPasswordBtn.setVisibility(View.GONE);
			forgotPasswordTextAr.setVisibility(View.VISIBLE);
			forgotPasswordTextAr.setBackgroundDrawable(new BitmapDrawable(ViewUtil.reverseBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wenhao),0)));
		}
		// Runs after the language block so that its bind label replaces the login label set there.
		if("1".equals(bindPoPLogin)){
			if("ru".equals(PopApi.getPopLanguage())){
				loginBtn.setText(R.string.login_bind_ru);
			}else if("ar".equals(PopApi.getPopLanguage())){
				loginBtn.setText(R.string.login_bind_ar);
			}else{
				loginBtn.setText(R.string.login_bind);
			}
			// Hides popLoginDialogOther, popLoginDialogGuest and popLoginDialogView and shows
			// popLoginDialogKongbai in their place.
			popLoginDialogOther.setVisibility(View.GONE);
			popLoginDialogGuest.setVisibility(View.GONE);
			popLoginDialogView.setVisibility(View.GONE);
			popLoginDialogKongbai.setVisibility(View.VISIBLE);
			// Taps outside the bind dialog then reach onTouchEvent as ACTION_OUTSIDE.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
		// The same asset font as the other dialogs, applied to the buttons and labels but not to
		// the input fields.
		Typeface type = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont()); 
		Log.d("SDK", "得到字体"+type);
		regBtn.setTypeface(type);
		loginBtn.setTypeface(type);
		btnLoginGuest.setTypeface(type);
		textgg.setTypeface(type);
		textfb.setTypeface(type);
		title.setTypeface(type);
		loginFacebookBtn.setTypeface(type);
		// 给从本地读取账号和密码的操作给赋值
		String oldUserName = PreferenceUtil
				.getString(LoginDialogActivity.this, "popusername");
		String oldPassWord = PreferenceUtil
				.getString(LoginDialogActivity.this, "popuserpwd");
		// Saved credentials fill the fields only when both the name and the password are stored;
		// otherwise both fields stay empty.
		if (oldPassWord != null && oldUserName != null) {
			loginAccount.setText(oldUserName);
			loginPassWord.setText(oldPassWord);
		}
		// 点击注册按钮
		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reusing getIntent keeps the bindPoPLogin extra for the next screen, while the
				// static setFlag hands RegisterDialogActivity the same mode as a number.
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RegisterDialogActivity.setFlag(Integer.parseInt(bindPoPLogin));
				intent.setClass(LoginDialogActivity.this,
						RegisterDialogActivity.class);
				
				startActivity(intent);
				finish();
			}
		});
		// 点击登录按钮
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only emptiness is checked here, with no email format check. The account is
				// checked first, so an empty account is reported even when the password is also
				// empty.
				String loginAccountVal = loginAccount.getText().toString();
				String loginPassWordVal = loginPassWord.getText().toString();
				if (StringUtil.isNull(loginAccountVal)) {
					// 请输入邮箱
					UiUtil.showToast(LoginDialogActivity.this,
							FontAndLangSetUtil.errorNetWork(2, true));
				} else if (StringUtil.isNull(loginPassWordVal)) {
					// 请输入密码
					UiUtil.showToast(LoginDialogActivity.this,
							FontAndLangSetUtil.errorNetWork(3, true));
				} else {
					// 进行普通登录
					//这里传0是bindPoPLogin==0登录,如果是1就是bind界面的登录
					PopApi.setIsBind(Integer.parseInt(bindPoPLogin));
					// PopApi.setIsBind has already received the mode as 0 or 1 by the time
					// loginPlat is called with the entered account and password.
					PopApi.sharedInstance().loginPlat(
							LoginDialogActivity.this, loginAccountVal,
							loginPassWordVal, 1);
				}
			}
		});
		// 点击Facebook登录按钮
		loginFacebookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 这里传0是bindPoPLogin==0登录
				PopApi.setIsBind(0);
				// The Facebook login result comes back through onActivityResult below.
				Facebook.login(LoginDialogActivity.this);
			}
		});
		// 点击忘记密码按钮
		forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sets ForgotPwDialogActivity's static mode first so its back and outside-tap
				// handling match this dialog; the reused intent still carries the bindPoPLogin
				// extra.
				ForgotPwDialogActivity.setFlag(Integer.parseInt(bindPoPLogin));
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LoginDialogActivity.this,
						ForgotPwDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//点击忘记密码右边问号
		forgotPasswordTextAr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Follows the same path as the forgot-password text, for the button that is shown
				// only in Arabic.
				ForgotPwDialogActivity.setFlag(Integer.parseInt(bindPoPLogin));
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LoginDialogActivity.this,
						ForgotPwDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 点击游客登录的按钮
		btnLoginGuest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 这里传0是bindPoPLogin==0登录
				PopApi.setIsBind(0);
				// Uses the login listener already registered with PopApi as the callback.
				PopApi.sharedInstance().guestLogin(LoginDialogActivity.this,
						1,
						PopApi.sharedInstance().getLoginListener());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果在bind界面中点击了外部的区域则执行
		switch (event.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			// ACTION_OUTSIDE arrives only in bind mode, because only that mode sets the
			// watch-outside flags; if the check fails, the event goes to default handling.
			if ("1".equals(bindPoPLogin)) {
				if (PopApi.getCloseListener() != null) {
					// 监听回调
					PopApi.getCloseListener().onClose(1,
							true);
				}
				this.finish();
				break;
			}
			return super.onTouchEvent(event);
		default:
			return super.onTouchEvent(event);
		}
		// true marks the outside tap as consumed once the dialog has closed.
		return true;
	}

	@Override
	public void onBackPressed() {
		// 点击返回按钮则执行
		Log.d("SDK", "onBackPressed");
		// In bind mode, back reopens BindAccountActivity with the same intent and its extras; in
		// login mode, it reports the close with 1 and true. Either way this dialog finishes.
		if ("1".equals(bindPoPLogin)) {
			Intent intent = getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(LoginDialogActivity.this, BindAccountActivity.class);
			startActivity(intent);
		} else {
			if (PopApi.getCloseListener() != null) {
				// 监听回调
				PopApi.getCloseListener().onClose(1, true);
			}
		}
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the Facebook helper without checking the request code, so the
		// login started by Facebook.login can complete.
		Facebook.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
