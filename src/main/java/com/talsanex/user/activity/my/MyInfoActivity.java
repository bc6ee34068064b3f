/*
 * Shows and edits the signed-in user's profile (avatar, name and sex) and shows an unread-message
 * badge. onCreate reads the id and sessionId from shared preferences, loads the cached User and
 * fills the views. Row taps go through onClick to an action sheet, a name-change screen or a
 * preference screen. The avatar path runs alertShow6, then the camera or gallery, then
 * startPhotoZoom's crop, then onActivityResult and finally updateAvatarInServer. The imageName
 * field carries the file name across those separate activity results. When the server accepts a
 * change, the code writes it into the shared User and persists it with Util.saveUser.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.alertview.AlertView;
import com.talsanex.user.view.alertview.OnItemClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {
    private TextView tv_msg, tv_name, tv_sex;
    private ImageView tv_head;
    private BitmapUtils bitmapUtils;
    private User user;
    /**
     * imageName is set afresh on each avatar attempt in alertShow6 and read again by the crop
     * output, the camera result and the upload, so starting a new pick replaces the file name for
     * any result still pending.
     */
    private String imageName, sessionId, sex;
    private String url;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int UPDATE_FXID = 4;// 修改fxID
    private static final int UPDATE_NICK = 5;// 修改名称
    private File tempFile;
    private AlertView mAlertView;
    private ImageView iv_head;
    private RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // The id is used only to look up the cached User; sessionId goes with every request this
        // screen sends.
        String id = Util.getSharedPref(this,"id");
        sessionId = Util.getSharedPref(this,"sessionId");
        bitmapUtils= MyApplication.getInstance().bitmapUtils;

       // The user must be loaded before initView, because initView reads its fields straight away.
       user= Util.getUser(this,id);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("个人资料");
        tv_msg= (TextView) findViewById(R.id.toshare);
        findViewById(R.id.l_head).setOnClickListener(this);
        findViewById(R.id.changename).setOnClickListener(this);
        findViewById(R.id.l_sex).setOnClickListener(this);
        findViewById(R.id.l_country).setOnClickListener(this);
        tv_head= (ImageView) findViewById(R.id.head);
        tv_name= (TextView) findViewById(R.id.name);
        tv_sex= (TextView) findViewById(R.id.sex);
        // head_photo holds a path relative to the server host, so the host prefix is added before
        // the image is loaded into the view.
        if(user.head_photo!=null)
           bitmapUtils.display(tv_head, "http://www.appserver.example"+user.head_photo);
        if(user.username!=null){
            tv_name.setText(user.username);
            tv_name.setTextColor(Color.parseColor("#999999"));
        }
        if(user.sex!=null){
            tv_sex.setText(user.sex);
        }
        // The unread count arrives asynchronously as the string field "data". For example, "3"
        // shows the badge with 3, and "0" hides it. A missing value comes back from optString as
        // an empty string, so parseInt throws, the exception is caught and the badge is left as it
        // was.
        Util.getUnreadMessageNum(this, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String data= new JSONObject(responseInfo.result).optString("data");
                    if(Integer.parseInt(data)>0){
                        tv_msg.setVisibility(View.VISIBLE);
                        tv_msg.setText(data);
                    }else{
                        tv_msg.setVisibility(View.GONE);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // A network failure leaves the badge unchanged.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // The same request is repeated here so the badge is refreshed whenever the user comes back
        // to this activity from another one.
        Util.getUnreadMessageNum(this, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String data= new JSONObject(responseInfo.result).optString("data");
                    if(Integer.parseInt(data)>0){
                        tv_msg.setVisibility(View.VISIBLE);
                        tv_msg.setText(data);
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
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.l_head:
                alertShow6(v);
                break;
            case R.id.changename:
                // The literal request code 6 is what onActivityResult matches to read the "name"
                // extra returned by the name-change screen.
                startActivityForResult(new Intent(this,ChangeNickName.class),6);
                break;
            case R.id.l_sex:
               selectSex(v);
                break;
            case R.id.l_country:
                startActivity(new Intent(this,MyPreferenceActivity.class));
                break;
            default:
                break;
        }
    }
    public void selectSex(View view) {
        // Positions 0 and 1 map to the two option labels in order. Any other position does
        // nothing.
        mAlertView = new AlertView("上传图片", null, "取消", null,
                new String[]{"男", "女"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        // sex is stored in the field before changeInfo runs, because changeInfo
                        // reads the field rather than taking a parameter.
                        sex="男";
                        changeInfo();
                        break;
                    case 1:
                        sex="女";
                        changeInfo();
                        break;
                    default:
                        break;
                }
            }
        });
        mAlertView.show();
    }
    /**
     * Posts the chosen sex under functionName "sex". The local User, its saved copy and the label
     * change only when the server returns status "0", but the server's msg is toasted either way.
     */
    public void changeInfo(){
        RequestParams params=new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("functionName","sex");
        params.addBodyParameter("value",sex);
        Util.postRequest(params, "/savePersonInfo.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject data =new JSONObject(responseInfo.result);
                    if("0".equals(data.optString("status"))){
                        user.sex=sex;
                        Util.saveUser(MyInfoActivity.this,user);
                        tv_sex.setText(sex);
                    }
                    String msg =data.optString("msg");
                    Util.getToast(MyInfoActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    public void alertShow6(View view) {
        mAlertView = new AlertView("上传图片", null, "取消", null,
                new String[]{"拍照", "从相册选择"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        // A time-based name is used both as the camera's output file and later as
                        // the crop output, so the crop overwrites the captured photo in place.
                        imageName = Util.getNowTime() + ".png";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes straight to this file, so the TAKEPHOTO result
                        // rebuilds the Uri from imageName instead of reading the returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/fanxin/", imageName)));// 指定调用相机拍照后照片的储存路径
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                        break;
                    case 1:
                        // The gallery branch also sets imageName, because the crop step that
                        // follows writes its output under this name.
                        imageName = Util.getNowTime() + ".png";
                        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                        intent2.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
                        break;
                    default:
                        break;
                }
            }
        });
        mAlertView.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return before the switch and also skip super.onActivityResult.
        if (resultCode != RESULT_OK) {// 此处的 RESULT_OK 是系统自定义常量
            return;
        }
        switch (requestCode) {

            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    // The gallery returns the picked image's Uri in the intent; a null intent
                    // leaves the flow stopped here.
                    startPhotoZoom(data.getData(), 480);
                }
                break;
            case PHOTO_REQUEST_CUT:
                // The crop was told to write to the imageName file through EXTRA_OUTPUT, so the
                // upload finds the result by that name.
                updateAvatarInServer(imageName);
                break;
            case PHOTO_REQUEST_TAKEPHOTO:
                startPhotoZoom(Uri.fromFile(new File("/sdcard/fanxin/", imageName)), 480);
                break;
            case 6:
                // The new name is applied to the in-memory User and the label only; Util.saveUser
                // is not called in this branch.
                String name=data.getStringExtra("name");
                if(name!=null){
                    user.username=name;
                    tv_name.setText(name);
                    tv_name.setTextColor(Color.parseColor("#999999"));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Asks the system crop activity for a square image. With size 480 the output is 480 by 480
     * PNG, written to the imageName file. Because return-data is false, the bitmap comes back only
     * in that file and not as an intent extra.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/fanxin/", imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Uploads only if the cropped file exists; otherwise nothing happens and no message is shown.
     */
    private void updateAvatarInServer(String image) {
        RequestParams params=new RequestParams();
        File file = new File("/sdcard/fanxin/" + image);
        if (file.exists()) {
            params.addBodyParameter("imgName",new File("/sdcard/fanxin/", imageName));
            params.addBodyParameter("fileName","headPhoto");
            params.addBodyParameter("sessionId",sessionId);
            params.addBodyParameter("functionName","headPhoto");
            // The progress dialog is closed in both callbacks, so every request that starts it
            // also ends it.
            Util.startProgressDialog(this,"正在上传",false);
            Util.postRequest(params, "/uploadProductPicture.do", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try{
                        JSONObject data =new JSONObject(responseInfo.result);
                        String msg =data.optString("msg");
                        Util.getToast(MyInfoActivity.this,msg);
                        if("0".equals(data.optString("status"))){
                            // On success the server returns the new relative avatar path in data.
                            // It is stored as head_photo, persisted, and shown with the same host
                            // prefix used in initView.
                            url=data.optString("data");
                            user.head_photo=url;
                            Util.saveUser(MyInfoActivity.this,user);
                            bitmapUtils.display(tv_head, "http://www.appserver.example"+url);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // This call sits after the try block, so the dialog closes even when the
                    // response cannot be parsed.
                    Util.stopProgressDialog();
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    Util.getToast(MyInfoActivity.this,"上传图片失败");
                    Util.stopProgressDialog();
                }
            });

        }
    }
}
