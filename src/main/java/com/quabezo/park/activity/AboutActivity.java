/*
 * Shows the about screen: sets the title, then reads the installed package's version name through
 * PackageManager and writes it into the version label.
 */
package com.quabezo.park.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quabezo.park.R;

public class AboutActivity extends BaseActivity{

	@Override
	protected int setLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initDatas() {
		this.tvTitle.setText("关于我们");
		String version = "";
		// If the package lookup throws, version stays empty and the label shows only the "当前版本号v"
		// prefix.
		try {
			version  = getVersionName();
		}catch (Exception e){}
		TextView tv_version = (TextView) findViewById(R.id.version);
		tv_version.setText("当前版本号v" + version);
	}

	@Override
	protected void initListeners() {

	}

	public String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flag 0 asks for no extra package details; only versionName is read.
		PackageInfo packInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		return packInfo.versionName;
	}
}
