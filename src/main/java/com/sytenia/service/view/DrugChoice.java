/*
 * Drives one inflated form row that can show a title, a first option picker, and a second section
 * holding a numeric field with plus and minus buttons followed by either a second picker or a
 * fixed text label. The four public setters differ only in the arguments they pass to bindItem,
 * which hides or shows each part and wires it up. Pickers open a ChooseDialog and store the chosen
 * JSONObject as the TextView's tag. The getters read the number text, that tag's "key" and
 * "factor" fields, and the displayed text back out of the views.
 */
package com.sytenia.service.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DrugChoice  extends LinearLayout {
    /**
     * When above zero, an integer value greater than this shows the tips view; zero or -1 turns
     * tips off.
     */
    private int tipsThreshold;

    public DrugChoice(Context context) {
        super(context);
        initView(context);
    }

    public DrugChoice(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DrugChoice(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_drug_choice, this, true);
    }

    /**
     * Integer row: no first picker, numeric type 1, and the unit shown as plain text in the second
     * slot; the listener fires on every text change.
     */
    public void setNumberItem(String name, int num, int tipsThreshold, String unit, ValueChangedListener valueChangedListener) {
        bindItem(name,
                null, -1, null, null,
                String.valueOf(num), 1, valueChangedListener,
                null, -1, unit, null, tipsThreshold);
    }

    /**
     * The same listener is attached to the first picker and to the number field, while the second
     * picker gets none, so choosing from list2 sends no change notice.
     */
    public void setDualItem(String name,
                            List<JSONObject> list1, int key1, String value1, double num,
                            List<JSONObject> list2, int key2, String value2, ValueChangedListener valueChangedListener) {
        bindItem(name,
                list1, key1, value1, valueChangedListener,
                StringUtils.formatDouble(num), 2, valueChangedListener,
                list2, key2, value2, null, -1);
    }

    /**
     * Picker only: type 0 hides the whole second section and no listener is attached.
     */
    public void setSelectItem(String name, List<JSONObject> list1, int key1, String value1) {
        bindItem(name,
                list1, key1, value1, null,
                null, 0, null,
                null, -1, null, null, -1);
    }

    /**
     * Decimal field with no picker and no listener, so tips and change callbacks stay off.
     */
    public void setDecimalItem(String name, double num, String unit) {
        bindItem(name,
                null, -1, null, null,
                StringUtils.formatDouble(num), 2, null,
                null, -1, unit, null, -1);
    }

    /**
     * type chooses the second section: 0 hides it, 1 is an integer field, any other value is a
     * decimal field. tipsThreshold is stored first because bindNumberInput reads it when deciding
     * whether to attach a text watcher.
     */
    private void bindItem(String name,
                          List<JSONObject> list1, int key1, String value1, ValueChangedListener valueChangedListener1,
                          String num, int type, ValueChangedListener valueChangedListener,
                          List<JSONObject> list2, int key2, String value2, ValueChangedListener valueChangedListener2,
                          int tipsThreshold) {
        this.tipsThreshold = tipsThreshold;
        ((TextView) findViewById(R.id.title)).setText(name);
        if (list1 == null) {
            findViewById(R.id.first).setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the tips text's space in the layout reserved.
            findViewById(R.id.tipsText).setVisibility(View.INVISIBLE);
        } else {
            bindOptions((TextView) findViewById(R.id.text1), list1, key1, value1, valueChangedListener1);
            findViewById(R.id.icon1).setVisibility(View.VISIBLE);
            findViewById(R.id.first).setVisibility(View.VISIBLE);
            findViewById(R.id.tipsText).setVisibility(View.VISIBLE);
        }
        if (type == 0) {
            findViewById(R.id.second).setVisibility(View.GONE);
        } else {
            bindNumberInput(num, type, valueChangedListener);
            if (list2 != null) {
                bindOptions((TextView) findViewById(R.id.text2), list2, key2, value2, valueChangedListener2);
                findViewById(R.id.icon2).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.text2)).setText(value2);
                findViewById(R.id.icon2).setVisibility(View.GONE);
            }
            findViewById(R.id.second).setVisibility(View.VISIBLE);
        }
    }

    private void bindNumberInput(String initValue, int type, ValueChangedListener valueChangedListener) {
        EditText num = (EditText) findViewById(R.id.num);
        if (type == 1) {
            num.setInputType(InputType.TYPE_CLASS_NUMBER);
            findViewById(R.id.add).setOnClickListener(v -> {
                // Empty or unparseable text counts as 0, so "abc" plus one becomes 1; minus clamps
                // at 0, so 0 stays 0.
                int number = parseInt(num) + 1;
                updateTips(number);
                num.setText(String.valueOf(number));
            });
            findViewById(R.id.minus).setOnClickListener(v -> {
                int number = parseInt(num) - 1;
                if (number < 0) number = 0;
                updateTips(number);
                num.setText(String.valueOf(number));
            });
        } else {
            // Decimal steps are whole units, e.g. 2.5 becomes 3.5 before being formatted by
            // StringUtils.formatDouble.
            findViewById(R.id.add).setOnClickListener(v ->
                    setNumText(num, parseDouble(num) + 1));
            findViewById(R.id.minus).setOnClickListener(v -> {
                double number = parseDouble(num) - 1;
                if (number < 0) number = 0;
                setNumText(num, number);
            });
        }
        // The initial text is set before any watcher is attached, so it triggers neither the
        // listener nor a tips update. A new watcher is added on every bind, and watchers from
        // earlier binds stay attached.
        num.setText(initValue);
        if (valueChangedListener != null || tipsThreshold > 0) {
            num.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if (valueChangedListener != null) {
                        valueChangedListener.onChanged();
                    }
                    if (tipsThreshold > 0) {
                        // Tips use the integer parse: with a threshold of 3, text "4" shows the
                        // tips and "3" hides them.
                        updateTips(parseInt(num));
                    }
                }
            });
        }
    }

    private void bindOptions(TextView view, List<JSONObject> options, int initKey, String initValue, ValueChangedListener valueChangedListener) {
        // A null or empty list leaves the view untouched and attaches no dialog or click handler.
        if (options == null || options.isEmpty()) return;
        // Preselection needs a non-blank initValue even when matching by key. With initKey other
        // than -1, options match on their "key" int, otherwise on their "value" string; the loop
        // does not stop at a match, so the last matching option wins.
        if (initValue != null && initValue.trim().length() != 0) {
            for (JSONObject j : options) {
                boolean bestOption = (initKey != -1) ?
                        JsonUtil.getInt(j, "key") == initKey :
                        initValue.equals(JsonUtil.getString(j, "value"));
                if (bestOption) {
                    view.setText(JsonUtil.getString(j, "value"));
                    view.setTag(j);
                }
            }
        }
        List<String> displays = new ArrayList<>();
        for (JSONObject j : options) {
            displays.add(JsonUtil.getString(j, "value"));
        }
        // One dialog is built per bind from the display strings in list order, so a tapped
        // position indexes straight back into options.
        ChooseDialog dialog = new ChooseDialog(getContext(), displays);
        dialog.setOnItemClickListener(position -> {
            JSONObject j = options.get(position);
            view.setText(JsonUtil.getString(j, "value"));
            view.setTag(j);
            dialog.dismiss();
            if (valueChangedListener != null) {
                valueChangedListener.onChanged();
            }
        });
        // The tap target is the text view's parent container when it has one, so the whole picker
        // area opens the dialog, not just the text.
        View anchor = (view.getParent() instanceof ViewGroup) ? (ViewGroup) view.getParent() : view;
        anchor.setOnClickListener(v -> dialog.show());
    }

    private void updateTips(int number) {
        if (tipsThreshold > 0) {
            findViewById(R.id.tips).setVisibility(number > tipsThreshold ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any parse failure, including empty text, returns 0.
     */
    private double parseDouble(EditText editText) {
        double result = 0.00f;
        try {
            result = Double.valueOf(editText.getText().toString());
        } catch (Exception e) {
            // NOP
        }
        return result;
    }

    /**
     * Integer.valueOf rejects decimals, so "2.5" reads as 0 here.
     */
    private int parseInt(EditText editText) {
        int result = 0;
        try {
            result = Integer.valueOf(editText.getText().toString());
        } catch (Exception e) {
            // NOP
        }
        return result;
    }

    private String getTextValue(TextView view) {
        return view == null ? null : view.getText().toString().trim();
    }

    /**
     * Returns null when no tag is set or the tag is not a JSONObject, which is the state until an
     * option is chosen or preselected.
     */
    private JSONObject getTagObject(TextView view) {
        if (view == null) return null;
        try {
            Object tag = view.getTag();
            return (tag == null) ? null : ((tag instanceof JSONObject) ? (JSONObject) tag : null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When nothing is selected, JsonUtil is given a null object here.
     */
    private int getKeyOf(TextView view) {
        return JsonUtil.getInt(getTagObject(view), "key");
    }

    private double getFactorOf(TextView view) {
        return JsonUtil.getDouble(getTagObject(view), "factor");
    }

    public double getDoubleNum() {
        return parseDouble((EditText) findViewById(R.id.num));
    }

    public int getIntNum() {
        return parseInt((EditText) findViewById(R.id.num));
    }

    public int getKey1() {
        return getKeyOf((TextView) findViewById(R.id.text1));
    }

    public double getFactor1() {
        return getFactorOf((TextView) findViewById(R.id.text1));
    }

    public String getValue1() {
        return getTextValue((TextView) findViewById(R.id.text1));
    }

    public int getKey2() {
        return getKeyOf((TextView) findViewById(R.id.text2));
    }

    public double getFactor2() {
        return getFactorOf((TextView) findViewById(R.id.text2));
    }

    /**
     * For a plain second label this returns the trimmed value2 text, such as the unit, rather than
     * an option's value.
     */
    public String getValue2() {
        return getTextValue((TextView) findViewById(R.id.text2));
    }

    /**
     * Writing the text fires any attached watcher, so the value listener and tips update run just
     * as they do for typed input.
     */
    public void setNum(double num) {
        setNumText((EditText) findViewById(R.id.num), num);
    }

    public void setNumText(EditText editText, double num) {
        editText.setText(StringUtils.formatDouble(num));
    }

    public interface ValueChangedListener {
        void onChanged();
    }
}
