/*
 * Manages the doctor's quick replies. In normal mode, tapping a reply returns its content to the
 * caller; in edit mode, replies of type 2 can be selected, edited or deleted. allIds holds the
 * type-2 ids of the last loaded list and selectedIds the user's choice; bindItem, updateButtons
 * and selectAll read these. Adding and editing open ReplyEditActivity, and the list reloads on
 * each later resume to show their changes.
 */
package com.sytenia.crm.doctor.inquiry;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytenia.comm.net.HttpClient;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReplyActivity extends BaseListActivity {
    /**
     * Switches rows between pick and edit behaviour; flipped by the title action.
     */
    private boolean editMode = false;

    /**
     * Ids chosen for deletion; their count drives the delete bar and the dialog text.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Every selectable id from the latest load. It is cleared before each rebuild so removed
     * replies do not linger.
     */
    private List<Integer> allIds = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.inquiry_reply_activity;
    }

    @Override
    protected void initViews() {
        setTitleBarWithAction("快捷回复", true, "编辑", v -> toggleEditMode());

        findViewById(R.id.add).setOnClickListener(v -> openAdd());
        findViewById(R.id.delete).setOnClickListener(v -> confirmDelete());
        findViewById(R.id.chooseAll).setOnClickListener(v -> selectAll());
    }

    @Override
    public String getApiName() {
        return "getCommonMessages";
    }

    @Override
    public Map<String, String> getRequestParams() {
        return getLoginParams();
    }

    @Override
    public void onListLoaded(List<JSONObject> items) {
        allIds.clear();

        if ( items == null || items.isEmpty() ) {
            return;
        }
        for ( JSONObject item : items ) {
            int type = JsonUtil.getInt(item, "type");
            // Only type 2 is selectable, so other replies never enter allIds and select all skips
            // them.
            if ( type == 2 ) {
                allIds.add(JsonUtil.getInt(item, "id"));
            }
        }
    }

    @Override
    public void bindItem(View item, JSONObject json) {
        final String content = JsonUtil.getString(json, "content");

        ((TextView)item.findViewById(R.id.content)).setText(content);
        if ( editMode ) {
            final int id = JsonUtil.getInt(json, "id");
            int type = JsonUtil.getInt(json, "type");
            // Type 2 rows get a checkbox and an edit button. Other rows hide both as INVISIBLE
            // rather than GONE, so the views keep their space in the row.
            if ( type == 2 ) {
                final View cb = item.findViewById(R.id.cb);
                cb.setSelected( selectedIds.contains(id) );
                cb.setOnClickListener(v -> {
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(Integer.valueOf(id));
                    } else {
                        selectedIds.add(id);
                    }
                    updateButtons();
                    refresh();
                });
                cb.setVisibility(View.VISIBLE);
                View edit = item.findViewById(R.id.edit);
                edit.setOnClickListener( v -> openEdit(id, content));
                edit.setVisibility(View.VISIBLE);
            } else {
                item.findViewById(R.id.cb).setVisibility(View.INVISIBLE);
                item.findViewById(R.id.edit).setVisibility(View.INVISIBLE);
            }
            // Removes any pick listener set while not in edit mode, so tapping an edit-mode row
            // does not return it.
            item.setOnClickListener(null);
        } else {
            item.findViewById(R.id.cb).setVisibility(View.GONE);
            item.findViewById(R.id.edit).setVisibility(View.GONE);

            // Picking a reply returns it in the "content" extra and closes the screen.
            item.setOnClickListener(v -> {
                Intent data = new Intent();
                data.putExtra("content", content);
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.inquiry_reply_item;
    }

    private void toggleEditMode() {
        editMode = !editMode;
        if ( editMode ) {
            ((TextView)findViewById(R.id.right_btn)).setText("完成");
            updateButtons();
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        } else {
            ((TextView)findViewById(R.id.right_btn)).setText("编辑");
            findViewById(R.id.buttons).setVisibility(View.GONE);
        }
        // Rows are bound again so each one switches between pick and edit behaviour.
        refresh();
    }

    /**
     * Skips the first onResume, so only later resumes, such as returning from ReplyEditActivity,
     * reload the list.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();

        if ( firstResume ) {
            firstResume = false;
        } else {
            refresh();
        }
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    private void openEdit(int id, String content) {
        startActivity(new Intent(this, ReplyEditActivity.class).putExtra("id", id).putExtra("content", content));
    }

    private void openAdd() {
        startActivity(new Intent(this, ReplyEditActivity.class));
    }

    /**
     * 确认是否删除
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle("请确认删除")
                .setMessage("您将删除 " + selectedIds.size() + " 条快捷回复。")
                .setPositiveButton("删除", (dialog, which) -> deleteSelected())
                .setNegativeButton("取消", (dialog, which) -> {})
                .setCancelable(false)
                .create().show();
    }

    private void deleteSelected() {
        // Selected ids are joined with commas and sent as one id parameter; for example, [4, 9]
        // gives "4,9".
        StringBuilder sb = new StringBuilder();
        for (int id : selectedIds) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }
        Map<String, String> params = getLoginParams();
        params.put("id", sb.toString());

        requestObject("removeCommonMessage", params, (HttpClient.ObjectCallback) (success, message, data) -> {
            if ( success ) {
                // The selection is cleared before updateButtons, so the add button returns and the
                // delete bar hides.
                selectedIds.clear();
                refresh();
                updateButtons();
                showMessage(message, "删除成功");
            } else {
                showMessage(message, "删除失败");
            }
        });
    }

    private void updateButtons() {
        if ( selectedIds.isEmpty() ) {
            findViewById(R.id.add).setVisibility(View.VISIBLE);

            findViewById(R.id.deleteBar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.add).setVisibility(View.GONE);

            findViewById(R.id.deleteBar).setVisibility(View.VISIBLE);
            // Select all shows as on only when every selectable id is chosen, e.g. 3 of 3 but not
            // 2 of 3.
            findViewById(R.id.chooseAll).setSelected( selectedIds.size() == allIds.size() );
        }
    }

    private void selectAll() {
        // Clearing first avoids duplicate ids when some were already selected.
        selectedIds.clear();
        selectedIds.addAll(allIds);
        findViewById(R.id.chooseAll).setSelected(true);
        refresh();
    }
}
