package com.mivorio.dev315366.app300826;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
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
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		animationDuration = typedArray.getInt(0, 300);
		typedArray.recycle();
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

}
