/*
 * Shows a full-screen sign-up form, checks the email and password, and passes them to
 * PopApi.sharedInstance().loginPlat with mode 2. The static flag, set through setFlag before
 * launch, switches between register mode (0) and bind mode (1). It picks the button text, the
 * value given to PopApi.setIsBind, the extra sent back to LoginDialogActivity on back press, and
 * whether an outside touch fires the close listener. For "ru" and "ar" the texts are replaced, and
 * Arabic also swaps in its own right-aligned views.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.StringUtil;

/**
 * 注册界面
 */
public class RegisterDialogActivity extends Activity {
	/**
	 * Static, so every instance shares it and a value stays set across launches until setFlag
	 * changes it. Any value other than 0 or 1 keeps the layout's button text (except under "ru"
	 * and "ar"), skips setIsBind, sends no bindPoPLogin extra and never fires the close callback.
	 */
	private static int flag = 0;

	/**
	 * Call this before starting the activity: onCreate reads flag once for the button text, while
	 * the click, back and touch handlers read it when they run.
	 */
	public static void setFlag(int flag) {
		RegisterDialogActivity.flag = flag;
	}

	// 确定按钮
	private Button regBtn = null;
	private EditText reg_account = null;
	private EditText reg_passWord = null;
	private CheckBox seePassword = null;
	private CheckBox seePasswordar = null;
	private TextView text1 = null;
	private TextView text1ar = null;
	private TextView text2 = null;
	private TextView text2ar = null;
	private TextView text3 = null;
	private TextView registerTitle = null;
	private TextView registerEmailPromptDian = null;
	private RelativeLayout registerEmailPromptRelayout = null;
	private LinearLayout seePasswordLinearLayout = null;
	private TextView forgotpwPrompt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With FLAG_NOT_TOUCH_MODAL, touches outside the window pass to whatever is behind it.
		// Combined with FLAG_WATCH_OUTSIDE_TOUCH, onTouchEvent also receives ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// 接收窗口外的触摸事件
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// 加载布局
		setContentView(R.layout.pop_register_dialog);
		// 加入管理器
		PopApi.sharedInstance().getActivityList().add(this);
		// 初始化组件
		regBtn = (Button) findViewById(R.id.reg_page_btn);
		text1 = (TextView) findViewById(R.id.register_email_prompt_text1);
		text1ar = (TextView) findViewById(R.id.register_email_prompt_text1_ar);
		text2ar = (TextView) findViewById(R.id.register_email_prompt_text2_ar);
		text2 = (TextView) findViewById(R.id.register_email_prompt_text2);
		text3 = (TextView) findViewById(R.id.register_email_prompt_text3);
		registerTitle = (TextView) findViewById(R.id.register_title);
		
		reg_account = (EditText) findViewById(R.id.reg_account);
		reg_passWord = (EditText) findViewById(R.id.reg_passWord);
		seePassword = (CheckBox) findViewById(R.id.seePassword);
		seePasswordar = (CheckBox) findViewById(R.id.seePassword_ar);
		
		registerEmailPromptDian = (TextView) findViewById(R.id.register_email_prompt_dian);
		registerEmailPromptRelayout = (RelativeLayout) findViewById(R.id.register_email_prompt_relayout);
		seePasswordLinearLayout = (LinearLayout) findViewById(R.id.seePassword_linear_layout);
		// These lines set the form to register mode whatever the layout declares: password field
		// and visibility toggle shown, forgot-password prompt hidden.
		seePasswordLinearLayout.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		forgotpwPrompt = (TextView) findViewById(R.id.forgot_pw_prompt);
		forgotpwPrompt.setVisibility(View.GONE);
		reg_passWord.setVisibility(View.VISIBLE);

