/*
 * A press calls start, which gets a new file and a running recorder; release or cancel calls stop,
 * which waits, stops the recorder on the UI thread and measures the file. recorder is non-null
 * only between those two calls.
 */
package net.duohuo.magapp.view.voiceplay;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.thread.Task;
import net.duohuo.dhroid.thread.ThreadWorker;

/**
 * Hold to record a voice comment, release to hand the file and its length in whole seconds to the
 * callback. Records as RecordPopWindow does; clips under 2 seconds are rejected.
 */
public class RecordCommentButton extends Button {

	public interface OnRecordCallBack {
		public void onRecord(File file, int time);
	}

	OnRecordCallBack onRecordCallBack;
	MediaRecorder recorder;
	File voiceFile;

	public RecordCommentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRecordCallBack(OnRecordCallBack onRecordCallBack) {
		this.onRecordCallBack = onRecordCallBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setText("松开 结束");
			start();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setText("按住 说话");
			stop();
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what lets the button receive the
		// matching UP or CANCEL.
		return true;
	}

	private void start() {
		voiceFile = RecordPopWindow.newVoiceFile();
		recorder = RecordPopWindow.startRecorder(voiceFile);
	}

	/**
	 * As in RecordPopWindow, the recorder runs one more second before it stops.
	 */
	private void stop() {
		// The recorder and file move to locals and the field is cleared first, so a new press
		// during the wait starts its own recorder, and a second stop finds null and returns.
		final MediaRecorder rec = recorder;
		final File file = voiceFile;
		recorder = null;
		if (rec == null) {
			return;
		}
		ThreadWorker.execuse(false, new Task(getContext()) {
			@Override
			public void doInBackground() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doInUI(Object obj, Integer what) {
				rec.stop();
				rec.release();
				// The length comes from opening the file with MediaPlayer; if create returns null,
				// neither a toast nor the callback follows.
				MediaPlayer player = MediaPlayer.create(getContext(), Uri.fromFile(file));
				if (player != null) {
					// Whole seconds, rounded down: 1999 ms gives 1 and is rejected.
					int during = player.getDuration() / 1000;
					player.release();
					if (during < 2) {
						Ioc.get(IDialog.class).showToastLong(getContext(), "录音时间太短");
						return;
					}
					if (onRecordCallBack != null) {
						onRecordCallBack.onRecord(file, during);
					}
				}
			}
		});
	}
}
