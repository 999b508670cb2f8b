/*
 * Pages through devices with one square image each, loaded through Universal Image Loader from the
 * device's local icon path, with a fallback drawable chosen from the device name. instantiateItem
 * adds each page view to the container and returns it as the page key, and destroyItem removes it.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *设备图片翻页适配器
 */

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
	private Context context;
	private List<DeviceInfo> images;

	/**
	 * Leaves the device list unset.
	 */
	public PagerAdapter(Context context) {
		this.context = context;
	}

	public PagerAdapter(Context context, List<DeviceInfo> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object o) {
		container.removeView((View) o);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View viewVideolist = View.inflate(
				context, R.layout.square_image_layout, null);
		ImageView im = viewVideolist.findViewById(R.id.squareimg);
		try {
			String name = images.get(position).get_name();
			String iconPath = images.get(position).get_icon_local();
			String loadUrl = iconPath;
			if (!iconPath.contains("drawable:")) {
				loadUrl = "file://" + iconPath;
			}
			// Names are checked case-insensitively in order: mc1 or mc2, then mc3, then mc6;
			// anything else, including a null name, falls back to the mc1 drawable.
			if (name != null
					&& (name.toLowerCase().contains("mc1") || name.toLowerCase()
							.contains("mc2"))) {
				ImageLoader.getInstance().displayImage(
						loadUrl,
						im,
						ImageOptionUtils
								.getf1OptionNoLoadEx(R.drawable.mc1));

			} else if (name != null && (name.toLowerCase().contains("mc3"))) {
				ImageLoader.getInstance().displayImage(
						loadUrl,
						im,
						ImageOptionUtils
								.getf1OptionNoLoadEx(R.drawable.mc3));
			} else if (name != null && (name.toLowerCase().contains("mc6"))) {
				ImageLoader.getInstance().displayImage(
						loadUrl,
						im,
						ImageOptionUtils
								.getf1OptionNoLoadEx(R.drawable.mc6));
			} else {
				ImageLoader.getInstance().displayImage(
						loadUrl,
						im,
						ImageOptionUtils
								.getf1OptionNoLoadEx(R.drawable.mc1));
			}
			(container).addView(viewVideolist);
		} catch (Exception e) {
		}

		// If anything above throws, the view is returned without having been added to the
		// container.
		return viewVideolist;
	}

}
