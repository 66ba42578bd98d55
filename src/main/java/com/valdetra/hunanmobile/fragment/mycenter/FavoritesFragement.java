/*
 * Shows the user's favorites as a paged list, loaded by POST requests through a Volley queue. A
 * factory method picks the "type" filter and whether loading starts when the view is built, and
 * onCreate reads both back from the arguments. doSearch resets the page and the list, then calls
 * getMessage, which appends each page to favoritesList, wires the adapter and click handlers on
 * the first non-empty result, and advances currentPage. Load-more events from the list call
 * getMessage again. A long press offers removal through deleteCollect, which drops the entry from
 * the same shared list on success.
 */
package com.valdetra.hunanmobile.fragment.mycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.home.HomeListWebViewActivity;
import com.valdetra.hunanmobile.adapter.FavoritesAdapter;
import com.valdetra.hunanmobile.bean.FavoritesBean;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.DropListView;
import com.valdetra.hunanmobile.view.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏页面
 */
public class FavoritesFragement extends Fragment implements OnRefreshListener {

    /**
     * Cached so the layout is inflated once and reused when the fragment's view is created again.
     */
    private View view;
    TextView content;
    private String old_search;
    EditText et_search;

    /**
     * Created anew in each initView call and stopped in onDestroyView.
     */
    private RequestQueue mQueue;
    Activity mActivity;
    SharedPreferences sp;
    DropListView r_list;
    /**
     * Shared by the adapter, both item listeners and deleteCollect; pages accumulate here until
     * doSearch clears it.
     */
    List<FavoritesBean> favoritesList = new ArrayList<FavoritesBean>();
    FavoritesAdapter favoritesAdapter;
    private LayoutInflater mInflater;

    /**
     * One-based page number sent with each list request; doSearch resets it to 1, and a successful
     * response advances it.
     */
    int currentPage = 1;

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Sent as the "type" request parameter: empty for all favorites, "1" or "3" from the factories
     * below.
     */
    String type;
    /**
     * When true, initView starts the first load itself; otherwise a caller must call doSearch.
     */
    private boolean init;

    /**
     * Builds a fragment filtered to type "3" that does not load on creation, so its first page
     * comes only from doSearch or a load-more event.
     */
    public static FavoritesFragement getFoodFavorites() {
        FavoritesFragement lstf = new FavoritesFragement();
        Bundle mBundle = new Bundle();
        mBundle.putString("type", "3");// 美食
        mBundle.putBoolean("init", false);
        lstf.setArguments(mBundle);
        return lstf;
    }

    /**
     * Same as the food factory but with type "1".
     */
    public static FavoritesFragement getActivityFavorites() {
        FavoritesFragement lstf = new FavoritesFragement();
        Bundle mBundle = new Bundle();
        mBundle.putString("type", "1");// 活动
        mBundle.putBoolean("init", false);
        lstf.setArguments(mBundle);
        return lstf;
    }

