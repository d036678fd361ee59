/*
 * A LinearLayout panel with an open flag and a fade animation loaded in the constructor, plus a
 * HideOnAnimationEndListener bound to the panel. The animation duration comes from the
 * animationDuration XML attribute and falls back to 300. SavedState carries the open flag through
 * a Parcel as an int.
 */
package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private boolean isOpen;
	private int animationDuration = 300;
	private Animation animation;
	Animation.AnimationListener animationListener;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		isOpen = false;
		animation = null;
		animationListener = new HideOnAnimationEndListener(this);
		// The TypedArray must be recycled after use. A layout without the attribute keeps the 300
		// default.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		animationDuration = typedArray.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		typedArray.recycle();
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	/**
	 * open is written after the superclass state and read back in the same order; the two orders
	 * must match, or the parcel is misread.
	 */
	static class SavedState extends View.BaseSavedState {

		private SavedState(Parcel parcel) {
			super(parcel);
			open = parcel.readInt();
		}

		/**
		 * This package-visible constructor lets code outside the class reach the private parcel
		 * constructor. The byte parameter is ignored and only gives it a distinct signature.
		 */
		SavedState(Parcel parcel, byte ignored) {
			this(parcel);
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			super.writeToParcel(parcel, i);
			parcel.writeInt(open);
		}

		int open;
		/**
		 * Parcelable requires a static CREATOR to rebuild the state from a parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	}
}
