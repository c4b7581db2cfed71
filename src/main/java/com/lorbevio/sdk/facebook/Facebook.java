/*
 * Wraps the Facebook SDK for login, link sharing, app invites, Messenger sharing and opening
 * Facebook pages, all through static state that init sets up. init must run first. It stores the
 * Activity, initializes the SDK, logs the key hashes of a named package's signing certificates,
 * and creates one CallbackManager that the login manager, invite dialog and share dialog all
 * register with. The host activity then has to forward its results to onActivityResult, or none of
 * those callbacks fire. A login, whether from a fresh flow or an existing access token, ends in
 * PopApi's otherLoginPlat with the user id and the value 1.
 */
package com.lorbevio.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.LoginAuthorizationType;
import com.facebook.internal.Utility;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.ViewUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class Facebook {
	/**
	 * Holds the description from the most recent fbShare call; nothing in this file reads it back.
	 */
	private static String description="";
	
	/**
	 * Shared by the login, invite and share callbacks; it stays null until init runs, which
	 * onActivityResult checks for.
	 */
	private static CallbackManager callbackManager;
	private static LoginManager loginManager;
	private static ShareDialog shareDialog;
	private static AppInviteDialog  appInviteDialog;
	/**
	 * Set by init by casting its Context, so init must receive an Activity or the cast throws
	 * ClassCastException.
	 */
	private static Activity context;
	
	/**
	 * Replaced on each fbShare or fbMessageDialog call, so only the latest caller is told about
	 * share cancellations and errors.
	 */
	private static FacebookListener facebookListener;

	/**
	 * Calling this again replaces the stored activity, callback manager and dialogs, and registers
	 * the login callback with the new manager.
	 */
	public static void init(Context c,String fbAppPack) {
		context = (Activity) c;
		Log.d("SDK", "Facebook");
		FacebookSdk.sdkInitialize(c);


        // Log the key hash of each signing certificate of the given package
        try {  
            // Throws NameNotFoundException when fbAppPack is not installed; the catch below lets
            // the rest of init still run, because the try covers only this hashing step.
            PackageInfo info=c.getPackageManager().getPackageInfo(fbAppPack, PackageManager.GET_SIGNATURES);  
            for(Signature signature:info.signatures)  
            {  
                // Each certificate is SHA-hashed and Base64-encoded, which is the key hash form
                // registered with a Facebook app.
                MessageDigest md = MessageDigest.getInstance("SHA");  
                md.update(signature.toByteArray());  
                
                Log.d("SDK", "Facebook-KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));  
            }  
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();  
        }
        catch (PackageManager.NameNotFoundException e) {  
                  e.printStackTrace();  
        }
        
        // Every callback registered below shares this one manager, and its onActivityResult passes
        // each result to the flow that started it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
    		new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    String uid = accessToken.getUserId();
                    Log.d("SDK", "onSuccess-uid:" + uid);
                    // Uses the stored activity rather than the caller's context, and passes the
                    // same 1 that login passes when a token already exists.
                    PopApi.sharedInstance().otherLoginPlat(context, uid,1);
                }

                @Override
                public void onCancel() {
                    Log.d("SDK", "facebookLogin-onCancel");
                }

				@Override
				public void onError(FacebookException exception) {
					Log.d("SDK", "facebookLogin-onError-exception:" + exception);
				}
            });
        
        appInviteDialog = new AppInviteDialog(context);
        appInviteDialog.registerCallback(callbackManager,
        		new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					Log.d("SDK", "facebookInvite-onSuccess-result:" + result.getData());
				}

				@Override
				public void onError(FacebookException error) {
					Log.d("SDK", "facebookInvite-onError-error:" + error.getMessage());
				}

				@Override
				public void onCancel() {
					Log.d("SDK", "facebookInvite-onCancel");
				}});
        
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(callbackManager,
        		new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d("SDK", "facebookShare-onSuccess-result:" + result.getPostId());
				}
				@Override
				public void onCancel() {
					Log.d("SDK", "facebookShare-onCancel");
					// A cancellation reaches the listener as code 1, the same code used for
					// errors.
					facebookListener.onFailed(1, "facebook share cancel");
				}

				@Override
				public void onError(FacebookException error) {
					Log.d("SDK", "facebookShare-onError-error:" + error.getMessage());
					facebookListener.onFailed(1, error.getMessage());
				}
            });
	}
	
	/**
	 * Must be called from the host activity's onActivityResult, or the login, invite and share
	 * callbacks never fire. Calls made before init are ignored because the manager is still null.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		 Log.d("SDK", "FaceBook-onActivityResult-requestCode:" + requestCode + "----resultCode:" + resultCode +
				 "-----data:" + data);
		 if (callbackManager != null) {
			 callbackManager.onActivityResult(requestCode, resultCode, data);
		 }
	 }
    
    /**
     * If an access token already exists, its user id goes to PopApi at once. Otherwise a login
     * flow starts, and the result arrives later through the callback registered in init.
     */
    public static void login(Context callctx) {
    	Log.d("SDK", "FaceBook-login");
       AccessToken accessToken = AccessToken.getCurrentAccessToken();
       Log.d("SDK", "FaceBook-login-accessToken:" + accessToken);
       if(accessToken == null) {
    	   Log.d("SDK", "accessToken == null");
    	   LoginManager loginManager = getLoginManager();
           loginManager.setDefaultAudience(LoginButtonProperties.getDefaultAudience());
           loginManager.setLoginBehavior(LoginButtonProperties.getLoginBehavior());
           // The publish flow runs only after setPublishPermissions. With no type set, including
           // the default null, the read flow runs with the stored list, which is empty by default.
           if (LoginAuthorizationType.PUBLISH.equals(LoginButtonProperties.authorizationType)) {
               Log.d("SDK", "aLoginAuthorizationType.PUBLISH.equals(LoginButtonProperties.authorizationType)");
               if (context != null) {
            	   loginManager.logInWithPublishPermissions(context, LoginButtonProperties.permissions);
               }
               
           } else {
               loginManager.logInWithReadPermissions(context, LoginButtonProperties.permissions);
           }
       } else {
    	   String uid = accessToken.getUserId();
    	   Log.d("SDK", "uid:" + uid);
    	   PopApi.sharedInstance().otherLoginPlat(callctx, uid,1);
       }
    }
    
    /**
     * Holds the static login settings that login reads. Read and publish permissions exclude each
     * other until clearPermissions resets the type.
     */
    static class LoginButtonProperties {

        private static DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
        private static List<String> permissions = Collections.emptyList();
        private static LoginAuthorizationType authorizationType = null;
        private static LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        public static void setDefaultAudience(DefaultAudience da) {
            defaultAudience = da;
        }

        public static DefaultAudience getDefaultAudience() {
            return defaultAudience;
        }

        /**
         * Throws if publish permissions are already set; the list is stored as given, and an empty
         * one is allowed.
         */
        public static void setReadPermissions(List<String> permission) {
            if (LoginAuthorizationType.PUBLISH.equals(authorizationType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setReadPermissions after setPublishPermissions has been called.");
            }
            permissions = permission;
            authorizationType = LoginAuthorizationType.READ;
        }

        public static void setPublishPermissions(List<String> permission) {
            if (LoginAuthorizationType.READ.equals(authorizationType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setPublishPermissions after setReadPermissions has been called.");
            }

            // Publish permissions must be a non-empty list, unlike read permissions.
            if (Utility.isNullOrEmpty(permission)) {
                throw new IllegalArgumentException(
                        "Permissions for publish actions cannot be null or empty.");
            }
            permissions = permission;
            authorizationType = LoginAuthorizationType.PUBLISH;
        }

        static List<String> getPermissions() {
            return permissions;
        }

        /**
         * Clears both the list and the type, so either setter can be called again afterwards.
         */
        public static void clearPermissions() {
            permissions = null;
            authorizationType = null;
        }

        public static void setLoginBehavior(LoginBehavior lb) {
            loginBehavior = lb;
        }

        public static LoginBehavior getLoginBehavior() {
            return loginBehavior;
        }
    }
    
    /**
     * Caches LoginManager's singleton on first use and returns the same instance after that.
     */
    static LoginManager getLoginManager() {
        if (loginManager == null) {
        	loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }
	
	/**
	 * Stores the listener and description, then builds and shows the link share on the UI thread.
	 * If ShareDialog.canShow returns false, nothing is shown and the listener is not called.
	 */
	public static void fbShare(final Activity a, final String title, 
			final String imageUrl, final String description,
			final String contentUrl, FacebookListener factb) {
		
		Log.d("SDK", "fbShare-title:" + title + "-----description:" + description +
				"-----contentUrl:" + contentUrl);
		
		Facebook.description = description;
		Facebook.facebookListener = factb;
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ShareDialog.canShow(ShareLinkContent.class)) {
					Log.d("SDK", "fbShare-show:");
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(title)
					.setContentDescription(description)
					.setImageUrl(Uri.parse(imageUrl))
					.setContentUrl(Uri.parse(contentUrl))
					.build();
	
					// The outcome comes back through the share callback registered in init, once
					// onActivityResult is forwarded.
					shareDialog.show(linkContent);
				}
			}});
	}
	
	/**
	 * Shows the invite dialog on the stored activity, but only when the SDK reports it can.
	 * Results go to the invite callback from init, which only logs them.
	 */
	public static void fbInvite(String appLinkUrl, String previewImageUrl) {
		Log.d("SDK", "fbInvite");
		if(AppInviteDialog.canShow()) {
			Log.d("SDK", "fbInvite2");
			AppInviteContent content = new AppInviteContent.Builder()
			.setApplinkUrl(appLinkUrl)
			.setPreviewImageUrl(previewImageUrl)
			.build();
			

			AppInviteDialog.show(context, content);
			

		}
	}
	
	public static void openFacebook(Activity activity,String url) {
		Intent intent = null;
                String uri = "fb://facewebmodal/f?href=" + url;
                
                PackageManager packageManager= activity.getPackageManager();
                intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                // Fall back to the browser when the Facebook app is not installed
                if (intent == null) {
                	Log.d("SDK", "openFacebook-web:" + url);
                	ViewUtil.OpenUrl(context, url);
                } else {

                	Log.d("SDK", "openFacebook-app:" + url);
                	Uri content_url = Uri.parse(uri);  
                    // The launch intent only checks that the app is present. It is replaced by a
                    // VIEW intent on the fb URI, so the app opens that page rather than its home
                    // screen.
                    intent = new Intent(Intent.ACTION_VIEW, content_url);
                    activity.startActivity(intent);
                }
	}
	
	
	/**
	 * Starts the staggered social requests and tells PopApi which server the player entered. It
	 * then saves the role and server ids in preferences under fixed keys.
	 */
	public static void facebookSocailInit(Context context, String serverId, String roleId) {
		Log.d("SDK", "facebookSocailInit-serverId:" + serverId + "----roleId:" + roleId);
		facebookSocailGet(serverId, roleId);
        PopApi.sharedInstance().intoTheAreaService(context, serverId);
        PreferenceUtil.pubString(context, "userOnlineRoleId", roleId);
        PreferenceUtil.pubString(context, "userOnlineServerId", serverId);

        LocalPush.pull("", "", 300, 1);
	}
	
	private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
	private static MessengerThreadParams mThreadParams;
	private static boolean mPicking;
	
	/**
	 * If the stored activity's intent is ACTION_PICK, this is treated as a Messenger reply flow
	 * and the image goes back through finishShareToMessenger. Otherwise a new Messenger share
	 * starts with request code 1.
	 */
	public static void facebookMessenger(int drawableId) {
		Intent intent = context.getIntent();
	    if (Intent.ACTION_PICK.equals(intent.getAction())) {
	      mThreadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
	      // Once set, this stays true for the life of the process, so every later call also takes
	      // the finish path.
	      mPicking = true;
	    }
	    
	    ShareToMessengerParams shareToMessengerParams =
	   	      ShareToMessengerParams.newBuilder(
	            Uri.parse("android.resource://" + context.getPackageName() + "/" + drawableId),
	   	          "image/jpeg")
	   	        .setMetaData("{ \"image\" : \"tree\" }")
	   	        .build();

	  if (mPicking) {
	    MessengerUtils.finishShareToMessenger(context, shareToMessengerParams);
	  } else {
	    MessengerUtils.shareToMessenger(
	        context,
	        REQUEST_CODE_SHARE_TO_MESSENGER,
	        shareToMessengerParams);
	   	}
	}
	
	/**
	 * Sends the link through Messenger's message dialog on the stored activity. The listener
	 * stored here replaces the one that the share dialog callbacks in init report to.
	 */
	public static void fbMessageDialog(final String title,
            final String imageUrl, final String description,
            final String contentUrl, FacebookListener factb) {
		
		Log.d("SDK", "fbMessageDialog");
		Facebook.facebookListener = factb;
		
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
		.setContentTitle(title)
		.setContentDescription(description)
		.setImageUrl(Uri.parse(imageUrl))
		.setContentUrl(Uri.parse(contentUrl))
		.build();
		
		MessageDialog.show(context, linkContent);
	}
	
	/**
	 * Sends three PopApi requests for the same server and role: type "3" at once, "2" after 6
	 * seconds and "1" after 12 seconds. Each Handler is created without a Looper argument, so this
	 * must run on a thread that has a Looper.
	 */
	public static void facebookSocailGet(final String serverId, final String roleId) {
		Log.d("SDK", "facebookSocailGet");
		PopApi.sharedInstance().facebookSocailGet(context, serverId, "3", roleId);
		
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		Log.d("SDK", "fbshare");
   				PopApi.sharedInstance().facebookSocailGet(context, serverId, "2", roleId);
            }
        }, 6000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		Log.d("SDK", "invite");
   				PopApi.sharedInstance().facebookSocailGet(context, serverId, "1", roleId);
            }
        }, 12000);
	}
}