    /**
     * Empty type with init true, so the first page loads as soon as the view is built, provided
     * the network is connected.
     */
    public static FavoritesFragement getAllFavorites() {
        FavoritesFragement lstf = new FavoritesFragement();
        Bundle mBundle = new Bundle();
        mBundle.putString("type", "");
        mBundle.putBoolean("init", true);
        lstf.setArguments(mBundle);
        return lstf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, getArguments() returns null and the call throws, and a missing "init"
        // key fails the unboxing; both fall back to all types without an automatic load.
        try {
            type = (String) getArguments().get("type");
            init = (Boolean) getArguments().get("init");
        } catch (Exception e) {
            type = "";
            init = false;
        }
        // onAttach has already set this; it is refreshed here from the attached activity.
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        // Closes any loading dialog a request left open while the fragment was away.
        PromptManager.getInstance().dismissLoading();
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 重新加载布局时候，防止重复
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_favorites, container, false);
        }
        // A reused view may still hang on its old container, and a view can have only one parent,
        // so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Runs on every onCreateView, so each view creation gets a new queue and a new refresh
        // listener.
        initView(view);
        return view;
    }

    public void initView(View view) {
        mQueue = Volley.newRequestQueue(mActivity);
        sp = mActivity.getSharedPreferences("sp", Activity.MODE_PRIVATE);
        content = (TextView) view.findViewById(R.id.tv_content);
        // Looked up in the host activity rather than this fragment's layout; getMessage reads it,
        // so the activity must contain R.id.et_search.
        et_search = (EditText) mActivity.findViewById(R.id.et_search);

        r_list = (DropListView) view.findViewById(R.id.r_list);
        // 设置下拉刷新的listener
        r_list.setOnRefreshListener(this);

        // Offline, only a toast appears and no request is sent; the list stays empty until
        // doSearch or a load-more event.
        if (!NetUtils.isConnected(mActivity)) {
            PromptManager.showToastNoNetWork(mActivity);
        } else {
            if (init) {
                doSearch();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the queue's dispatchers so requests still waiting are not processed after the view
        // is gone.
        mQueue.stop();
        super.onDestroyView();
    }

    /**
     * Pull-down refresh does nothing; only load-more and doSearch fetch data.
     */
    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onLoadingMore() {
        // Requests the page held in currentPage.
        getMessage();
    }

    // 获取数据
    public void getMessage() {
        // This dialog is dismissed by both the success and the error listener.
        PromptManager.getInstance().LodingDialog(mActivity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.example:28080/andlife/base?action=getFavoritesList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG2", response);

                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject jsonObj = parser.parse(response).getAsJsonObject();

                            // A missing "flag" makes get return null and the call throws a
                            // NullPointerException, which the catch below handles; any value other
                            // than 1 is shown as "no favorites".
                            int flag = jsonObj.get("flag").getAsInt();
                            Gson gson = new Gson();

                            if(flag == 1) {
                                // A missing "message" yields null and one that is not an array
                                // throws ClassCastException; both are caught below.
                                JsonArray array = jsonObj.getAsJsonArray("message");

                                if(!array.isJsonNull()) {
                                    // Rows are appended, so two full pages leave 20 entries in the
                                    // list.
                                    for(JsonElement jsonElement : array) {
                                        FavoritesBean fb = gson.fromJson(jsonElement, FavoritesBean.class);

                                        favoritesList.add(fb);
                                    }

                                    if (favoritesList.size() > 0) {
                                        // Hides the empty-list text once any row exists.
                                        content.setVisibility(View.GONE);

                                        // The adapter and listeners are created only once; later
                                        // pages just get notifyDataSetChanged after the response.
                                        if (favoritesAdapter == null) {
                                            favoritesAdapter = new FavoritesAdapter(mActivity, favoritesList);
                                            r_list.setAdapter(favoritesAdapter);

                                            r_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                                                    Intent intent = new Intent(mActivity, HomeListWebViewActivity.class);
                                                    // The click position is used directly as an index
                                                    // into favoritesList.
                                                    FavoritesBean shop = favoritesList.get(position);
                                                    intent.putExtra("title", shop.getFavorites_title());
                                                    intent.putExtra("url", shop.getFavorites_url());
                                                    startActivity(intent);
                                                }
                                            });

                                            // 长按删除
                                            r_list.setLongClickable(true);
                                            r_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                                                    String[] items = new String[]{"取消该收藏"};
                                                    new AlertDialog.Builder(mActivity)
                                                            .setItems(items, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    switch (which) {
                                                                        case 0:
                                                                            // Index 0 is the only item in the dialog.
                                                                            deleteCollect(position);
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                            })
                                                            .show();// 在按键响应事件中顯示此对话框
                                                    // Returning true consumes the long press so no
                                                    // ordinary click follows it.
                                                    return true;
                                                }
                                            });
                                        }

                                        // Advances whenever the accumulated list is non-empty,
                                        // even if this page was empty: a second request that
                                        // returns 0 rows after 10 stored moves currentPage from 2
                                        // to 3.
                                        currentPage++;

                                        // A page shorter than the everyPage value of 10 is the
                                        // last one; 7 rows, for example, turn off further loading.
                                        if (array.size() < 10) {
                                            r_list.setIsMore(false);
                                        }
                                    }

                                    r_list.hideFooterView();
                                }else {
                                    ExToast.makeText(mActivity, R.string.favorites_have_none, Toast.LENGTH_LONG).show();
                                    r_list.hideFooterView();
                                    r_list.setEnabled(true);
                                }
                            }else if(flag == 0) {
                                ExToast.makeText(mActivity, R.string.favorites_have_none, Toast.LENGTH_LONG).show();
                                r_list.hideFooterView();
                                r_list.setEnabled(true);
                            }else {
                                ExToast.makeText(mActivity, R.string.favorites_have_none, Toast.LENGTH_LONG).show();
                                r_list.hideFooterView();
                                r_list.setEnabled(true);
                            }
                        } catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
                            ExToast.makeText(mActivity, R.string.favorites_have_none, Toast.LENGTH_LONG).show();
                            r_list.hideFooterView();
                            r_list.setEnabled(true);
                        }

                        // Runs after every outcome of the success listener so the dialog closes
                        // and the list redraws.
                        PromptManager.getInstance().dismissLoading();
                        if (favoritesAdapter != null) {
                            favoritesAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure only closes the dialog; currentPage is unchanged, so the
                        // next load-more asks for the same page.
                        Log.e("TAG2", error.getMessage(), error);

                        PromptManager.getInstance().dismissLoading();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the search text and
                // currentPage are read at send time, not when getMessage was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("version", "2.0");
                String search = et_search.getText().toString();
                if (search == null) {
                    search = "";
                }
                params.put("search", search.trim());
                params.put("type", type);
                params.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
                params.put("currentPage", String.valueOf(currentPage));
                // Page size 10 matches the short-page check in the response handler.
                params.put("everyPage", String.valueOf(10));
                // One timestamp feeds both the signature and the "timestamp" parameter, so both
                // carry the same value.
                long l = System.currentTimeMillis();
                params.put("sign", SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", l));
                params.put("timestamp", String.valueOf(l));
                return params;
            }
        };

        // 10-second timeout and one retry; with multiplier 1.0, Volley's backoff doubles the
        // timeout, so the retry waits 20 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));

        mQueue.add(stringRequest);
    }

    // 取消收藏
    final void deleteCollect(final int position) {
        PromptManager.getInstance().LodingDialog(mActivity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.example:29080/portal/webservice/rest/localActivityRest/deleteCollect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG2", response);

                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject jsonObj = parser.parse(response).getAsJsonObject();

                            // Only "result" equal to 1 counts as success; a missing field throws
                            // and is caught below.
                            int result = jsonObj.get("result").getAsInt();

                            if(result == 1) {
                                // Removes by the captured index once the server confirms; the
                                // adapter then redraws from the shortened list.
                                favoritesList.remove(position);
                                if (favoritesAdapter != null) {
                                    favoritesAdapter.notifyDataSetChanged();
                                }

                                ExToast.makeText(mActivity, "取消收藏成功", Toast.LENGTH_LONG).show();
                            } else{
                                ExToast.makeText(mActivity, "取消收藏失败", Toast.LENGTH_LONG).show();
                                // A missing "msg" throws a NullPointerException here, which the
                                // catch turns into the same failure toast.
                                Log.e("TAG2", jsonObj.get("msg").getAsString());
                            }
                        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                            ExToast.makeText(mActivity, "取消收藏失败", Toast.LENGTH_LONG).show();
                        }

                        PromptManager.getInstance().dismissLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG2", error.getMessage(), error);

                        // Unlike getMessage, a network failure here also shows the failure toast.
                        ExToast.makeText(mActivity, "取消收藏失败", Toast.LENGTH_LONG).show();

                        PromptManager.getInstance().dismissLoading();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("version", "2.0");
                params.put("key", String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()));
                // The id is read from the list when Volley builds the body, at the same index that
                // success later removes.
                params.put("id", favoritesList.get(position).getFavorites_id());
                long l = System.currentTimeMillis();
                params.put("sign", SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(mActivity, "sp").getKey()), "2.0", l));
                params.put("timestamp", String.valueOf(l));
                return params;
            }
        };

        // Same policy as the list request: 10 seconds, then one retry at 20.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));

        mQueue.add(stringRequest);
    }

    /**
     * Starts a fresh query: page 1, loading re-enabled, and old rows cleared before the request so
     * results replace rather than extend them.
     */
    public void doSearch() {
        currentPage = 1;
        r_list.setIsMore(true);
        favoritesList.clear();
        getMessage();
    }
}
