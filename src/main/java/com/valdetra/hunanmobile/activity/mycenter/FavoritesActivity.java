/*
 * Shows the user's favorites as three FavoritesFragement pages (all, activity, food) in a pager,
 * switched by three buttons. The fragment at currIndex receives every search, whether it comes
 * from the keyboard search action, the search image button or a page change. setLineColor restyles
 * the buttons to that index while the pager scrolls. Both back paths return result code 1 to the
 * caller.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.adapter.MyFragmentPagerAdapter;
import com.valdetra.hunanmobile.fragment.mycenter.FavoritesFragement;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.viewPage.IndexViewPager;

import java.util.ArrayList;

public class FavoritesActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText et_search;
	private ImageButton ib_search;
	private ArrayList<Button> tvList = new ArrayList<Button>();
	private IndexViewPager mPager;
	private Button view1;
	private Button view2;
	private Button view3;
	private FavoritesFragement allFavoritesFragement;
	private FavoritesFragement activityFavoritesFragement;
	private FavoritesFragement foodFavoritesFragement;
	
	
	private RequestQueue mQueue;
	Handler handler = new Handler();
	/**
	 * Selected page index. It starts at 0 and is changed only in onPageSelected.
	 */
	int currIndex;
	/**
	 * Pages in button order: 0 all, 1 activity, 2 food. currIndex and initList index into this
	 * list.
	 */
	ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(final TextView v,
				final int actionId, final KeyEvent event) {
			// Either the search key code or the IME search action starts a search. true is
			// returned for every action, so the event always counts as handled.
			if(actionId==KeyEvent.KEYCODE_SEARCH || actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				((FavoritesFragement) fragmentList.get(currIndex)).doSearch();
			}
			return true;
		}
	};

	private String TYPE_ALL="1";
	private String TYPE_ACTIVITY="2";
	private String TYPE_FOOD="3";
	protected static final String TAG = "FavoritesActivity";

    private static final int MSG_SET_ALIAS = 1001;  
    private static final int MSG_SET_TAGS = 1002;  
	private final Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case MSG_SET_ALIAS:  
                break;  
            case MSG_SET_TAGS:  
                break;  
            }  
        }  
          
    };  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initView();
	}

	public void initTitle(){
		showTvBack();
		setTitleText(getString(R.string.my_favorites));
	}
	@Override
	public void rightClick() {
	}
	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Both back paths set result code 1 before closing.
		setResult(1);
		super.onBackPressed();
	}

	@Override
	public void onBackPress(View view) {//左键返回事件
		setResult(1);
		super.onBackPress(view);
	}
	public void initView(){
		// The layout must be set before initTextView looks up the buttons, the edit field and the
		// pager.
		setLayoutView(R.layout.activity_my_favorites);
		mQueue = Volley.newRequestQueue(this);
		initTextView();
		initViewPager();
	}
	public void initTextView(){
		view1 = (Button) this.findViewById(R.id.btn1);
		view2 = (Button) this.findViewById(R.id.btn2);
		view3 = (Button) this.findViewById(R.id.btn3);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(editorActionListener);
		tvList.clear();
		tvList.add(0,view1);
		tvList.add(1,view2);
		tvList.add(2,view3);
		ib_search = (ImageButton) findViewById(R.id.ib_search);
		ib_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FavoritesFragement) fragmentList.get(currIndex)).doSearch();
			}
		});
		mPager = (IndexViewPager) findViewById(R.id.viewpager);
		// The pager has only three pages, so a limit of 4 keeps every fragment alive while
		// switching.
		mPager.setOffscreenPageLimit(4);

		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
	}
	/**
	 * Click listener that moves the pager to the fixed page index given at construction.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;
		public txListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	/**
	 * Gives the button at index white text on btn_color and resets the other two to black on
	 * white. For example, index 1 highlights view2. Any other index changes nothing.
	 */
	public void setLineColor(int index){

		switch (index) {
		case 0:
			view1.setTextColor(getResources().getColor(R.color.AllWhite));
			view2.setTextColor(getResources().getColor(R.color.black));
			view3.setTextColor(getResources().getColor(R.color.black));
			view1.setBackgroundColor(getResources().getColor(R.color.btn_color));
			view2.setBackgroundColor(getResources().getColor(R.color.AllWhite));
			view3.setBackgroundColor(getResources().getColor(R.color.AllWhite));
			break;
		case 1:
			view1.setTextColor(getResources().getColor(R.color.black));
			view2.setTextColor(getResources().getColor(R.color.AllWhite));
			view3.setTextColor(getResources().getColor(R.color.black));
			view1.setBackgroundColor(getResources().getColor(R.color.AllWhite));
			view2.setBackgroundColor(getResources().getColor(R.color.btn_color));
			view3.setBackgroundColor(getResources().getColor(R.color.AllWhite));
			break;
		case 2:
			view1.setTextColor(getResources().getColor(R.color.black));
			view2.setTextColor(getResources().getColor(R.color.black));
			view3.setTextColor(getResources().getColor(R.color.AllWhite));
			view1.setBackgroundColor(getResources().getColor(R.color.AllWhite));
			view2.setBackgroundColor(getResources().getColor(R.color.AllWhite));
			view3.setBackgroundColor(getResources().getColor(R.color.btn_color));
			break;

		default:
			break;
		}
	}
	/**
	 * 初始化ViewPager
	 */
	public void initViewPager() {

		allFavoritesFragement=FavoritesFragement.getAllFavorites();
		activityFavoritesFragement=FavoritesFragement.getActivityFavorites();
		foodFavoritesFragement=FavoritesFragement.getFoodFavorites();

		fragmentList.clear();
		fragmentList.add(allFavoritesFragement);
		fragmentList.add(activityFavoritesFragement);
		fragmentList.add(foodFavoritesFragement);

		// The listener is attached after setCurrentItem(0), so showing page 0 here triggers no
		// onPageSelected and no search.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// This recolours on every scroll frame using the last selected index, so the highlight
			// moves once onPageSelected updates currIndex.
			setLineColor(currIndex);
		}
		@Override
		public void onPageSelected(int index) {
			// The page is stored before searching, so later keyboard or button searches target the
			// same fragment.
			currIndex=index;
			initList(currIndex);
		}
	}

	private void initList(int index) {
		((FavoritesFragement) fragmentList.get(index)).doSearch();
	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		// Every returning child screen dismisses the shared loading prompt, whatever its request
		// or result code.
		PromptManager.getInstance().dismissLoading();  
	}  

	@Override
	public void onClick(View v) {
		// No view ids are handled, so clicks routed here have no effect.
		switch (v.getId()) {
			default:
				break;
		}

	}
	
}
