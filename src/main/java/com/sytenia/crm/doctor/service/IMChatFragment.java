/*
 * Fragment whose onCreateView passes the contentView field to initImmersionBar and returns it, and
 * whose getLayoutId returns 0.
 */
package com.sytenia.crm.doctor.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytenia.crm.doctor.base.BaseFragment;

@SuppressLint("ValidFragment")
public class IMChatFragment extends BaseFragment {
    private View contentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        initImmersionBar(contentView);
        return contentView;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

}
