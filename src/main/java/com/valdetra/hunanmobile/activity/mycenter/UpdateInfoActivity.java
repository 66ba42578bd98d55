/*
 * Lets the user edit a profile on two ViewPager pages: nickname plus avatar on page 0, and phone
 * rebinding with an SMS code on page 1. Avatar changes go popup → camera or gallery → system crop
 * → rounding, and the result is written to one fixed JPEG file under external storage. save
 * validates the fields of the current page, then upload posts a multipart request and, on success,
 * copies the returned name, mobile and avatar URL into the fragments and shared preferences.
 * currIndex is the shared state that decides which page's fields are checked and sent. InitView
 * must run before changeTouXiang because it assigns iv_touxiang.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.adapter.MessageAdapter;
import com.valdetra.hunanmobile.adapter.MyFragmentPagerAdapter;
import com.valdetra.hunanmobile.bean.UpdateInfoBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.fragment.mycenter.update_info.UpdateBindFragement;
import com.valdetra.hunanmobile.fragment.mycenter.update_info.UpdateUserInfoFragement;
import com.valdetra.hunanmobile.net.NetUtils;
import com.valdetra.hunanmobile.utils.DensityUtil;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.Validator;
import com.valdetra.hunanmobile.view.RefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 资料修改页面
 */
