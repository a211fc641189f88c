/*
 * Backs a list of AppInfo rows and wires each row's controls to download, install-or-launch and
 * detail actions. getView inflates or reuses a row and copies the state and task id stored through
 * AppDao for the same URL onto the item. It then attaches a fresh ButtonClickListener to the
 * download button, install button, icon and row background. The listener acts by the clicked
 * view's id: downloads go through DownloadUtil, sometimes after a dialog that first sends a stop
 * request to a service, and the install button launches, installs or offers a download depending
 * on the APK file on disk and the installed packages. The public datasize field, set by callers,
 * caps the row count.
 */
package com.jaldelio.lucky_draw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.adapter.holder.AppInfoHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.service.DownloadListener;
import com.jaldelio.lucky_draw.service.DownloadUtil;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * 应用列表自定义适配器
 */
@SuppressLint("NewApi")
public class AppInfoAdapter extends BaseAdapter {
	/**
	 * The backing list; addApp, addAppItems and setListData all change it without calling
	 * notifyDataSetChanged, so callers must refresh the view themselves.
	 */
	private List<AppInfo> data;
	private Context context;
	/**
	 * Holds whichever item getView bound last; each listener gets its own reference through its
	 * constructor and does not read this field.
	 */
	private AppInfo appInfo;
	/**
	 * Upper bound on the rows reported by getCount. It starts at 0, so until a caller assigns it,
	 * a non-empty list shows no rows.
	 */
	public int datasize;
	public AppInfoAdapter(Context context, List<AppInfo> data) {
		super();
		this.context = context;
		this.data = data;
	}

	public void addApp(AppInfo appInfo) {
		data.add(appInfo);
	}

    public void addAppItems(List<AppInfo> appInfos) {
        data.addAll(appInfos);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the smaller of data.size() and datasize, or 0 for a null list; e.g. 25 items with
     * datasize 10 gives 10 rows, and 5 items with datasize 10 gives 5.
     */
    @Override
    public int getCount() {
        if (data == null)
            return 0;
        else {
            if (data.size() > datasize) {
                return datasize;
            }
        }
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_simple_info_item, null);

            holder = new AppInfoHolder(convertView);
            convertView.setTag(holder);


        } else {
            holder = (AppInfoHolder) convertView.getTag();

            // Clears the recycled icon so a reused row does not show the previous item's image
            // while setData loads the new one.
            holder.appImageHeader.setImageBitmap(null);
        }

        appInfo = data.get(position);

        // The database record keyed by the app URL supplies the download state and task id, so the
        // row reflects downloads started elsewhere.
        AppDao appDao = new AppDao(context);
        AppInfo autoInfo = appDao.queryAppByUrl(appInfo.getAppUrl());

        if (autoInfo != null) {
            appInfo.setState(autoInfo.getState());
            appInfo.setTaskId(autoInfo.getTaskId());
        }
        holder.setData(convertView.getContext(), appInfo);
        holder.info = appInfo;
        // A new listener per control on every bind, each holding this row's item and holder, so a
        // recycled row never acts on the item it showed before.
        holder.btnDownload.setOnClickListener(new ButtonClickListener(
                appInfo.getAppUrl(), appInfo, holder, this));
        holder.btnInstall.setOnClickListener(new ButtonClickListener(
                appInfo.getAppUrl(), appInfo, holder, this));
        holder.appImageHeader.setOnClickListener(new ButtonClickListener(
                appInfo.getAppUrl(), appInfo, holder, this));
        holder.lytBg.setOnClickListener(new ButtonClickListener(appInfo
                .getAppUrl(), appInfo, holder, this));