		// 界面多语言支持
		// 判断是否是俄罗斯
		if ("ru".equals(PopApi.getPopLanguage())) {
			registerTitle.setText(R.string.login_bind_sing_up_ru);
			reg_account.setHint(R.string.login_bind_hint_email_ru);
			reg_passWord.setHint(R.string.login_bind_hint_pwd_ru);
			text1.setText(R.string.register_email_prompt_text1_ru);
			text2.setText(R.string.register_email_prompt_text2_ru);
			text3.setText(R.string.register_email_prompt_text3_ru);

			if (flag == 1) {
				regBtn.setText(R.string.login_bind_ru);
			} else {
				// 点击进入游戏
				regBtn.setText(R.string.register_email_prompt_playgame_ru);
			}
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			//密码设置是否可见模块的语言支持
			seePasswordar.setVisibility(View.VISIBLE);
			// Arabic uses its own checkbox and prompt views (seePasswordar, text1ar, text2ar) and
			// hides the default ones. A listener is attached to each checkbox below, so either one
			// can toggle the password.
			seePassword.setVisibility(View.GONE);
			registerEmailPromptDian.setVisibility(View.GONE);
			registerEmailPromptRelayout.setGravity(Gravity.RIGHT);
			seePasswordLinearLayout.setGravity(Gravity.RIGHT);
			registerTitle.setText(R.string.login_bind_sing_up_ar);
			reg_account.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			reg_passWord.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			reg_account.setHint(R.string.login_bind_hint_email_ar);
			reg_passWord.setHint(R.string.login_bind_hint_pwd_ar);
			text1.setVisibility(View.GONE);
			text1ar.setVisibility(View.VISIBLE);
			text1ar.setText(R.string.register_email_prompt_text1_ar);
			text2ar.setText(R.string.register_email_prompt_text2_ar);
			text2ar.setVisibility(View.VISIBLE);
			text2.setVisibility(View.GONE);
			text3.setText(R.string.register_email_prompt_text3_ar);

			if (flag == 1) {
				regBtn.setText(R.string.login_bind_ar);
			} else {
				// 点击进入游戏
				regBtn.setText(R.string.register_email_prompt_playgame_ar);
			}
		}else {
			// 其他国家
			if (flag==1) {
				// Only in the default language with flag 1 is the button text set, here as a
				// literal string; with flag 0 the layout's own text stays.
				regBtn.setText("Update");
			}
		}
		// 字体支持
		Typeface type = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont());
		Log.d("SDK", "得到字体" + type);
		// 应用到控件上面
		regBtn.setTypeface(type);
		text1.setTypeface(type);
		text2.setTypeface(type);
		text3.setTypeface(type);
		text1ar.setTypeface(type);

		regBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String reg_account_val = reg_account.getText().toString();
				String reg_passWord_val = reg_passWord.getText().toString();

				if (StringUtil.isNull(reg_account_val)) {
					UiUtil.showToast(RegisterDialogActivity.this, FontAndLangSetUtil.errorNetWork(2, true));
					return;
				} else {
					if (!StringUtil.isEmail(reg_account_val)) {
						UiUtil.showToast(RegisterDialogActivity.this, FontAndLangSetUtil.errorNetWork(2, true));
						return;
					}
				}
				if (StringUtil.isNull(reg_passWord_val)) {
					UiUtil.showToast(RegisterDialogActivity.this, FontAndLangSetUtil.errorNetWork(3, true));
					return;
				}
				if (reg_passWord_val.length() < 6) {
					UiUtil.showToast(RegisterDialogActivity.this, FontAndLangSetUtil.errorNetWork(3, true));
					return;
				}
				
				// The bind state is stored before loginPlat runs so that the login path knows
				// whether this is a registration or a binding.
				if (flag==0) {
					PopApi.setIsBind(0);
				}else if (flag == 1) {
					PopApi.setIsBind(1);
				}
				
				
				// 登录游戏
				PopApi.sharedInstance().loginPlat(RegisterDialogActivity.this, reg_account_val, reg_passWord_val,2);
			}
		});

		seePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching the input type between visible and hidden password variations shows or
				// masks the text without clearing it.
				if (seePassword.isChecked()) {
					// 显示密码
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 隐藏密码
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		//设置密码可见的语言支持
		seePasswordar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seePasswordar.isChecked()) {
					// 显示密码
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 隐藏密码
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
	}// end onCreate

	@Override
	public void onBackPressed() {
		Log.d("SDK", "onBackPressed");
		// Reuses the launching intent with FLAG_ACTIVITY_CLEAR_TOP and adds bindPoPLogin "0" or
		// "1", so LoginDialogActivity reopens in the same mode. This activity then finishes.
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		if (flag==0) {
			bundle.putString("bindPoPLogin", "0");
		}else if (flag == 1) {
			bundle.putString("bindPoPLogin", "1");
		}
		intent.putExtras(bundle);
		intent.setClass(RegisterDialogActivity.this, LoginDialogActivity.class);
		startActivity(intent);
		finish();
	}

	// 设置触摸消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An outside touch closes the form. Only in register mode does it first report onClose(1,
		// true) to any close listener. Returning true consumes the event.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			// 关闭平台
			if (flag==0) {
				//关闭回调
				if (PopApi.getCloseListener() != null) {
					PopApi.getCloseListener().onClose(1, true);
				}
			}
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
