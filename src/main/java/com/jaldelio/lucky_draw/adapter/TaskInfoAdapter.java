/*
 * Shows a list of downloadable apps, one row per AppInfo, and turns taps on each row's download,
 * continue and stop controls into download requests. Each bind refreshes the row's item from the
 * AppDao record with the same URL, so state kept in the database wins over the list's copy.
 * Starting or resuming first checks the database for apps in state 2. When there are some, a
 * confirmation dialog sends state 10 for the current item to the download service on a worker
 * thread, then a Handler on the UI thread starts the download. Pausing sends state 23 straight to
 * the service.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.TaskHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.service.DownloadListener;
import com.jaldelio.lucky_draw.service.DownloadUtil;
import com.jaldelio.lucky_draw.util.DialogNormal;

import java.util.List;

/**
 * Item ids are simply the row positions, so an id follows the position rather than the app when
 * the list changes.
 */
public class TaskInfoAdapter extends BaseAdapter {

    public int datasize;
    private Context context;
    private List<AppInfo> data;
    /**
     * Last item bound by getView and overwritten on every bind, so it only refers to the most
     * recently shown row; listeners keep their own reference instead of reading this field.
     */
    private AppInfo appInfo;

    public TaskInfoAdapter(Context context, List<AppInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a fresh view gets the layout inflated and a TaskHolder stored as its
        // tag, while a recycled view hands back the holder saved earlier.
        TaskHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_chance_task_download_item, null);
            holder = new TaskHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }

        appInfo = data.get(position);
        // A new AppDao is made per bind and the record is looked up by download URL; when one
        // exists its state and task id overwrite the list item's, otherwise the item keeps its own
        // values.
        AppDao dao = new AppDao(context);
        AppInfo info = dao.queryAppByUrl(appInfo.getAppUrl());
        if (info != null) {
            appInfo.setState(info.getState());
            appInfo.setTaskId(info.getTaskId());
        }
        holder.setData(convertView.getContext(), appInfo);

        holder.info = appInfo;
        // Every bind gives all three controls new listeners holding this item and holder, so a
        // recycled row acts on the item it currently shows; the clicked view's id picks the
        // action.
        holder.btdown.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(), appInfo, holder, TaskInfoAdapter.this));
        holder.ivContinue.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(), appInfo, holder, TaskInfoAdapter.this));
        holder.ivStop.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(), appInfo, holder, TaskInfoAdapter.this));

        return convertView;
    }

    /**
     * Captures the URL, item, holder and adapter at bind time; the handlers read the URL from info
     * rather than from the url field.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private TaskHolder holder;
        private BaseAdapter adapter;
        private AppInfo info;
        private String url;

        public ButtonClickListener(String url, AppInfo info, TaskHolder holder, BaseAdapter adapter) {
            this.url = url;
            this.info = info;
            this.holder = holder;
            this.adapter = adapter;
        }

        /**
         * Asks before starting while other downloads are in state 2. flag carries the caller's
         * path to the handler: 1 for the download button, 2 for continue, and any other value is
         * treated like 2.
         */
        private void ifStopTask(final TaskHolder holder, final int flag) {
            final DialogNormal stopTaskDialog = new DialogNormal(context);
            Log.e("WP", "flag  " + flag);
            stopTaskDialog.btnSure.setVisibility(View.VISIBLE);
            stopTaskDialog.btnMiddle.setVisibility(View.GONE);
            stopTaskDialog.btnCancel.setVisibility(View.VISIBLE);
            stopTaskDialog.content.setVisibility(View.VISIBLE);
            stopTaskDialog.dialog_content_view.setVisibility(View.GONE);
            stopTaskDialog.title.setText("下载提示");
            stopTaskDialog.content.setText("启动当前任务将自动暂停点击成金板块正在进行的下载任务，是否继续？");
            stopTaskDialog.btnSure.setText("是");
            stopTaskDialog.btnCancel.setText("否");

            stopTaskDialog.btnSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopTaskDialog.dialog.dismiss();
                    Log.e("WP", "取消之前的下载");
                    // The service call and the message run on a new thread so the click returns at
                    // once; no views are touched here, only the handler message leads back to the
                    // UI.
                    new Thread() {
                        public void run() {
                            try {

                                Log.e("WP", "new ");
                                // Sends state 10 with the item's URL, id and name to the download
                                // service through an implicit action intent.
                                Intent intent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
                                intent.putExtra("state", 10);
                                intent.putExtra("url", info.getAppUrl());
                                intent.putExtra("id", info.getAppId());
                                intent.putExtra("name", info.getAppName());
                                intent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
                                context.startService(intent);
                                // The message is only sent if startService returned without an
                                // exception; an exception is printed and no download starts.
                                if (flag == 1) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            });
            // Declining only closes the dialog; nothing is sent and the row stays as it was.
            stopTaskDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopTaskDialog.dialog.dismiss();
                }
            });

            stopTaskDialog.dialog.show();

        }

        /**
         * Built with the no-argument constructor while the listener is created in getView, so it
         * is tied to that thread's looper and handleMessage can change views after the worker
         * thread posts to it. Each listener owns its own handler.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Message 1 starts nothing unless the download button is still enabled
                        // when the message arrives.
                        if (holder.btdown.isEnabled()) {
                            DownloadUtil.startDownload(context, info, true, 0, new DownloadListener() {
                                @Override
                                public void startDownload() {
                                    AppDao appDao = new AppDao(context);
                                    info.setState(22);
                                    holder.btdown.setVisibility(View.GONE);
                                    holder.rlProgress.setVisibility(View.VISIBLE);
                                    holder.ivStop.setVisibility(View.VISIBLE);
                                    holder.ivContinue.setVisibility(View.GONE);
                                    holder.tvDownloadState.setVisibility(View.VISIBLE);
                                    holder.tvDownloadState.setText("等待中");
                                    appDao.addApp(info);
                                    // Unlike the direct path in onClick, this one refreshes the
                                    // whole list after saving the item, so getView rebinds every
                                    // row from the database.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void changeNetwork() {

                                }

                                @Override
                                public void cancelDownload() {

                                }
                            }, "3G");
                        }
                        break;
                    case 2:
                        // Confirmed resume: same arguments as the direct continue branch (false,
                        // 1), and it also shows the stop control and hides continue before
                        // disabling stop.
                        DownloadUtil.startDownload(context, info, false, 1, new DownloadListener() {
                            @Override
                            public void startDownload() {
                                holder.ivStop.setVisibility(View.VISIBLE);
                                holder.ivContinue.setVisibility(View.GONE);
                                holder.tvDownloadState.setVisibility(View.VISIBLE);
                                holder.tvDownloadState.setText("等待中");
                                Log.e("WP", "tvDownloadState name: " + holder.tvDownloadState.getText());
                                holder.ivStop.setEnabled(false);
                                info.setState(22);
                            }

                            @Override
                            public void changeNetwork() {

                            }

                            @Override
                            public void cancelDownload() {

                            }
                        }, "3G");
                        break;

                }
            }
        };

        @Override
        public void onClick(View v) {
            // One intent is built for every click but only the stop case fills and sends it.
            Intent intent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");

            switch (v.getId()) {
                case R.id.btn_task_download:
                    Log.e("Task_download", "enabled!");

                    AppDao appDao = new AppDao(context);

                    // Any app in state 2 in the database, not just rows in this list, makes the
                    // download button ask first.
                    List<AppInfo> downingList = appDao.queryAppsByState(2);
                    if (downingList != null && downingList.size() > 0) {
                        ifStopTask(holder, 1);
                    } else {
                        Log.e("WP", "直接继续下载");
                        // Nothing in state 2, so the download starts at once with true and 0; the
                        // callback marks the item 22, swaps the button for the progress area with
                        // the waiting text and stores the item, without refreshing the list.
                        DownloadUtil.startDownload(context, info, true, 0, new DownloadListener() {
                            @Override
                            public void startDownload() {
                                AppDao appDao = new AppDao(context);
                                info.setState(22);
                                holder.btdown.setVisibility(View.GONE);
                                holder.rlProgress.setVisibility(View.VISIBLE);
                                holder.ivStop.setVisibility(View.VISIBLE);
                                holder.ivContinue.setVisibility(View.GONE);
                                holder.tvDownloadState.setVisibility(View.VISIBLE);
                                holder.tvDownloadState.setText("等待中");
                                Log.e("WP", "name : " + holder.tvDownloadState.getText().toString());
                                Log.e("WP", "status : " + holder.btdown.getVisibility());
                                appDao.addApp(info);
                                Log.e("WP", "startDownloadstartDownload");
                            }

                            @Override
                            public void changeNetwork() {

                            }

                            @Override
                            public void cancelDownload() {

                            }
                        }, "3G");
                    }

                    break;
                case R.id.tv_download_continue:
                    Log.e("WP", "继续下载");
                    AppDao appDao1 = new AppDao(context);
                    // Same check as the download button, but a confirmed start goes through
                    // message 2 instead of 1.
                    List<AppInfo> downingList1 = appDao1.queryAppsByState(2);
                    if (downingList1 != null && downingList1.size() > 0) {
                        ifStopTask(holder, 2);
                        // falls through to the pause handling below
                    } else {
                        // Direct resume uses false and 1, then disables the stop control, shows
                        // the waiting text and marks the item 22.
                        DownloadUtil.startDownload(context, info, false, 1, new DownloadListener() {
                            @Override
                            public void startDownload() {
                                holder.ivStop.setEnabled(false);
                                holder.tvDownloadState.setVisibility(View.VISIBLE);
                                holder.tvDownloadState.setText("等待中");
                                info.setState(22);
                            }

                            @Override
                            public void changeNetwork() {

                            }

                            @Override
                            public void cancelDownload() {

                            }
                        }, "3G");
                        break;
                    }

                // Pause marks the item 23 locally and disables continue before the service gets
                // state 23 with the item's URL, id, name and the network tag "3G". Entered from
                // the continue case, this runs while the confirmation dialog is still open, since
                // show returns at once.
                case R.id.tv_download_stop:
                    Log.e("WP", "zanting");
                    holder.ivContinue.setEnabled(false);
                    info.setState(23);
                    intent.putExtra("state", 23);
                    intent.putExtra("url", info.getAppUrl());
                    intent.putExtra("id", info.getAppId());
                    intent.putExtra("name", info.getAppName());
                    intent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
                    intent.putExtra("isWifi", "3G");
                    context.startService(intent);

                    break;
            }

        }
    }


}
