/*
 * Shows a Facebook link-share screen on the same layout as the invite screen, with the like
 * section hidden and a logo loaded from preferences. onCreate builds a ShareDialog bound to this
 * activity and registers its callback with callbackManager. A click reads the link, image, title
 * and description from preferences and shows the dialog, unless the facebookShareSocailGet flag is
 * already true. The result returns through onActivityResult, and on success the callback sets the
 * button to its done state and reports to PopApi. Unlike the invite screen it keeps no static
 * state and refers to itself through FacebookShareActivity.this.
 */
package com.lorbevio.sdk.facebook.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

public class FacebookShareActivity extends Activity{
    /**
     * One per instance; onActivityResult forwards results here so the share callback runs.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private ShareDialog shareDialog;
    
    private ImageView shareLayoutImageview;
    private Button facebookShareButton;
    private LinearLayout facebookLikeLinearLayout;
    private LinearLayout facebookInviteShareLinearLayout;
    private DisplayImageOptions options;
    /**
     * Listener instance from FacebookTabActivity, passed to the single displayImage call below.
     */
    private ImageLoadingListener animateFirstListener = new FacebookTabActivity.AnimateFirstDisplayListener();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SDK","FacebookShareActivity-onCreate");
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.pop_fblike_dialog);
        
        //分享
        shareLayoutImageview = (ImageView) findViewById(R.id.like_share_invite_layout_imageview);
        facebookShareButton = (Button) findViewById(R.id.facebook_invite_share_button);
        facebookLikeLinearLayout = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
        facebookInviteShareLinearLayout = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
        // Only the invite/share section of the shared layout is shown.
        facebookLikeLinearLayout.setVisibility(View.GONE);
        facebookInviteShareLinearLayout.setVisibility(View.VISIBLE);
        
        //初始化图片
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub).showImageOnFail(R.drawable.stub).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        
        // An empty logo URL shows the stub drawable; a failed load shows it as well.
        ImageLoader.getInstance().displayImage(PreferenceUtil.getString(this,"fbRelativeSharelogo"), shareLayoutImageview, options, animateFirstListener);
        FontAndLangSetUtil.faceookLanguage(facebookShareButton, false, 2);//按钮默认未完成状态
        // Bound to this activity, so the dialog's result comes back to this activity's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("SDK","FacebookShareActivity-onSuccess-result:"+result.getPostId());
                FontAndLangSetUtil.faceookLanguage(facebookShareButton, true, 2);//按钮完成状态
                if(FacebookShareActivity.this!=null){
                    // Sends the stored server id and role id with "2", where the invite screen
                    // sends "1".
                    PopApi.sharedInstance().facebookSocailSuccess(FacebookShareActivity.this, PreferenceUtil.getString(FacebookShareActivity.this,"userOnlineServerId"),
                            "2", PreferenceUtil.getString(FacebookShareActivity.this, "userOnlineRoleId"));
                }
            }
            @Override
            public void onCancel() {
                // Only logs; the button and the stored flag are left as they were.
                Log.d("SDK","FacebookShareActivity-onCancel");
            }
            @Override
            public void onError(FacebookException error) {
                // Only logs the message; no report is sent.
                Log.d("SDK","FacebookShareActivity-onError-error:"+error.getMessage());
            }
        });
        //分享
        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SDK","share------RewardToReceiveSuccessFlag:"+PreferenceUtil.getBoolean(FacebookShareActivity.this, "facebookShareSocailGet"));
                // The empty branch means clicks are ignored once the flag is true.
                if(PreferenceUtil.getBoolean(FacebookShareActivity.this, "facebookShareSocailGet")){//分享点击成功之后不能在点击第二次
                    
                }else{
                    // When the dialog cannot show link content, the click does nothing.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        Log.d("SDK","FacebookShareActivity-show:");
                        String contentUrl = PreferenceUtil.getString(FacebookShareActivity.this, "fbRelativeShareurl");
                        String sharePicUrl = PreferenceUtil.getString(FacebookShareActivity.this, "fbRelativeShareimage");
                        String shareTitle = PreferenceUtil.getString(FacebookShareActivity.this, "fbRelativeSharetitle");
                        String shareContent = PreferenceUtil.getString(FacebookShareActivity.this, "fbRelativeSharecontent");
                        // Both the image URL and the content URL must be non-null and non-empty,
                        // or the click silently does nothing; title and description are not
                        // checked.
                        if(sharePicUrl!=null&&!"".equals(sharePicUrl)){
                            if(contentUrl!=null&&(!"".equals(contentUrl))){
                                // Each URL string is parsed into a Uri here, just before the
                                // content is built.
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentTitle(shareTitle)
                                    .setContentDescription(shareContent)
                                    .setImageUrl(Uri.parse(sharePicUrl))
                                    .setContentUrl(Uri.parse(contentUrl))
                                    .build();
                                shareDialog.show(content);
                            }
                        }
                    }
                }
            }
        });
        
        //每次打开时获取是否可以领奖标识，用来设置按钮状态
        Log.d("SDK","invite-init-RewardToReceiveSuccessFlag:"+PreferenceUtil.getBoolean(FacebookShareActivity.this, "facebookShareSocailGet"));
        // Restores the done state on each open when the flag is true, overriding the default state
        // set above.
        if(PreferenceUtil.getBoolean(FacebookShareActivity.this, "facebookShareSocailGet")){
            FontAndLangSetUtil.faceookLanguage(facebookShareButton, true, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the invite screen, super runs before the result is forwarded.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SDK","FacebookShareActivity-onActivityResult-requestCode:"+requestCode+"----resultCode:"+resultCode+"-----data:"+data);
        if(callbackManager!=null){
            // flag is true when callbackManager recognized the request code and handled the
            // result.
            boolean flag = callbackManager.onActivityResult(requestCode, resultCode, data);
            Log.d("SDK","FacebookShareActivity-onActivityResult-flag:"+flag);
        }
    }
}
