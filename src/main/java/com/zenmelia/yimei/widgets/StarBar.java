/*
 * Five-star rating control over an existing view that holds five star images. Clicking star n
 * clears all stars, selects stars one through n, and stores n as the rate that getRate returns.
 */
package com.zenmelia.yimei.widgets;

import android.view.View;
import android.widget.ImageView;

import com.zenmelia.yimei.R;

public class StarBar implements View.OnClickListener {

	private View view;

	/**
	 * The given view must contain all five star IDs, because initEvents calls a method on each
	 * lookup result.
	 */
	public StarBar(View view) {
		this.view = view;
		initViews();
		initEvents();
	}

	private ImageView im_star1;
	private ImageView im_star2;
	private ImageView im_star3;
	private ImageView im_star4;
	private ImageView im_star5;

	private void initViews() {
		im_star1 = (ImageView) view.findViewById(R.id.im_star1);
		im_star2 = (ImageView) view.findViewById(R.id.im_star2);
		im_star3 = (ImageView) view.findViewById(R.id.im_star3);
		im_star4 = (ImageView) view.findViewById(R.id.im_star4);
		im_star5 = (ImageView) view.findViewById(R.id.im_star5);
	}

	private void initEvents() {
		im_star1.setOnClickListener(this);
		im_star2.setOnClickListener(this);
		im_star3.setOnClickListener(this);
		im_star4.setOnClickListener(this);
		im_star5.setOnClickListener(this);
	}

	/**
	 * Stays 0 until a star is clicked; initStar clears the images but does not reset this value.
	 */
	private int rate = 0;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_star1: {
			// Clearing first lets a lower click undo higher stars: going from 4 to 2 deselects
			// stars three and four.
			initStar();
			im_star1.setSelected(true);
			rate = 1;
			break;
		}
		case R.id.im_star2: {
			initStar();
			im_star1.setSelected(true);
			im_star2.setSelected(true);
			rate = 2;
			break;
		}
		case R.id.im_star3: {
			initStar();
			im_star1.setSelected(true);
			im_star2.setSelected(true);
			im_star3.setSelected(true);
			rate = 3;
			break;
		}
		case R.id.im_star4: {
			initStar();
			im_star1.setSelected(true);
			im_star2.setSelected(true);
			im_star3.setSelected(true);
			im_star4.setSelected(true);
			rate = 4;
			break;
		}
		case R.id.im_star5: {
			initStar();
			im_star1.setSelected(true);
			im_star2.setSelected(true);
			im_star3.setSelected(true);
			im_star4.setSelected(true);
			im_star5.setSelected(true);
			rate = 5;
			break;
		}
		}
	}

	/**
	 * Public, so callers can clear the stars' appearance, but getRate then still reports the last
	 * clicked value.
	 */
	public void initStar() {
		im_star1.setSelected(false);
		im_star2.setSelected(false);
		im_star3.setSelected(false);
		im_star4.setSelected(false);
		im_star5.setSelected(false);
	}

	public int getRate() {
		return rate;
	}
}
