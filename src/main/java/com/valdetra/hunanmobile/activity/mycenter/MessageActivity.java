/*
 * Shows the user's message list, fetched page by page from a signed POST endpoint, and opens a
 * detail screen for a tapped message. Three loaders send the same kind of request and share
 * `messageList`, `messageAdapter` and `currentPage`. `initMessage` runs on create behind a loading
 * dialog, a pull-down refresh reloads page 1 in place of the list, and load-more appends the next
 * page. A tap first calls `setRead`, which marks the message read on the server and in the list,
 * then starts `MessageDetailActivity` with the bean. Every request is signed from the stored key,
 * the version "2.0" and a millisecond timestamp.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.adapter.MessageAdapter;
import com.valdetra.hunanmobile.bean.MessageBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.SignCheckUtil;
import com.valdetra.hunanmobile.view.OnRefreshListener;
import com.valdetra.hunanmobile.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements OnRefreshListener {
    public static AbTitleBar mAbTitleBar;

    /**
     * Shows the empty-list text when a load yields no messages, and is hidden once rows are shown.
     */
    TextView content;
    RefreshListView r_list;
    private RequestQueue mQueue;
    /**
     * Shared backing list for every loader: the initial and refresh loads clear it, while
     * load-more appends to it. Each adapter is built over this same list, so
     * `notifyDataSetChanged` is enough to show changes to it.
     */
    List<MessageBean> messageList = new ArrayList<MessageBean>();
    private StringRequest stringRequest;
    MessageAdapter messageAdapter;
    /**
     * Last page held in the list: a refresh resets it to 1 and each successful load-more adds one.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        InitView();
    }

    /**
     * The layout must be set before the `findViewById` calls. The queue must exist before
     * `initMessage`, which enqueues on it. Registering this activity as listener routes the list's
     * refresh and load-more callbacks to `onDownPullRefresh` and `onLoadingMore`.
     */
    private void InitView() {
        setLayoutView(R.layout.activity_my_center_message);
        initTitle();
        content = (TextView)findViewById(R.id.tv_content);
        r_list = (RefreshListView)findViewById(R.id.r_list);
        r_list.setOnRefreshListener(this);

        mQueue = Volley.newRequestQueue(this);
        // When offline, no request is made: the list stays empty and only the no-network toast
        // appears.
        if (NetUtils.isConnected(this)) {
            initMessage();
        }else{
            PromptManager.showToastNoNetWork(this);
        }

    }

    /**
     * Loads page 1 behind a loading dialog. A flag of 1 with items builds the adapter and the
     * click listener. A flag of 1 with an empty array, or a flag of 0 or 2, shows the empty text.
     * Any other flag or unparsable JSON shows the no-network toast. Every parse path dismisses the
     * dialog, and a Volley error only dismisses it and logs.
     */
    public  void initMessage(){
        PromptManager.getInstance().LodingDialog(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.portal.example:28080/andlife/base?action=getMsgList", new Response.Listener<String>() {
            @Override
            public void onResponse(String t) {
                Log.d("TAG2",t);
                // Clearing first means a response that fails to parse leaves the list empty, not
                // stale.
                messageList.clear();
                try {
                    JsonParser jp = new JsonParser();
                    JsonObject asJsonObject = jp.parse(t).getAsJsonObject();
                    JsonElement je = asJsonObject.get("flag");
                    // A response without "flag" makes `je` null, so `getAsInt` throws
                    // `NullPointerException`, which is caught below.
                    int flag = je.getAsInt();

                    Gson gson = new Gson();
                    if (flag == 1){
                        JsonArray jsonArray = asJsonObject.getAsJsonArray("message");
                        if (jsonArray.size() > 0) {
                            for (JsonElement j : jsonArray) {
                                MessageBean mb = gson.fromJson(j, MessageBean.class);
                                messageList.add(mb);
                            }
                            if (messageList.size() > 0) {
                                content.setVisibility(View.GONE);
                                // A fresh adapter is built over the same `messageList` each time
                                // this branch runs.
                                messageAdapter = new MessageAdapter(MessageActivity.this, messageList);
                                r_list.setAdapter(messageAdapter);
                                messageAdapter.notifyDataSetChanged();
                                // The click listener is only set here. Later refreshes replace the
                                // adapter but not this listener, which keeps reading the shared
                                // `messageList`.
                                r_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent i = new Intent(MessageActivity.this, MessageDetailActivity.class);
                                        // the list's header view takes position 0
                                        MessageBean mb = messageList.get(position-1);
                                        // `setRead` only enqueues a request, so the detail screen
                                        // opens without waiting for the server's answer.
                                        setRead(mb);
                                        i.putExtra("MessageBean", mb);
                                        startActivity(i);
                                    }
                                });
                            }
                            PromptManager.getInstance().dismissLoading();
                        }else{
                            content.setVisibility(View.VISIBLE);
                            content.setText("暂无消息");
                            PromptManager.getInstance().dismissLoading();
                        }
                    }else if(flag == 2||flag == 0){
                        content.setVisibility(View.VISIBLE);
                        content.setText("暂无消息");
                        PromptManager.getInstance().dismissLoading();
                    }else{
                        PromptManager.showToastNoNetWork(MessageActivity.this);
                        PromptManager.getInstance().dismissLoading();
                    }
                } catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
                    PromptManager.showToastNoNetWork(MessageActivity.this);
                    PromptManager.getInstance().dismissLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG2", volleyError.getMessage(), volleyError);
                PromptManager.getInstance().dismissLoading();
            }
        }) {
            // Volley calls this when it builds the request body, so the timestamp is taken then.
            // This load always asks for page 1.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("version", "2.0");
                map.put("key", String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this, "sp").getKey()));
                map.put("currentPage", String.valueOf(1));
                map.put("everyPage",String.valueOf(Constants.MESSAG_EEVERY_PAGE));


                long timestamp = System.currentTimeMillis();
                // The digest uses the same key, version and timestamp that are sent as plain
                // fields, so the three must stay in step.
                String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this,"sp").getKey()), "2.0", timestamp);

                map.put("sign",sign);
                map.put("timestamp",String.valueOf(timestamp));
                return map;
            }
        };
        // First attempt times out after 10 s, with at most one retry. Volley grows the timeout by
        // timeout × multiplier, so the retry waits 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        mQueue.add(stringRequest);
    }

    /**
     * Does nothing for a message already marked read. Otherwise it posts the message id and, on a
     * flag of 1, sets the bean's status and refreshes the adapter so its row updates. The bean is
     * the same object held in `messageList`. Volley errors are ignored, and parse failures are
     * only logged.
     */
    final void setRead(final MessageBean mb) {

        // Calling `equals` on the constant means a null status counts as unread, and the request
        // is sent.
        if (!Constants.ALREADY_READ.equals(mb.getRead_Status())){
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.portal.example:28080/andlife/base?action=readMsg", new Response.Listener<String>() {
                @Override
                public void onResponse(String t) {
                    try {
                        JsonParser jp = new JsonParser();
                        JsonObject asJsonObject = jp.parse(t).getAsJsonObject();
                        JsonElement je = asJsonObject.get("flag");
                        int flag = je.getAsInt();

                        if (flag == 1) {
                            mb.setRead_Status(Constants.ALREADY_READ);
                            // `messageAdapter` is set here, because `setRead` is only reached from
                            // a row tap, which needs an adapter.
                            messageAdapter.notifyDataSetChanged();
                        }
                    } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                        Log.e("TAG2", t, e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("key", String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this, "sp").getKey()));
                    map.put("version", "2.0");
                    // The server identifies the message by this id, taken from the bean that was
                    // tapped.
                    map.put("id", String.valueOf(mb.getId()));

                    long timestamp = System.currentTimeMillis();
                    String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this, "sp").getKey()), "2.0", timestamp);

                    map.put("sign", sign);
                    map.put("timestamp", String.valueOf(timestamp));
                    return map;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
            mQueue.add(stringRequest);
        }
    }

    private void initTitle() {
        setTitleText(getString(R.string.my_center_title_message));
        hideTitleRight();
        showTvBack();
        setCutOffLine();
    }

    @Override
    public void rightClick() {

    }

    @Override
    protected void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onDownPullRefresh() {
        if (NetUtils.isConnected(this)) {
            initRefreshMessage();
        }else{
            PromptManager.showToastNoNetWork(this);
            r_list.hideHeaderView();
        }
    }


    /**
     * Reloads page 1 in place of the list. The list view is disabled while the request is in
     * flight, and every response, parse-failure and error path hides the header and enables it
     * again.
     */
    public  void initRefreshMessage(){
        r_list.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.portal.example:28080/andlife/base?action=getMsgList", new Response.Listener<String>() {
            @Override
            public void onResponse(String t) {
                Log.d("TAG2",t);
                // Clearing and notifying before parsing removes old rows, and `currentPage` goes
                // back to 1 whatever the outcome.
                messageList.clear();
                currentPage = 1;
                // The adapter is still null if no earlier load found any messages.
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
                try {
                    JsonParser jp = new JsonParser();
                    JsonObject asJsonObject = jp.parse(t).getAsJsonObject();
                    JsonElement je = asJsonObject.get("flag");
                    int flag = je.getAsInt();

                    Gson gson = new Gson();
                    if (flag == 1){
                        JsonArray jsonArray = asJsonObject.getAsJsonArray("message");
                        if (jsonArray.size() > 0) {
                            for (JsonElement j : jsonArray) {
                                MessageBean mb = gson.fromJson(j, MessageBean.class);
                                messageList.add(mb);
                            }
                            if (messageList.size() > 0) {
                                // Building the adapter here also covers a refresh after an initial
                                // load that found nothing.
                                messageAdapter = new MessageAdapter(MessageActivity.this, messageList);
                                r_list.setAdapter(messageAdapter);
                                messageAdapter.notifyDataSetChanged();
                                r_list.hideHeaderView();
                                content.setVisibility(View.GONE);
                            }
                        }else{
                            content.setVisibility(View.VISIBLE);
                            content.setText("暂无消息");
                            r_list.hideHeaderView();
                        }
                        r_list.setEnabled(true);
                    }else if(flag == 2||flag == 0) {
                        content.setVisibility(View.VISIBLE);
                        content.setText("暂无消息");
                        r_list.hideHeaderView();
                        r_list.setEnabled(true);
                    }else{
                        PromptManager.showToastNoNetWork(MessageActivity.this);
                        r_list.hideHeaderView();
                        r_list.setEnabled(true);
                    }
                } catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
                    PromptManager.showToastNoNetWork(MessageActivity.this);
                    r_list.hideHeaderView();
                    r_list.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG2", volleyError.getMessage(), volleyError);
                PromptManager.getInstance().dismissLoading();
                r_list.hideHeaderView();
                PromptManager.showToastNoNetWork(MessageActivity.this);
                r_list.setEnabled(true);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("version", "2.0");
                map.put("key", String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this,"sp").getKey()));
                // A refresh always asks for page 1.
                map.put("currentPage", String.valueOf(1));
                map.put("everyPage",String.valueOf(Constants.MESSAG_EEVERY_PAGE));


                long timestamp = System.currentTimeMillis();
                String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this,"sp").getKey()), "2.0", timestamp);

                map.put("sign",sign);
                map.put("timestamp",String.valueOf(timestamp));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        mQueue.add(stringRequest);
    }

    /**
     * A list shorter than one page means the last page is already loaded, so no request is sent.
     * For example, with a page size of 10, a list of 7 only hides the footer, while a list of 10
     * or 20 asks for the next page.
     */
    @Override
    public void onLoadingMore() {
        if (messageList.size()>= Constants.MESSAG_EEVERY_PAGE){
            initMoreMessage();
        }else{
            r_list.hideFooterView();
        }
    }

    /**
     * Appends the next page to `messageList`. It runs only after a full page is loaded, so
     * `messageAdapter` is already set. The list view is disabled during the request and enabled
     * again on every path, each of which also hides the footer.
     */
    public  void initMoreMessage(){
        r_list.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.portal.example:28080/andlife/base?action=getMsgList", new Response.Listener<String>() {
            @Override
            public void onResponse(String t) {
                Log.d("TAG2", t);
                try {
                    JsonParser jp = new JsonParser();
                    JsonObject asJsonObject = jp.parse(t).getAsJsonObject();
                    JsonElement je = asJsonObject.get("flag");
                    int flag = je.getAsInt();

                    Gson gson = new Gson();

                    if (flag == 1) {
                        JsonArray jsonArray = asJsonObject.getAsJsonArray("message");
                        if (!jsonArray.isJsonNull()) {
                            for (JsonElement j : jsonArray) {
                                MessageBean mb = gson.fromJson(j, MessageBean.class);
                                messageList.add(mb);
                            }
                            // For example, after a refresh `currentPage` is 1, so this request
                            // asked for page 2, and `currentPage` becomes 2. The next load-more
                            // asks for page 3.
                            currentPage = currentPage+1;
                            if (messageList.size() > 0) {
                                // The adapter already wraps `messageList`, so notifying it shows
                                // the appended rows without a new adapter.
                                messageAdapter.notifyDataSetChanged();
                                r_list.hideFooterView();
                                content.setVisibility(View.GONE);
                            }
                        } else {
                            ExToast.makeText(MessageActivity.this, R.string.message_have_none, Toast.LENGTH_LONG).show();
                            r_list.hideFooterView();
                        }
                        r_list.setEnabled(true);
                    }else if(flag == 2||flag == 0) {
                        ExToast.makeText(MessageActivity.this, R.string.message_have_none, Toast.LENGTH_LONG).show();
                        r_list.hideFooterView();
                        r_list.setEnabled(true);
                    }else {
                        PromptManager.showToastNoNetWork(MessageActivity.this);
                        r_list.hideFooterView();
                        r_list.setEnabled(true);
                    }
                } catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
                    PromptManager.showToastNoNetWork(MessageActivity.this);
                    r_list.hideFooterView();
                    r_list.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG2", volleyError.getMessage(), volleyError);
                PromptManager.getInstance().dismissLoading();
                r_list.hideFooterView();
                PromptManager.showToastNoNetWork(MessageActivity.this);
                r_list.setEnabled(true);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this, "sp").getKey()));

                map.put("version", "2.0");
                // Computed from `currentPage` when Volley builds the body, so this asks for the
                // page after the last one loaded.
                map.put("currentPage", ""+(currentPage+1));
                map.put("everyPage",String.valueOf(Constants.MESSAG_EEVERY_PAGE));


                long timestamp = System.currentTimeMillis();
                String sign = SignCheckUtil.getDigest(String.valueOf(SharePreferenceUtil.getInstance(MessageActivity.this,"sp").getKey()), "2.0", timestamp);

                map.put("sign",sign);
                map.put("timestamp",String.valueOf(timestamp));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        mQueue.add(stringRequest);
    }
}
