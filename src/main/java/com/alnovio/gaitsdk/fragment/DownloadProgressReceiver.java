package com.alnovio.gaitsdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alnovio.gaitsdk.core.Constants;

/**
 * Reacts to two broadcasts: one whose action equals the download URL carries progress, and one
 * whose action equals the offer's name (ApkDownloader's completion broadcast) triggers the install.
 */
public final class DownloadProgressReceiver extends BroadcastReceiver
{

	final AppDownloadFragment	host;

	public DownloadProgressReceiver(AppDownloadFragment appDownloadFragment)
	{
		host = appDownloadFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(host.appInfo.getDownloadUrl()))
		{
			// A missing "percent" extra reads as 1, so the progress views show at 1%.
			host.downloadPercent = intent.getIntExtra("percent", 1);
			if (host.downloadPercent <= 100)
			{
				// Below 99, the bar and percentage text replace the action button. At 99 or 100,
				// the button returns with install text. Values above 100 are ignored.
				if (host.downloadPercent < 99)
				{
					if (!host.progressText.isShown()) host.progressText.setVisibility(View.VISIBLE);
					if (!host.progressBar.isShown()) host.progressBar.setVisibility(View.VISIBLE);
					if (host.actionButton.isShown()) host.actionButton.setVisibility(View.GONE);
					host.progressBar.setProgress(host.downloadPercent);
					host.progressText.setText(host.downloadPercent + "%");
				}
				else if (host.downloadPercent >= 99)
				{
					host.progressBar.setProgress(host.downloadPercent);
					host.progressBar.setVisibility(View.GONE);
					host.progressText.setVisibility(View.GONE);
					host.actionButton.setVisibility(View.VISIBLE);
					host.actionButton.setText("\u9a6c\u4e0a\u5b89\u88c5");
				}
			}
		}
		// the apk file name is the last path segment of the download url
		if (intent.getAction().equals(host.appInfo.getName()) && intent.getBooleanExtra("success", false)) host.installApk(
				Constants.DOWNLOAD_APK_DIR_PREFIX +
						host.appInfo.getDownloadUrl().substring(host.appInfo.getDownloadUrl().lastIndexOf('/') + 1));
	}
}
