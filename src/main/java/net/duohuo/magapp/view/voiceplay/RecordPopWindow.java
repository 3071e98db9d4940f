/*
 * Shows a full-screen popup with an animated microphone while audio from the microphone is
 * recorded into a new cache file, and on confirm passes that file and its length in whole seconds
 * to a RecordCallback. The constructor inflates the layout, injects views and click handlers, then
 * styles the popup and starts the animation; start() must be called separately to create the file
 * and begin recording. Both the confirm path and dismiss() stop, release and null the shared
 * recorder field, so whichever runs first owns the teardown.
 */
package net.duohuo.magapp.view.voiceplay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.IOException;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.ContentView;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.thread.Task;
import net.duohuo.dhroid.thread.ThreadWorker;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.magapp.aidangjia.R;

public class RecordPopWindow extends PopupWindow implements ContentView {

	@InjectView(id = R.id.mic)
	ImageView micV;

	@InjectView(id = R.id.cancle,click="onButton")
	View cancleV;

	@InjectView(id = R.id.confirm,click="onButton")
	View confirmV;

	MediaRecorder recorder;

	File voiceFile = null;

	RecordCallback callback;
	Activity mcontext;

	public RecordPopWindow(Activity context, RecordCallback callback) {
		super();
		this.callback = callback;
		this.mcontext = context;
		View contentV = LayoutInflater.from(mcontext).inflate(
				R.layout.view_share_recording, null);
		setContentView(contentV);
		// Injection runs after the content view is set, so the annotated views can be found in the
		// inflated layout before initView uses micV.
		InjectUtil.inject(this);
		initPop();
		initView();

	}

	public void start() {
		// If the recorder cannot be prepared, recorder stays null and the empty file is still kept
		// in voiceFile.
		voiceFile = newVoiceFile();
		recorder = startRecorder(voiceFile);
	}

	/**
	 * Names the file by the current time in milliseconds plus ".mp3"; a failed createNewFile is
	 * only logged and the File is returned anyway.
	 */
	static File newVoiceFile() {
		File voiceFile = new File(FileUtil.getDir("raw_cache"),
				System.currentTimeMillis() + ".mp3");
		try {
			voiceFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return voiceFile;
	}

	static MediaRecorder startRecorder(File voiceFile) {
		MediaRecorder recorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, before the output file and
		// encoder are set; this order follows that rule.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setOutputFile(voiceFile.getAbsolutePath());
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// A recorder that cannot be prepared (the microphone is busy) is released and no recorder
		// is returned, since start would throw.
		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recorder.release();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			return null;
		}
		recorder.start();
		return recorder;
	}

	private void initPop() {
		 this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		 this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		 this.setFocusable(true);
		 // A transparent background keeps the full-screen popup see-through around its own layout.
		 ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		 this.setBackgroundDrawable(dw);
		 this.setAnimationStyle(R.style.AnimBottom);
	}

	private void initView() {
		if (micV != null) {
			// Assumes the mic background is an AnimationDrawable; any other drawable makes this
			// cast throw.
			AnimationDrawable animationDrawable = (AnimationDrawable) micV
					.getBackground();
			animationDrawable.start();
			
		}
	}

	public void onButton(final View view) {
		// Only the popup is hidden here. On confirm the recorder keeps running until doInUI stops it
		// after the one-second sleep in doInBackground; cancel stops it through dismiss().
		super.dismiss();
		if (callback != null && view != null) {
			if (view.getId() == R.id.confirm) {
				ThreadWorker.execuse(false,new Task(mcontext) {
					
					@Override
					public void doInUI(Object t, Integer taskId) {
						if (recorder != null) {
							recorder.stop();
							recorder.release();
							recorder = null;
						}
						// MediaPlayer.create returns null for a file it cannot open, and then
						// neither the toast nor the callback runs.
						MediaPlayer player =MediaPlayer.create(mcontext, Uri.fromFile(voiceFile));
						if (player != null) {
							// Integer division truncates, so 1999 ms gives 1 and is rejected as
							// too short, while 2500 ms gives 2 and is passed on.
							int during = player.getDuration() / 1000;
							player.release();
							if (during < 2) {
								// 时间太短
								Ioc.get(IDialog.class).showToastLong(mcontext,
										"录音时间太短");
								return;
							}	
							callback.callback(voiceFile,during);
						}
					}
					
					@Override
					public void doInBackground() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				
			} else {
				dismiss();
			}
		}
	}

	@Override
	public void dismiss() {
		// Stopping only when recorder is non-null, and nulling it after release, makes a second
		// dismiss or a later confirm skip the teardown.
		super.dismiss();
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}

	}

	public interface RecordCallback {
		public abstract void callback(File file, int during);
	}
}
