/*
 * Shows the like panel with a logo and a button, reading the logo URL, page URL, server and role
 * from preferences. The logo and page keys are the ones PopApi.facebookRelative saves from the
 * social settings. The reward flag is the one facebookSocailGet or facebookSocailSuccess stores. A
 * click while the flag is false opens the page, reports type "3" and switches the button to its
 * done state; the flag itself turns true only when the platform's answer arrives.
 */
package com.lorbevio.sdk.facebook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * Screen that shows only the like panel of the shared layout. A click opens the game's Facebook
 * page and reports the like reward.
 */
public class FacebookLikeActivity extends Activity {

    private ImageView likeLayoutImageview;
    private Button facebookLikeButton;
    private LinearLayout facebookLikeLinearLayout;
    private LinearLayout facebookInviteShareLinearLayout;
    private DisplayImageOptions options;
    /**
     * Reuses FacebookTabActivity's listener class for the logo load.
     */
    private ImageLoadingListener animateFirstListener = new FacebookTabActivity.AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SDK","FacebookLikeActivity-onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_fblike_dialog);

        likeLayoutImageview = (ImageView) findViewById(R.id.facebook_like_imageview);
        facebookLikeButton = (Button) findViewById(R.id.facebook_like_button);
        facebookLikeLinearLayout = (LinearLayout) findViewById(R.id.facebook_like_linearLayout);
        facebookInviteShareLinearLayout = (LinearLayout) findViewById(R.id.facebook_invite_share_linearLayout);
        // The layout holds both panels; hiding the invite and share panel leaves only the like
        // panel.
        facebookLikeLinearLayout.setVisibility(View.VISIBLE);
        facebookInviteShareLinearLayout.setVisibility(View.GONE);

        //初始化图片
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub).showImageOnFail(R.drawable.stub).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        // A corner radius of 0 draws the logo unrounded. The stub drawable shows while loading,
        // for an empty URL and on failure, and the logo is cached in memory and on disk.
        ImageLoader.getInstance().displayImage(PreferenceUtil.getString(this,"fbRelativeLikelogo"), likeLayoutImageview, options, animateFirstListener);

        FontAndLangSetUtil.faceookLanguage(facebookLikeButton, false, 1);//按钮默认未完成状态
        facebookLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the reward flag is set, the click is ignored.
                if(!PreferenceUtil.getBoolean(FacebookLikeActivity.this, "facebookLikeSocailGet")){
                    Facebook.openFacebook(FacebookLikeActivity.this, PreferenceUtil.getString(FacebookLikeActivity.this, "fbRelativeLikeurl"));
                    // Type "3" reports a like.
                    PopApi.sharedInstance().facebookSocailSuccess(FacebookLikeActivity.this, PreferenceUtil.getString(FacebookLikeActivity.this, "userOnlineServerId"),
                            "3", PreferenceUtil.getString(FacebookLikeActivity.this, "userOnlineRoleId"));
                    // The button turns done before the platform answers; if the report fails, the
                    // flag stays false and the next click reports again.
                    FontAndLangSetUtil.faceookLanguage(facebookLikeButton, true, 1);
                }
            }
        });

        //每次打开时获取是否可以领奖标识，用来设置按钮状态
        if(PreferenceUtil.getBoolean(FacebookLikeActivity.this, "facebookLikeSocailGet")){
            // Runs after the listener is set, so a flag stored on an earlier visit shows the done
            // state at once. This screen never refreshes the flag with facebookSocailGet itself.
            FontAndLangSetUtil.faceookLanguage(facebookLikeButton, true, 1);
        }
    }
}
