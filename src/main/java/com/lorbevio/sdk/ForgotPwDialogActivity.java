/*
 * Shows a one-field forgotten-password dialog that takes an email, checks it locally and passes it
 * to PopApi.sharedInstance().forgetPwPlat. The static flag is set by LoginDialogActivity before
 * this screen starts and records whether the dialog came from the plain login screen (0) or the
 * bind screen (1). Back returns to LoginDialogActivity with that mode restored through the
 * "bindPoPLogin" extra. A tap outside the window closes the dialog and, in login mode only, fires
 * the PopApi close listener. The window flags set in onCreate are what let those outside taps
 * arrive here.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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

import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.StringUtil;

public class ForgotPwDialogActivity extends Activity{
	/**
	 * 0代表在Login界面中的忘记密码
	 * 1代表在Bind界面中的忘记密码
	 */
	private static int flag = 0;
	private Button forgetPwBtn = null;
	private EditText forgotPwText = null;
	private TextView forgotpwTitle = null;
	private TextView registerEmailPromptText2 = null;
	private TextView forgotpwPrompt = null;
	private TextView text2ar = null;
	private LinearLayout seePasswordLinearLayout = null;
	private RelativeLayout registerEmailPromptRelayout = null;
	private EditText reg_passWord = null;
	
	/**
	 * Must be called before this activity starts, as LoginDialogActivity does with its own mode,
	 * because nothing here resets the value.
	 */
	public static void setFlag(int flag){
		ForgotPwDialogActivity.flag = flag;
	}

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, //如果设置了此Flag，则系统会将当前 View 边界以外的任何 event 发送给在它后面的 Window来处理，否则，本 Window 会独占所有的event 。
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Together with FLAG_NOT_TOUCH_MODAL this makes the window receive ACTION_OUTSIDE for taps
		// beyond its bounds, which onTouchEvent handles.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Reuses the register dialog layout, so the register-only parts are hidden below and the
        // prompt is shown, leaving just the email field and one button.
        setContentView(R.layout.pop_register_dialog);
        forgetPwBtn = (Button) this.findViewById(R.id.reg_page_btn);
        forgotPwText = (EditText) this.findViewById(R.id.reg_account);
        forgotpwTitle = (TextView)this.findViewById(R.id.register_title);
        forgotpwPrompt = (TextView)this.findViewById(R.id.forgot_pw_prompt);
        seePasswordLinearLayout = (LinearLayout)this.findViewById(R.id.seePassword_linear_layout);
        registerEmailPromptRelayout = (RelativeLayout)this.findViewById(R.id.register_email_prompt_relayout);
        registerEmailPromptText2 = (TextView) this.findViewById(R.id.register_email_prompt_text2);
        text2ar = (TextView) this.findViewById(R.id.register_email_prompt_text2_ar);
        reg_passWord = (EditText) this.findViewById(R.id.reg_passWord);
        
        registerEmailPromptRelayout.setVisibility(View.GONE);
        registerEmailPromptText2.setVisibility(View.GONE);
        seePasswordLinearLayout.setVisibility(View.GONE);
        forgotpwPrompt.setVisibility(View.VISIBLE);
        text2ar.setVisibility(View.GONE);
        reg_passWord.setVisibility(View.GONE);
        
        // The language picks the string resources: "ru" and "ar" have their own sets and any other
        // value falls back to the default strings; Arabic also right-aligns the prompt.
        if("ru".equals(PopApi.getPopLanguage())){
        	forgotpwTitle.setText(R.string.forgot_pw_title_ru);
        	forgotPwText.setHint(R.string.login_bind_hint_email_ru);
        	forgotpwPrompt.setText(R.string.forgot_pw_reg_account_ru);
        	forgetPwBtn.setText(R.string.forgot_pw_btn_ru);
        }else if("ar".equals(PopApi.getPopLanguage())){
        	forgotpwTitle.setText(R.string.forgot_pw_title_ar);
        	forgotPwText.setHint(R.string.login_bind_hint_email_ar);
        	forgotpwPrompt.setText(R.string.forgot_pw_reg_account_ar);
        	forgotpwPrompt.setGravity(Gravity.RIGHT);
        	forgetPwBtn.setText(R.string.forgot_pw_btn_ar);
        }else{
        	forgotpwTitle.setText(R.string.forgot_pw_title);
        	forgotPwText.setHint(R.string.login_bind_hint_email);
        	forgotpwPrompt.setText(R.string.forgot_pw_reg_account);
        	forgetPwBtn.setText(R.string.forgot_pw_btn);
        }
		// The font path comes from FontAndLangSetUtil.getFont() and is loaded from assets on every
		// onCreate.
		Typeface type = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont()); 
		Log.d("SDK", "得到字体"+type);
        forgetPwBtn.setTypeface(type);
        forgotpwPrompt.setTypeface(type);
        forgetPwBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String forgotPwTextVal = forgotPwText.getText().toString();
				// An empty field and a badly formed email are each rejected with a toast before
				// any request is made; only a well-formed address reaches forgetPwPlat, which gets
				// this activity as its context.
				if(StringUtil.isNull(forgotPwTextVal)){
					//请输入邮箱
					UiUtil.showToast(ForgotPwDialogActivity.this,FontAndLangSetUtil.errorNetWork(2, true));
				}else if(!StringUtil.isEmail(forgotPwTextVal)){
					//邮箱格式不正确
					UiUtil.showToast(ForgotPwDialogActivity.this,FontAndLangSetUtil.errorNetWork(2, false));
				}else{
					//请求接口
					PopApi.sharedInstance().forgetPwPlat(ForgotPwDialogActivity.this, forgotPwTextVal);
				}
			}
		});
    }
    
    @Override  
    public void onBackPressed() {  
    	//点击返回按钮时回到登录界面
    	Log.d("SDK", "onBackPressed");
		// Reuses the intent that opened this screen, so its existing extras travel back; CLEAR_TOP
		// drops any activities above an existing LoginDialogActivity.
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(ForgotPwDialogActivity.this, LoginDialogActivity.class);
		Bundle bundle = new Bundle();
		// A flag of 0 or 1 is passed on as the string that LoginDialogActivity reads; any other
		// value adds no bindPoPLogin entry.
		if(flag == 0){
			bundle.putString("bindPoPLogin", "0");
		}else if(flag == 1){
			bundle.putString("bindPoPLogin", "1");
		}
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	//如果系统点击了外部的区域则执行
		switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
				// Only the login-mode dialog reports the close to the PopApi listener, with
				// arguments 1 and true; from the bind screen it just finishes.
				if((flag==0)&&(PopApi.getCloseListener() != null)){
					//监听回调
					PopApi.getCloseListener().onClose(1,true);
				}
				this.finish();
				break;
			default:
				return super.onTouchEvent(event);
		}
		// Returning true marks the outside tap as consumed; every other action goes to the default
		// handling.
		return true;
    }
}
