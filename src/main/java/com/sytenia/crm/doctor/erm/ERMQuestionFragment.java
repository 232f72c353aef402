/*
 * Lets the user answer one question by toggling preset options and typing free text of up to 300
 * characters. getContent joins the answer as the selected options followed by the text, separated
 * by commas. An existing answer is split back into selected options and leftover text when the
 * view is created. Inside ERMQuestionActivity it reads "data" and "content" from the intent, hides
 * its own title and buttons, and leaves saving to the activity. In any other host it reads the
 * same keys from its arguments, and save reports to the target fragment before popping the back
 * stack.
 */
package com.sytenia.crm.doctor.erm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sytenia.comm.util.AdapterUtil;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ERMQuestionFragment extends BaseFragment {
    /**
     * The question JSON, read for its "title" and its "itemOptions" list of labels.
     */
    private JSONObject data;
    private EditText extEditText;

    /**
     * Labels currently toggled on, in the order chosen. Restoring and toggling both check
     * membership first, so each label appears at most once. getContent writes them out in this
     * order.
     */
    private List<String> selectedOptions = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.erm_question_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String content = null;

        // Inside the activity the title bar and its save action replace this fragment's own title
        // and buttons.
        if (getActivity() instanceof ERMQuestionActivity) {
            data = getJsonExtra("data");
            content = getIntentExtra("content");
            view.findViewById(R.id.title).setVisibility(View.GONE);
            view.findViewById(R.id.buttons).setVisibility(View.GONE);
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                data = JsonUtil.parseObject(arguments.getString("data"));
                content = arguments.getString("content");
            }
            final TextView title = view.findViewById(R.id.title);
            final String text = JsonUtil.getString(data, "title");
            title.setText(text);
            view.findViewById(R.id.save).setOnClickListener(v -> confirmSelection());
            view.findViewById(R.id.cancel).setOnClickListener(v -> cancelSelection());
        }

        // Trimmed, non-blank option labels, used only to decide which parts of the existing
        // content were option picks.
        List<JSONObject> itemOptions = JsonUtil.getObjectList(data, "itemOptions");

        List<String> options = new ArrayList<>();
        if (itemOptions != null && !itemOptions.isEmpty()) {
            for (JSONObject item : itemOptions) {
                String label = JsonUtil.getString(item, "label");
                if (!StringUtils.isEmpty(label)) {
                    options.add(label.trim());
                }
            }
        }

        // Values matching an option become selections; the rest stays as free text
        if (!StringUtils.isEmpty(content)) {
            StringBuilder sb = new StringBuilder();
            // Example: with options A and B, content "A, x ,B,A" gives selections [A, B], where
            // the repeated A is skipped, and free text "x". Free text containing commas is
            // rejoined trimmed, so "a , b" becomes "a,b".
            String[] values = content.split(",");
            for (String value : values) {
                if (!StringUtils.isEmpty(value)) {
                    final String trimValue = value.trim();
                    if (options.contains(trimValue)) {
                        if (!selectedOptions.contains(trimValue)) {
                            selectedOptions.add(trimValue);
                        }
                    } else {
                        if (sb.length() != 0) {
                            sb.append(",");
                        }
                        sb.append(trimValue);
                    }
                }
            }
            content = sb.toString();
        }

        GridView grid = view.findViewById(R.id.gv);

        AdapterUtil.bindGrid(
                getContext(),
                grid,
                itemOptions,
                R.layout.erm_question_options_item,
                (item, data) -> {
                    final TextView lblContent = item.findViewById(R.id.label);
                    final String label = JsonUtil.getString(data, "label");
                    lblContent.setText(label);

                    if (selectedOptions.contains(label)) {
                        lblContent.setSelected(true);
                    }

                    lblContent.setOnClickListener(v -> {
                        if (selectedOptions.contains(label)) {
                            lblContent.setSelected(false);
                            selectedOptions.remove(label);
                        } else {
                            lblContent.setSelected(true);
                            selectedOptions.add(label);
                        }
                    });
                }
        );

        // Gets only the leftover free text, because the split above has already moved option
        // values into selectedOptions.
        extEditText = view.findViewById(R.id.ext);
        extEditText.setText(content);

        TextView remainTextView = view.findViewById(R.id.remain);
        extEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 300 characters is cut to the first 300. The setText call fires this
                // watcher again with length 300, which passes the check and only updates the
                // count. The count shows the current length of the text.
                if (s.length() > 300) {
                    extEditText.setText(s.subSequence(0, 300));
                }
                remainTextView.setText(String.valueOf(extEditText.length()));
            }
        });
    }

    /**
     * Example: selections [A, B] and typed text " x " give "A,B,x". Selections alone give "A,B",
     * and no selections with blank text give "". It needs the view to be created, since it reads
     * extEditText.
     */
    public String getContent() {
        StringBuilder sb = new StringBuilder();

        for (String item : selectedOptions) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(item);
        }

        final String ext = extEditText.getEditableText().toString().trim();

        if (!StringUtils.isEmpty(ext)) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(ext);
        }
        return sb.toString();
    }

    /**
     * Delivers the answer by calling the target's onActivityResult directly with the target
     * request code and RESULT_OK, then pops this fragment off the back stack. Without a target
     * fragment, nothing is sent and the screen stays open.
     */
    private void confirmSelection() {
        final FragmentManager manager = getFragmentManager();

        if (manager != null) {

            final Fragment fragment = getTargetFragment();

            if (fragment != null) {
                Intent intent = new Intent();
                intent.putExtra("content", getContent());
                fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                manager.popBackStack();
            }
        }
    }

    /**
     * Closes without reporting anything, so the target keeps its previous answer.
     */
    private void cancelSelection() {
        final FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.popBackStack();
        }
    }
}
