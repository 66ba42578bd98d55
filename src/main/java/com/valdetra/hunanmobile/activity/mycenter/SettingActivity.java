/*
 * Drives the settings screen. After setting up the title it offers handlers that take a View
 * argument: one clears the app's cache directory and shows a toast, and two open address
 * management or password change through ActivityDispatcher.StartActivityAfterLogin, each with its
 * own key string.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.utils.ActivityDispatcher;
import com.valdetra.hunanmobile.utils.ExToast;

import java.io.File;

public class SettingActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_setting);
		InitView();
	}
	@Override
	public void rightClick() {
		
	}
	private void InitView(){
		initTitle();
	}
	
	/**
	 * Returns how many entries were deleted: files and directories last modified before
	 * cutoffTime, counted through every level of recursion. A null or non-directory dir gives 0,
	 * and any exception is printed and ends the loop with the count reached so far.
	 */
	private int clearCacheFolder(File dir, long cutoffTime) {
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory())
			try {
				for (File child:dir.listFiles())
				{
					//first delete subdirectories recursively
					if (child.isDirectory())
					{
						deletedFiles += clearCacheFolder(child, cutoffTime);
					}
					
					//then delete the files and subdirectories in this dir
					//only empty directories can be deleted, so subdirs have been done first
					if (child.lastModified() < cutoffTime)
					{
						if (child.delete())
						{
							deletedFiles++;
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		return deletedFiles;
	}
	
	public void cleanCache(View view){
	
		// Using the current time as the cutoff targets every entry modified before this call; the
		// count returned is ignored and the success toast is shown anyway.
		clearCacheFolder(getApplication().getCacheDir(), System.currentTimeMillis());
		
		ExToast.makeText(this,"缓存清理成功",Toast.LENGTH_LONG).show();
		
	}
    public void addressManager(View view){
    	// The dispatcher gets the target activity class and the key "addressManage";
    	// updatePassword below passes "upPass" the same way.
    	ActivityDispatcher.StartActivityAfterLogin(this, AddressManageActivity.class, "addressManage");	
    }
    public void updatePassword(View view){
    	ActivityDispatcher.StartActivityAfterLogin(this, UpdatePasswordActivity.class, "upPass");
    }
	private void initTitle() {
		showTvBack();
		setTitleText(getResources().getString(R.string.setting));

		hideTitleRight();

		setCutOffLine();
	}
}
