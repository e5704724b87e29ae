package com.obdatra.game.lib;

import android.graphics.Bitmap;

/**
 * One featured app: its texts, icon and the button labels of its dialog.
 */
public final class AdItem {
	public String description;
	public String title;
	public String packageName;
	public Bitmap image;
	public String positiveText;
	public String negativeText;

	/**
	 * The constructor keeps each argument as given; positiveText and negativeText label the two
	 * buttons of the app's dialog.
	 */
	public AdItem(String description, String title, String packageName, Bitmap image,
			String positiveText, String negativeText) {
		this.description = description;
		this.title = title;
		this.packageName = packageName;
		this.image = image;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}
}
