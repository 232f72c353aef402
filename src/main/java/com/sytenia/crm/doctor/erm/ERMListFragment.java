/*
 * Shows a paged list of electronic medical records for one inquiring patient and opens a screen to
 * add new ones. Each loaded page arrives as groups keyed by inquiry time. onListLoaded flattens
 * these groups into single records and marks the first record of each newly seen time with a
 * section title, which bindItem then shows. The add button fetches the patient detail once, caches
 * it, and pushes ERMGenerateFragment with this fragment as its target under request code 100045. A
 * RESULT_OK for that code, or any resume after the first, reloads the list.
 */
package com.sytenia.crm.doctor.erm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListFragment;
import com.netease.nim.NimUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ERMListFragment extends BaseListFragment {
    /**
     * Inquiry times that already carry a section title. The set is cleared when page 1 loads, so a
     * reload titles groups afresh and a later page does not repeat a title an earlier page showed.
     */
    private Set<String> inquiryTimes = new HashSet<>();

    /**
     * Marks the first onResume, which comes with the initial display and needs no reload. Every
     * later resume triggers refresh.
     */
    private boolean firstResume = true;

    /**
     * Patient detail fetched on the first tap of add, with inquiringPatientId and patientId
     * written into it. Later taps reuse it without a new request.
     */
    private JSONObject patientDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.erm_list_fragment;
    }

    @Override
    public void initViews(final View container) {
        // Inside ERMListActivity the list is view-only, so the add button is hidden and gets no
        // listener.
        if (getActivity() instanceof ERMListActivity) {
            container.findViewById(R.id.add).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.add).setOnClickListener(v -> {
                if (patientDetail != null) {
                    openGenerate();
                } else {
                    // Both ids are resolved at tap time and captured for the callback, so the
                    // cached detail holds the ids it was requested with. On failure nothing is
                    // cached or opened, and the next tap tries again.
                    final Map<String, String> params = getLoginParams();
                    final int patientId = resolvePatientId();
                    final int inquiringPatientId = resolveInquiringPatientId();
                    params.put("id", String.valueOf(inquiringPatientId));
                    params.put("patientId", String.valueOf(patientId));
                    request("getPatientDetail",
                            params,
                            (success, msg, data) -> {
                                if (success) {
                                    JsonUtil.putInt(data, "inquiringPatientId", inquiringPatientId);
                                    JsonUtil.putInt(data, "patientId", patientId);
                                    patientDetail = data;
                                    openGenerate();
                                }
                            });
                }
            });
        }
    }

    /**
     * Passes the detail as a JSON string argument and adds the fragment over fragmentFrame with a
     * back-stack entry. Back therefore returns here. Without a fragment manager this does nothing.
     */
    private void openGenerate() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            Bundle arguments = new Bundle();
            arguments.putString("data", String.valueOf(patientDetail));
            ERMGenerateFragment fragment = new ERMGenerateFragment();
            fragment.setArguments(arguments);
            // 100045 must match the code checked in onActivityResult, or a saved record will not
            // refresh the list.
            fragment.setTargetFragment(this, 100045);
            manager.beginTransaction().add(R.id.fragmentFrame, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public String getUrl() {
        return "electronicMedicalRecordList";
    }

    @Override
    public Map<String, String> getRequestParams() {
        // pageNo and pageSize come from the base class paging state. inquiringPatientId selects
        // whose records are listed.
        final Map<String, String> params = getLoginParams();
        params.put("pageNo", String.valueOf(getPage()));
        params.put("pageSize", String.valueOf(getPageSize()));
        params.put("inquiringPatientId", String.valueOf(resolveInquiringPatientId()));
        return params;
    }

    /**
     * ERMListActivity supplies the id itself. Any other host reads it through NimUtil from the
     * activity.
     */
    private int resolveInquiringPatientId() {
        FragmentActivity activity = getActivity();
        return activity instanceof ERMListActivity ? ((ERMListActivity) activity).getInquiringPatientId() : NimUtil.getInquiringPatientId(getActivity());
    }

    private int resolvePatientId() {
        return NimUtil.getPatientId(getActivity());
    }

    @Override
    public String getJsonListKey() {
        return "records";
    }

    /**
     * Rewrites the page in place. Each group (inquiryTime plus recordList) becomes its records,
     * and groups with a blank time or no records are dropped. Example: page 1 has A[r1,r2] and
     * B[r3], giving r1 titled A, then r2, then r3 titled B. If page 2 opens with B[r4], r4 gets no
     * title because B was already seen.
     */
    @Override
    public void onListLoaded(List<JSONObject> data) {
        if (data != null && !data.isEmpty()) {

            // Page 1 means a fresh load, so titles from any earlier load must not suppress new
            // ones.
            if (getPage() == 1) {
                inquiryTimes.clear();
            }

            final List<JSONObject> temps = new ArrayList<>();

            // Flatten the grouped records; the first record of each new inquiry time carries it as a section title
            for (JSONObject obj : data) {
                final String inquiryTime = JsonUtil.getString(obj, "inquiryTime");
                if (inquiryTime != null && inquiryTime.trim().length() != 0) {
                    final List<JSONObject> list = JsonUtil.getObjectList(obj, "recordList");
                    if (list != null && !list.isEmpty()) {
                        // Only the first group seen for a time gets a title. A repeated time, such
                        // as a group continuing on the next page, adds its records untitled.
                        final boolean modifyFirst = !inquiryTimes.contains(inquiryTime);
                        if (modifyFirst) {
                            inquiryTimes.add(inquiryTime);
                        }
                        for (int index = 0; index < list.size(); index++) {
                            final JSONObject o = list.get(index);
                            if (modifyFirst && index == 0) {
                                JsonUtil.putString(o, "titleTime", inquiryTime);
                            }
                            temps.add(o);
                        }
                    }
                }
            }

            // The same list object is refilled rather than replaced, so the caller's reference
            // sees the flat records. A null or empty page is left as it is.
            data.clear();
            data.addAll(temps);
        }
    }

    @Override
    public void bindItem(View view, JSONObject data) {
        // titleTime exists only on the first record of a time group, set by onListLoaded. Both
        // branches set visibility so the header never keeps the state of an earlier binding of
        // this view.
        final String inquiryTime = JsonUtil.getString(data, "titleTime");
        final TextView timeTitle = view.findViewById(R.id.tv_time);
        if (inquiryTime != null && inquiryTime.trim().length() != 0) {
            timeTitle.setText(inquiryTime);
            timeTitle.setVisibility(View.VISIBLE);
        } else {
            timeTitle.setVisibility(View.GONE);
        }

        final Long updateTime = JsonUtil.getLong(data, "updateTime");

        final TextView tvTime = view.findViewById(R.id.time);
        tvTime.setText(formatTime(updateTime));

        final LinearLayout questionVos = view.findViewById(R.id.questionVos);
        // Cleared first so rows from an earlier binding of this view are not kept alongside the
        // new ones.
        questionVos.removeAllViews();

        // A question gets a row only if both its title and its reply are non-blank. Without an
        // inflater no rows are added.
        final List<JSONObject> questions = JsonUtil.getObjectList(data, "questionVos");
        if (questions != null && !questions.isEmpty()) {
            LayoutInflater inflater = getLayoutInflater();
            if (inflater != null) {
                for (JSONObject question : questions) {
                    String questionTitle = JsonUtil.getString(question, "questionTitle");
                    if (questionTitle != null && questionTitle.trim().length() != 0) {
                        String answer = JsonUtil.getString(question, "reply");
                        if (answer != null && answer.trim().length() != 0) {
                            View item = inflater.inflate(R.layout.erm_list_question_item, questionVos, false);
                            TextView lbltitle = item.findViewById(R.id.questionTitle);
                            lbltitle.setText(questionTitle);
                            TextView body = item.findViewById(R.id.reply);
                            body.setText(answer);
                            questionVos.addView(item);
                        }
                    }
                }
            }
        }

        String hospitalName = JsonUtil.getString(data, "hospitalName");
        String department = JsonUtil.getString(data, "department");
        String doctorName = JsonUtil.getString(data, "doctorName");

        TextView hospitalTitle = view.findViewById(R.id.hospital_name);
        hospitalTitle.setText(hospitalName);

        TextView keshiTitle = view.findViewById(R.id.keshi_name);
        keshiTitle.setText(department);

        TextView doctorTitle = view.findViewById(R.id.physician_name);
        doctorTitle.setText(doctorName);

        // Opening the record passes its integer "id" to ERMDetailActivity.
        view.setOnClickListener(v -> startActivity(new Intent(getContext(), ERMDetailActivity.class).putExtra("id", JsonUtil.getInt(data, "id"))));
    }

    /**
     * Formats epoch milliseconds in the default time zone as day-of-month and 24-hour time, for
     * example "05日 14:30", with no month or year. Any exception yields an empty string.
     */
    public String formatTime(long time) {
        String timeStr = "";
        try {
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("dd日 HH:mm", Locale.CHINA);
            timeStr = sdf.format(date);
        } catch (Exception ignored) {
        }
        return timeStr;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.erm_list_item;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.inquiry_hzbl_nodata;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the generate screen's code 100045 reloads the list. Every other
        // result goes to the base class.
        if (requestCode == 100045 && resultCode == Activity.RESULT_OK) {
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