        return convertView;
    }

	/**
	 * Handles clicks for one row. url, info, holder and adapter are fixed at construction, and
	 * onClick picks the action from the clicked view's id.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		private BaseAdapter adapter;
		private AppInfo info;
		private AppInfoHolder holder;
		private String url;

		public ButtonClickListener(String url, AppInfo info,
				AppInfoHolder holder, BaseAdapter adapter) {
			this.url = url;
			this.info = info;
			this.holder = holder;
			this.adapter = adapter;
		}

		/**
		 * Built while getView runs on the UI thread, so the no-argument Handler binds to that
		 * Looper. Message 0, sent from the worker thread in ifStopTask, therefore starts the
		 * download back on the UI thread, where notifyDataSetChanged has to run.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Checks the button again at delivery time; the listener mirrors startDownload
					// by storing the item with state 2 and refreshing the list.
					if (holder.btnDownload.isEnabled()) {
						Log.e("WP", "可以下载");
						DownloadUtil.startDownload(context, info, true, 0,
								new DownloadListener() {
									public void changeNetwork() {
									}

									public void startDownload() {
										AppDao appDao = new AppDao(context);
										info.setState(2);
										Log.e("WP",
												"listerne  TaskState.STATE_DOWNLOADING !!!");
										appDao.addApp(info);
										adapter.notifyDataSetChanged();
									}
									public void cancelDownload() {
									}
								}, "wifi");
					}
					break;
				}
			}
		};

		/**
		 * Asks the user before starting. On "yes" a worker thread sends a service intent carrying
		 * state 10 and this item's URL, id and name, then posts message 0 so the download starts
		 * only after that request. The holder parameter is not read.
		 */
		private void ifStopTask(AppInfoHolder holder) {
			final DialogNormal stopTaskDialog = new DialogNormal(context);
			stopTaskDialog.btnSure.setVisibility(View.VISIBLE);
			stopTaskDialog.btnMiddle.setVisibility(View.GONE);
			stopTaskDialog.btnCancel.setVisibility(View.VISIBLE);
			stopTaskDialog.content.setVisibility(View.VISIBLE);
			stopTaskDialog.dialog_content_view.setVisibility(View.GONE);
			stopTaskDialog.title.setText("下载提示");
			stopTaskDialog.content.setText("启动当前下载任务将自动暂停流量转盘板块正在进行的任务，是否继续?");
			stopTaskDialog.btnSure.setText("是");
			stopTaskDialog.btnCancel.setText("否");
			stopTaskDialog.btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					stopTaskDialog.dialog.dismiss();
					Log.e("WP", "取消之前的下载");

					new Thread() {
						public void run() {
							try {
								Log.e("WP", "new ");
								Intent intent=new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
								intent.putExtra("state", 10);
								intent.putExtra("url",info.getAppUrl());
								intent.putExtra("id",info.getAppId());
								intent.putExtra("name",info.getAppName());
								intent.putExtra("action","com.jaldelio.lucky_draw.service.DownloadTask");

								context.startService(intent);
								handler.sendEmptyMessage(0);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}.start();
				}
			});

			stopTaskDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					stopTaskDialog.dialog.dismiss();
				}
			});
			stopTaskDialog.dialog.show();
		}

		/**
		 * If any stored record has state 22, the confirmation dialog runs first; otherwise the
		 * download starts at once. In both paths the startDownload callback saves the item with
		 * state 2 through AppDao and calls notifyDataSetChanged so the row redraws.
		 */
		public void startDownload() {
			AppDao appDao = new AppDao(context);
			List<AppInfo> downLoadinglist = appDao
					.queryAppsByState(22);

			if (downLoadinglist != null && downLoadinglist.size() > 0) {
				Log.e("WP", "不为空！！");
				ifStopTask(holder);
			} else {
				DownloadUtil.startDownload(context, info, true, 0,
						new DownloadListener() {
							public void changeNetwork() {
							}

							public void startDownload() {
								AppDao appDao = new AppDao(context);
								info.setState(2);
								Log.e("WP",
										"listerne  TaskState.STATE_DOWNLOADING !!!");
								appDao.addApp(info);
								adapter.notifyDataSetChanged();
							}
							public void cancelDownload() {
							}
						}, "wifi");
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.simple_info_btn_download:
				if (holder.btnDownload.isEnabled()) {
					Log.e("App_download","enabled!");
					startDownload();
				}
				break;
			case R.id.simple_info_btn_install: {// 如果尚未下载直接去安装，就提示用户将要下载应用
				// The expected APK path is the user app directory plus the last segment of the
				// download URL's path; e.g. a URL ending in /files/game.apk maps to that directory
				// plus game.apk.
				final DialogNormal trafficAlert = new DialogNormal(context);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					URL fileUrl = new URL(info.getAppUrl());
					String fileName = new File(fileUrl.getFile()).getName();
					Uri uri = Uri.fromFile(new File(StorageUtils
							.getUserAppDir(context) + fileName));
					String path = StorageUtils.getUserAppDir(context)
							+ fileName;
					Log.e("package", path);
					PackageManager pm = context.getPackageManager();
					PackageInfo packageInfo = null;
					AppDao appDao = new AppDao(context);
					// The archive is parsed only when the file exists. The check below repeats
					// that condition, which keeps packageInfo set from the archive inside that branch.
					if (fileIsExists(path)) {
						packageInfo = pm.getPackageArchiveInfo(path,
								PackageManager.GET_ACTIVITIES);
					}

					Log.e("WP", "111111111111 : " + fileIsExists(path));
					// First case: the downloaded file exists and a task id is recorded. An
					// installed package is launched; otherwise the user is offered installation of
					// the file. Both paths leave the switch.
					if (fileIsExists(path) && info.getTaskId() != null) {
						Log.e("WP", "333333333");
						if (checkPackage(packageInfo.packageName)) {
							Intent runAppIntent = pm
									.getLaunchIntentForPackage(packageInfo.packageName);
							runAppIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							runAppIntent
							.addCategory(Intent.CATEGORY_HOME);
							context.startActivity(runAppIntent);

							// The monitor service starts only while activation has not been
							// awarded, and receives the package name, URL, task id and minimum run
							// time.
							if(!info.isHasActivationAwarded()){
								// 启动监听安装服务
								Intent intentServ = new Intent("com.jaldelio.lucky_draw.service.AppMonitorService");
								intentServ.putExtra("appName", packageInfo.packageName);
								intentServ.putExtra("appUrl", info.getAppUrl());
								intentServ.putExtra("taskId", info.getTaskId());
								intentServ.putExtra("runAppTime", info.getMinimumActivationTime());
								context.startService(intentServ);
							}

							break;
						} else {
							Log.e("WP", "尚未安装");
							trafficAlert.btnSure.setVisibility(View.VISIBLE);
							trafficAlert.btnMiddle.setVisibility(View.GONE);
							trafficAlert.btnCancel.setVisibility(View.VISIBLE);
							trafficAlert.content.setVisibility(View.VISIBLE);
							trafficAlert.dialog_content_view
									.setVisibility(View.GONE);
							trafficAlert.title
									.setText(R.string.install_alert_title);
							trafficAlert.content.setText("尚未安装" + info.getAppName()
									+ "应用,确定安装吗？");
							trafficAlert.btnSure
									.setText(R.string.install_alert_confirm);
							trafficAlert.btnCancel
									.setText(R.string.install_alert_cancel);
							trafficAlert.btnSure.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent;
											try {
												intent = new Intent(Intent.ACTION_VIEW);
												URL fileUrl = new URL(info.getAppUrl());
												String fileName = new File(fileUrl.getFile()).getName();
												Uri uri = Uri.fromFile(new File(StorageUtils.getUserAppDir(context) + fileName));
												// Hands the file to the system installer as a file
												// URI with the package-archive MIME type; any
												// failure is ignored and the dialog still closes.
												intent.setDataAndType(uri, "application/vnd.android.package-archive");
												context.startActivity(intent);
											} catch (Exception e) {
											}
											trafficAlert.dialog.dismiss();
										}
									});
							trafficAlert.btnCancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											trafficAlert.dialog.dismiss();
										}
									});
							trafficAlert.dialog.show();
							break;
						}
					}

					Log.e("WP", "111111111111 " + info.getTaskId());
					// Second case: the file is missing or there is no task id. With a task id, the
					// package name stored for this URL is looked up among installed apps, and a
					// NameNotFoundException leaves packageInfo null.
					if (info.getTaskId() != null) {
						AppInfo ai = appDao.queryAppByUrl(info.getAppUrl());
						Log.e("WP", "appInfo.getAppPackageName() "
								+ ai.getAppPackageName());
						try {
							packageInfo = pm.getPackageInfo(
									ai.getAppPackageName(),
									0);
						} catch (PackageManager.NameNotFoundException e) {
							packageInfo = null;
							Log.e("WP", "没有获取到相应的安装应用");
							e.printStackTrace();
						}
					}
					Log.e("WP", "2222222");

					// An installed package with a task id is launched even though its APK file is
					// gone. Every other outcome asks whether to download, and "yes" runs
					// startDownload.
					if (packageInfo != null && checkPackage(packageInfo.packageName)
							&& info.getTaskId() != null) {
						Log.e("WP", "apk被卸载，但已经下载过，试玩");
						Intent runAppIntent = pm
								.getLaunchIntentForPackage(packageInfo.packageName);
						runAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						runAppIntent
								.addCategory(Intent.CATEGORY_HOME);
						context.startActivity(runAppIntent);

						if (!info.isHasActivationAwarded()) {
							// 启动监听安装服务
							Intent intentServ = new Intent(
									"com.jaldelio.lucky_draw.service.AppMonitorService");
							intentServ.putExtra("appName",
									packageInfo.packageName);
							intentServ.putExtra("appUrl",
									info.getAppUrl());
							intentServ.putExtra("taskId",
									info.getTaskId());
							intentServ.putExtra("runAppTime", info.getMinimumActivationTime());
							context.startService(intentServ);
						}
						break;
					} else {
						Log.e("WP", "尚未下载");
						trafficAlert.btnSure.setVisibility(View.VISIBLE);
						trafficAlert.btnMiddle.setVisibility(View.GONE);
						trafficAlert.btnCancel.setVisibility(View.VISIBLE);
						trafficAlert.content.setVisibility(View.VISIBLE);
						trafficAlert.dialog_content_view
								.setVisibility(View.GONE);
						trafficAlert.title
								.setText(R.string.download_alert_title);
						trafficAlert.content.setText("尚未下载" + info.getAppName()
								+ "应用,确定下载吗？");
						trafficAlert.btnSure
								.setText(R.string.download_alert_sure);
						trafficAlert.btnCancel
								.setText(R.string.download_alert_cancel);
						trafficAlert.btnSure
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										startDownload();
										trafficAlert.dialog.dismiss();
									}
								});
						trafficAlert.btnCancel
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										trafficAlert.dialog.dismiss();
									}
								});
						trafficAlert.dialog.show();
						break;
					}
				} catch (Exception e) {
				}
				// Any exception thrown above ends here silently, so the click then produces no
				// dialog and no launch.
				break;
			}
			case R.id.app_img_head:
			// Both the icon and the row background open AppDetailActivity, passing the whole
			// AppInfo as a Serializable extra under "appInfo".
			case R.id.lyt_app_info: {// 跳转到应用详细信息页
				Intent appInfoDetial = new Intent(context,
						AppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("appInfo", info);
				appInfoDetial.putExtras(bundle);
				context.startActivity(appInfoDetial);
				break;
			}

			}
		}
	}

	/**
	 * Replaces the list reference without notifying the view; datasize keeps its previous value.
	 */
	public void setListData(List<AppInfo> data) {
		System.out.println("AppInfoAdapter.setListData()" + data);
		this.data = data;
	}

	/**
	 * 检查该包名的应用程序是否安装在手机上
	 */
	public boolean checkPackage(String packageName) {
		Log.e("package", "checkPackagecheckPackage");
		// Null or empty names return false before any query. Otherwise the result is true when the
		// package manager resolves the name with GET_UNINSTALLED_PACKAGES, and false on
		// NameNotFoundException.
		if (packageName == null || "".equals(packageName)) {
			Log.e("package", "=null");
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns true only when the path exists; any exception thrown while checking yields false.
	 */
	public boolean fileIsExists(String strFile) {
		boolean state = false;
		try {
			File f = new File(strFile);
			if (f.exists()) {
				state = true;
			}
		} catch (Exception e) {
		}
		return state;
	}

}
