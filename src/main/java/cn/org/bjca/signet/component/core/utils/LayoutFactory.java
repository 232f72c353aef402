/*
 * Builds complete Android view trees in code, with no XML, for several dialogs: a six-digit
 * password screen with its own on-screen digit keypad, a fingerprint prompt, and login or confirm
 * panels made of a header, a message area and buttons. Each builder reads the current display size
 * through WindowManager and derives two base lengths from it. Most child sizes are fractions of
 * those two lengths, in raw pixels. Views that other code must reach get fixed integer ids through
 * setId, so findViewById on the returned root can find them. The builders share no state: every
 * call creates and returns a new tree, and small private helpers supply the styled buttons, rows,
 * divider views and quiet stream closing.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.ui.LayoutProvider;

import java.io.IOException;
import java.io.InputStream;

/**
 * All members shown are static, so an instance carries no state of its own; the class only adds
 * the LayoutProvider type.
 */
public final class LayoutFactory implements LayoutProvider {

    /**
     * Gives a new visible button that is white, centred and has 20sp text in the divider colour,
     * which is the same starting style the forgot-password button in createPasswordKeyboard is
     * given inline.
     */
    private static Button createButton(Context paramContext, int paramInt) {
        Button localButton1 = new Button(paramContext);
        localButton1.setId(536870916);
        // The negative colour literals in this file are opaque, because a leading 0xFF alpha byte
        // sets the sign bit.
        localButton1.setBackgroundColor(Color.WHITE);
        localButton1.setGravity(Gravity.CENTER);
        localButton1.setTextColor(-16747576);
        // Text in sp follows the user's font scale, while every layout size stays in plain pixels.
        localButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localButton1.setVisibility(View.VISIBLE);
        return localButton1;
    }

    /**
     * Lays out a vertical column i wide and j tall, where i is the display's shorter side and j
     * its longer side. Its children, from top to bottom, are a 1% spacer, a 6% header, a 5% title
     * line, a 19% password block and an 18% keypad, all as shares of j, so together they take 49%
     * of j. For 1080x1920 that gives 19, 115, 96, 364 and 345 px, and the root's CENTER gravity
     * centres this stack in the taller column.
     */
    public static LinearLayout createPasswordKeyboard(Context paramContext) {
        //创建公共部分
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        // getHeight and getWidth give the current display size in pixels, and which value is
        // larger flips when the device rotates.
        WindowManager wm = (WindowManager) paramContext
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();

        int i;
        int j;
        // This puts the shorter side in i and the longer side in j, so the keyboard gets the same
        // sizes in either orientation. For example, 1920x1080 in landscape still yields i=1080 and
        // j=1920. When both sides are equal, the else branch runs and i equals j.
        if (height > width) {
            i = width;
            j = height;
        } else {
            i = height;
            j = width;
        }

        LinearLayout.LayoutParams localLinearLayoutParams = new LinearLayout.LayoutParams(i, j);
        localLinearLayout2.setLayoutParams(localLinearLayoutParams);

        localLinearLayout2.setBackgroundColor(Color.WHITE);
        localLinearLayout2.setGravity(Gravity.CENTER);
        localLinearLayout2.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout2.setVisibility(View.VISIBLE);


        // The three icons below (logo, close, delete) are read as PNG files from the app's assets
        // through this manager.
        AssetManager mngr = paramContext.getAssets();

        //传入填充页面,第一行预留
        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        localLinearLayout1.setBackgroundColor(Color.WHITE);
        localLinearLayout2.addView(localLinearLayout1,
                new LinearLayout.LayoutParams(i, (int) (j * 0.01)));

        // 键盘头部提示logo栏
        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(Gravity.CENTER);
        localLinearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        localLinearLayout3.setBackgroundColor(Color.WHITE);

        //-1.添加头部左logo输入法信息提示栏
        LinearLayout localLinearLayout5 = createHorizontalRow(paramContext);
        localLinearLayout5.setBackgroundColor(Color.WHITE);

        InputStream in1 = null;
        TextView localTextView1 = new TextView(paramContext);

        // If opening the asset fails, the trace is printed and in1 stays null; close() below
        // accepts null.
        try {
            in1 = mngr.open("MsspClient/icons/ywqlogo.png");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The image must be fully decoded from the stream before close(in1) runs, because
        // createFromStream reads from the stream that close releases.
        Drawable d1 = Drawable.createFromStream(in1, null);
        close(in1);
        // The logo is the TextView's background, so it is stretched to the view's full 0.25i by
        // 0.06j size; the view has no text.
        localTextView1.setBackground(d1);


        localTextView1.setVisibility(View.VISIBLE);

        localLinearLayout5.addView(localTextView1, new LinearLayout.LayoutParams(
                (int) (i * 0.25), (int) (j * 0.06)));
        localLinearLayout3.addView(localLinearLayout5,
                new LinearLayout.LayoutParams((int) (i * 0.25),
                        (int) (j * 0.06)));

        //-2.添加头部中间无信息栏
        LinearLayout localLinearLayout6 = createHorizontalRow(paramContext);
        localLinearLayout3.addView(localLinearLayout6,
                new LinearLayout.LayoutParams((int) (i * 0.56),
                        (int) (j * 0.06)));

        //-3.添加头部右侧关闭按钮栏
        LinearLayout localLinearLayout7 = createHorizontalRow(paramContext);
        localLinearLayout7.setId(537067527);
        // END gravity places the close button at the right edge of its square cell.
        localLinearLayout7.setGravity(Gravity.END);
        InputStream in = null;
        Button btn_key_close = new Button(paramContext);
        btn_key_close.setId(536879104);
        btn_key_close.setBackgroundColor(0xfff2f2f2);
        btn_key_close.setGravity(Gravity.END);
        try {
            in = mngr.open("MsspClient/icons/btn_close.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(in, null);
        close(in);
        btn_key_close.setBackground(d);
        // The close icon is a 0.03j square centred inside a 0.06j cell. With j=1920 that is a 57
        // px button in a 115 px cell.
        LinearLayout.LayoutParams close_lp = new LinearLayout.LayoutParams((int) (j * 0.03), (int) (j * 0.03));
        localLinearLayout7.addView(btn_key_close, close_lp);
        // The close cell's width comes from j, not i, so the cell stays square and matches the
        // header's 0.06j height.
        localLinearLayout3.addView(localLinearLayout7,
                new LinearLayout.LayoutParams((int) (j * 0.06),
                        (int) (j * 0.06)));
        localLinearLayout2.addView(localLinearLayout3, new LinearLayout.LayoutParams(i, (int) (j * 0.06)));

        //***标题行
        TextView localTextView90 = new TextView(paramContext);
        localTextView90.setId(536870912);
        localTextView90.setBackgroundColor(Color.WHITE);
        localTextView90.setGravity(Gravity.CENTER);
        localTextView90.setTextColor(-6710887);
        localTextView90.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        localTextView90.setText("  请输入您凭证的六位签名密码");
        localTextView90.setVisibility(View.VISIBLE);
        localLinearLayout2.addView(localTextView90,
                new LinearLayout.LayoutParams(i, (int) (j * 0.05)));

        //***密码输入框行
        LinearLayout localLinearLayout8 = new LinearLayout(paramContext);
        localLinearLayout8.setBackgroundColor(Color.WHITE);
        localLinearLayout8.setGravity(Gravity.CENTER);
        localLinearLayout8.setOrientation(LinearLayout.VERTICAL);
        // The top rule is a divider view 2 px high that spans the whole box width.
        localLinearLayout8
                .addView(createDividerView(paramContext), new LinearLayout.LayoutParams(
                        (int) (i * 0.72) + 12, 2));

        LinearLayout localLinearLayout9 = new LinearLayout(paramContext);
        localLinearLayout9.setBackgroundColor(Color.WHITE);
        localLinearLayout9.setGravity(Gravity.CENTER);
        localLinearLayout9.setOrientation(LinearLayout.HORIZONTAL);

        // The first of seven vertical 2 px dividers; one comes before each cell and one after the
        // last, and each is as tall as a cell (0.12i).
        localLinearLayout9.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams(2, (int) (i * 0.12)));

        // The first digit cell. LengthFilter(1) holds it to one character, and because TextView
        // runs its filters in setText as well, text set from code is cut down to one character
        // too. The numeric-password input type shows the character masked. setFocusable(false)
        // keeps the cell from taking focus, so the system keyboard does not type into it.
        EditText localEditText11 = new EditText(paramContext);
        localEditText11.setId(553648128);
        localEditText11.setBackgroundColor(Color.WHITE);
        localEditText11.setGravity(Gravity.CENTER);
        localEditText11.setScrollX(5);
        localEditText11.setScrollY(5);
        localEditText11.setSingleLine();
        localEditText11.setMaxEms(1);
        localEditText11.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                1)});
        localEditText11.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        localEditText11.setFocusable(false);
        localEditText11.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localEditText11.setTextColor(0xff333333);
        localLinearLayout9.addView(localEditText11,
                new LinearLayout.LayoutParams((int) (i * 0.12), (int) (i * 0.12)));

