/*
 * A FrameLayout keypad panel that types characters into a row of TextViews supplied by the caller,
 * tracking one selected box. setinputBoxs must run before show, hide, lettersClick, getLicense or
 * the delete icon is used, since they all index that array. Clicking a box calls show, which
 * restyles every box, highlights the selected one, reveals the panel and calls
 * YYSystemUtils.closeKeyboard on it; lettersClick writes a character and advances, and the delete
 * icon clears backwards. Only the letter panel is used here; the province panel and its switch
 * button are hidden at start.
 */
package com.yy.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.R;
import com.yy.utils.YYSystemUtils;

/**
 * 类名称：YYLetterPlateInput.java 功能简述: 输入车牌的自定义控件
 */
public class YYLetterPlateInput extends FrameLayout {

    /**
     * Owned by the caller and set through setinputBoxs; null until then.
     */
    private TextView[] inputBoxs;
    private Button btnToProvince;
    private View layoutProvince;
    private View layoutLetter;
    private ImageView ivDeleteLetter;

    /**
     * Index of the box receiving input; every edit and highlight uses it.
     */
    private int selectedIndex = 0;
    private final Context mContext;

    public YYLetterPlateInput(Context context) {
        super(context);
        mContext = context;
        // Views must be looked up before listeners are attached, so every constructor keeps this
        // order.
        initViews();
        initListeners();
    }

    public YYLetterPlateInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        initListeners();
    }

    public YYLetterPlateInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
        initListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch that reaches the panel stops it from passing to the views
        // underneath.
        return true;
    }

    private void initViews() {

        inflate(mContext, R.layout.layout_license_plate_input, this);

        layoutProvince = this.findViewById(R.id.layoutProvince);
        layoutLetter = this.findViewById(R.id.layoutLetter);

        btnToProvince = (Button) findViewById(R.id.btnToProvince);
        ivDeleteLetter = (ImageView) findViewById(R.id.ivDeleteLetter);

        layoutProvince.setVisibility(View.GONE);
        layoutLetter.setVisibility(View.VISIBLE);
        btnToProvince.setVisibility(View.INVISIBLE);
    }

    private void initListeners() {

        ivDeleteLetter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLetter();
            }
        });

    }

    private void deleteLetter() {
        // A filled selected box is cleared in place; an empty one clears the previous box and
        // moves the selection back, e.g. with box 3 empty, box 2 is cleared and becomes selected.
        if (selectedIndex != 0) {
            if (!TextUtils.isEmpty(inputBoxs[selectedIndex].getText().toString().trim())) {
                inputBoxs[selectedIndex].setText("");
            } else {
                inputBoxs[selectedIndex - 1].setText("");
                show(selectedIndex - 1);
            }
        } else {
            // The first box has nothing before it, so it is just cleared.
            inputBoxs[0].setText("");
        }
    }

    public boolean isVisible() {
        if (this.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void show(int index) {
        selectedIndex = index;
        for (TextView tv : inputBoxs) {
            if (TextUtils.isEmpty(tv.getText().toString().trim())) {
                tv.setBackgroundResource(R.drawable.bg_number_default);
            } else {
                tv.setBackgroundResource(R.drawable.bg_number_non_empty);
                // Filled boxes get white text; empty boxes keep whatever color they had.
                tv.setTextColor(Color.parseColor("#ffffff"));
            }
        }
        // Applied after the loop so the focus style overrides the filled or empty style.
        inputBoxs[selectedIndex].setBackgroundResource(R.drawable.bg_number_focus);
        inputBoxs[selectedIndex].setTextColor(Color.parseColor("#48b4ff"));
        setVisibility(View.VISIBLE);
        YYSystemUtils.closeKeyboard(inputBoxs[selectedIndex]);
    }

    public void hide() {
        setVisibility(View.GONE);
        if (TextUtils.isEmpty(inputBoxs[selectedIndex].getText().toString().trim())) {
            inputBoxs[selectedIndex].setBackgroundResource(R.drawable.bg_number_default);
        } else {
            inputBoxs[selectedIndex].setBackgroundResource(R.drawable.bg_number_non_empty);
            inputBoxs[selectedIndex].setTextColor(Color.parseColor("#ffffff"));
        }
    }

    public void setinputBoxs(TextView[] boxes) {
        this.inputBoxs = boxes;
        if (this.inputBoxs != null) {
            for (int i = 0; i < inputBoxs.length; i++) {
                TextView tv = inputBoxs[i];
                tv.setBackgroundResource(R.drawable.bg_number_default);
                final int j = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show(j);
                    }
                });
            }
        }
    }

    public void lettersClick(String s) {
        inputBoxs[selectedIndex].setText(s);
        // On the last box the selection stays put, so further input overwrites it.
        if (selectedIndex != inputBoxs.length - 1) {
            show(selectedIndex + 1);
        }
    }

    public String getLicense() {
        String str = "";
        for (int j = 0; j < inputBoxs.length; j++) {
            // Empty boxes add nothing, so the result can be shorter than the number of boxes.
            str += inputBoxs[j].getText().toString().trim();
        }
        return str;
    }

}
