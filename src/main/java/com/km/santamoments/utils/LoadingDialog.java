/*
 * Shows a full-screen, translucent, non-cancelable dialog with an animated image as soon as it is
 * constructed. Only dismiss closes it, and dismiss stops the animation first.
 */
package com.km.santamoments.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.santamoments.R;

public class LoadingDialog {

	private Dialog dialog;
	private Activity activity;
	AnimationDrawable animation;

	public LoadingDialog(Activity activity) {
		this.activity = activity;
		show();

	}

	private void show() {
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = this.activity.getLayoutInflater().inflate(R.layout.process_dialog, null);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		ImageView imageView = dialog.findViewById(R.id.imageViewProcess);
		// The drawable of imageViewProcess in process_dialog must be an AnimationDrawable, or this
		// cast throws and no dialog is shown.
		animation = (AnimationDrawable) imageView.getDrawable();
		animation.setCallback(imageView);
		animation.setVisible(true, true);
		animation.start();
		dialog.show();
	}

	public void dismiss(){
		if (animation!=null) {
			animation.stop();
		}
		dialog.dismiss();
	}

}