public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener{
    /**
     * Tab buttons for the two pages; each gets a txListener that moves the pager to its page.
     */
    private Button view1, view2;

    /**
     * The avatar-source popup while it is open; every dismiss path sets it back to null, so the
     * null-and-isShowing checks tell whether one is showing.
     */
    PopupWindow popupwindow;

    private ViewPager mPager;

    private MessageAdapter messageAdapter;

    /**
     * Order defines page indexes: 0 is UpdateUserInfoFragement, 1 is UpdateBindFragement.
     * currIndex, txListener and setLineColor all rely on this order.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private TextView content;

    private Button btn_save;

    private RefreshListView r_list;

    private TextView line1, line2;

    private EditText et_name, et_code, et_new_phone, et_old_phone;

    private ImageView iv_touxiang;

    /**
     * Request codes that let onActivityResult tell apart the three startActivityForResult calls:
     * gallery pick, camera capture and crop.
     */
    private static final int PHOTO_REQUEST = 1;// 相册

    private static final int CAMERA_REQUEST = 2;// 相机

    private static final int PHOTO_CLIP = 3;// 裁剪

    private Button btn_code;

    /**
     * Set only in onPageSelected; save and upload treat 0 as the nickname/avatar page and any
     * other value as the rebinding page.
     */
    private Integer currIndex = 0;

    /**
     * Single file name under the external storage root; it is used for the camera output, the
     * cropped avatar, the upload and the startup delete.
     */
    private static final String header_img_name = "myhead.jpg";

    private String filsename;

    /**
     * Created in InitView and stopped in onDestroy.
     */
    public RequestQueue mQueue;

    private AbHttpUtil mAbHttpUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_my_center_update_info);
        InitView();
        mAbHttpUtil = AbHttpUtil.getInstance(UpdateInfoActivity.this);
        // Request timeout of 10000 ms, that is 10 seconds, for upload's POST.
        mAbHttpUtil.setTimeout(10000);
        String touxiang = SharePreferenceUtil.getInstance(UpdateInfoActivity.this, "sp").getTouxing();
        // An empty stored avatar URL skips loading, so the layout's default image stays in
        // iv_touxiang.
        if(!"".equals(touxiang)) {
            changeTouXiang(touxiang);
        }
    }
    
    /**
     * Builds a new popup on every call, then shows it 80dp right of and 120dp above the anchor's
     * bottom-left corner. For example, at density 2.0 that is 160px right and 240px up.
     */
    public void updateMyHead(View v)
    {
        initmPopupWindowView(v);
        int mPopupWindowHeight = DensityUtil.dip2px(UpdateInfoActivity.this, 120);
        int mPopupWindowWidth = DensityUtil.dip2px(UpdateInfoActivity.this, 80);
        popupwindow.showAsDropDown(v, mPopupWindowWidth, -mPopupWindowHeight);
    }
    /**
     * Loads the avatar URL into iv_touxiang with disk caching only and no memory cache; the same
     * drawable is shown while loading, for an empty URI and on failure.
     */
    public void changeTouXiang(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(UpdateInfoActivity.this));
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_center_touxiang).showImageForEmptyUri(R.drawable.my_center_touxiang).showImageOnFail(R.drawable.my_center_touxiang).cacheInMemory(false).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        imageLoader.displayImage(url, iv_touxiang, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {                
                // The target size is 40dp square, for example 80x80px at density 2.0, and the
                // loaded bitmap is replaced by a rounded, scaled copy.
                int w = DensityUtil.dip2px(UpdateInfoActivity.this, 40);
                int h = DensityUtil.dip2px(UpdateInfoActivity.this, 40);
                ((ImageView)view).setImageBitmap(resizeBitmap(bitmap, w, h));
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                
            }
            
            // Scale factors come from the shorter side of the original. Example: a 400x300 image
            // with w=h=80 gives 80/300 ≈ 0.267 on both axes. toRoundBitmap yields 300x300; its
            // height is not below 300 but its width is below 400, so the second branch scales the
            // 300x300 square to 80x80.
            public android.graphics.Bitmap resizeBitmap(android.graphics.Bitmap bit, int w, int h) {
                int width = bit.getWidth();
                int height = bit.getHeight();
                float scaleWidth = ((float)w / Math.min(width, height));
                float scaleHeight = ((float)h / Math.min(width, height));
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);                
                bit = toRoundBitmap(bit);
                // The branches pick a square source size that fits the rounded bitmap, which is
                // already cropped to the shorter side. For a square input the rounded bitmap keeps
                // the original size, so the last branch is used.
                if (bit.getHeight() < height) {
                    bit = android.graphics.Bitmap.createBitmap(bit, 0, 0, bit.getHeight(), bit.getHeight(),
                            matrix, true);
                } else if (bit.getWidth() < width) {
                    bit = android.graphics.Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getWidth(),
                            matrix, true);                    
                } else {
                    bit = android.graphics.Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
                }
                return bit;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null != popupwindow && popupwindow.isShowing()) {
            popupwindow.dismiss();
            popupwindow = null;
        }
        return false;
    }

    public void initmPopupWindowView(View v) {
        // Inflated with no parent, so the popup's own WRAP_CONTENT sizes from the constructor
        // decide its size.
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
        // 创建PopupWindow实例,宽高自适应内容
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupwindow.setOutsideTouchable(true);
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupwindow && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                return false;
            }
        });
        TextView photo_btn, select_btn, cancel_btn;
        photo_btn = (TextView)customView.findViewById(R.id.tv_photo);
        select_btn = (TextView)customView.findViewById(R.id.tv_select);
        cancel_btn = (TextView)customView.findViewById(R.id.tv_cancel);
        // Each option first dismisses and clears the popup, then starts its action, so the popup
        // is gone before another activity opens.
        photo_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != popupwindow && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                getPicFromCamera();
            }
        });

        select_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != popupwindow && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                getPicFromPhoto();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != popupwindow && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
            }
        });
    }

    /**
     * 从相机中获取图片
     */
    final void getPicFromCamera() {
        // EXTRA_OUTPUT makes the camera write the photo to the fixed file. The CAMERA_REQUEST
        // branch therefore reads that file, not the result intent's data.
        filsename = header_img_name;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filsename)));
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * 从相册中选择图片
     */
    final void getPicFromPhoto() {
        // The picked image's content URI arrives in data.getData() under PHOTO_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * 调用系统裁剪功能
     */
    private void photoClip(Uri uri) {
        // Asks for a 1:1 crop of 150x150 with return-data set to true, so the cropped bitmap comes
        // back in the result extras under "data", which the PHOTO_CLIP branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CLIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reassigned on every result so the file path below matches the camera output even if the
        // field lost its value while another app was in front.
        filsename = header_img_name;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // data is null when nothing was picked; resultCode is not checked on this branch.
        case PHOTO_REQUEST:
            if (data != null) {
                Uri uri = data.getData();
                photoClip(uri);
            }
            break;
        case CAMERA_REQUEST:
            // Only RESULT_OK with an existing file goes on to cropping. Because InitView deletes
            // the file at startup, a cancelled first capture finds no file.
            switch (resultCode) {
            case RESULT_OK:
                File temp = new File(Environment.getExternalStorageDirectory() + "/" + filsename);
                if (temp.exists()) {
                    photoClip(Uri.fromFile(temp));
                }
                break;
            }
            break;
        // The cropped bitmap is rounded, shown at once, then saved as JPEG at quality 100 to the
        // fixed file, replacing any camera photo there. save later uploads that file if it exists.
        case PHOTO_CLIP:
            if (data != null) {
                Bundle extras = data.getExtras();
                Bitmap bitmap = null;
                if (extras != null) {
                    bitmap = extras.getParcelable("data");
                    bitmap = toRoundBitmap(bitmap);
                    iv_touxiang.setImageBitmap(bitmap);
                    Bitmap.CompressFormat format = null;
                    FileOutputStream fos = null;
                    format = Bitmap.CompressFormat.JPEG;
                    try {
                        fos = new FileOutputStream(Environment
                                .getExternalStorageDirectory()
                                + "/" + filsename);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // format is always JPEG here, so this check only skips writing when the stream
                    // could not be opened.
                    if (null != format && null != fos) {
                        bitmap.compress(format, 100, fos);
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void rightClick() {

    }

    @Override
    protected void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * Crops to a square the size of the shorter side and masks it to a circle. Landscape 400x300:
     * roundPx=150, clip=50, src=(50,0,350,300), dst=(0,0,300,300), output 300x300, so the crop is
     * centred. Portrait 300x400 takes src=(0,0,300,300), the top square. Integer division applies:
     * for 401x300, clip is 50, so a 301-wide source is scaled into 300.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);// 设置画笔无锯齿
        // Starts from a fully transparent canvas, so pixels outside the circle stay transparent.
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        paint.setColor(color);
        // A corner radius of half the side turns the rounded rectangle into a full circle; the
        // gray only acts as the mask.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两图相交模式
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Reads the nickname, SMS code and new phone from the fragment singletons whichever page is
     * shown; only the checks depend on currIndex. Page 0 needs a non-empty nickname. Other pages
     * need a code, a non-empty new phone and a phone that passes Validator.isMobile. The messages
     * come from sp, with Constants values as defaults.
     */
    public void save(View v) {
        String name = UpdateUserInfoFragement.getInstance().et_name.getText().toString().trim();
        String code = UpdateBindFragement.getInstance().et_code.getText().toString().trim();
        String mobile = UpdateBindFragement.getInstance().et_new_phone.getText().toString().trim();
        if (currIndex == 0) {
            if (TextUtils.isEmpty(name)) {
                ExToast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
                return;
            }
        }else {
            if (TextUtils.isEmpty(code)) {
                ExToast.makeText(this, sp.getString("T0035content", Constants.T0035), Toast.LENGTH_LONG).show();
                return;
            }
            if (mobile.length() == 0) {
                ExToast.makeText(this, sp.getString("T0032content", Constants.T0032), Toast.LENGTH_LONG).show();
                return;
            }
            if (mobile.length() > 0 && !Validator.isMobile(mobile)) {
                ExToast.makeText(this, sp.getString("T0034content", Constants.T0034), Toast.LENGTH_LONG).show();
                return;
            }
        }        
        // The file exists only if a crop was saved in this session, since InitView deletes it at
        // startup.
        File temp = new File(Environment.getExternalStorageDirectory() + "/" + header_img_name);
        // Without a connection only a no-network toast is shown and nothing is sent.
        if (NetUtils.isConnected(UpdateInfoActivity.this)) {
            if (temp.exists()) {
                upload(name, temp);
            }else {
                upload(name, null);
            }
        }else {
            PromptManager.showToastNoNetWork(UpdateInfoActivity.this);
        }
        
    }

    /**
     * Builds the POST parameters from the version, the stored key and currIndex. Page 0 sends
     * member_name and either the avatar file or an empty member_avatar. Other pages send an empty
     * avatar plus smsCode, the old mobile and the new mobile, all read again from
     * UpdateBindFragement.
     */
    @SuppressLint("NewApi")
    public void upload(String name, File file) {
        // 上传参数
        final AbRequestParams params = new AbRequestParams();
        // An exception from any put is printed, and the request is still sent with whatever
        // parameters were added before it.
        try {
            params.put("version", "3.0");
            params.put("key", String.valueOf(SharePreferenceUtil.getInstance(UpdateInfoActivity.this, "sp").getKey()));
            if(currIndex == 0) {
                params.put("member_name", name);
                if(file != null) {
                    params.put("member_avatar", file);
                }else {
                    params.put("member_avatar", "");
                }                
            }else {
                params.put("member_avatar", "");
                params.put("smsCode", UpdateBindFragement.getInstance().et_code.getText().toString().trim());
                params.put("mobile", UpdateBindFragement.getInstance().et_old_phone.getText().toString().trim());
                params.put("new_mobile", UpdateBindFragement.getInstance().et_new_phone.getText().toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://app.example:28080/andlife/base/updateUserInfo";
        // onStart shows the loading dialog; onFinish, onFailure and the error branches dismiss it.
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JsonParser jp = new JsonParser();
                    JsonObject jo = jp.parse(content).getAsJsonObject();
                    int flag = jo.get("flag").getAsInt();
                    Gson gson = new Gson();
                    // flag 1 means the "message" object holds the saved profile. It refreshes both
                    // fragments and stores the name, mobile and avatar URL in preferences, so the
                    // next onCreate loads the new avatar.
                    if (flag == 1) {
                        UpdateInfoBean json = gson.fromJson(jo.getAsJsonObject("message"), UpdateInfoBean.class);
                        ExToast.makeText(UpdateInfoActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                        UpdateBindFragement.getInstance().et_old_phone.setText(json.getMember_mobile());
                        UpdateUserInfoFragement.getInstance().et_name.setText(json.getMember_name());
                        SharePreferenceUtil.getInstance(UpdateInfoActivity.this, "sp").setMember_name(json.getMember_name());
                        SharePreferenceUtil.getInstance(UpdateInfoActivity.this, "sp").setMobile(json.getMember_mobile());
                        SharePreferenceUtil.getInstance(UpdateInfoActivity.this, "sp").setTouxiang(json.getMember_avatar());
                    }
                    else if(flag == 0 || flag == 2){
                        ExToast.makeText(UpdateInfoActivity.this, jo.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        PromptManager.getInstance().dismissLoading();
                    }
                    else {
                        ExToast.makeText(UpdateInfoActivity.this, jo.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        PromptManager.getInstance().dismissLoading();                    
                    }
                } catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
                    PromptManager.getInstance().dismissLoading();
                }
            }

            @Override
            public void onStart() {
                PromptManager.getInstance().LodingDialog(UpdateInfoActivity.this, "正在保存中……");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                PromptManager.getInstance().dismissLoading();
            }

            // 请求进度
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onFinish() {
                PromptManager.getInstance().dismissLoading();
            }
        });
    }
    
    /**
     * Creates the two-page pager and the tab controls, and wires page changes and tab clicks to
     * each other.
     */
    private void initViewPager() {

        mPager = (ViewPager)findViewById(R.id.viewpager);
        // A limit of 2 covers both pages, so neither fragment's views are destroyed and save can
        // read their EditTexts from either page.
        mPager.setOffscreenPageLimit(2);
        fragmentList.add(UpdateUserInfoFragement.getInstance());
        fragmentList.add(UpdateBindFragement.getInstance());
        mPager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentList));
        // Page 0 matches currIndex's starting value of 0.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        view1 = (Button)findViewById(R.id.btn1);
        view2 = (Button)findViewById(R.id.btn2);
        btn_save = (Button)findViewById(R.id.btn_save);
        line1 = (TextView)findViewById(R.id.line1);
        line2 = (TextView)findViewById(R.id.line2);
        // Tab indexes 0 and 1 match the order of fragmentList.
        view1.setOnClickListener(new txListener(0));
        view2.setOnClickListener(new txListener(1));
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * While scrolling, arg0 is the page at the left edge. Dragging from 0 to 1 keeps the
         * page-0 colours until page 1 fully settles; dragging back switches to page 0's colours as
         * soon as the scroll starts.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            setLineColor(arg0);
        }

        @Override
        public void onPageSelected(int arg0) {
            // currIndex is the only page state that save and upload read.
            currIndex = arg0;
        }

        /**
         * Highlights the active tab's underline and text, and sets the save button label for the
         * page; indexes other than 0 and 1 change nothing.
         */
        public void setLineColor(int index) {
            switch (index) {
            case 0:
                line1.setBackgroundColor(getResources().getColor(R.color.btn_color));
                line2.setBackgroundColor(getResources().getColor(R.color.AllWhite));
                view1.setTextColor(getResources().getColor(R.color.btn_color));
                view2.setTextColor(getResources().getColor(R.color.setting_gray));
                btn_save.setText("确定");
                break;
            case 1:
                line1.setBackgroundColor(getResources().getColor(R.color.AllWhite));
                line2.setBackgroundColor(getResources().getColor(R.color.btn_color));
                view1.setTextColor(getResources().getColor(R.color.setting_gray));
                view2.setTextColor(getResources().getColor(R.color.btn_color));
                btn_save.setText("修改绑定");
                break;
            default:
                break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * 头标点击监听
     */
    public class txListener implements View.OnClickListener {
        /**
         * Pager page that this tab selects.
         */
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * Sets up the title and pager, finds the avatar view, deletes the avatar file, and creates the
     * request queue. The delete means upload sends only an avatar cropped in this session, never
     * one left from an earlier run.
     */
    private void InitView() {

        initTitle();
        initViewPager();
        iv_touxiang = (ImageView)findViewById(R.id.iv_touxiang);
        // 删除上次遗留的头像文件
        File temp = new File(Environment.getExternalStorageDirectory() + "/" + header_img_name);
        if(temp != null && temp.exists()) {
            temp.delete();
        }
        mQueue = Volley.newRequestQueue(UpdateInfoActivity.this);
    }

    /**
     * Shows the title bar with the back control and hides the right-side control, so rightClick
     * has nothing to handle.
     */
    private void initTitle() {
        setTitleText("资料修改");
        hideTitleRight();
        showTvBack();
        showTitle();
    }

    @Override
    public void onBackPressed() {
        if (null != popupwindow && popupwindow.isShowing()) {
            popupwindow.dismiss();
            popupwindow = null;
            finish();
        }
        super.onBackPressed();
    }    
    
}
