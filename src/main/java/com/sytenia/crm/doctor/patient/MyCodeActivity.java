/*
 * Fetches the doctor's invitation data from the QRcode endpoint and fills the screen from that one
 * response: one of three panels chosen by auditStatus, the doctor's profile fields, the avatar and
 * a QR image. The response's title, url and description are kept in fields. The share button's
 * click handler is attached only inside the response callback, and it passes those fields to
 * shareToWeChat. The WeChat API object is created in onCreate before loadQrCode is called, and
 * both the click handler and shareToWeChat use it.
 */
package com.sytenia.crm.doctor.patient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseActivity;
import com.sytenia.service.WxApiHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

import org.json.JSONObject;

//邀请患者
public class MyCodeActivity extends BaseActivity {

    private ImageView imgpeople;
    private ImageView img;
    private TextView rightBtn;
    /**
     * Created through WxApiHelper in onCreate; checked for an installed WeChat client before each
     * share and used to send the share request.
     */
    private IWXAPI api;
    /**
     * Set from the QRcode response: title, url and description become the shared web page, and
     * image is the base64 fallback for the QR picture.
     */
    private String title;
    private String url;
    private String image;
    private String description;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_mycode_activity);
        setTitleText("邀请患者");
        api = WxApiHelper.createWxApi(this);

        loadQrCode();

        // Only the button's text is set here; its click handler is attached later, in the QRcode
        // callback.
        rightBtn = (TextView) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);
        rightBtn.setText("分享");


    }

    /**
     * Sends the base API parameters plus isUrl=1 to the QRcode endpoint and renders the reply;
     * each field is read from data by key through JsonUtil.
     */
    public void loadQrCode() {
        Map<String, String> params = getApiParams();
        params.put("isUrl", "1");
        request("QRcode", params, (boolean success, String message, JSONObject data) -> {

            title = JsonUtil.getString(data, "title");
            String qrCodeUrl = JsonUtil.getString(data, "qrCodeUrl");
            url = JsonUtil.getString(data, "url");
            description = JsonUtil.getString(data, "description");
            image = JsonUtil.getString(data, "image");

            int auditStatus = JsonUtil.getInt(data, "auditStatus");//认证状态
            String auditRemark = JsonUtil.getString(data,"auditRemark");
            // auditStatus picks exactly one of the panels wwc, shz and ewm. A value of 1 shows wwc
            // with auditRemark in wwcT, 2 shows shz with auditRemark in shzT, and any other value
            // shows ewm.
            if(auditStatus==1){
                findViewById(R.id.wwc).setVisibility(View.VISIBLE);
                findViewById(R.id.shz).setVisibility(View.GONE);
                findViewById(R.id.ewm).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.wwcT)).setText(auditRemark);

            } else if(auditStatus==2){
                findViewById(R.id.wwc).setVisibility(View.GONE);
                findViewById(R.id.shz).setVisibility(View.VISIBLE);
                findViewById(R.id.ewm).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.shzT)).setText(auditRemark);
            } else {
                findViewById(R.id.wwc).setVisibility(View.GONE);
                findViewById(R.id.shz).setVisibility(View.GONE);
                findViewById(R.id.ewm).setVisibility(View.VISIBLE);
            }


            // doctorVO is read with getString and parsed again with parseObject before its own
            // fields are read.
            JSONObject doctorVo = JsonUtil.parseObject(JsonUtil.getString(data, "doctorVO"));
            ((TextView) findViewById(R.id.name)).setText(JsonUtil.getString(doctorVo, "name"));
            ((TextView) findViewById(R.id.yy)).setText(JsonUtil.getString(doctorVo, "hospitalName"));
            // zw_box is shown only when both titleName and departmentName are non-empty; the two
            // texts are set either way.
            if(  !TextUtils.isEmpty(JsonUtil.getString(doctorVo, "titleName")) &&
                    !TextUtils.isEmpty(JsonUtil.getString(doctorVo, "departmentName"))
                    ){
                findViewById(R.id.zw_box).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.zw_box).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.zw)).setText(JsonUtil.getString(doctorVo, "titleName"));
            ((TextView) findViewById(R.id.ks)).setText(JsonUtil.getString(doctorVo, "departmentName"));

            imgpeople = (ImageView) findViewById(R.id.imgpeople);
            String avatarUrl = JsonUtil.getString(doctorVo, "imageUrl");
            ImageLoader. loadWithOptions(getBaseContext(),imgpeople, avatarUrl);
            img = (ImageView) findViewById(R.id.img);

            Bitmap bitmap = null;
            // A non-empty qrCodeUrl is loaded as a remote image. Otherwise the image field is
            // decoded from base64 into a Bitmap and set directly. For example, an empty qrCodeUrl
            // with base64 data in image takes the decode branch.
            if (!TextUtils.isEmpty(qrCodeUrl)) {
                ImageLoader.loadImage(getBaseContext(),img, qrCodeUrl);
            } else {
                bitmap = StringUtils.decodeBase64Bitmap(image);
                img.setImageBitmap(bitmap);
            }
            findViewById(R.id.erweima).setVisibility(View.VISIBLE);
            // The handler reads the url, title and description fields at click time, so it shares
            // what the latest response stored. If WeChat is not installed, or it reports support
            // level 0, a message is shown instead.
            rightBtn.setOnClickListener( l -> {
                    if (api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0) {
                        shareToWeChat(url, title, description);
                    } else {
                        showMessage("您还没有安装微信，请先安装微信客户端");
                    }
            });
        });
    }


    /**
     * 分享到微信.
     */
    private void shareToWeChat(String url, String title, String description) {
        // The shared item is a web page link built from url; title and description become the
        // message text.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is always the bundled patient_youyi_logo resource, never the QR image or
        // the response's image.
        Bitmap thumb = BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.patient_youyi_logo);
        msg.setThumbImage(thumb);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The current time in milliseconds gives each request its own transaction tag, so a later
        // response can be matched to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // WXSceneSession sends to a chat that the user picks in WeChat, rather than to the
        // timeline or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }


}
