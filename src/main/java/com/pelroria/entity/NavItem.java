/*
 * Holds an id, a plain title, a styled SpannableString label and an int icon in public fields set
 * by the constructor.
 */
package com.pelroria.entity;

import android.text.SpannableString;

public class NavItem {


	public String mTitle;
	public SpannableString mLabel;
	public int mIcon, id;


	public NavItem(int id, String title, SpannableString label, int icon) {
		this.id = id;
		mTitle = title;
		mIcon = icon;
		mLabel = label;
	}

}
