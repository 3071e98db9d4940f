/*
 * Plays one voice clip on tap, from a given file or from a url downloaded into a cache file named
 * by the url's MD5, showing a play, loading or playing icon with a seconds label. A tap in the
 * normal state plays an existing file or starts a download whose onEnd callback plays it; a tap
 * while loading cancels the download, and a tap while playing stops the player. During playback a
 * Timer sends the seconds left once a second through the Handler, and a proximity-sensor listener
 * stays registered. reset(), a stop tap and the end of playback each release the player, timer and
 * sensor listener and return to the normal state.
 */
package net.duohuo.magapp.view.voiceplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.download.DownLoadManager;
import net.duohuo.dhroid.net.download.DownloadTask;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.MD5;
import net.duohuo.magapp.aidangjia.R;

public class VoicePlayView extends LinearLayout implements View.OnClickListener,
		DownLoadManager.DownLoadCallBack, SensorEventListener {
	/**
	 * Clip length in seconds, shown as the label whenever the view is idle.
	 */
	int voilen;
	String url;
	TextView voilenV;
	ImageView voiImageV;
	/**
	 * Holds one of the three state constants below and picks both the tap action and the icon.
	 */
	int state = 0;
	DownLoadManager downLoadManager;
	File file;
	Timer mTimer;
	private final int state_normal = 0;
	private final int state_loading = 1;
	private final int state_playing = 2;
	AudioManager audioManager;
	float f_proximiny;

	SensorManager _sensorManager = null;
	Sensor mProximiny = null;
	MediaPlayer player;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			voilenV.setText(msg.arg1 + "s");
		};
	};

	public VoicePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated, so the child views and download manager stay
		// null.
		if (!isInEditMode()) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.voice_play_view, null);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(view, params);
			voilenV = (TextView) view.findViewById(R.id.play_text);
			voiImageV = (ImageView) view.findViewById(R.id.play_icon);
			setOnClickListener(this);
			downLoadManager = Ioc.get(DownLoadManager.class);
		}

	}

	public void setVoice(int voilen, String url) {
		this.voilen = voilen;
		this.url = url;
		File dir = FileUtil.getDir("raw");
		try {
			// The cache file name is the MD5 of the url, so the same url maps to the same file and
			// a finished download is reused; if hashing throws, file keeps its previous value.
			String md5 = MD5.encryptMD5(url);
			file = new File(dir, md5);
		} catch (Exception e) {
		}
		reset();
	}

	public void setFile(File file, int time) {
		this.voilen = time;
		this.file = file;
		reset();
	}

	/**
	 * Each teardown step checks for null first, so reset can run any number of times and always
	 * ends in the normal state with the idle icon.
	 */
	public void reset() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		if (_sensorManager != null) {
			_sensorManager.unregisterListener(this);
			_sensorManager = null;
		}

		state = state_normal;
		showIocn();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void onClick(View v) {
		// && binds tighter than ||, so a click acts if there is a url and a length above 0, or if
		// the file exists and is not empty.
		if (!TextUtils.isEmpty(url) && voilen > 0 || file.exists()
				&& file.length() > 0) {
			if (state == state_normal) {
				try {
					// 点击，第一次点击，没有playing,或者没有loading,状态肯定是state_normal
					if (file.exists()) {
						playVoice();
					} else {
						// The state becomes loading before the download starts, so a second tap
						// reaches the cancel branch.
						state = state_loading;
						showIocn();
						// 开始loading吧
						downLoadManager.regeisterCallBack(file.getName(), this);
						downLoadManager.download(file.getName(), url, null,
								file.getAbsolutePath());
					}
				} catch (Exception e) {

				}
			} else if (state == state_loading) {
				// 点击了，正在loading,需要取消loading
				downLoadManager.unregeisterCallBack(file.getName());
				downLoadManager.stopTask(file.getName());
				state = state_normal;
				showIocn();
			} else if (state == state_playing) {
				// 点击了，正在playing,需要取消playing
				if (player != null) {
					player.pause();
					player.release();
					player = null;
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				state = state_normal;
				showIocn();
				if (_sensorManager != null) {
					_sensorManager.unregisterListener(this);
				}
				_sensorManager = null;
				mProximiny = null;
				audioManager = null;
			}
		}
	}

	public void showIocn() {
		if (state == state_normal) {
			voiImageV.setImageResource(R.drawable.voice_icon_play);
			// The idle label shows the full clip length, not the seconds left from an earlier
			// play.
			voilenV.setText(voilen + "s");
			voiImageV.clearAnimation();
		} else if (state == state_loading) {
			voiImageV.setImageResource(R.drawable.voice_icon_loading);
			Animation anim = AnimationUtils.loadAnimation(this.getContext(),
					R.anim.rotate_anim);
			voiImageV.startAnimation(anim);
		} else if (state == state_playing) {
			voiImageV.clearAnimation();
			voiImageV.setImageResource(R.drawable.voice_icon_bo);
			// Assumes voice_icon_bo is an AnimationDrawable; the cast throws for any other
			// drawable.
			AnimationDrawable animationDrawable = (AnimationDrawable) voiImageV
					.getDrawable();
			animationDrawable.start();
		}
	}

	private void playVoice() {
		// Also guards the call from onEnd, where a download may leave a missing or empty file.
		if (!file.exists() || file.length() == 0) {
			return;
		}
		// 注册物理传感器
		if (_sensorManager != null) {
			// The old registration is dropped first so the listener is not registered twice when
			// playback restarts.
			_sensorManager.unregisterListener(this);
		}
		_sensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		_sensorManager.registerListener(this, mProximiny,
				SensorManager.SENSOR_DELAY_NORMAL);
		audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);

		// MediaPlayer.create returns an already prepared player, or null if the file cannot be
		// opened, in which case the state is left unchanged.
		player = MediaPlayer.create(this.getContext(), Uri.fromFile(file));
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// mp is the same player the field points to; it is released here and the field
					// cleared so no later step touches it.
					mp.release();
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					player = null;
					state = state_normal;
					showIocn();
					if (_sensorManager != null) {
						_sensorManager.unregisterListener(VoicePlayView.this);
					}
					_sensorManager = null;
					mProximiny = null;
					audioManager = null;
				}
			});
			try {
				// Stopping and preparing again puts the created player back into a startable state
				// before start.
				player.stop();
				player.prepare();
				player.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The first tick runs at once, then every second; with a 5400 ms clip at position 1200
			// ms it sends (5400 - 1200) / 1000 = 4, shown as "4s".
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The player is released and cleared on the UI thread when playback ends, so
					// this reads its own reference and skips a tick that meets a released one.
					MediaPlayer player = VoicePlayView.this.player;
					if (player == null) {
						return;
					}
					try {
						handler.sendMessage(handler.obtainMessage(0, (player
								.getDuration() - player.getCurrentPosition()) / 1000, 0));
					} catch (IllegalStateException e) {
					}
				}
			};
			// The state turns to playing only after the timer is scheduled, so a tap in between
			// still takes the normal branch.
			mTimer.schedule(mTimerTask, 0, 1000);
			state = state_playing;
			showIocn();
		}
	}

	@Override
	public void onPersent(DownloadTask task, float persent) {
	}

	@Override
	public void onEnd(DownloadTask task) {
		// Called when the download finishes, so the clip starts playing without a second tap.
		playVoice();
	}

	@Override
	public void onStop(DownloadTask task) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 距离传感器变化时，恢复正常音频模式
		f_proximiny = event.values[0];
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
