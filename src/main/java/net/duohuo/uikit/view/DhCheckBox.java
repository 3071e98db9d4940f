/*
 * Image view that acts as a two-state toggle, showing one drawable when checked and another when
 * unchecked. A click flips the state through setChecked, which swaps the image and notifies the
 * listener only when the value changes. setCheckedOnly swaps the image without notifying. The
 * attribute constructor takes both drawables from attributes and starts unchecked. The code-only
 * constructor keeps the bundled drawables and starts checked.
 */
package net.duohuo.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import net.duohuo.magapp.aidangjia.R;

public class DhCheckBox extends ImageView {
	boolean checked = false;

	OnCheckChangeListener onCheckChangeListener;

	int checkon = R.drawable.uikit_picpick_switch_check_on;
	int checkun = R.drawable.uilit_picpick_switch_check_un;

	public DhCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIKit);
		// checkOn and checkOff, falling back to the bundled drawables.
		checkon = a.getResourceId(R.styleable.UIKit_checkOn,
				R.drawable.uikit_picpick_switch_check_on);
		checkun = a.getResourceId(R.styleable.UIKit_checkOff,
				R.drawable.uilit_picpick_switch_check_un);
		a.recycle();
		// Shows the unchecked image. The state stays false, so no listener fires here.
		setCheckBg(checkon, checkun);

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChecked(!checked);
			}
		});
	}

	public DhCheckBox(Context context) {
		super(context);
		// Changes false to true, but no listener can be set yet, so nothing is notified.
		setChecked(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either branch just inverts the state, so the listener only matters inside
				// setChecked.
				if (onCheckChangeListener == null) {
					setChecked(!checked);
				} else if (onCheckChangeListener != null) {
					if (!isChecked()) {
						setChecked(true);
					} else {
						setChecked(false);
					}
				}
			}
		});

	}

	public boolean isChecked() {
		return checked;
	}

	
	public OnCheckChangeListener getOnCheckChangeListener() {
		return onCheckChangeListener;
	}


	public void setOnCheckChangeListener(
			OnCheckChangeListener onCheckChangeListener) {
		this.onCheckChangeListener = onCheckChangeListener;
	}


	public void setCheckBg(int on, int un) {
		this.checkon = on;
		this.checkun = un;
		// Re-applies the current state so the new images show at once. The listener is not called
		// because the value is unchanged.
		setChecked(isChecked());
	}

	public void setChecked(boolean newchecked) {
		boolean oldchecked = this.checked;
		this.checked = newchecked;
		if (newchecked) {
			setImageResource(checkon);
		} else {
			setImageResource(checkun);
		}
		// Only a real change notifies, so setting true twice in a row fires once.
		if (oldchecked != newchecked) {
			if(null != onCheckChangeListener){
				onCheckChangeListener.onChange(this,newchecked);
			}
		}
	}

	/**
	 * Sets the state and image without calling the listener, even when the value changes.
	 */
	public void setCheckedOnly(boolean newchecked) {
		this.checked = newchecked;
		if (newchecked) {
			setImageResource(checkon);
		} else {
			setImageResource(checkun);
		}
	}

	public interface OnCheckChangeListener {
		public void onChange(View v,boolean checked);
	}

}
