/*
 * Shows a prompt that urges the user to bind their account. A bind-now button opens
 * BindAccountActivity and a bind-later button simply closes the prompt. Texts and sizes depend on
 * PopApi's language, with Russian and Arabic overriding the layout defaults. Back, bind-later and
 * a tap outside the window all just finish the activity, with no callback to PopApi.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevio.sdk.util.FontAndLangSetUtil;

public class NoticeBindActivity extends Activity{
	private Button bindNow = null;
	private Button bindLater = null;
	private TextView title = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView noteiceGantanhao1 = null;
	private TextView noteiceGantanhao2 = null;
	private TextView noteiceGantanhao3 = null;
	private RelativeLayout noteiceRelativelayout1;
	private RelativeLayout noteiceRelativelayout2;

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, //如果设置了此Flag，则系统会将当前 View 边界以外的任何 event 发送给在它后面的 Window来处理，否则，本 Window 会独占所有的event 。
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// With FLAG_NOT_TOUCH_MODAL, this flag delivers ACTION_OUTSIDE to onTouchEvent for taps
		// outside the window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.pop_activity_noticebind);
        // Adds this activity to the list kept by PopApi.
        PopApi.sharedInstance().getActivityList().add(this);
        bindNow = (Button) this.findViewById(R.id.bindNowBtn);
        bindLater = (Button) this.findViewById(R.id.bindLaterBtn);
        title      = (TextView) this.findViewById(R.id.noteice_title);
        text1      = (TextView) this.findViewById(R.id.notice_text1);
        text2      = (TextView) this.findViewById(R.id.notice_text2);
        text3      = (TextView) this.findViewById(R.id.notice_text3);
        noteiceGantanhao1 = (TextView) this.findViewById(R.id.noteice_gantanhao1);
        noteiceGantanhao2 = (TextView) this.findViewById(R.id.noteice_gantanhao2);
        noteiceGantanhao3 = (TextView) this.findViewById(R.id.noteice_gantanhao3);
        noteiceRelativelayout1 = (RelativeLayout) this.findViewById(R.id.notice_relativelayout1);
        noteiceRelativelayout2 = (RelativeLayout) this.findViewById(R.id.notice_relativelayout2);
        // Any language other than "ru" or "ar" keeps the texts the layout already holds, with no
        // else branch.
        if("ru".equals(PopApi.getPopLanguage())){
	      title.setText(R.string.notice_title_ru);
		  text1.setText(R.string.notice_text1_ru);
	      text2.setText(R.string.notice_text2_ru);
		  text3.setText(R.string.notice_text3_ru);
	      bindNow.setText(R.string.notice_bind_now_ru);
	      bindLater.setText(R.string.notice_bind_later_ru);
        }else if("ar".equals(PopApi.getPopLanguage())){
          title.setText(R.string.notice_title_ar);
		  text1.setText(R.string.notice_text1_ar);
		  // Arabic hides text2 and shows the three noteiceGantanhao views, then left-aligns the
		  // two containers and sets fixed sizes in sp: 16 for the title, 13 for text1 and 12 for
		  // text3.
		  text2.setVisibility(View.GONE);
		  noteiceGantanhao1.setVisibility(View.VISIBLE);
		  noteiceGantanhao2.setVisibility(View.VISIBLE);
		  noteiceGantanhao3.setVisibility(View.VISIBLE);
		  text3.setText(R.string.notice_text3_ar);
		  //%让relativelayout和它里面所有的组件居左
          noteiceRelativelayout1.setGravity(Gravity.LEFT);
          noteiceRelativelayout2.setGravity(Gravity.LEFT);
          title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
          text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
          text3.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	      bindNow.setText(R.string.notice_bind_now_ar);
	      bindLater.setText(R.string.notice_bind_later_ar);
        }
        // The font is applied in every language, including to text2 even when it is hidden.
        Typeface type = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont()); 
        title.setTypeface(type);
        text1.setTypeface(type);
        text2.setTypeface(type);
        text3.setTypeface(type);
        bindNow.setTypeface(type);
        bindLater.setTypeface(type);
        bindNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//现在绑定跳转到绑定账号界面
				Intent intent = new Intent(NoticeBindActivity.this,BindAccountActivity.class);
				startActivity(intent);
				finish();
			}
		});
        bindLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Closes without starting anything else or notifying any listener.
				finish();
			}
		});
    }
    @Override  
    public void onBackPressed() {  
    	// Back behaves the same as bind-later.
    	Log.d("SDK", "onBackPressed");
    	//点击返回按钮则关闭
		this.finish();
    }  
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	//如果系统点击了外部的区域则执行
		switch (event.getAction()) {
			// Any outside tap closes the prompt and is reported as consumed; other events go to
			// the default handler.
			case MotionEvent.ACTION_OUTSIDE:
				this.finish();
				break;
			default:
				return super.onTouchEvent(event);
		}
		return true;
    }
}
