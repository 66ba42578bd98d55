// Stand-in for the Umeng share SDK's ShareAction (not served by any registry): share() answers onResult for its platform; open() shows the board in a plain dialog, an added button by the app's string of its word's name.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private ShareBoardlistener boardListener;
	private List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
	private final List<String> buttons = new ArrayList<String>();

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	/**
	 * This and the other with... methods ignore their argument in this stub, while the Umeng SDK
	 * keeps it as the content that share() sends.
	 */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withExtra(UMImage image) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = Arrays.asList(list);
		return this;
	}

	public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
		buttons.add(showWord);
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	/**
	 * No share happens here and the listener only ever gets onResult, whereas the Umeng SDK opens
	 * the platform and can answer onError or onCancel.
	 */
	public void share() {
		final SHARE_MEDIA shared = platform;
		final UMShareListener listener = callback;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(shared);
				}
			});
		}
	}

	public void open() {
		final int platforms = displayList.size();
		String[] items = new String[platforms + buttons.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = i < platforms ? displayList.get(i).name() : word(buttons.get(i - platforms));
		}
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SHARE_MEDIA picked = which < platforms ? displayList.get(which) : null;
				if (boardListener != null) {
					boardListener.onclick(new SnsPlatform(picked != null ? picked.name() : buttons.get(which - platforms)), picked);
				} else if (picked != null) {
					setPlatform(picked).share();
				}
			}
		}).show();
	}

	private String word(String name) {
		int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
		return id != 0 ? activity.getString(id) : name;
	}
}
