/*
 * Centered horizontal row of dot images. setCountNum rebuilds the row with the given number of
 * plain dots, and setSelectOrder then switches one dot to the selected drawable and all others
 * back to plain.
 */
package com.zenmelia.yimei.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmelia.yimei.R;

public class ImageCountView extends LinearLayout {

	private ImageView[] images;

	public ImageCountView(Context context) {
		this(context, null);
	}

	public ImageCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
	}

	public void setCountNum(int count) {
		// Only the dots this view created earlier are removed, so any other children stay in
		// place.
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				removeView(images[i]);
			}
		}
		// A count of zero leaves an empty row; a negative count makes array creation throw.
		images = new ImageView[count];
		for (int i = 0; i < images.length; i++) {
			images[i] = new ImageView(getContext());
			images[i].setImageResource(R.drawable.im_pot);
			images[i].setPadding(0, 0, 5, 0);
			addView(images[i]);
		}
	}

	public void setSelectOrder(int order) {
		// setCountNum must have run first, because images is null until then. An order at or
		// beyond the count changes nothing, and a negative order turns every dot plain.
		if (order < images.length) {
			int i = 0;
			for (ImageView image : images) {
				if (i == order) {
					image.setImageResource(R.drawable.im_pot_s);
				} else {
					image.setImageResource(R.drawable.im_pot);
				}
				i++;
			}
		}
	}
}
