/*
 * Shows a Facebook app-invite screen. onCreate reuses the shared like/invite/share layout, hides
 * the like section, loads a logo from preferences and wires a button that calls the static
 * fbInvite, which opens AppInviteDialog over the static context with link and preview URLs read
 * from preferences. The dialog result returns through onActivityResult into callbackManager, which
 * runs the callback registered in onCreate. A completed invite reports to PopApi and switches the
 * button to its done state. The facebookInviteSocailGet preference decides both whether a click
 * does anything and the button's state when the screen opens.
 */
package com.lorbevio.sdk.facebook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

public class FacebookInviteActivity extends Activity{
   
    /**
     * Set in onCreate and cleared in onDestroy. The static fbInvite and the callbacks read it, so
     * the dialog opens over the most recently created instance.
     */
    private static Activity context;
    /**
     * Created with each instance. onActivityResult forwards results here so the dialog callback
     * below runs.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Built in onCreate on the static context, with its callback registered on callbackManager;
     * fbInvite shows the dialog through the static AppInviteDialog.show rather than through this
     * field.
     */
    private AppInviteDialog appInviteDialog;
    private ImageView inviteLayoutImageview;
    private Button facebookInviteButton = null;
    
    private LinearLayout facebookLikeLinearLayout;
    private LinearLayout facebookInviteShareLinearLayout;
    private DisplayImageOptions options;
    /**
     * Listener instance taken from FacebookTabActivity and handed to the displayImage call below.
     */
    private ImageLoadingListener animateFirstListener = new FacebookTabActivity.AnimateFirstDisplayListener();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SDK","FacebookInviteActivity");
        super.onCreate(savedInstanceState);
        context = this;
        // Runs before the layout and the AppInviteDialog are created, so the Facebook classes used
        // later in this method find the SDK initialized.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.pop_fblike_dialog);
        
        //分享invite
        inviteLayoutImageview = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
        facebookInviteButton = (Button) findViewById(R.id.facebook_invite_share_button);
        facebookLikeLinearLayout = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
        facebookInviteShareLinearLayout = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
        // The shared layout holds both a like section and an invite/share section; this screen
        // shows only the second.
        facebookLikeLinearLayout.setVisibility(View.GONE);
        facebookInviteShareLinearLayout.setVisibility(View.VISIBLE);
        
        //初始化图片
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub).showImageOnFail(R.drawable.stub).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        
        // An empty URL from preferences shows the stub drawable through showImageForEmptyUri; a
        // failed load shows it through showImageOnFail.
        ImageLoader.getInstance().displayImage(PreferenceUtil.getString(this,"fbRelativeInvitelogo"), inviteLayoutImageview, options, animateFirstListener);
        
        FontAndLangSetUtil.faceookLanguage(facebookInviteButton, false, 3);//按钮默认未完成的状态
        facebookInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PreferenceUtil.getBoolean(context,"facebookInviteSocailGet")){//邀请奖励尚未领取时才可邀请
                    if(context!=null){
                        // Both URLs are read at click time, so values stored after the screen
                        // opened are still used.
                        fbInvite(PreferenceUtil.getString(context, "fbRelativeInviteurl"),PreferenceUtil.getString(context, "fbRelativeInviteimage"));//邀请好友
                    }
                }
            }
        });
        appInviteDialog = new AppInviteDialog(context);
        appInviteDialog.registerCallback(callbackManager,
                new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        Log.d("SDK","facebookInvite-onSuccess-result:"+result.getData());
                        // The Bundle must be non-null before "didComplete" is read from it.
                        if(result.getData()!=null&&!"".equals(result.getData())){
                            // The value is fetched as an Object and turned into text before
                            // parsing, e.g. a stored Integer 2 becomes "2", then num 2, which
                            // counts as a completed invite.
                            String didCompleteNumber = result.getData().get("didComplete").toString();
                            Log.d("SDK","facebookInvite-onSuccess-result-didCompleteNumber:"+didCompleteNumber);
                            int num = Integer.parseInt(didCompleteNumber);
                            if(num>=1){//0为取消邀请，》=1时邀请成功
                                if(context!=null){
                                    // Sends the stored server id and role id with "1"; the share
                                    // screen makes the same call with "2" in this position. The
                                    // context check matters because onDestroy clears context.
                                    PopApi.sharedInstance().facebookSocailSuccess(context, PreferenceUtil.getString(context, "userOnlineServerId"), "1", PreferenceUtil.getString(context,"userOnlineRoleId"));
                                    FontAndLangSetUtil.faceookLanguage(facebookInviteButton, true, 3);//设置已点击按钮状态
                                }
                            }
                        }
                    }
                    @Override
                    public void onCancel() {
                        Log.d("SDK","facebookInvite-onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("SDK","facebookInvite-onError-error:"+error.getMessage());
                    }
                });
        
        //每次打开时获取是否可以领奖标识，用来设置按钮状态
        Log.d("SDK","invite-init-RewardToReceiveSuccessFlag:"+PreferenceUtil.getBoolean(context, "facebookInviteSocailGet"));
        // The button was set to its not-done state above, so this restores the done state on each
        // open once the flag is stored as true.
        if(PreferenceUtil.getBoolean(context, "facebookInviteSocailGet")){
            FontAndLangSetUtil.faceookLanguage(facebookInviteButton, true, 3); 
        }
    }

    /**  
    * fbInvite:邀请好友功能
    */
    public static void fbInvite(String fbInviteUrl,String fbInviteImageUrl){
        // Static so it can be called without an instance; it shows over context, the most recently
        // created instance. When canShow is false nothing opens and no callback runs.
        Log.d("SDK","FacebookInviteActivity-fbInvite");
        if (AppInviteDialog.canShow()) {
            Log.d("SDK","fbInvite2");
            AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(fbInviteUrl)
                .setPreviewImageUrl(fbInviteImageUrl)
                .build();
            AppInviteDialog.show(context, content);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The static reference would otherwise keep this closed screen alive.
        context = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SDK","FacebookInviteActivity-onActivityResult-requestCode:"+requestCode+"----resultCode:"+resultCode+"-----data:"+data);
        // Forwarding here is what lets the invite callback registered in onCreate run; this
        // override does not call super.
        if(callbackManager!=null){
            boolean flag = callbackManager.onActivityResult(requestCode, resultCode, data);
            Log.d("SDK","FacebookInviteActivity-onActivityResult-flag:"+flag);
        }
    }
}
