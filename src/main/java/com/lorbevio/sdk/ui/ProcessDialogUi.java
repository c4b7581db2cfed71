/*
 * Shows a cancelable loading dialog and closes it on its own after a countdown. show builds the
 * dialog and starts a thread that sleeps threadTime milliseconds eleven times, posting the
 * remaining count to handler after each sleep. handler hides the dialog when the count reaches
 * zero, unless the dialog has been replaced, hidden or checked with isShowing in the meantime.
 * mDialog, mcontext and flag are shared static state, so only one dialog is tracked at a time.
 */
package com.lorbevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.PreferenceUtil;

public class ProcessDialogUi {
	
	private static Dialog mDialog;
	private static Context mcontext;
	private static int threadTime = 1000;
	private static boolean flag = false;
	
	public static void setThreadTime(int threadTime) {
		ProcessDialogUi.threadTime = threadTime;
	}

	/**
	  * 展示loading窗口
	  */
	 public static void show(Context context){
	  mcontext = context;
	  mDialog = new AlertDialog.Builder(context).create();
	  mDialog.setCancelable(true);
	  mDialog.setCanceledOnTouchOutside(false);
	  mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		  @Override
		  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			  Log.d("SDK", "0");
		   // Back closes the dialog and search is consumed; other keys return false so the dialog
		   // handles them as usual.
		   if(keyCode == KeyEvent.KEYCODE_BACK){
			   Log.d("SDK", "1");
			   ProcessDialogUi.hide();
		   }else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			   Log.d("SDK", "2");
		   }else {
			   Log.d("SDK", "3");
		   return false; //默认返回 false
		   }
		   return true;
		  }
	  });
	  mDialog.show();
	  // Set after show, so it replaces the content AlertDialog installs when it is first shown.
	  mDialog.setContentView(R.layout.pop_loading_process_dialog_anim);
	  // Counts down and asks the handler to close the dialog once it reaches zero
	  final Dialog dialog = mDialog;
	  new Thread(new Runnable() {
			
			@Override
			public void run() {
				// With the default 1000 ms, messages 9 down to -1 are sent one per second; the one
				// with what 0 arrives after about 10 s and closes the dialog.
				int i = 10;
				while (i >= 0) {
					try {
						Log.d("SDK", "M-" + i);
						Thread.sleep(threadTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					i--;
					Message message = new Message();
					message.what = i;
					message.obj = dialog;
					ProcessDialogUi.handler.sendMessage(message);
				}
			}
		}).start();
	  // Reset after the thread starts so that this new countdown is allowed to close the dialog.
	  flag = false;
	 }
	 
	 
	 @SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what <= 0) {
					//关闭
					if (null != mcontext && 2121 != PreferenceUtil.getInt(mcontext, "gameId")) {
						// A countdown left from an earlier dialog does not close the one now shown.
						if (flag == false && msg.obj == mDialog) {
							ProcessDialogUi.hide();
						}
					}

				}

			}

		};

	 /**
	  * 隐藏对话框
	  */
	 public static void hide() {
	  if (mDialog != null) {
	      flag=true;
	      mDialog.hide();
	      mDialog.dismiss();
	      mDialog = null;
	  } 
	 }
	 
	 /**
	  * 当前是否在显示中
	  */
	 public static boolean isShowing(){
	  boolean isShowingFlag = false;
	  if(mDialog!=null){
	   // Checking also sets flag, so the countdown no longer closes this dialog.
	   flag = true;
	   isShowingFlag = mDialog.isShowing();
	  }
	  return isShowingFlag;
	 }

	}