        localLinearLayout9.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams(2, (int) (i * 0.12)));

        // Cells two to six repeat the first cell's setup exactly. Only the id changes, going up by
        // one per cell from 553648128 to 553648133, left to right, so any styling change has to be
        // made in all six blocks.
        EditText localEditText21 = new EditText(paramContext);
        localEditText21.setId(553648129);
        localEditText21.setBackgroundColor(Color.WHITE);
        localEditText21.setGravity(Gravity.CENTER);
        localEditText21.setScrollX(5);
        localEditText21.setScrollY(5);
        localEditText21.setSingleLine();
        localEditText21.setMaxEms(1);
        localEditText21.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                1)});
        localEditText21.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        localEditText21.setFocusable(false);
        localEditText21.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localEditText21.setTextColor(0xff333333);
        localLinearLayout9.addView(localEditText21,
                new LinearLayout.LayoutParams((int) (i * 0.12),
                        (int) (i * 0.12)));

        localLinearLayout9.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams(2, (int) (i * 0.12)));


        EditText localEditText31 = new EditText(paramContext);
        localEditText31.setId(553648130);
        localEditText31.setBackgroundColor(Color.WHITE);
        localEditText31.setGravity(Gravity.CENTER);
        localEditText31.setScrollX(5);
        localEditText31.setScrollY(5);
        localEditText31.setSingleLine();
        localEditText31.setMaxEms(1);
        localEditText31.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                1)});
        localEditText31.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        localEditText31.setFocusable(false);
        localEditText31.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localEditText31.setTextColor(0xff333333);
        localLinearLayout9.addView(localEditText31,
                new LinearLayout.LayoutParams((int) (i * 0.12),
                        (int) (i * 0.12)));

        localLinearLayout9.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams(2, (int) (i * 0.12)));


        EditText localEditText41 = new EditText(paramContext);
        localEditText41.setId(553648131);
        localEditText41.setBackgroundColor(Color.WHITE);
        localEditText41.setGravity(Gravity.CENTER);
        localEditText41.setScrollX(5);
        localEditText41.setScrollY(5);
        localEditText41.setSingleLine();
        localEditText41.setMaxEms(1);
        localEditText41.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                1)});
        localEditText41.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        localEditText41.setFocusable(false);
        localEditText41.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localEditText41.setTextColor(0xff333333);
        localLinearLayout9.addView(localEditText41,
                new LinearLayout.LayoutParams((int) (i * 0.12),
                        (int) (i * 0.12)));

        localLinearLayout9.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams(2, (int) (i * 0.12)));


        EditText localEditText51 = new EditText(paramContext);
        localEditText51.setId(553648132);
        localEditText51.setBackgroundColor(Color.WHITE);
        localEditText51.setGravity(Gravity.CENTER);
        localEditText51.setScrollX(5);
        localEditText51.setScrollY(5);
        localEditText51.setSingleLine();
        localEditText51.setMaxEms(1);
        localEditText51.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                1)});
        localEditText51.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        localEditText51.setFocusable(false);
        localEditText51.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localEditText51.setTextColor(0xff333333);
        localLinearLayout9.addView(localEditText51,
                new LinearLayout.LayoutParams((int) (i * 0.12),
                        (int) (i * 0.12)));

        localLinearLayout9.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams(2, (int) (i * 0.12)));

        EditText localEditText61 = new EditText(paramContext);
        localEditText61.setId(553648133);
        localEditText61.setBackgroundColor(Color.WHITE);
        localEditText61.setGravity(Gravity.CENTER);
        localEditText61.setScrollX(5);
        localEditText61.setScrollY(5);
        localEditText61.setSingleLine();
        localEditText61.setMaxEms(1);
        localEditText61.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                1)});
        localEditText61.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        localEditText61.setFocusable(false);
        localEditText61.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localEditText61.setTextColor(0xff333333);
        localLinearLayout9.addView(localEditText61,
                new LinearLayout.LayoutParams((int) (i * 0.12),
                        (int) (i * 0.12)));

        localLinearLayout9.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams(2, (int) (i * 0.12)));


        // The digit row is (int)(0.72i)+12 wide and 0.12i tall, the same width as the top and
        // bottom rules, so the three line up.
        localLinearLayout8.addView(localLinearLayout9, new LinearLayout.LayoutParams((int) (i * 0.72) + 12, (int) (i * 0.12)));
        // The bottom rule matches the top rule and closes the box.
        localLinearLayout8.addView(createDividerView(paramContext),
                new LinearLayout.LayoutParams((int) (i * 0.72) + 12, 2));

        // With END gravity, this row keeps the forgot-password link against the right edge; the
        // row is 0.82i wide, which is wider than the box.
        LinearLayout localLinearLayout10 = new LinearLayout(paramContext);
        localLinearLayout10.setBackgroundColor(Color.WHITE);
        localLinearLayout10.setGravity(Gravity.END);
        localLinearLayout10.setOrientation(LinearLayout.HORIZONTAL);

        localLinearLayout8.addView(localLinearLayout10,
                new LinearLayout.LayoutParams((int) (i * 0.82),
                        (int) (j * 0.09)));

        //***忘记口令
        Button btn_forgetpwd = new Button(paramContext);
        // The same id value is used by createButton and by the "X" view in createLoginPanel, so a
        // lookup by this id finds whichever of these views the searched tree contains.
        btn_forgetpwd.setId(536870916);
        btn_forgetpwd.setBackgroundColor(Color.WHITE);
        btn_forgetpwd.setGravity(Gravity.CENTER);
        btn_forgetpwd.setTextColor(-16747576);
        btn_forgetpwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        btn_forgetpwd.setVisibility(View.VISIBLE);
        btn_forgetpwd.setBackgroundColor(Color.WHITE);
        btn_forgetpwd.setGravity(Gravity.END);
        btn_forgetpwd.setText("忘记口令?");
        btn_forgetpwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        btn_forgetpwd.setTextColor(-16747576);
        localLinearLayout10.addView(btn_forgetpwd, new LinearLayout.LayoutParams((int) (i * 0.82), (int) (j * 0.09)));



        // The block is 0.19j tall, but its contents need 2 + 0.12i + 2 + 0.09j. For 1080x1920 that
        // is 2 + 129 + 2 + 172 = 305 of 364 px, and the parent's CENTER gravity shares the rest as
        // margin.
        localLinearLayout2.addView(localLinearLayout8, new LinearLayout.LayoutParams(i, (int) (j * 0.19)));

        //默认数字键盘
        LinearLayout localLinearLayout11 = new LinearLayout(paramContext);
        localLinearLayout11.setBackgroundColor(Color.WHITE);
        localLinearLayout11.setGravity(Gravity.CENTER);
        localLinearLayout11.setOrientation(LinearLayout.HORIZONTAL);

        //***第一排按键
        LinearLayout localLinearLayout12 = createHorizontalRow(paramContext);
        localLinearLayout12.setId(537067525);
        localLinearLayout12.setOrientation(LinearLayout.VERTICAL);

        LinearLayout localLinearLayout13 = createHorizontalRow(paramContext);
        localLinearLayout13.setOrientation(LinearLayout.HORIZONTAL);

        // The top row has keys 1 to 6, each i/6 wide and 0.09j tall. For i=1080 that is 180 px
        // each, filling the row exactly. When i is not a multiple of 6, integer division leaves up
        // to 5 px, and gravity centres the keys in it.
        Button localButton1 = createKeyButton(paramContext, 536875009);
        localButton1.setText("1");
        // Key 1 has id 536875009, and keys 2 to 6 follow at +1 each, so within this row the id is
        // 536875008 plus the digit.
        localLinearLayout13.addView(localButton1, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton2 = createKeyButton(paramContext, 536875010);
        localButton2.setText("2");
        localLinearLayout13.addView(localButton2, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton3 = createKeyButton(paramContext, 536875011);
        localButton3.setText("3");
        localLinearLayout13.addView(localButton3, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton4 = createKeyButton(paramContext, 536875012);
        localButton4.setText("4");
        localLinearLayout13.addView(localButton4, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton5 = createKeyButton(paramContext, 536875013);
        localButton5.setText("5");
        localLinearLayout13.addView(localButton5, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton6 = createKeyButton(paramContext, 536875014);
        localButton6.setText("6");
        localLinearLayout13.addView(localButton6, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        localLinearLayout12.addView(localLinearLayout13, new LinearLayout.LayoutParams(i, (int) (j * 0.09)));

        //***第二排按键
        LinearLayout localLinearLayout15 = createHorizontalRow(paramContext);
        // The second row, from left to right: a blank key with no text, digits 7, 8, 9 and 0, and
        // then the delete cell, which makes six i/6 slots like the top row. The key creator here
        // uses a different background from the top row's keys.
        Button localButton7 = createDigitButton(paramContext, 536879105);
        localButton7.setText("");
        localLinearLayout15.addView(localButton7, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton8 = createDigitButton(paramContext, 536875015);
        localButton8.setText("7");
        localLinearLayout15.addView(localButton8, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton9 = createDigitButton(paramContext, 536875016);
        localButton9.setText("8");
        localLinearLayout15.addView(localButton9, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        Button localButton10 = createDigitButton(paramContext, 536875017);
        localButton10.setText("9");
        localLinearLayout15.addView(localButton10, new LinearLayout.LayoutParams(i / 6, (int) (j * 0.09)));

        // The key "0" gets 536875008, one below key "1", so every digit key follows the rule id =
        // 536875008 + digit, and 7 to 9 fit it as 536875015 to 536875017.
        Button localButton11 = createDigitButton(paramContext, 536875008);
        localButton11.setText("0");
        localLinearLayout15.addView(localButton11, new LinearLayout.LayoutParams(
                i / 6, (int) (j * 0.09)));

        // The delete cell is a row with its own id and the same background as the digit keys, so
        // the icon sits on a matching cell.
        LinearLayout localLinearLayout16 = createHorizontalRow(paramContext);
        localLinearLayout16.setId(537067526);
        localLinearLayout16.setBackgroundColor(-1381654);
        //***删除
        Button btn_del = createDigitButton(paramContext, 536879106);
        // The delete button shows only its icon and has no text; NO_GRAVITY leaves the default
        // placement.
        btn_del.setGravity(Gravity.NO_GRAVITY);
        InputStream inputStream = null;
        // Unlike the header icons, a failure to open here is ignored without printing anything;
        // the stream stays null and close() accepts null.
        try {
            inputStream = mngr.open("MsspClient/icons/btn_delete.png");
        } catch (IOException e) {
        }
        Drawable drawable = Drawable.createFromStream(inputStream, null);
        close(inputStream);
        btn_del.setBackground(drawable);
        // The delete icon is half a key in each direction: i/12 by 0.045j. For 1080x1920 that is
        // 90 x 86 px, centred by the row's gravity inside a 180 x 172 cell.
        LinearLayout.LayoutParams del_lp = new LinearLayout.LayoutParams(i / 12, (int) (j * 0.045));
        localLinearLayout16.addView(btn_del, del_lp);
        localLinearLayout15.addView(localLinearLayout16, new LinearLayout.LayoutParams(
                i / 6, (int) (j * 0.09)));
        localLinearLayout12.addView(localLinearLayout15, new LinearLayout.LayoutParams(i, (int) (j * 0.09)));

        // The vertical key column is placed in the 0.18j keypad container, which is then added as
        // the last child of the root.
        localLinearLayout11.addView(localLinearLayout12, new LinearLayout.LayoutParams(i, (int) (j * 0.18)));
        localLinearLayout2.addView(localLinearLayout11, new LinearLayout.LayoutParams(i, (int) (j * 0.18)));
        return localLinearLayout2;
    }

    /**
     * Styles the top-row keys: centred, visible, 20sp grey text and an id taken from the caller.
     * It differs from createDigitButton only in its background colour.
     */
    private static Button createKeyButton(Context paramContext, int id) {
        Button localButton = new Button(paramContext);
        localButton.setId(id);
        localButton.setBackgroundColor(-657931);
        localButton.setGravity(Gravity.CENTER);
        localButton.setTextColor(-6710887);
        localButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localButton.setVisibility(View.VISIBLE);

        return localButton;
    }

    /**
     * The fingerprint card is i wide, where i is 80% of the shorter side, and j = 0.8i tall. Its
     * rows take 0.2j, 0.45j, 0.15j, 2 px and 0.2j. For 1080x1920, i=864 and j=691, which gives 138
     * + 310 + 103 + 2 + 138 = 691 px, exactly j after rounding.
     */
    public static LinearLayout createFingerprintView(Context paramContext) {
        //create common part
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        WindowManager wm = (WindowManager) paramContext
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();

        int i;
        int j;
        // Only the shorter side matters here, so the card keeps its size when the device rotates;
        // when both sides are equal, either branch gives the same result.
        if (height > width) {
            i = (int) (width * 0.8);
            j = (int) (i * 0.8);
        } else {
            i = (int) (height * 0.8);
            j = (int) (i * 0.8);
        }

        LinearLayout.LayoutParams localLinearLayoutParams = new LinearLayout.LayoutParams(i, j);
        localLinearLayout2.setLayoutParams(localLinearLayoutParams);
        localLinearLayout2.setGravity(Gravity.CENTER);
        localLinearLayout2.setBackgroundColor(Color.WHITE);
        localLinearLayout2.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout2.setVisibility(View.VISIBLE);

        // 标题行
        TextView localTextView1 = new TextView(paramContext);
        localTextView1.setId(1610612737);
        localTextView1.setGravity(Gravity.CENTER);
        localTextView1.setText("验证指纹");
        localTextView1.setTextColor(0xff656565);
        localTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localTextView1.setVisibility(View.VISIBLE);
        localLinearLayout2.addView(localTextView1, new LinearLayout.LayoutParams(i, (int) (j * 0.2)));

        // The icon area is a FrameLayout i wide and 0.45j tall. It holds a centring horizontal
        // row, so the single icon sits in the middle of the area.
        FrameLayout localLinearLayout6 = new FrameLayout(paramContext);
        localLinearLayout6.setBackgroundColor(Color.WHITE);
        localLinearLayout6.setVisibility(View.VISIBLE);

        Drawable drawable = null;
        AssetManager mngr = paramContext.getAssets();
        InputStream in = null;
        try {
            in = mngr.open("MsspClient/icons/finger_check.png");
        } catch (Exception e1) {
        }
        // The check icon is decoded before its stream is closed, and it becomes the ImageView's
        // background below.
        drawable = Drawable.createFromStream(in, "");
        close(in);

        try {
            in = mngr.open("MsspClient/icons/finger_fail.png");
        } catch (Exception e1) {
        }
        close(in);

        // As a background, the icon stretches to the ImageView's 0.2i square, which is 172 px for
        // i=864; the id lets the view be found later.
        ImageView localImageView1 = new ImageView(paramContext);
        localImageView1.setId(1610612738);
        localImageView1.setBackgroundDrawable(drawable);
        localImageView1.setVisibility(View.VISIBLE);

        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setGravity(Gravity.CENTER);
        localLinearLayout5.setOrientation(LinearLayout.HORIZONTAL);
        localLinearLayout5.setVisibility(View.VISIBLE);

        localLinearLayout5.addView(localImageView1, new LinearLayout.LayoutParams((int) (i * 0.2), (int) (i * 0.2)));
        localLinearLayout6.addView(localLinearLayout5, new FrameLayout.LayoutParams(i, (int) (j * 0.45)));
        localLinearLayout2.addView(localLinearLayout6, new LinearLayout.LayoutParams(i, (int) (j * 0.45)));

        //**** 提示行
        TextView localTextView3 = new TextView(paramContext);
        localTextView3.setId(1610612740);
        localTextView3.setGravity(Gravity.CENTER);
        localTextView3.setText("使用指纹来验证身份");
        localTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localTextView3.setTextColor(0xff656565);
        localTextView3.setVisibility(View.VISIBLE);
        localLinearLayout2.addView(localTextView3, new LinearLayout.LayoutParams(i, (int) (j * 0.15)));

        //**** 横线行
        LinearLayout localLinearLayout7 = new LinearLayout(paramContext);
        localLinearLayout7.setBackgroundColor(0xffe4e4e4);
        localLinearLayout2.addView(localLinearLayout7, new LinearLayout.LayoutParams(i, 2));

        // The alpha byte of 0x00ffffff is zero, so the cancel button has no visible background and
        // the white card shows through. The label means "Cancel".
        Button btnCancel = new Button(paramContext);
        btnCancel.setId(1610612741);
        btnCancel.setBackgroundColor(0x00ffffff);
        btnCancel.setText("取消");
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        btnCancel.setTextColor(0xff1b6aa5);
        btnCancel.setVisibility(View.VISIBLE);
        localLinearLayout2.addView(btnCancel, new LinearLayout.LayoutParams(i, (int) (j * 0.2)));
        return localLinearLayout2;
    }

    /**
     * Styles the second-row keys. It matches createKeyButton except for the background, which uses
     * the same colour as the delete cell at the end of that row.
     */
    private static Button createDigitButton(Context paramContext, int id) {
        Button localButton = new Button(paramContext);
        localButton.setId(id);
        localButton.setBackgroundColor(-1381654);
        localButton.setGravity(Gravity.CENTER);
        localButton.setTextColor(-6710887);
        localButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        localButton.setVisibility(View.VISIBLE);

        return localButton;
    }

    /**
     * The dialog is i wide, where i is 80% of the shorter side, and j = 0.618i tall. It has a
     * header of 0.25j, a 1 px rule, a message area of 0.5j, another 1 px rule and a 0.25j button
     * row. For 1080x1920, i=864 and j=533, so the parts are 133, 1, 266, 1 and 133 px.
     */
    public static LinearLayout createLoginDialog(Context paramContext) {
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);

        WindowManager wm = (WindowManager) paramContext
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();

        int i;
        int j;
        if (height > width) {
            i = (int) (width * 0.8);
            j = (int) (i * 0.618);
        } else {
            i = (int) (height * 0.8);
            j = (int) (i * 0.618);
        }

        LinearLayout.LayoutParams localLinearLayoutParams = new LinearLayout.LayoutParams(i, j);
        localLinearLayout2.setLayoutParams(localLinearLayoutParams);
        localLinearLayout2.setGravity(Gravity.CENTER);
        localLinearLayout2.setBackgroundColor(0xffebebeb);
        localLinearLayout2.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout2.setVisibility(View.VISIBLE);

        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        localLinearLayout1.setGravity(Gravity.CENTER);
        localLinearLayout1.setBackgroundColor(0xffebebeb);
        localLinearLayout1.setVisibility(View.VISIBLE);
        localLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);

        // The header title means "Log in" and is padded 20 px on the left and 10 px above and
        // below. Its width, i - 0.125j, leaves room for the close column: for i=864 and j=533 that
        // is 797 px beside a 66 px column.
        TextView localTextView3 = new TextView(paramContext);
        localTextView3.setId(1342177281);
        localTextView3.setBackgroundColor(0xffebebeb);
        localTextView3.setPadding(20, 10, 0, 10);
        localTextView3.setGravity(Gravity.CENTER);
        localTextView3.setTextColor(0xff717171);
        localTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localTextView3.setText("登录");
        localTextView3.setVisibility(View.VISIBLE);
        localLinearLayout1.addView(localTextView3,
                new LinearLayout.LayoutParams((int) (i - j * 0.125), (int) (j * 0.25)));

        // The close column is 0.25j tall but holds a 0.125j square "X", and TOP gravity pins it to
        // the upper half of the header.
        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(Gravity.TOP);
        localLinearLayout3.setBackgroundColor(0xffebebeb);
        localLinearLayout3.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout3.setVisibility(View.VISIBLE);

        TextView localTextView6 = new TextView(paramContext);
        localTextView6.setId(1342177285);
        localTextView6.setGravity(Gravity.CENTER);
        localTextView6.setPadding(0, 0, 0, 0);
        localTextView6.setText("X");
        localTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localTextView6.setBackgroundColor(0xffebebeb);
        localTextView6.setTextColor(0xff717171);
        localLinearLayout3.addView(localTextView6, new LinearLayout.LayoutParams((int) (j * 0.125), (int) (j * 0.125)));
        localLinearLayout1.addView(localLinearLayout3, new LinearLayout.LayoutParams((int) (j * 0.125), (int) (j * 0.25)));

        localLinearLayout2.addView(localLinearLayout1, new LinearLayout.LayoutParams(i, (int) (j * 0.25)));

        // A 1 px high TextView used only as a horizontal rule under the header.
        TextView localTextView11 = new TextView(paramContext);
        localTextView11.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView11.setBackgroundColor(0xffdddddd);
        localLinearLayout2.addView(localTextView11, new LinearLayout.LayoutParams(i, 1));

        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setGravity(Gravity.CENTER);
        localLinearLayout5.setBackgroundColor(0xffebebeb);
        localLinearLayout5.setVisibility(View.VISIBLE);

        // The message view gets its id here but no text, so it shows nothing until text is set on
        // it through that id.
        TextView localTextView8 = new TextView(paramContext);
        localTextView8.setId(1342177282);
        localTextView8.setBackgroundColor(0xffebebeb);
        localTextView8.setGravity(Gravity.CENTER);
        localTextView8.setTextColor(0xff717171);
        localTextView8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        localTextView8.setVisibility(View.VISIBLE);
        // The message is sized by its text and centred inside the j*0.5 area.
        localLinearLayout5.addView(localTextView8, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        localLinearLayout2.addView(localLinearLayout5, new LinearLayout.LayoutParams(i, (int) (j * 0.5)));

        TextView localTextView12 = new TextView(paramContext);
        localTextView12.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView12.setBackgroundColor(0xffdddddd);
        localLinearLayout2.addView(localTextView12, new LinearLayout.LayoutParams(i, 1));

        // The button row holds "Confirm" and "Back", each 0.5i wide, with a 1 px vertical rule
        // between them.
        LinearLayout localLinearLayout7 = new LinearLayout(paramContext);
        localLinearLayout7.setGravity(Gravity.CENTER);
        localLinearLayout7.setBackgroundColor(0xffebebeb);
        localLinearLayout7.setVisibility(View.VISIBLE);
        localLinearLayout7.setOrientation(LinearLayout.HORIZONTAL);

        Button localButton2 = new Button(paramContext);
        localButton2.setId(1342177283);
        localButton2.setBackgroundColor(0xffebebeb);
        localButton2.setGravity(Gravity.CENTER);
        localButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localButton2.setVisibility(View.VISIBLE);
        localButton2.setText("确认");
        localButton2.setTextColor(0xff717171);
        localLinearLayout7.addView(localButton2, new LinearLayout.LayoutParams((int) (i * 0.5), (int) (j * 0.25)));

        TextView localTextView13 = new TextView(paramContext);
        localTextView13.setBackgroundColor(0xffdddddd);
        localLinearLayout7.addView(localTextView13, new LinearLayout.LayoutParams(1, (int) (j * 0.25)));

        Button localButton3 = new Button(paramContext);
        localButton3.setId(1342177284);
        localButton3.setBackgroundColor(0xffebebeb);
        localButton3.setGravity(Gravity.CENTER);
        localButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localButton3.setVisibility(View.VISIBLE);
        localButton3.setText("返回");
        localButton3.setTextColor(0xff717171);
        localLinearLayout7.addView(localButton3, new LinearLayout.LayoutParams((int) (i * 0.5), (int) (j * 0.25)));

        localLinearLayout2.addView(localLinearLayout7, new LinearLayout.LayoutParams(i, (int) (j * 0.25)));
        return localLinearLayout2;
    }

    /**
     * Builds the same header, message and rule structure as createLoginDialog, with a different
     * set of ids. Its bottom row holds only a "Confirm" button 0.5i wide, which the row's CENTER
     * gravity places in the middle.
     */
    public static LinearLayout createLoginPanel(Context paramContext) {
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);

        WindowManager wm = (WindowManager) paramContext
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();

        int i;
        int j;
        if (height > width) {
            i = (int) (width * 0.8);
            j = (int) (i * 0.618);
        } else {
            i = (int) (height * 0.8);
            j = (int) (i * 0.618);
        }

        LinearLayout.LayoutParams localLinearLayoutParams = new LinearLayout.LayoutParams(i, j);
        localLinearLayout2.setLayoutParams(localLinearLayoutParams);
        localLinearLayout2.setGravity(Gravity.CENTER);
        localLinearLayout2.setBackgroundColor(0xffebebeb);
        localLinearLayout2.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout2.setVisibility(View.VISIBLE);

        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        localLinearLayout1.setGravity(Gravity.CENTER);
        localLinearLayout1.setBackgroundColor(0xffebebeb);
        localLinearLayout1.setVisibility(View.VISIBLE);
        localLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);

        TextView localTextView3 = new TextView(paramContext);
        localTextView3.setId(536870913);
        localTextView3.setBackgroundColor(0xffebebeb);
        localTextView3.setPadding(20, 10, 0, 10);
        localTextView3.setGravity(Gravity.CENTER);
        localTextView3.setTextColor(0xff717171);
        localTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localTextView3.setText("登录");
        localTextView3.setVisibility(View.VISIBLE);
        localLinearLayout1.addView(localTextView3,
                new LinearLayout.LayoutParams((int) (i - j * 0.125), (int) (j * 0.25)));

        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(Gravity.TOP);
        localLinearLayout3.setBackgroundColor(0xffebebeb);
        localLinearLayout3.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout3.setVisibility(View.VISIBLE);

        TextView localTextView6 = new TextView(paramContext);
        // This "X" view reuses the id given to the forgot-password button in
        // createPasswordKeyboard.
        localTextView6.setId(536870916);
        localTextView6.setGravity(Gravity.CENTER);
        localTextView6.setPadding(0, 0, 0, 0);
        localTextView6.setText("X");
        localTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localTextView6.setBackgroundColor(0xffebebeb);
        localTextView6.setTextColor(0xff717171);
        localLinearLayout3.addView(localTextView6, new LinearLayout.LayoutParams((int) (j * 0.125), (int) (j * 0.125)));
        localLinearLayout1.addView(localLinearLayout3, new LinearLayout.LayoutParams((int) (j * 0.125), (int) (j * 0.25)));

        localLinearLayout2.addView(localLinearLayout1, new LinearLayout.LayoutParams(i, (int) (j * 0.25)));

        TextView localTextView11 = new TextView(paramContext);
        localTextView11.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView11.setBackgroundColor(0xffdddddd);
        localLinearLayout2.addView(localTextView11, new LinearLayout.LayoutParams(i, 1));

        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setGravity(Gravity.CENTER);
        localLinearLayout5.setBackgroundColor(0xffebebeb);
        localLinearLayout5.setVisibility(View.VISIBLE);

        TextView localTextView8 = new TextView(paramContext);
        localTextView8.setId(536870914);
        localTextView8.setBackgroundColor(0xffebebeb);
        localTextView8.setGravity(Gravity.CENTER);
        localTextView8.setTextColor(0xff717171);
        localTextView8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        localTextView8.setVisibility(View.VISIBLE);
        localLinearLayout5.addView(localTextView8, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        localLinearLayout2.addView(localLinearLayout5, new LinearLayout.LayoutParams(i, (int) (j * 0.5)));

        TextView localTextView12 = new TextView(paramContext);
        localTextView12.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView12.setBackgroundColor(0xffdddddd);
        localLinearLayout2.addView(localTextView12, new LinearLayout.LayoutParams(i, 1));

        LinearLayout localLinearLayout7 = new LinearLayout(paramContext);
        localLinearLayout7.setGravity(Gravity.CENTER);
        localLinearLayout7.setBackgroundColor(0xffebebeb);
        localLinearLayout7.setVisibility(View.VISIBLE);
        localLinearLayout7.setOrientation(LinearLayout.HORIZONTAL);

        Button localButton2 = new Button(paramContext);
        localButton2.setId(536870915);
        localButton2.setBackgroundColor(0xffebebeb);
        localButton2.setGravity(Gravity.CENTER);
        localButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localButton2.setVisibility(View.VISIBLE);
        localButton2.setText("确认");
        localButton2.setTextColor(0xff717171);
        localLinearLayout7.addView(localButton2, new LinearLayout.LayoutParams((int) (i * 0.5), (int) (j * 0.25)));

        localLinearLayout2.addView(localLinearLayout7, new LinearLayout.LayoutParams(i, (int) (j * 0.25)));
        return localLinearLayout2;
    }

    /**
     * The divider is an empty TextView whose background colour is the same as the button text
     * colour used for the forgot-password link. Its size comes entirely from the layout params the
     * caller passes to addView: 2 px thick either way in createPasswordKeyboard.
     */
    private static TextView createDividerView(Context paramContext) {
        TextView localTextView = new TextView(paramContext);
        localTextView.setBackgroundColor(-16747576);
        return localTextView;
    }

    /**
     * Closes a stream that may be null and ignores any IOException, so a builder can call it
     * whether or not the asset opened and then carry on building.
     */
    private static void close(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }
    }

    /**
     * Gives a white, centred, horizontal LinearLayout. Callers change its colour, id or
     * orientation after creation, as createPasswordKeyboard does for the keypad column and the
     * delete cell.
     */
    private static LinearLayout createHorizontalRow(Context paramContext) {
        LinearLayout localLinearLayout = new LinearLayout(paramContext);
        localLinearLayout.setBackgroundColor(Color.WHITE);
        localLinearLayout.setGravity(Gravity.CENTER);
        localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        return localLinearLayout;
    }


    /**
     * Builds the same two-button layout as createLoginDialog, with the same "Log in" title,
     * "Confirm" and "Back" labels and sizes. Only the ids differ, running from 1073741825 to
     * 1073741829.
     */
    private static LinearLayout createConfirmPanel(Context paramContext) {
        LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
        WindowManager wm = (WindowManager) paramContext
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();

        int i;
        int j;
        if (height > width) {
            i = (int) (width * 0.8);
            j = (int) (i * 0.618);
        } else {
            i = (int) (height * 0.8);
            j = (int) (i * 0.618);
        }
        LinearLayout.LayoutParams localLinearLayoutParams = new LinearLayout.LayoutParams(i, j);
        localLinearLayout2.setLayoutParams(localLinearLayoutParams);
        localLinearLayout2.setGravity(Gravity.CENTER);
        localLinearLayout2.setBackgroundColor(0xffebebeb);
        localLinearLayout2.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout2.setVisibility(View.VISIBLE);

        LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
        localLinearLayout1.setGravity(Gravity.CENTER);
        localLinearLayout1.setBackgroundColor(0xffebebeb);
        localLinearLayout1.setVisibility(View.VISIBLE);
        localLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);

        TextView localTextView3 = new TextView(paramContext);
        localTextView3.setId(1073741825);
        localTextView3.setBackgroundColor(0xffebebeb);
        localTextView3.setPadding(20, 10, 0, 10);
        localTextView3.setGravity(Gravity.CENTER);
        localTextView3.setTextColor(0xff717171);
        localTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localTextView3.setText("登录");
        localTextView3.setVisibility(View.VISIBLE);
        localLinearLayout1.addView(localTextView3,
                new LinearLayout.LayoutParams((int) (i - j * 0.125), (int) (j * 0.25)));

        LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
        localLinearLayout3.setGravity(Gravity.TOP);
        localLinearLayout3.setBackgroundColor(0xffebebeb);
        localLinearLayout3.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout3.setVisibility(View.VISIBLE);

        TextView localTextView6 = new TextView(paramContext);
        localTextView6.setId(1073741829);
        localTextView6.setGravity(Gravity.CENTER);
        localTextView6.setPadding(0, 0, 0, 0);
        localTextView6.setText("X");
        localTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localTextView6.setBackgroundColor(0xffebebeb);
        localTextView6.setTextColor(0xff717171);
        localLinearLayout3.addView(localTextView6, new LinearLayout.LayoutParams((int) (j * 0.125), (int) (j * 0.125)));
        localLinearLayout1.addView(localLinearLayout3, new LinearLayout.LayoutParams((int) (j * 0.125), (int) (j * 0.25)));

        localLinearLayout2.addView(localLinearLayout1, new LinearLayout.LayoutParams(i, (int) (j * 0.25)));

        TextView localTextView11 = new TextView(paramContext);
        localTextView11.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView11.setBackgroundColor(0xffdddddd);
        localLinearLayout2.addView(localTextView11, new LinearLayout.LayoutParams(i, 1));

        LinearLayout localLinearLayout5 = new LinearLayout(paramContext);
        localLinearLayout5.setGravity(Gravity.CENTER);
        localLinearLayout5.setBackgroundColor(0xffebebeb);
        localLinearLayout5.setVisibility(View.VISIBLE);

        TextView localTextView8 = new TextView(paramContext);
        localTextView8.setId(1073741826);
        localTextView8.setBackgroundColor(0xffebebeb);
        localTextView8.setGravity(Gravity.CENTER);
        localTextView8.setTextColor(0xff717171);
        localTextView8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        localTextView8.setVisibility(View.VISIBLE);
        localLinearLayout5.addView(localTextView8, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        localLinearLayout2.addView(localLinearLayout5, new LinearLayout.LayoutParams(i, (int) (j * 0.5)));

        TextView localTextView12 = new TextView(paramContext);
        localTextView12.setLayoutParams(new LinearLayout.LayoutParams(i, 1));
        localTextView12.setBackgroundColor(0xffdddddd);
        localLinearLayout2.addView(localTextView12, new LinearLayout.LayoutParams(i, 1));

        LinearLayout localLinearLayout7 = new LinearLayout(paramContext);
        localLinearLayout7.setGravity(Gravity.CENTER);
        localLinearLayout7.setBackgroundColor(0xffebebeb);
        localLinearLayout7.setVisibility(View.VISIBLE);
        localLinearLayout7.setOrientation(LinearLayout.HORIZONTAL);

        Button localButton2 = new Button(paramContext);
        localButton2.setId(1073741827);
        localButton2.setBackgroundColor(0xffebebeb);
        localButton2.setGravity(Gravity.CENTER);
        localButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localButton2.setVisibility(View.VISIBLE);
        localButton2.setText("确认");
        localButton2.setTextColor(0xff717171);
        localLinearLayout7.addView(localButton2, new LinearLayout.LayoutParams((int) (i * 0.5), (int) (j * 0.25)));

        TextView localTextView13 = new TextView(paramContext);
        localTextView13.setBackgroundColor(0xffdddddd);
        localLinearLayout7.addView(localTextView13, new LinearLayout.LayoutParams(1, (int) (j * 0.25)));

        Button localButton3 = new Button(paramContext);
        localButton3.setId(1073741828);
        localButton3.setBackgroundColor(0xffebebeb);
        localButton3.setGravity(Gravity.CENTER);
        localButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        localButton3.setVisibility(View.VISIBLE);
        localButton3.setText("返回");
        localButton3.setTextColor(0xff717171);
        localLinearLayout7.addView(localButton3, new LinearLayout.LayoutParams((int) (i * 0.5), (int) (j * 0.25)));

        localLinearLayout2.addView(localLinearLayout7, new LinearLayout.LayoutParams(i, (int) (j * 0.25)));
        return localLinearLayout2;
    }
}
