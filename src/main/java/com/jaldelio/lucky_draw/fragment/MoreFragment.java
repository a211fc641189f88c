/*
 * Builds a menu screen of rows that open other screens or run account and cache actions.
 * onCreateView inflates the layout, sets the host's task-notice icon from AppDao, shows either the
 * sign-in and plan-info rows or the reset-password row from ConfigUtils.getIstelecom, and makes
 * this fragment the click listener of every row. onClick switches on the row id and either starts
 * an activity or opens a DialogNormal confirmation. Confirming cache clearing runs deleteAppInfo
 * on a worker thread, which reports to handler so a ProgressDialog appears and later closes.
 * Confirming logout clears stored credentials, stops the download service and returns to
 * WelcomeActivity.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.GameIntroductionActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.activity.MyAppActivity;
import com.jaldelio.lucky_draw.activity.MyShoppingActivity;
import com.jaldelio.lucky_draw.activity.ResetPasswordActivity;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;

import java.io.File;

@SuppressLint("NewApi")
public class MoreFragment extends Fragment implements OnClickListener {
	
	/**
	 * Row containers looked up in onCreateView; baseLayout is the inflated root that onCreateView
	 * returns.
	 */
	private LinearLayout myAppLayout, myAccountLayout, myDownloadLayout,
	myPrizeLayout, mySignInLayout, myPlanInfoLayout, mobileGuideLayout,
	disclaimLayout, resetPwdLayout, clearCacheLayout, logoutLayout,
	baseLayout;
	
	/**
	 * Divider images whose visibility is switched together with their rows.
	 */
	private ImageView mySignInBorder, myPlanInfoBorder, resetPwdBorder;
	
	/**
	 * Set in onCreateView and later used by onClick and deleteUserinfo, so those must run after
	 * the view has been created.
	 */
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so it is not attached to container here; the framework
		// attaches the returned view.
		baseLayout = (LinearLayout)inflater.inflate(R.layout.fragment_more_v3, null);
		
		context = getActivity();
		
		// 任务提示
		AppDao appDao = new AppDao(getActivity());
		// Looked up in the host activity rather than in baseLayout, so the host's layout must
		// contain this view.
		ImageView ivTaskNotice = (ImageView) getActivity().findViewById(R.id.action_bar_task_notice);
		if(appDao.hasUncompletedTask()){
			ivTaskNotice.setVisibility(View.VISIBLE);
		}else{
			ivTaskNotice.setVisibility(View.GONE);
		}
		
		myAppLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_my_app);
		myAccountLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_my_account);
		myDownloadLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_my_download);
		myPrizeLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_my_prize);
		mySignInLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_my_sign_in);
		mySignInBorder = (ImageView)baseLayout.findViewById(R.id.v3_more_my_sign_in_border);
		myPlanInfoLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_my_plan_info);
		myPlanInfoBorder = (ImageView)baseLayout.findViewById(R.id.v3_more_my_plan_info_border);
		mobileGuideLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_mobile_guide);
		disclaimLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_disclaim);
		resetPwdLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_reset_pwd);
		resetPwdBorder = (ImageView)baseLayout.findViewById(R.id.v3_more_reset_pwd_border);
		clearCacheLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_clear_cache);
		logoutLayout = (LinearLayout)baseLayout.findViewById(R.id.v3_more_logout);
		
		// Only VISIBLE is ever set, so the rows not chosen here keep whatever visibility the
		// layout gives them.
		if(ConfigUtils.getIstelecom(context)){
			
			mySignInLayout.setVisibility(View.VISIBLE);
			mySignInBorder.setVisibility(View.VISIBLE);
			myPlanInfoLayout.setVisibility(View.VISIBLE);
			myPlanInfoBorder.setVisibility(View.VISIBLE);
			
		}else{
			
			resetPwdLayout.setVisibility(View.VISIBLE);
			resetPwdBorder.setVisibility(View.VISIBLE);
			
		}
		
		// Every row shares this fragment as its listener, and onClick tells them apart by view id.
		myAppLayout.setOnClickListener(this);
		myAccountLayout.setOnClickListener(this);
		myDownloadLayout.setOnClickListener(this);
		myPrizeLayout.setOnClickListener(this);
		mySignInLayout.setOnClickListener(this);
		myPlanInfoLayout.setOnClickListener(this);
		mobileGuideLayout.setOnClickListener(this);
		disclaimLayout.setOnClickListener(this);
		resetPwdLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		
		return baseLayout;
	}
	
	@Override
	public void onClick(View v) {
		
		// Default target for the rows that only show a web page with a url and title; other rows
		// replace it with a new Intent or retarget it with setClass.
		Intent intent = new Intent(getActivity(), GameIntroductionActivity.class);
		Bundle data = new Bundle();
		
		switch (v.getId()) {
		
		case R.id.v3_more_my_app:
			
			intent = new Intent(getActivity(), MyAppActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.v3_more_my_account:
			
			// Phone number and session id are read from ConfigUtils at click time, so the link
			// always carries the login that is current when tapped.
			data.putString("url", "https://portal.example/user/luckyBeansRecord_android?phone=" + ConfigUtils.getPhoneNumber(getActivity())
					+ "&sessionId=" + ConfigUtils.getSessionId(getActivity()));
			data.putString("title", "账户明细");
			intent.putExtras(data);
			startActivity(intent);
			
			break;

		case R.id.v3_more_my_download:
			
			data.putString("url", "https://portal.example/user/flow_android?phone=" + ConfigUtils.getPhoneNumber(getActivity())
					+ "&sessionId=" + ConfigUtils.getSessionId(getActivity()));
			data.putString("title", "流量消耗");
			intent.putExtras(data);
			startActivity(intent);

			break;

		case R.id.v3_more_my_prize:
			
			// Retargets the default intent; data is never attached here, so the activity starts
			// with no extras.
			intent.setClass(context, MyShoppingActivity.class);
			startActivity(intent);
			
			break;

		case R.id.v3_more_my_sign_in:
			
			data.putString("url", "https://portal.example/signInReward_android?phone=" + ConfigUtils.getPhoneNumber(getActivity())
					+ "&sessionId=" + ConfigUtils.getSessionId(getActivity()));
			data.putString("title", "签到");
			intent.putExtras(data);
			startActivity(intent);
			
			break;
			
		case R.id.v3_more_my_plan_info:
			
			data.putString("url", "https://portal.example/android-personal-center?phone=" + ConfigUtils.getPhoneNumber(getActivity())
					+ "&sessionId=" + ConfigUtils.getSessionId(getActivity()));
			data.putString("title", "套餐信息");
			intent.putExtras(data);
			startActivity(intent);
			
			break;
		
		case R.id.v3_more_mobile_guide:
			// Unlike the account, download, sign-in and plan-info pages, this URL and the
			// disclaimer URL carry no phone or session parameters.
			data.putString("title", "手机指南");
			data.putString("url",
					"http://portal.example/guide/index");
			intent.putExtras(data);
			startActivity(intent);
			break;
			
		case R.id.v3_more_disclaim:
			data.putString("url", "http://portal.example/user/disclaimer_android");
			data.putString("title", "免责声明");
			intent.putExtras(data);
			startActivity(intent);
			
			break;
			
		case R.id.v3_more_reset_pwd:
			
			intent.setClass(context, ResetPasswordActivity.class);
			startActivity(intent);
			
			break;

		case R.id.v3_more_clear_cache:

			// Configured as a two-button text dialog: sure and cancel are visible, the middle
			// button and the custom content view are hidden.
			final DialogNormal dialogNormal = new DialogNormal(getActivity());
			dialogNormal.btnSure.setVisibility(View.VISIBLE);
			dialogNormal.btnMiddle.setVisibility(View.GONE);
			dialogNormal.btnCancel.setVisibility(View.VISIBLE);
			dialogNormal.content.setVisibility(View.VISIBLE);
			dialogNormal.dialog_content_view.setVisibility(View.GONE);
			dialogNormal.title.setText("清除缓存");
			dialogNormal.content.setText("确认清除所有缓存？");
			dialogNormal.btnSure.setText("清除");
			dialogNormal.btnCancel.setText("取消");
			
			dialogNormal.btnSure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The dialog is dismissed first; progress for the deletion is shown through
					// handler, not through this dialog.
					dialogNormal.dialog.dismiss();
					deleteAppInfo();
					
				}
			});
			
			dialogNormal.btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialogNormal.dialog.dismiss();
					
				}
			});
			
			dialogNormal.dialog.show();
			
			break;

		case R.id.v3_more_logout:
			
			// Uses the same two-button configuration as the clear-cache dialog.
			final DialogNormal dialog = new DialogNormal(getActivity());
			dialog.btnSure.setVisibility(View.VISIBLE);
			dialog.btnMiddle.setVisibility(View.GONE);
			dialog.btnCancel.setVisibility(View.VISIBLE);
			dialog.content.setVisibility(View.VISIBLE);
			dialog.dialog_content_view.setVisibility(View.GONE);
			dialog.title.setText("注销");
			dialog.content.setText("确认停止所有下载并退出当前账号？");
			dialog.btnSure.setText("退出");
			dialog.btnCancel.setText("取消");
			
			dialog.btnSure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					dialog.dialog.dismiss();
					
					// Credentials are cleared before the restart, so any later ConfigUtils read
					// returns the empty values.
					deleteUserinfo();
					
					Intent intent = new Intent();
					intent.setClass(context, WelcomeActivity.class);
					// Stops the download service with an intent that names an action, not a
					// component class.
					Intent downloadIntent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
					context.stopService(downloadIntent);
					// After WelcomeActivity is started, the host is cast to HomeActivity and
					// finished, so Back does not return to this screen.
					startActivity(intent);
					((HomeActivity)context).finish();
					
				}
			});
			
			dialog.btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dialog.dismiss();
					
				}
			});
			
			dialog.dialog.show();
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Resets the stored login; with istelecom false, the next onCreateView shows the
	 * reset-password row instead of sign-in and plan-info.
	 */
	protected void deleteUserinfo() {

		ConfigUtils.setIstelecom(context,false);
		ConfigUtils.setLoginToken(context, "");
		ConfigUtils.setPhoneNumber(context, "");
		ConfigUtils.setSessionId(context, "");
		
	}

	/**
	 * Created on STARTCLEAR and cancelled on CLEARCOMPLETE; the null check covers a completion
	 * message that arrives when no dialog exists.
	 */
	private ProgressDialog progressdialog;

	private static final int CLEARCOMPLETE = 1;
	private static final int STARTCLEAR = 2;
	/**
	 * Built when the fragment is constructed, so its messages run on that thread's looper, where
	 * dialogs and toasts can be shown; the worker thread only posts message codes to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEARCOMPLETE:
				if (progressdialog != null) {
					progressdialog.cancel();
				}
				Toast.makeText(getActivity(), "已成功清除所有缓存信息",
						Toast.LENGTH_SHORT).show();
				break;

			case STARTCLEAR:
				progressdialog = ProgressDialog.show(getActivity(), null,
						"正在清除...");
				break;
			}

		};
	};

	// 清除程序数据
	void deleteAppInfo() {
		// File deletion runs off the UI thread; STARTCLEAR is sent before any deletion and
		// CLEARCOMPLETE after all of it, so the progress dialog covers the whole job.
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(STARTCLEAR);
				Context context = getActivity();
				// 文件数据
				String filepath = getActivity().getCacheDir().toString();
				Log.e("filepath", filepath);

				// deletefile also removes the cache directory itself after its contents, not just
				// the files inside it.
				deletefile(new File(filepath));

				// The package's external data directory is only deleted while external storage is
				// mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					deletefile(new File(Environment
							.getExternalStorageDirectory()
							+ "/android/data/"
							+ context.getPackageName()));
					Log.e("path", Environment.getExternalStorageDirectory()
							.toString());
				}
				handler.sendEmptyMessage(CLEARCOMPLETE);
			}
		}.start();

	}

	/**
	 * Depth-first: a directory's children are deleted before the directory, because a non-empty
	 * directory cannot be deleted. For cache/a/b.txt the order is b.txt, a, then cache. A path
	 * that does not exist matches neither branch and is left alone.
	 */
	private void deletefile(File f) {
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File[] filelist = f.listFiles();
			for (File file : filelist) {
				Log.e("log", file.getName());
				deletefile(file);
			}
			f.delete();
		}
	}

}
