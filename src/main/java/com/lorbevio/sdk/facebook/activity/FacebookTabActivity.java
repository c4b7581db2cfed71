/*
 * Shows a dialog-style tab screen whose tabs host the like, share and invite activities, each
 * enabled by a stored preference value (fbliketype 0, fbsharetype 1, fbinvitetype 2). onCreate
 * sets up the shared image loader. When the stored facebookRelative flag is set, it then picks
 * localized tab labels, inflates one content layout per enabled tab, adds the tabs in like, share,
 * invite order and styles them through updateTab, which runs again on every tab change. Without
 * that flag it shows an error toast, calls facebookRelative on the shared PopApi instance and
 * finishes. Closing notifies PopApi's close listener, and destruction sends a social request with
 * the stored server and role ids.
 */
package com.lorbevio.sdk.facebook.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookListener;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class FacebookTabActivity extends TabActivity{
	
	/**
	 * Tab labels indexed by tab position, filled only up to the number of enabled tabs; with like
	 * and invite enabled, [0] is the like label, [1] the invite label, and the rest stay null.
	 */
	private String[] tabMenu = new String[4];
	
	private TabHost tabHost;
	
	private ImageButton fbTabClose;
	
	/**
	 * Looked up only when exactly one tab is enabled, to give the single-tab strip a banner color.
	 */
	private TabWidget tabs;
	
	/**
	 * Static, so a listener set through the setter is shared by every instance and stays readable
	 * by other classes through the getter after an instance is destroyed.
	 */
	private static FacebookListener facebookListener;
	
	public static FacebookListener getFacebookListener() {
		return facebookListener;
	}

	public static void setFacebookListener(FacebookListener facebookListener) {
		FacebookTabActivity.facebookListener = facebookListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d("SDK", "FacebookTabActivity-onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The loader is a process-wide singleton configured on each onCreate: LIFO order loads the
		// most recently requested image first, disc cache files get MD5-based names, and only one
		// size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs()
        .build();
		ImageLoader.getInstance().init(config);
		
		// Tabs are built only when the relative data flag is stored; otherwise the else branch
		// recovers and closes.
		if(PreferenceUtil.getBoolean(this, "facebookRelative")){
		
			setContentView(R.layout.pop_fb_tab_dialog);
			
			// Combinations are tested from three enabled down to one, so the three-way case is not
			// caught by a two-way branch. Within each case the labels follow like, share, invite
			// order, which must match the order the tabs are added below.
			if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1 
					&& PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				// Only zh_CN, ru and ar get their own labels; any other language, including a null
				// one, falls through to English because equals on the literal returns false.
				if("zh_CN".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "赞";
					tabMenu[1] = "分享";
					tabMenu[2] = "邀请";
				}else if("ru".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "Мне нравится";
					tabMenu[1] = "Поделиться";
					tabMenu[2] = "Пригласить";
				}else if("ar".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "اعجاب";
					tabMenu[1] = "شارك";
					tabMenu[2] = "دعوة";
				}else{
					tabMenu[0] = "Like";
					tabMenu[1] = "Share";
					tabMenu[2] = "Invite";
				}
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1){
				if("zh_CN".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "赞";
					tabMenu[1] = "分享";
				}else if("ru".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "Мне нравится";
					tabMenu[1] = "Поделиться";
				}else if("ar".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "اعجاب";
					tabMenu[1] = "شارك";
				}else{
					tabMenu[0] = "Like";
					tabMenu[1] = "Share";
				}
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				if("zh_CN".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "赞";
					tabMenu[1] = "邀请";
				}else if("ru".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "Мне нравится";
					tabMenu[1] = "Пригласить";
				}else if("ar".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "اعجاب";
					tabMenu[1] = "دعوة";
				}else{
					tabMenu[0] = "Like";
					tabMenu[1] = "Invite";
				}
			}else if(PreferenceUtil.getInt(this, "fbsharetype") == 1 && PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				if("zh_CN".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "分享";
					tabMenu[1] = "邀请";
				}else if("ru".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "Поделиться";
					tabMenu[1] = "Пригласить";
				}else if("ar".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "شارك";
					tabMenu[1] = "دعوة";
				}else{
					tabMenu[0] = "Share";
					tabMenu[1] = "Invite";
				}
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0){
				if("zh_CN".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "赞";
				}else if("ru".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "Мне нравится";
				}else if("ar".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "اعجاب";
				}else{
					tabMenu[0] = "Like";
				}
			}else if(PreferenceUtil.getInt(this, "fbsharetype") == 1){
				if("zh_CN".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "分享";
				}else if("ru".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "Поделиться";
				}else if("ar".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "شارك";
				}else{
					tabMenu[0] = "Share";
				}
			}else if(PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				if("zh_CN".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "邀请";
				}else if("ru".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "Пригласить";
				}else if("ar".equals(PopApi.getPopLanguage())){
					tabMenu[0] = "دعوة";
				}else{
					tabMenu[0] = "Invite";
				}
			}
			
			// The plain setup() must run before getTabContentView() is used as the inflation
			// parent below.
			tabHost =(TabHost) findViewById(android.R.id.tabhost);		
			tabHost.setup();
			
			LayoutInflater inflater = LayoutInflater.from(FacebookTabActivity.this);
			Log.d("SDK", "FacebookTabActivity-addTab-like:"+PreferenceUtil.getInt(this, "fbliketype") + 
					"------share:"+PreferenceUtil.getInt(this, "fbsharetype") + 
					"----invite:"+PreferenceUtil.getInt(this, "fbinvitetype"));
			// Inflates the content layout once per enabled tab: three, two or one copies.
			if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1 
					&& PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				inflater.inflate(R.layout.pop_fblike_dialog, tabHost.getTabContentView());
				inflater.inflate(R.layout.pop_fblike_dialog, tabHost.getTabContentView());
				inflater.inflate(R.layout.pop_fblike_dialog, tabHost.getTabContentView());
			}else if((PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1) 
				|| (PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbinvitetype") == 2) 
				|| (PreferenceUtil.getInt(this, "fbsharetype") == 1 && PreferenceUtil.getInt(this, "fbinvitetype") == 2)){
				inflater.inflate(R.layout.pop_fblike_dialog, tabHost.getTabContentView());
				inflater.inflate(R.layout.pop_fblike_dialog, tabHost.getTabContentView());
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0 || PreferenceUtil.getInt(this, "fbsharetype") == 1 || PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				inflater.inflate(R.layout.pop_fblike_dialog, tabHost.getTabContentView());
				tabs = (TabWidget)findViewById(android.R.id.tabs);
				tabs.setBackgroundColor(getResources().getColor(R.color.fb_tab_banner_color));
			}
			
			// Setting up with the local activity manager is what lets tabs whose content is an
			// Intent start the like, share and invite activities inside this activity.
			tabHost.setup(getLocalActivityManager());
			
			Intent intent= new Intent();

			// Each tab gets its own Intent object, and tags run tab01, tab02, tab03 by position,
			// so the first tab is always tab01. Example: like 0 and share 1 with invite not 2
			// takes the second branch, giving a like tab tab01 and a share tab tab02.
			if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1 
					&& PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				
				Log.d("SDK", "FacebookTabActivity-addTab-1");
				
				intent.setClass(this, FacebookLikeActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tabMenu[0]).setContent(intent));
				
				Intent intent2= new Intent();
				intent2.setClass(this, FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(tabMenu[1]).setContent(intent2));
				
				Intent intent4= new Intent();
				intent4.setClass(this, FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab03").setIndicator(tabMenu[2]).setContent(intent4));
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1){

				Log.d("SDK", "FacebookTabActivity-addTab-2");
				
				intent.setClass(this, FacebookLikeActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tabMenu[0]).setContent(intent));
				
				intent = new Intent();
				intent.setClass(this, FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(tabMenu[1]).setContent(intent));
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				Log.d("SDK", "FacebookTabActivity-addTab-3");
				
				intent.setClass(this, FacebookLikeActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tabMenu[0]).setContent(intent));
				
				Intent intent2= new Intent();
				intent2.setClass(this, FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(tabMenu[1]).setContent(intent2));
			}else if(PreferenceUtil.getInt(this, "fbsharetype") == 1 && PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				Log.d("SDK", "FacebookTabActivity-addTab-4");
				
				Intent intent1= new Intent();
				intent1.setClass(this, FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tabMenu[0]).setContent(intent1));
				
				intent = new Intent();
				intent.setClass(this, FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(tabMenu[1]).setContent(intent));
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0){
				
				Log.d("SDK", "FacebookTabActivity-addTab-5");
				
				intent.setClass(this, FacebookLikeActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tabMenu[0]).setContent(intent));	
			}else if(PreferenceUtil.getInt(this, "fbsharetype") == 1){
				Log.d("SDK", "FacebookTabActivity-addTab-6");
				intent.setClass(this, FacebookShareActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tabMenu[0]).setContent(intent));
			}else if(PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				Log.d("SDK", "FacebookTabActivity-addTab-7");
				intent.setClass(this, FacebookInviteActivity.class);
				tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tabMenu[0]).setContent(intent));
			}
			// Selects the first tab in every branch that added tabs, then styles the strip for
			// that selection.
			tabHost.setCurrentTabByTag("tab01");
			updateTab(tabHost);
			
			// Styling depends on which tab is current, so every change repaints all tabs.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
				@Override
				public void onTabChanged(String tabId) {
					tabHost.setCurrentTabByTag(tabId);
					updateTab(tabHost);
				}
			});
			
			fbTabClose = (ImageButton)findViewById(R.id.fb_tab_close);
			fbTabClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The listener is told below, so this skips the notice of the finish() override.
					FacebookTabActivity.super.finish();
					if(PopApi.getCloseListener() != null){
						PopApi.getCloseListener().onClose(2, true);
					}
				}
			});
		}else{
			// The finish() call here goes through the override below, so the close listener is
			// notified on this path too.
			UiUtil.showToast(this, FontAndLangSetUtil.errorNetWork(5, true));
			PopApi.sharedInstance().facebookRelative(this);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("SDK", "FacebookTabActivity-onDestroy");
		// The stored ids are passed on as PreferenceUtil returns them, with no check for missing
		// values.
		String serverId = PreferenceUtil.getString(FacebookTabActivity.this, "userOnlineServerId");
		String roleId = PreferenceUtil.getString(FacebookTabActivity.this, "userOnlineRoleId");
		Facebook.facebookSocailGet(serverId, roleId);
		super.onDestroy();
	}
	
	/**
	 * 当tab点击的时候重新设置tab的宽度、背景和字体颜色的方法
	 * @param tabHost
	 */
	private void updateTab(TabHost tabHost) {
		// Restyles every tab indicator; called at startup and from the tab change listener.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			
			// Width depends on how many tabs are enabled: with three the layout widths are left as
			// they are, with two each indicator is set to 270dp, with one it is set to 550dp,
			// converted to pixels for the device density.
			if(PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1 
					&& PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				Log.d("SDK", "FacebookTabActivity-updateTab-3");
			}else if((PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbsharetype") == 1) 
					|| (PreferenceUtil.getInt(this, "fbliketype") == 0 && PreferenceUtil.getInt(this, "fbinvitetype") == 2) 
					|| (PreferenceUtil.getInt(this, "fbsharetype") == 1 && PreferenceUtil.getInt(this, "fbinvitetype") == 2)){
				
				int px = DensityUtil.dip2px(this, 270);
				view.getLayoutParams().width = px;
			}else if(PreferenceUtil.getInt(this, "fbliketype") == 0 || PreferenceUtil.getInt(this, "fbsharetype") == 1 || PreferenceUtil.getInt(this, "fbinvitetype") == 2){
				int px = DensityUtil.dip2px(this, 550);
				view.getLayoutParams().width = px;
			}
			
			// Tab indicators built from a string label expose their text through
			// android.R.id.title.
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			
			tv.setTextSize(16);
			// The font path comes from FontAndLangSetUtil.getFont() and is loaded from assets on
			// each pass of the loop.
			Typeface typeFace = Typeface.createFromAsset(getAssets(),FontAndLangSetUtil.getFont());
			tv.setTypeface(typeFace, Typeface.BOLD);
			// Clearing the transformation shows the label exactly as stored in tabMenu rather than
			// transformed, for example into capitals.
			tv.setTransformationMethod(null);
			
			// The selected first tab uses its own background drawable; selected tabs at any other
			// position share title_bg_on, and unselected tabs get title_bg with white text.
			if (tabHost.getCurrentTab() == i) {//选中  
				if(i == 0){
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_on_new));//选中后的背景  
				}else{
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_on));//选中后的背景
				}
				tv.setTextColor(this.getResources().getColorStateList(R.color.fb_tab_color));
			} else {//不选中
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));//非选择的背景  
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			}
		}
	}
	
	@Override
	public void finish() {
		// Every finish() call notifies the close listener with (2, true). This covers the back key
		// and the branch without relative data; the close button notifies on its own.
		super.finish();
		
		Log.d("SDK", "facebookTab-finish");
		if(PopApi.getCloseListener() != null){
			PopApi.getCloseListener().onClose(2, true);
		}
	}	
	
	/**
	 * Image loading listener that fades an image in only the first time its URI is shown in the
	 * process.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so one list of shown URIs is shared by all instances and loader
		 * threads; entries are only added here, never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI already in the list skips the 500 ms fade, so an image shown again is
				// displayed without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
