/*
 * Takes a user's request to download an app and ends by sending a start command to a download
 * service. startDownload first settles a storage directory. check then uses the network state, the
 * isWifi string and isAlert to pick one of three routes: a network-switch dialog, a traffic-cost
 * dialog or a direct call to start. start posts a DOWNLOADAPP request through GetDataTask and
 * routes the server's returnCode to startService, a confirmation dialog, the welcome screen or
 * task deletion. Each step after a dialog or request runs later in a callback, and outcomes reach
 * the caller only through DownloadListener methods.
 */
package com.jaldelio.lucky_draw.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.NetworkUtils;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.util.List;

/**
 * Has no fields, so each download's state travels only in the final parameters that the dialog and
 * callback listeners capture.
 */
public class DownloadUtil {

    /**
     * Calls startDownload once per app in list order without waiting for any user choice.
     * startDownload can return while its dialog is still open, so several dialogs may be on screen
     * at once, each continuing its own app. An empty list does nothing.
     */
    public static void startDownloadAll(Context context, List<AppInfo> apps, boolean isAlert, int taskStep, DownloadListener listener, String isWifi) {
        for (int i = 0; i < apps.size(); i++) {
            startDownload(context, apps.get(i), isAlert, taskStep, listener, isWifi);
        }
    }

    /**
     * 开始下载
     *
     * @param context
     *            上下文
     * @param app
     *            要下载的应用
     * @param isAlert
     *            是否检查用户流量
     */
    public static void startDownload(final Context context, final AppInfo app, final boolean isAlert, final int taskStep, final DownloadListener listener, final String isWifi) {
        // ConfigUtils keeps the chosen directory. Only calls made while it is null or empty go
        // through the SD card logic; later calls go straight to check.
        final String storageDir = ConfigUtils.getStorageDir(context);
        NetworkUtils.getAPNType(context);

        // 自定义存储路径为空动态获取存储路径
        if (storageDir == null || "".equals(storageDir)) {
            // Internal storage is used only after the user confirms, and the message shows its
            // free space formatted by Formatter.formatFileSize. On cancel the dialog just closes:
            // nothing is stored and the listener gets no callback, so the next call asks again.
            if (StorageUtils.hasSDCard() == false || StorageUtils.isSDCardReadOnly()) {
                final String dataPath = context.getFilesDir().getAbsolutePath();
                long availableStorage = StorageUtils.getUserAvailableStorage(context, dataPath);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.notic_text_alert_title));
                builder.setMessage(context.getString(R.string.download_alert_sd_no_found) + Formatter.formatFileSize(context, availableStorage));
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is saved before check so that later startDownload calls skip
                        // this dialog.
                        ConfigUtils.setStorageDir(context, dataPath);
                        check(context, app, isAlert, taskStep, listener, isWifi);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // With a writable SD card the path comes from StorageUtils and is saved without
                // asking the user.
                String userAppStorage = StorageUtils.getUserAppStorage();
                ConfigUtils.setStorageDir(context, userAppStorage);
                check(context, app, isAlert, taskStep, listener, isWifi);
            }
        } else {
            check(context, app, isAlert, taskStep, listener, isWifi);
        }
    }

    /**
     * The order of tests matters. When isWifi is "wifi", both network tests are skipped, so a wifi
     * download goes straight to the traffic dialog or to start. For any other value, no network
     * ends with a toast and cancelDownload, and a network that is not 3G opens the switch dialog.
     * For example, isWifi "3G" with a non-3G network leads to showNetworkDialog, which later
     * resumes with the same isAlert.
     */
    private static void check(final Context context, final AppInfo app, final boolean isAlert, final int taskStep, final DownloadListener listener, final String isWifi) {
        NetworkUtils.getAPNType(context);
        if (!NetworkUtils.isNetworkAvailable(context) && !"wifi".equals(isWifi)) {
            Toast.makeText(context, R.string.network_no_network, Toast.LENGTH_SHORT).show();
            listener.cancelDownload();

            // 用户没有使用3G网络，提示用户开启3G
        } else if (!NetworkUtils.is3GNetwork(context) && !"wifi".equals(isWifi)) {
            showNetworkDialog(context, app, isAlert, taskStep, listener, isWifi);
        } else if (isAlert) {// 流量提醒
            showTrafficDialog(context, app, taskStep, listener, isWifi);
        } else {
            start(context, app, taskStep, listener, isWifi);
        }
    }

    /**
     * 流量提醒
     */
    private static void showTrafficDialog(final Context context, final AppInfo app, final int taskStep, final DownloadListener listener, final String isWifi) {
        final DialogNormal trafficAlert = new DialogNormal(context);

        // Shows the sure and cancel buttons and hides the middle button and the custom content
        // view, so only the text content is visible. The other dialogs in this class repeat this
        // setup.
        trafficAlert.btnSure.setVisibility(View.VISIBLE);
        trafficAlert.btnMiddle.setVisibility(View.GONE);
        trafficAlert.btnCancel.setVisibility(View.VISIBLE);
        trafficAlert.content.setVisibility(View.VISIBLE);
        trafficAlert.dialog_content_view.setVisibility(View.GONE);

        trafficAlert.title.setText(R.string.traffic_alert_title);
        String msg = "";
        // Only the exact string "3G" picks this text. The comparison is case-sensitive, so "3g"
        // falls to the else branch.
        if ("3G".equals(isWifi)) {
            msg = "客户端将通过下载安全的临时缓存文件消耗您" + StorageUtils.getSizeFormatted(app.getAppSize()) + "流量。下载完成后，临时文件将被自动清除；您将获取" + app.getLotteryNum()
                    + "次抽奖机会（下载过程中请确保网络通畅）";
            trafficAlert.btnSure.setText(R.string.traffic_alert_confirm1);
        } else {
            msg = "该应用大小为" + StorageUtils.getSizeFormatted(app.getAppSize()) + "，确定下载？(建议在免费WIFI环境下进行下载)";
            trafficAlert.btnSure.setText(R.string.traffic_alert_confirm);
        }

        trafficAlert.btnCancel.setText(R.string.traffic_alert_cancel);

        trafficAlert.content.setText(msg);

        trafficAlert.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trafficAlert.dialog.dismiss();
                start(context, app, taskStep, listener, isWifi);
            }
        });

        trafficAlert.btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trafficAlert.dialog.dismiss();
                listener.cancelDownload();
            }
        });

        trafficAlert.dialog.show();
    }

    /**
     * 显示打开3G联网的提示框
     *
     * @param isAlert
     *            是否对流量进行检查
     */
    private static void showNetworkDialog(final Context context, final AppInfo app, final boolean isAlert, final int taskStep, final DownloadListener listener, final String isWifi) {
        final DialogNormal dialogNormal = new DialogNormal(context);
        dialogNormal.btnSure.setVisibility(View.VISIBLE);
        dialogNormal.btnMiddle.setVisibility(View.GONE);
        dialogNormal.btnCancel.setVisibility(View.VISIBLE);
        dialogNormal.content.setVisibility(View.VISIBLE);
        dialogNormal.dialog_content_view.setVisibility(View.GONE);

        dialogNormal.title.setText(R.string.network_hint_title);
        dialogNormal.content.setText(R.string.network_open_3g);
        dialogNormal.btnSure.setText(R.string.network_open_3g_confirm);
        dialogNormal.btnCancel.setText(R.string.network_open_3g_cancel);
        dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {
            // Kept on the click listener so the delayed runnable can dismiss the same dialog it
            // showed. It is reset to null afterwards so a later click builds a new one.
            private ProgressDialog progressDialog;

            @Override
            public void onClick(View v) {
                dialogNormal.dialog.dismiss();
                listener.changeNetwork();
                NetworkUtils.set3GNetworkStatus(context, true);
                NetworkUtils.setWifiStatus(context, false);

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("正在关闭wifi...");
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                }

                // Handler() without arguments binds to the current thread's Looper. The click runs
                // on the UI thread, so the runnable runs there too and may touch dialogs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        progressDialog = null;

                        if (isAlert) {
                            showTrafficDialog(context, app, taskStep, listener, isWifi);
                        } else {
                            start(context, app, taskStep, listener, isWifi);
                        }
                    }
                }, 9000);
            }
        });
        dialogNormal.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNormal.dialog.dismiss();
                listener.cancelDownload();
            }
        });

        dialogNormal.dialog.show();
    }

    /**
     * The size limit is 20 * 1024 * 1024 = 20,971,520 in the units getAppSize returns. When the
     * size is above that and getAPNType returns 2, only a dialog pointing to APN settings appears:
     * no request is sent and the listener gets no callback. Otherwise the request is built and
     * run.
     */
    private static void start(final Context context, final AppInfo app, final int taskStep, final DownloadListener listener, final String isWifi) {
        // 文件大于20M,CTWAP强制提示用户切到CTNET网络

        if (app.getAppSize() > 20 * 1024 * 1024 && NetworkUtils.getAPNType(context) == 2) {
            showalertdialog(context, context.getString(R.string.DOWNLOAD_ERROR_CTNET));
        } else {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject jsonData = new com.alibaba.fastjson.JSONObject();

            // The app id goes inside an array holding that one element. downloadSize is always
            // sent as 0.
            com.alibaba.fastjson.JSONArray ids = new com.alibaba.fastjson.JSONArray();
            ids.add(app.getAppId());
            jsonData.put("id", ids);
            jsonData.put("taskId", app.getTaskId());
            jsonData.put("taskStep", taskStep);
            jsonData.put("downloadSize", 0);

            json.put("type", "DOWNLOADAPP");
            json.put("sessionId", ConfigUtils.getSessionId(context));
            json.put("versionId", "");
            json.put("phone", ConfigUtils.getPhoneNumber(context));
            json.put("imsi", ConfigUtils.getIMSI(context));
            // The isWifi string is forwarded unchanged as downloadType.
            json.put("downloadType", isWifi);
            json.put("data", jsonData);

            GetDataTask getDataTask = new GetDataTask(new GetDataCallback() {

                @Override
                public void AddData(String content, int flag) {
                    // 1 继续下载
                    if (1 == taskStep) {
                        if ("REQUEST_ERROR_TIMEOUT".equals(content)) {
                            Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                com.alibaba.fastjson.JSONObject contentObject = com.alibaba.fastjson.JSONObject.parseObject(content);
                                String returnCode = contentObject.getString("returnCode");
                                String msg = contentObject.getString("message");
                                // For a resumed task, "000" starts the service at once and leaves
                                // the task id as it is. "001" opens WelcomeActivity, "004" and
                                // "005" remove the task from the service and the database, and
                                // anything else shows the server message.
                                if ("000".equals(returnCode)) {
                                    startService(context, app, listener, taskStep, isWifi);
                                } else if ("001".equals(returnCode)) {
                                    Intent intent = new Intent(context, WelcomeActivity.class);
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context
                                    // is not an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else if ("004".equals(returnCode) || "005".equals(returnCode)) {
                                    deleteAppTask(context, app, msg);
                                } else {
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any exception from parsing or reading the reply ends here with a
                                // toast, and the listener gets no callback.
                                e.printStackTrace();
                                Toast.makeText(context, "继续下载任务失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // 0 创建任务
                    } else if (0 == taskStep) {
                        if ("REQUEST_ERROR_TIMEOUT".equals(content)) {
                            Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                com.alibaba.fastjson.JSONObject contentObject = com.alibaba.fastjson.JSONObject.parseObject(content);

                                String returnCode = contentObject.getString("returnCode");
                                // For a new task, "000" saves the returned task id and starts the
                                // service, while "010" first asks the user, showing the server's
                                // message. "003" shows a one-button warning, "001" opens
                                // WelcomeActivity, and anything else shows the message.
                                if ("000".equals(returnCode)) {
                                    sureDownload(context, app, taskStep, flag, listener, contentObject, isWifi);
                                } else if ("001".equals(returnCode)) {
                                    Intent intent = new Intent(context, WelcomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else if ("010".equals(returnCode)) {
                                    showSureDowloadDialog(context, app, taskStep, flag, listener, contentObject, isWifi);
                                } else if ("003".equals(returnCode)) {
                                    String msg = contentObject.getString("message");
                                    showFluxWarningDialog(context, msg);
                                } else {
                                    String msg = contentObject.getString("message");
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "创建下载任务失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public Handler GetHandle() {
                    return null;
                }
            }, 24);
            // The request goes out as one JSON string and the reply arrives later in AddData, so
            // start returns before any service is started.
            getDataTask.execute(json.toString());
        }
    }

    /**
     * Sends state 12 to the download service with the app's url, id and name and with isWifi fixed
     * to "3G". It then deletes every AppDao row whose appUrl matches and shows the server's
     * message. The listener is not called.
     */
    private static void deleteAppTask(Context context, AppInfo app, String msg) {
        // 删除下载
        Intent intent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
        intent.putExtra("state", 12);
        intent.putExtra("url", app.getAppUrl());
        intent.putExtra("id", app.getAppId());
        intent.putExtra("isWifi", "3G");
        intent.putExtra("name", app.getAppName());
        intent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
        context.startService(intent);
        Log.e("WP", "获取机会删除appName: " + app.getAppName());

        AppDao appDao = new AppDao(context);
        // The "?" placeholder binds the url as a value rather than placing it in the selection
        // text.
        appDao.deleteApp("appUrl=?", new String[] { app.getAppUrl() });

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The body text is the reply's "message" field. Confirm passes the original reply and flag on
     * to sureDownload, and cancel calls cancelDownload.
     */
    private static void showSureDowloadDialog(final Context context, final AppInfo app, final int taskStep, final int flag, final DownloadListener listener, final com.alibaba.fastjson.JSONObject contentObject,
            final String isWifi) {
        final DialogNormal sureDownloadAlert = new DialogNormal(context);

        sureDownloadAlert.btnSure.setVisibility(View.VISIBLE);
        sureDownloadAlert.btnMiddle.setVisibility(View.GONE);
        sureDownloadAlert.btnCancel.setVisibility(View.VISIBLE);
        sureDownloadAlert.content.setVisibility(View.VISIBLE);
        sureDownloadAlert.dialog_content_view.setVisibility(View.GONE);

        sureDownloadAlert.title.setText(R.string.download_alert_title);
        String msg = contentObject.getString("message");
        sureDownloadAlert.content.setText(msg);
        sureDownloadAlert.btnSure.setText(R.string.download_alert_sure);
        sureDownloadAlert.btnCancel.setText(R.string.download_alert_cancel);
        sureDownloadAlert.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureDownloadAlert.dialog.dismiss();
                sureDownload(context, app, taskStep, flag, listener, contentObject, isWifi);
            }
        });

        sureDownloadAlert.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureDownloadAlert.dialog.dismiss();
                listener.cancelDownload();
            }
        });
        sureDownloadAlert.dialog.show();
    }

    /**
     * 确认下载
     * 
     * @param context
     * @param app
     * @param taskStep
     * @param flag
     * @param listener
     * @param contentObject
     * @param isWifi
     */
    private static void sureDownload(Context context, AppInfo app, int taskStep, int flag, DownloadListener listener, com.alibaba.fastjson.JSONObject contentObject, String isWifi) {
        // Expects a reply shaped as data, then userAppTasks, then an entry keyed by the app id.
        // For an entry whose value is 77, toString gives the task id "77".
        com.alibaba.fastjson.JSONObject data = contentObject.getJSONObject("data");
        com.alibaba.fastjson.JSONObject userAppTasks = data.getJSONObject("userAppTasks");

        Object object = userAppTasks.get(app.getAppId());
        // If the app has no entry, its task id stays unchanged, but the service is still started
        // when flag is 24.
        if (null != object) {
            String taskId = object.toString();
            Log.e("WP", "taskId " + object.toString());

            app.setTaskId(taskId);
            AppDao appDao = new AppDao(context);
            ContentValues values = new ContentValues();
            values.put("taskId", app.getTaskId());
            // The update covers every row with the app's url, and its boolean result is only
            // logged.
            boolean result = appDao.updateApp(values, "appUrl=?", new String[] { app.getAppUrl() });
            Log.e("WP", "result   result  " + result);
        }

        // The service starts only when flag is 24, the same value start() passes to
        // GetDataTask. Any other value still saves the task id but starts nothing.
        switch (flag) {
        case 24:
            startService(context, app, listener, taskStep, isWifi);
            break;
        }
    }

    /**
     * "wifi" selects state 2 and a toast naming the app, and any other isWifi selects state 22
     * with a generic toast. The intent also carries url, id, name, isWifi and taskStep.
     * startService only queues the request, so listener.startDownload fires before the service has
     * run.
     */
    private static void startService(Context context, AppInfo app, DownloadListener listener, int taskStep, String isWifi) {
        if ("wifi".equals(isWifi)) {
            Toast.makeText(context, "开始下载应用" + app.getAppName(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "开始转换", Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");

        if ("wifi".equals(isWifi)) {
            intent.putExtra("state", 2);
            Log.e("WP", "wifi  TaskState.STATE_DOWNLOADING");
        } else {
            intent.putExtra("state", 22);
            Log.e("WP", "3G   TaskState.STATE_CTASK_DOWNLOADING");
        }

        intent.putExtra("url", app.getAppUrl());
        intent.putExtra("id", app.getAppId());
        intent.putExtra("name", app.getAppName());
        intent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
        intent.putExtra("isWifi", isWifi);
        intent.putExtra("taskStep", taskStep);

        context.startService(intent);
        listener.startDownload();
    }

    /**
     * 提示是否切换网络
     */
    private static void showalertdialog(final Context context, String msg) {
        final DialogNormal sureDownloadAlert = new DialogNormal(context);

        sureDownloadAlert.btnSure.setVisibility(View.VISIBLE);
        sureDownloadAlert.btnMiddle.setVisibility(View.GONE);
        sureDownloadAlert.btnCancel.setVisibility(View.VISIBLE);
        sureDownloadAlert.content.setVisibility(View.VISIBLE);
        sureDownloadAlert.dialog_content_view.setVisibility(View.GONE);

        sureDownloadAlert.title.setText(R.string.notic_text_alert_title);
        sureDownloadAlert.content.setText(msg);
        sureDownloadAlert.btnSure.setText(R.string.ctwap_switch);
        sureDownloadAlert.btnCancel.setText(R.string.cancel);
        sureDownloadAlert.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureDownloadAlert.dialog.dismiss();
                context.startActivity(new Intent(Settings.ACTION_APN_SETTINGS));
            }
        });
        sureDownloadAlert.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureDownloadAlert.dialog.dismiss();
            }
        });
        sureDownloadAlert.dialog.show();
    }

    /**
     * 流量预警提醒
     */
    public static void showFluxWarningDialog(Context context, String msg) {
        final DialogNormal fluxWarning = new DialogNormal(context);

        fluxWarning.btnSure.setVisibility(View.VISIBLE);
        fluxWarning.btnMiddle.setVisibility(View.GONE);
        fluxWarning.btnCancel.setVisibility(View.GONE);
        fluxWarning.content.setVisibility(View.VISIBLE);
        fluxWarning.dialog_content_view.setVisibility(View.GONE);

        fluxWarning.title.setText(R.string.notic_text_alert_title);
        fluxWarning.content.setText(msg);
        fluxWarning.btnSure.setText("确定");
        fluxWarning.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fluxWarning.dialog.dismiss();
            }
        });
        fluxWarning.dialog.show();
    }
}
