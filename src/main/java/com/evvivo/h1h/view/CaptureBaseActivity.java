/*
 * Runs a camera barcode scanner that subclasses extend by overriding handleDecode. The camera
 * opens only once the preview surface exists: onResume either opens it at once or waits for
 * surfaceCreated, and initCamera then opens the CameraManager driver and creates the
 * CaptureActivityHandler that later calls handleDecode. onPause quits that handler and closes the
 * driver, so each resume starts them again. handleDecode tells the ScanFeedbackManager, beeps and
 * vibrates, and stores the decoded text in isbn for the subclass to read.
 */
package com.evvivo.h1h.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.camera.CameraManager;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.decoding.CaptureActivityHandler;
import com.evvivo.h1h.decoding.ScanFeedbackManager;
import com.evvivo.h1h.view.custom.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 
 * 扫描基础界面
 *
 */
public class CaptureBaseActivity extends MyActivity implements SurfaceHolder.Callback {

	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Both this and characterSet are reset to null on every resume and passed unchanged to the
	 * handler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private ScanFeedbackManager inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;
	
	/**
	 * Holds the raw text of the last decode, whatever kind of code it was.
	 */
	public String isbn;
	
	private SurfaceHolder surfaceHolder;
	private ImageView backButton;

	/**
	 * 请求相机权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void onGroupMoreClick() {
		// Below Android M nothing is requested at runtime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<>();
			if (addPermission(permissions, Manifest.permission.CAMERA)) {
				permissionInfo += "Manifest.permission.CAMERA Deny \n";
			}
			// The request goes out only when addPermission left an entry in the list; code 127 is
			// not checked in onRequestPermissionsResult here.
			if (permissions.size() > 0)
				requestPermissions(permissions.toArray(new String[permissions.size()]),127);
		}
	}
	
	/**
	 * 拍摄基础
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_book);
		onGroupMoreClick();
		// Must run before any surface callback, since initCamera reaches the camera through
		// CameraManager.get().
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new ScanFeedbackManager(this);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			setGo(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The handler is nulled so that initCamera builds a new one after the next resume.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// A surface that survived the pause lets the camera reopen at once; otherwise
		// surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off, but vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	/**
	 * 
	 * 拍摄初始化
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the driver fails to open, the method returns without a handler, so no scanning starts
		// and nothing is shown.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Keeps a second handler from being created if both onResume and surfaceCreated reach this
		// point.
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while the camera is closed.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	/**
	 * 
	 * 扫描结果反馈并记录内容
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		isbn = rawResult.getText();
	}

	/**
	 * 
	 * 初始化声音设置
	 */
	private void initBeepSound() {
		// The player is built once and reused, and only if beeping is allowed at that time.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				// The raw resource lives inside the APK, so the offset and length select its bytes
				// within the shared descriptor.
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// Dropping the player makes playBeepAndVibrate skip the sound.
				beepPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so that the next start plays from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 
	 * 反馈提示设置
	 */
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator noise = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			noise.vibrate(200);
		}
	}
	
	/**
	 * 
	 * 表面显示界面
	 */
	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}
}
