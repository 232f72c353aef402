/*
 * Gallery button that picks images from local storage through PickImageActivity and sends a picked
 * file as an image message. The parent, PickImageAction, drives pickImage and onPicked. It mirrors
 * CameraAction except for the source and the limit on how many images may be chosen.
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

public class PhotoAction extends PickImageAction {

    public PhotoAction() {
        super(R.mipmap.cobra_icon_photo, R.string.picker_image_folder, false);
    }

    @Override
    protected void onPicked(File file) {
        // Chat rooms use ChatRoomMessageBuilder; other session types, or no container, use
        // MessageBuilder with the current session type.
        sendMessage(getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom ?
                ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName())
                : MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName()));
    }

    @Override
    protected void pickImage(Context context, int request, PickImageHelper.PickImageOption option) {
        // Without cropping, both multiSelect and multiSelectMaxCount come from the option;
        // cropping forces single selection and passes the crop output size.
        if (!option.crop) {
            PickImageActivity.start((Activity) context, request,
                    PickImageActivity.FROM_LOCAL, option.outputPath,
                    option.multiSelect, option.multiSelectMaxCount, true, false, 0, 0);
        } else {
            PickImageActivity.start((Activity) context, request,
                    PickImageActivity.FROM_LOCAL, option.outputPath,
                    false, 1, false,
                    true, option.cropOutputImageWidth, option.cropOutputImageHeight);
        }
    }
}
