/*
 * Camera button that takes one photo through PickImageActivity and sends it as an image message.
 * The parent, PickImageAction, decides when pickImage and onPicked run; this class only chooses
 * the camera source and the kind of message.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Context;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;

public class CameraAction extends PickImageAction {

    public CameraAction() {
        super(R.mipmap.cobra_icon_camera, R.string.input_panel_take, false);
    }

    @Override
    protected void onPicked(File file) {
        // Chat rooms need ChatRoomMessageBuilder; any other session type, or no container at all,
        // builds an ordinary image message for the current account and session type.
        sendMessage(getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom ?
                ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName())
                : MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName()));
    }

    @Override
    protected void pickImage(Context context, int request, PickImageHelper.PickImageOption option) {
        // Without cropping, the count is fixed at 1 and multiSelect passes through; with cropping,
        // multi-select is forced off and the crop width and height come from the option.
        if (!option.crop) {
            PickImageActivity.start((Activity) context, request,
                    PickImageActivity.FROM_CAMERA, option.outputPath,
                    option.multiSelect, 1, true, false, 0, 0);
        } else {
            PickImageActivity.start((Activity) context, request,
                    PickImageActivity.FROM_CAMERA, option.outputPath,
                    false, 1, false, true, option.cropOutputImageWidth, option.cropOutputImageHeight);
        }
    }
}
