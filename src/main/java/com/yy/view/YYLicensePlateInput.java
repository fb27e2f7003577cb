/*
 * A FrameLayout keypad for typing a plate into caller-supplied TextViews, showing layoutProvince
 * for box 0 and layoutLetter for every other box. setinputBoxs must be called before show, hide,
 * lettersClick, fillLicense, getLicense or either delete icon, since they index that array.
 * Selecting a box through show sets selectedIndex, restyles the boxes, picks the panel by index
 * and reveals the control; lettersClick writes a character and advances, and both delete icons
 * share one backspace routine. Optional background resources replace the default gray and blue
 * drawables; set them before setinputBoxs, which styles the boxes right away.
 */
package com.yy.view;

import android.content.Context;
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
 * 类名称：YYLicensePlateInput.java 功能简述: 输入车牌的自定义控件
 */
public class YYLicensePlateInput extends FrameLayout {

    private TextView[] inputBoxs;
    private Button btnToLetter;
    private Button btnToProvince;
    private View layoutProvince;
    private View layoutLetter;
    private ImageView ivDeleteProvince;
    private ImageView ivDeleteLetter;
    private int selectedIndex = 0;
    private final Context mContext;

    /**
     * A value of 0 means unset, in which case the license_gray and license_blue drawables are used
     * instead.
     */
    private int bgResourceUnchecked;
    private int bgResourceChecked;

    public YYLicensePlateInput(Context context) {
        super(context);
        mContext = context;
        initViews();
        initListeners();

    }

    public YYLicensePlateInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        initListeners();
    }

    public YYLicensePlateInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
        initListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private void initViews() {

        inflate(mContext, R.layout.layout_license_plate_input, this);

        layoutProvince = this.findViewById(R.id.layoutProvince);
        layoutLetter = this.findViewById(R.id.layoutLetter);

        btnToLetter = (Button) findViewById(R.id.btnToLetter);
        btnToProvince = (Button) findViewById(R.id.btnToProvince);
        ivDeleteProvince = (ImageView) findViewById(R.id.ivDeleteProvince);
        ivDeleteLetter = (ImageView) findViewById(R.id.ivDeleteLetter);
    }

    private void initListeners() {

        // These two buttons only switch panels by hand; the selected box is unchanged, and the
        // next show sets the panel again by index.
        btnToLetter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutProvince.setVisibility(View.GONE);
                layoutLetter.setVisibility(View.VISIBLE);
            }
        });
        btnToProvince.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutProvince.setVisibility(View.VISIBLE);
                layoutLetter.setVisibility(View.GONE);
            }
        });
        // Both delete icons run the same backspace logic.
        ivDeleteProvince.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLetter();
            }
        });
        ivDeleteLetter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLetter();
            }
        });

    }

    private void deleteLetter() {
        // A filled selected box is cleared in place; an empty one clears the box before it and
        // moves the selection back, e.g. with box 3 empty, box 2 is cleared and selected. At box 0
        // it is simply cleared.
        if (selectedIndex != 0) {
            if (!TextUtils.isEmpty(inputBoxs[selectedIndex].getText().toString().trim())) {
                inputBoxs[selectedIndex].setText("");
            } else {
                inputBoxs[selectedIndex - 1].setText("");
                show(selectedIndex - 1);
            }
        } else {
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
        // Every box is reset to the unchecked background first, so only the selected box ends up
        // highlighted.
        for (TextView tv : inputBoxs) {

            if (bgResourceUnchecked != 0) {
                tv.setBackgroundResource(bgResourceUnchecked);
            } else {
                tv.setBackgroundResource(R.drawable.license_gray);
            }

        }
        if (bgResourceChecked != 0) {
            inputBoxs[selectedIndex].setBackgroundResource(bgResourceChecked);
        } else {
            inputBoxs[selectedIndex].setBackgroundResource(R.drawable.license_blue);
        }
        setVisibility(View.VISIBLE);
        // Box 0 gets the province panel and every other index the letter panel.
        if (index == 0) {
            layoutProvince.setVisibility(View.VISIBLE);
            layoutLetter.setVisibility(View.GONE);
        } else {
            layoutProvince.setVisibility(View.GONE);
            layoutLetter.setVisibility(View.VISIBLE);
        }
        YYSystemUtils.closeKeyboard(inputBoxs[selectedIndex]);
    }

    public void hide() {
        setVisibility(View.GONE);
        // Only the selected box is restyled, since the others already carry the unchecked
        // background from show or setinputBoxs.
        if (bgResourceUnchecked != 0) {
            inputBoxs[selectedIndex].setBackgroundResource(bgResourceUnchecked);
        } else {
            inputBoxs[selectedIndex].setBackgroundResource(R.drawable.license_gray);
        }
    }

    public void setinputBoxs(TextView[] boxes) {
        this.inputBoxs = boxes;
        if (this.inputBoxs != null) {
            for (TextView tv : inputBoxs) {
                // Backgrounds are read now, so a later setBgResourceUnchecked only applies from
                // the next show or hide.
                if (bgResourceUnchecked != 0) {
                    tv.setBackgroundResource(bgResourceUnchecked);
                } else {
                    tv.setBackgroundResource(R.drawable.license_gray);
                }
            }
            for (int i = 0; i < boxes.length; i++) {
                // Each listener captures its own copy of the index, so tapping box j selects j.
                final int j = i;
                inputBoxs[i].setOnClickListener(new OnClickListener() {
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
        // The last box keeps the selection, so further input overwrites it.
        if (selectedIndex < inputBoxs.length - 1) {
            show(selectedIndex + 1);
        }
    }

    public String getLicense() {
        String str = "";
        for (int j = 0; j < inputBoxs.length; j++) {
            // Empty boxes contribute nothing, so the plate can be shorter than the box count.
            str = str + inputBoxs[j].getText().toString().trim();
        }
        return str;
    }

    public void fillLicense(String carNumber) {
        if (!TextUtils.isEmpty(carNumber)) {
            // One character per box from the start: "AB12" fills boxes 0 to 3 and leaves later
            // boxes as they were; characters beyond the last box are ignored and null or empty
            // input changes nothing. Text is set without calling show, so backgrounds and
            // selection stay as they were.
            for (int i = 0; i < carNumber.length(); i++) {
                if (i < inputBoxs.length) {
                    inputBoxs[i].setText(carNumber.substring(i, i + 1));
                }
            }
        }
    }

    public void setBgResourceUnchecked(int bgResourceUnchecked) {
        this.bgResourceUnchecked = bgResourceUnchecked;
    }

    public void setBgResourceChecked(int bgResourceChecked) {
        this.bgResourceChecked = bgResourceChecked;
    }
}
