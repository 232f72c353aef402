/*
 * Hosts the patients tab. It sets a title bar, wires the shortcut rows to their screens, passes
 * the new-patient badge view to MainActivity and embeds a PatientGroupFragment in perch_fragment.
 * refresh() asks the host for the new-patient count again and reloads the embedded group list; it
 * relies on initViews having created that child.
 */
package com.sytenia.crm.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.sytenia.crm.doctor.base.BaseFragment;
import com.sytenia.crm.doctor.patient.GroupListActivity;
import com.sytenia.crm.doctor.patient.MyCodeActivity;
import com.sytenia.crm.doctor.patient.NewPatiendListActivity;
import com.sytenia.crm.doctor.service.CreateMultipleMessagesActivity;
import com.sytenia.crm.doctor.service.SearchPatientActivity;

/**
 * 我的患者
 *
 */
public class MyPatientFragment extends BaseFragment {
    /**
     * Created in initViews; stays null until then, which refresh() checks before using it.
     */
    private PatientGroupFragment patientGroupFragment;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        setTitleBar(view, "我的患者", false);

        // The badge view is passed on only when the host is MainActivity.
        if (activity instanceof MainActivity) ((MainActivity) activity).setNewPatientBadge((TextView) view.findViewById(R.id.countnew));

        // 添加患者
        View addPatientView = view.findViewById(R.id.addpatient);
        addPatientView.setOnClickListener(v -> startActivity(new Intent(activity, MyCodeActivity.class)));
        // 新患者
        View newPatientView = view.findViewById(R.id.newpatient);
        newPatientView.setOnClickListener(v -> startActivity(new Intent(getContext(), NewPatiendListActivity.class)));
        // 搜索
        View searchView = view.findViewById(R.id.search);
        searchView.setOnClickListener(v -> startActivity(new Intent(getContext(), SearchPatientActivity.class)));
        // 群发
        View multipleView = view.findViewById(R.id.multiple_message);
        multipleView.setOnClickListener(v -> startActivity(new Intent(getContext(), CreateMultipleMessagesActivity.class)));
        // 分组列表
        View fzglView = view.findViewById(R.id.fzgl);
        fzglView.setOnClickListener(v -> startActivity(new Intent(getContext(), GroupListActivity.class)));
        updateMainActivity();
        // 分组fragment
        patientGroupFragment = (PatientGroupFragment) Fragment.instantiate(activity, PatientGroupFragment.class.getName());
        // This local shadows the inherited activity field; getActivity() returns null when the
        // fragment is detached, and then no transaction is made.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.perch_fragment, patientGroupFragment).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_mypatient_fragment;
    }


    /**
     * Does nothing unless the host is MainActivity.
     */
    private void updateMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).loadNewPatientCount();
        }
    }

    public void refresh() {
        updateMainActivity();
        // 分组
        if (patientGroupFragment != null) {
            patientGroupFragment.refresh();
        }
    }
}
