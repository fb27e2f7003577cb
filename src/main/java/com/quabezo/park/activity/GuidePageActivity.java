/*
 * Swipeable intro that hides the title bar and divider, builds one page per image in pages, and
 * hands the views to a ViewPager. Every page but the last is a full-size image. The last page adds
 * a "立即体验" button that opens MainActivity and finishes the guide, so pressing back from there does
 * not return to it.
 */
package com.quabezo.park.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabezo.park.R;
import com.yy.adapter.YYBasePagerAdapter;
import com.yy.utils.YYScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页面
 */
public class GuidePageActivity extends BaseActivity {

	private ViewPager viewPager;

	/**
	 * Array order is page order, and the last entry always gets the button, so appending an image
	 * moves the button to the new last page.
	 */
	private final static int[] pages = { R.mipmap.guide_page1,
			R.mipmap.guide_page2, R.mipmap.guide_page3 };

	@Override
	protected int setLayoutId() {
		return R.layout.activity_guide_page;
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.img_advert);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initDatas() {
		layoutTitle.setVisibility(View.GONE);
		tvDivider.setVisibility(View.GONE);

		List<View> viewList = new ArrayList<View>();

		for (int i = 0; i < pages.length; i++) {

			// With three images, i=0 and i=1 become plain images and i=2 becomes the button page.
			if (i < pages.length - 1) {
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(pages[i]);
				viewList.add(iv);
			} else {
				RelativeLayout layout = new RelativeLayout(this);

				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(pages[i]);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.addView(iv, layoutParams);

				TextView btn = new TextView(this);
				btn.setBackgroundResource(R.drawable.shape_guide_bg);
				btn.setText("立即体验");
				btn.setTextColor(Color.parseColor("#48b4ff"));
				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				// 18dp horizontal and 6dp vertical padding, converted to pixels for the current
				// density.
				btn.setPadding(YYScreenUtils.dpToPx(18),
						YYScreenUtils.dpToPx(6), YYScreenUtils.dpToPx(18),
						YYScreenUtils.dpToPx(6));

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Centred horizontally, with its bottom 40dp above the page's bottom edge.
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.bottomMargin = YYScreenUtils.dpToPx(40);

				lp.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(GuidePageActivity.this,
								MainActivity.class);
						startActivity(intent);
						
						finish();
					}
				});
				layout.addView(btn, lp);

				viewList.add(layout);
			}
		}

		YYBasePagerAdapter adapter = new YYBasePagerAdapter(viewList);

		viewPager.setAdapter(adapter);

	}

	@Override
	protected void initListeners() {

	}

}
