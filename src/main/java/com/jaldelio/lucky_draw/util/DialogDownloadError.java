/*
 * Shows, as soon as it is constructed, a DialogNormal asking whether to delete interrupted
 * downloads. Confirming dismisses the dialog and then works through every app the AppDao returns
 * in states 4, 6 and 7. For each one it removes the file inside StorageUtils.getUserAppDir that is
 * named after the last path segment of the app's URL. Cancelling only dismisses.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DialogDownloadError {
	
	public DialogDownloadError(Context mContext) {
		super();
		this.mContext = mContext;
		final DialogNormal dialogNormal = new DialogNormal(mContext);
		dialogNormal.btnSure.setVisibility(View.VISIBLE);
		dialogNormal.btnMiddle.setVisibility(View.GONE);
		dialogNormal.btnCancel.setVisibility(View.VISIBLE);
		
		dialogNormal.content.setVisibility(View.VISIBLE);
		dialogNormal.dialog_content_view.setVisibility(View.GONE);
		dialogNormal.title.setText(R.string.download_alert_delete_title);
		dialogNormal.content.setText(R.string.download_alert_delete_content);
		dialogNormal.btnSure.setText(R.string.download_alert_delete_confirm);
		dialogNormal.btnCancel.setText(R.string.download_alert_delete_cancel);
		
		dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 将中断的任务删除，进行释放资源
				dialogNormal.dialog.dismiss();
				AppDao appDao = new AppDao(mContext);
				List<AppInfo> appList = new ArrayList<AppInfo>();
				appList.addAll(appDao.queryAppsByState(4));
				appList.addAll(appDao.queryAppsByState(6));
				appList.addAll(appDao.queryAppsByState(7));
				String apkPath = null;
				String fileName = null;
				for(AppInfo app : appList){
					// Reset for each app so that a URL that fails to parse does not reuse the
					// previous app's file name.
					fileName = null;
					try {
						// The file name is the last segment of the URL path: a URL whose path is
						// /files/x.apk gives x.apk.
						fileName = new File(new URL(app.getAppUrl()).getFile()).getName();
						Log.e("filedelete","filename"+new File(new URL(app.getAppUrl()).getFile()).getName());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					// If the URL was malformed, fileName is still null and the string
					// concatenation appends the text null.
					apkPath = StorageUtils.getUserAppDir(mContext) + fileName;
					Log.e("filedelete",apkPath);
					File file = new File(apkPath);

					// Apps whose file is already gone are skipped.
					if (file.exists()) {
						file.delete();
					}		
				}				
			}
		});
		dialogNormal.btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialogNormal.dialog.dismiss();
			}
		});		
		dialogNormal.dialog.show();		
	}
	
	
	Context mContext;

}
