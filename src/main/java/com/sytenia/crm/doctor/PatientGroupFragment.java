/*
 * Lists patient groups from the allGroupInquiring endpoint in a list with pull-to-refresh turned
 * off. Each group row holds a collapsible inline list of its patients, with one inflated child
 * view per patient. Expansion is remembered by group id in expandedGroupIds, so it is restored
 * each time a row is bound again. Subclasses can change the patient layout, and the hooks
 * onGroupViewBound and onPatientViewBound run after the default rendering.
 */
package com.sytenia.crm.doctor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.bean.ListPosition;
import com.sytenia.comm.util.ImageLoader;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.base.BaseListFragment;
import com.sytenia.crm.doctor.patient.PatientDetailActivity;
import com.sytenia.service.CrmConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatientGroupFragment extends BaseListFragment {

    // 展开的分组的列表
    private List<Integer> expandedGroupIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_patient_group;
    }

    @Override
    public String getUrl() {
        return "allGroupInquiring";
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Login params plus the page number and page size from the base list.
        Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPage()));
        params.put("pageSize", String.valueOf(getPageSize()));
        return params;
    }

    protected int getPatientItemLayoutId() {
        return R.layout.main_mypatient_patient_item;
    }

    @Override
    public int getDividerDrawableId() {
        return R.color.transparency;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.main_mypatient_item;
    }

    @Override
    public void bindItem(View view, JSONObject item) {
        String groupingName = JsonUtil.getString(item, "groupingName");
        // Count shown in parentheses; for example, a count of 7 gives "(7)".
        String count = "(" + JsonUtil.getInt(item, "count") + ")";
        final int groupingId = JsonUtil.getInt(item, "groupingId");

        TextView groupName = view.findViewById(R.id.name);
        if (groupName != null) {
            groupName.setText(groupingName);
        }
        TextView groupNumber = view.findViewById(R.id.count);
        if (groupNumber != null) {
            groupNumber.setText(count);
        }

        // 患者列表
        final List<JSONObject> patients = JsonUtil.getObjectList(item, "inquiringPatientVO");
        final LinearLayout patientListView = view.findViewById(R.id.inquiringPatientList);
        // Cleared first because a reused row may still hold another group's patient views; without
        // this they would stack up.
        patientListView.removeAllViews();
        if (patients != null && !patients.isEmpty()) {
            patientListView.setVisibility(View.VISIBLE);
            // 加载患者
            LayoutInflater inflater = getLayoutInflater();

            final int patientCount = patients.size();
            for (int i = 0; i < patientCount; i++) {
                JSONObject patient = patients.get(i);
                // Inflated with attachToRoot false, then added explicitly, so the layout params
                // come from patientListView.
                View child = inflater.inflate(getPatientItemLayoutId(), patientListView, false);
                // The tag pairs the group row's position with the patient index, e.g. group 2 with
                // patient 0; the row's own tag must already hold an Integer, or the unboxing cast
                // fails.
                child.setTag(new ListPosition((int) view.getTag(), i));
                bindPatientItem(child, patient);// 自定义渲染
                patientListView.addView(child);
            }

            // 展开箭头
            final ImageView imageView = view.findViewById(R.id.jiantou);
            // Visibility and arrow are restored from expandedGroupIds on every bind, overriding
            // the VISIBLE set just above.
            if (expandedGroupIds.contains(groupingId)) {
                patientListView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(getResources().getDrawable(R.mipmap.patient_down_arrow));
            } else {
                patientListView.setVisibility(View.GONE);
                imageView.setImageDrawable(getResources().getDrawable(R.mipmap.patient_right_arrow));
            }

            // Each tap adds or removes the group id and flips visibility and arrow in place,
            // without rebinding the list.
            view.setOnClickListener(v -> {
                if (expandedGroupIds.contains(groupingId)) { // 收起
                    // Boxed to Integer so List.remove(Object) removes the value rather than the
                    // element at index groupingId.
                    expandedGroupIds.remove((Integer) groupingId);
                    patientListView.setVisibility(View.GONE);
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.patient_right_arrow));
                } else { // 展开
                    expandedGroupIds.add(groupingId);
                    patientListView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.patient_down_arrow));
                }
            });

            // The subclass hook runs only for groups that have at least one patient.
            onGroupViewBound(view); // 子类的渲染
        } else {
            // Missing or empty patient list: the list is hidden, and this bind sets no toggle
            // listener and no arrow.
            patientListView.setVisibility(View.GONE);
        }
    }

    protected void onGroupViewBound(View view) {

    }

    @Override
    public PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    protected void bindPatientItem(View item, JSONObject patient) {
        // 头像，名称，性别，年龄，标签，备注，登记时间
        final int id = JsonUtil.getInt(patient, "id");
        String name = JsonUtil.getString(patient, "name");
        int sex = JsonUtil.getInt(patient, "sex");
        int age = JsonUtil.getInt(patient, "age");
        String remarks = JsonUtil.getString(patient, "remarks");
        String createTime = JsonUtil.getString(patient, "createTime");
        // Sex codes: 1 and 2 map to the two labels, and any other value to the unknown label.
        String sexString = sex == 1 ? "男" : sex == 2 ? "女" : "未知";
        String label = JsonUtil.getString(patient, "label");
        CrmConfig.applyTabVisibility(item, label);

        String patientPic = JsonUtil.getString(patient, "imageUrl");
        ImageView patientPicView = (ImageView) item.findViewById(R.id.parentPic);
        ImageLoader.loadWithOptions(getContext(), patientPicView, patientPic);
        TextView parentName = (TextView) item.findViewById(R.id.parentName);// 昵称
        parentName.setText(name);
        TextView parentSix = (TextView) item.findViewById(R.id.parentSix);// 性别
        parentSix.setText(sexString);
        TextView parentTime = (TextView) item.findViewById(R.id.parentTime);// 登记时间
        parentTime.setText(createTime);
        TextView parentAge = (TextView) item.findViewById(R.id.parentAge);// 年龄
        parentAge.setText(String.valueOf(age));

        // Shown only when getString returns non-null, so an empty string still shows an empty
        // remarks view.
        if (remarks != null) {
            item.findViewById(R.id.remarks).setVisibility(View.VISIBLE);
            TextView remarksView = (TextView) item.findViewById(R.id.remarks);// 备注
            remarksView.setText(remarks);
        } else {
            item.findViewById(R.id.remarks).setVisibility(View.GONE);
        }
        final int patientId = JsonUtil.getInt(patient, "patientId");
        // Both the record id and patientId go to the detail screen as extras, and to the subclass
        // hook below.
        item.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), PatientDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("patientId", patientId);
            startActivity(intent);
        });
        onPatientViewBound(item, id, patientId);// 子类渲染
    }

    /**
     * Empty by default; subclasses override it to add rendering after the default patient binding.
     */
    protected void onPatientViewBound(View view, int id, int patientId) {

    }
}
