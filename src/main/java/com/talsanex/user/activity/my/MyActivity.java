/*
 * Builds the user's profile page. It reads the stored id, session id, user and background path in
 * onCreate. Then it shows the name, avatar and unread-message badge and sends each tap to another
 * screen. Many of those are MyWebActivity, told apart only by a "tag" extra. onRestart reloads the
 * stored user and fetches the unread count again. The unread reply with status "14" calls
 * MyApplication.exit and opens LoginActivity. alertShow6 starts a background-image chain through
 * startActivityForResult: camera or gallery, then a 480×480 PNG crop into
 * /sdcard/fanxin/imageName, then an upload. On success the returned path is saved on the user and
 * shown on the header layout.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.activity.LoginActivity;
import com.talsanex.user.activity.VerifyActivity2;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.alertview.AlertView;
import com.talsanex.user.view.alertview.OnItemClickListener;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends BaseActivity {

    private ImageView iv_head;

    private RelativeLayout rl;

    private TextView tv_name;

    /**
     * id is the key for loading the stored user; sessionId is sent only with the background
     * upload.
     */
    private String id,sessionId;
    private User user;

    private TextView tv_msg;

    private BitmapUtils bitmapUtils;

    /**
     * Starts as the stored "background" value and is replaced by the server-relative path returned
     * from a successful upload.
     */
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // This is the application-wide instance, so the default images set in
        // updateBackgroundInServer apply to every later display through it.
        bitmapUtils=MyApplication.getInstance().bitmapUtils;
        id=Util.getSharedPref(this,"id");
        user=Util.getUser(this,id);
        sessionId=Util.getSharedPref(this,"sessionId");
        url=Util.getSharedPref(this,"background");
        initView();
    }

    private void initView(){
        ((TextView)findViewById(R.id.title)).setText("我的");
        tv_msg= (TextView) findViewById(R.id.toshare);

        rl= (RelativeLayout) findViewById(R.id.my_bg);
        rl.setOnClickListener(this);
        iv_head= (ImageView) findViewById(R.id.head);
        iv_head.setOnClickListener(this);
        tv_name= (TextView) findViewById(R.id.name);
        tv_name.setOnClickListener(this);
        // With no stored user for id, the name and avatar keep their layout defaults.
        if(user!=null) {
            if (user.username != null) {
                tv_name.setText(user.username);
            }
            if (user.head_photo != null) {
                // head_photo is a server-relative path, so the host is prefixed.
                bitmapUtils.display(iv_head, "http://www.app-server.example" + user.head_photo);
            }
        }

        findViewById(R.id.all_order).setOnClickListener(this);
        findViewById(R.id.order_dbj).setOnClickListener(this);
        findViewById(R.id.order_dsh).setOnClickListener(this);
        findViewById(R.id.order_yfb).setOnClickListener(this);
        findViewById(R.id.order_ywc).setOnClickListener(this);
        findViewById(R.id.l_address).setOnClickListener(this);
        findViewById(R.id.gzguide).setOnClickListener(this);

        findViewById(R.id.ll_action).setOnClickListener(this);
        findViewById(R.id.ll_coupon).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);

        findViewById(R.id.my_share).setOnClickListener(this);
        findViewById(R.id.my_love).setOnClickListener(this);
        findViewById(R.id.sh).setOnClickListener(this);
        findViewById(R.id.my_yq).setOnClickListener(this);

        // Sets the unread badge: a count above zero shows it with the number, zero or less hides
        // it. Status "14" leaves this screen for login.
        Util.getUnreadMessageNum(this,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    String num=jsonObject.optString("data");
                    if(jsonObject.optString("status").equals("14")){
                        MyApplication.getInstance().exit();
                        startActivity(new Intent(MyActivity.this, LoginActivity.class));
                    }else{
                        // data must be an integer string here; a non-numeric one is caught
                        // below and leaves the badge as it is.
                        if(Integer.parseInt(num)>0){
                            tv_msg.setVisibility(View.VISIBLE);
                            tv_msg.setText(num);
                        }else{
                            tv_msg.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.head:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.name:
                startActivity(new Intent(this,MyInfoActivity.class));
                break;
            case R.id.ll_coupon://优惠券
                // The coupon screen needs a phone number. No stored user, or a null or empty uphone,
                // sends the user to VerifyActivity2 with tag "3" instead.
                if(user==null || user.uphone==null || user.uphone.equals("")){
                    // Tag "3" is the only extra sent; the verification screen decides what to do
                    // with it.
                    startActivity(new Intent(this,VerifyActivity2.class).putExtra("tag","3"));
                }else{
                    startActivity(new Intent(this,CouponrActivity.class));
                }
                break;
            case R.id.l_address:
                // The address, order and "sh" entries all open MyWebActivity and differ only in
                // the tag: "3", "6" to "10" and "sh".
                startActivity(new Intent(this,MyWebActivity.class).putExtra("tag","3"));
                break;
            case R.id.all_order:
                startActivity(new Intent(this,MyWebActivity.class).putExtra("tag","6"));
                break;
            case R.id.order_yfb:
                startActivity(new Intent(this,MyWebActivity.class).putExtra("tag","7"));
                break;
            case R.id.order_dbj:
                startActivity(new Intent(this,MyWebActivity.class).putExtra("tag","8"));
                break;
            case R.id.order_dsh:
                startActivity(new Intent(this,MyWebActivity.class).putExtra("tag","9"));
                break;
            case R.id.order_ywc:
                startActivity(new Intent(this,MyWebActivity.class).putExtra("tag","10"));
                break;
            case R.id.sh:
                startActivity(new Intent(this,MyWebActivity.class).putExtra("tag","sh"));
                break;
            case R.id.gzguide:
                startActivity(new Intent(this,MyAttentionGuideActivity.class));
                break;
            case R.id.my_share:
                startActivity(new Intent(this,MyShareActivity.class));
                break;
            case R.id.my_love:
                startActivity(new Intent(this,MyLoveActivity.class));
                break;
            case R.id.my_yq:
                startActivity(new Intent(this,InvitationActivity.class));
                break;
            case R.id.ll_action:
                startActivity(new Intent(this,ActionCenterActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(this,SettingActivity.class));
                break;
            default:
                break;
        }
    }

    private AlertView mAlertView;

    public void alertShow6(View view) {
        // Action sheet with a cancel button and two items. Position 0 opens the camera and
        // position 1 opens the gallery.
        mAlertView = new AlertView("上传图片", null, "取消", null, new String[]{"拍照", "从相册选择"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        // Each pick sets a fresh timestamped name before launching, because
                        // onActivityResult, startPhotoZoom and the upload all read this field.
                        imageName = Util.getNowTime() + ".png";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定调用相机拍照后照片的储存路径
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File("/sdcard/fanxin/",imageName)));
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                        break;
                    case 1:
                        imageName = Util.getNowTime() + ".png";
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
                        break;
                }
            }
        });
        mAlertView.show();
    }

    private String imageName;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果返回码是可以用的
        if (resultCode == RESULT_OK) {
            // Cancelled or failed results skip everything, including super.onActivityResult.
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    startPhotoZoom(Uri.fromFile(new File("/sdcard/fanxin/",imageName)), 480);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // The gallery returns the picked image as data.getData(); without an intent
                    // nothing is cropped.
                    if (data != null)
                        startPhotoZoom(data.getData(), 480);
                    break;
                case PHOTO_REQUEST_CUT:
                    // The crop wrote its output to the imageName file, so the upload sends that
                    // same file.
                    updateBackgroundInServer(imageName);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 调用系统裁剪
     * @param uri
     * @param size
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Asks for a square crop of size×size pixels; for example 480 gives a 480×480 PNG. With
        // return-data false the result is written to EXTRA_OUTPUT, the current imageName file,
        // instead of coming back in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File("/sdcard/fanxin/",imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * These three codes tell the results apart in onActivityResult.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int UPDATE_FXID = 4;
    private static final int UPDATE_NICK = 5;
    private File tempFile;


    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the stored user each time the screen comes back, so a name or avatar saved
        // meanwhile is shown.
        user =Util.getUser(this,id);
        if (user != null && this.user.username != null) {
            tv_name.setText(this.user.username);
        }
        if (user != null && user.head_photo != null) {
            bitmapUtils.display(iv_head, "http://www.app-server.example" + user.head_photo);
        }

        // Same unread-count handling as in initView, repeated on every return.
        Util.getUnreadMessageNum(this,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    String num=jsonObject.optString("data");
                    // As in initView, status "14" opens login instead of showing the count.
                    if(jsonObject.optString("status").equals("14")){
                        MyApplication.getInstance().exit();
                        startActivity(new Intent(MyActivity.this, LoginActivity.class));
                    }else if(Integer.parseInt(num)>0){
                        tv_msg.setVisibility(View.VISIBLE);
                        tv_msg.setText(num);
                    }else{
                        tv_msg.setVisibility(View.GONE);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 随着拍照或从相册选择时图片名字的改变，向服务器传参数，返回新的图片url
     *
     * @param imageName
     */
    private void updateBackgroundInServer(String imageName) {
        RequestParams param = new RequestParams();
        File file=new File("/sdcard/fanxin/"+imageName);
        if(!file.exists()){
            file.mkdir();
        }
        // The body sends the cropped file plus fixed fileName and functionName values and the
        // session id.
        param.addBodyParameter("imgName",new File("/sdcard/fanxin/",this.imageName));
        param.addBodyParameter("fileName", "background");
        param.addBodyParameter("sessionId", sessionId);
        param.addBodyParameter("functionName", "backgroundImg");

        // Stopped in both callbacks, so the dialog closes whether the upload succeeds, is rejected
        // or fails.
        Util.startProgressDialog(this, "正在上传", false);
        Util.postRequest(param, "/uploadProductPicture.do", new RequestCallBack<String>() {

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject object = new JSONObject(arg0.result);
                    String mess = object.optString("msg");
                    // The server's msg is toasted whatever the status.
                    Util.getToast(MyActivity.this, mess);
                    if ("0".equals(object.optString("status"))) {
                        // On status "0", data holds the new server-relative path. It is stored on
                        // the user, saved with saveUser, and loaded onto the header layout with
                        // image a as the loading and failure placeholder.
                        url = object.optString("data");
                        user.backgroundImg=url;
                        Util.saveUser(MyActivity.this,user);
                        bitmapUtils.configDefaultLoadingImage(R.mipmap.a);
                        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.a);
                        bitmapUtils.display(rl, "http://www.app-server.example" + url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so a parse error or other exception still closes the dialog.
                Util.stopProgressDialog();

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Util.getToast(MyActivity.this, "上传图片失败");
                Util.stopProgressDialog();
            }

        });

    }

}
