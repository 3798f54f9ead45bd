/*
 * Shows a chat photo through the imkit PhotoFragment and lets the user save the full-size image to
 * external storage. onCreate hands the intent's photo and thumbnail Uris to the fragment. The
 * fragment's download callback stores the local file Uri in downloadedUri. The save button in
 * onClick copies only once that Uri is set: it builds the target path and passes the byte copy to
 * copyFile, which reports the outcome with a toast.
 */
package com.evvivo.h1h.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;

import io.rong.imkit.tools.PhotoFragment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChatPhotoActivity extends MyActivity implements View.OnClickListener {

	PhotoFragment photoFragment;
	/**
	 * Null until the fragment reports that the full image has downloaded; onClick treats null as
	 * still downloading.
	 */
	Uri downloadedUri;
	private TextView saveView;
	private ImageView backButton;

	/**
	 * Streams the source into the target in 1444-byte chunks. It shows a success toast after the
	 * loop, and an error toast when the source file is missing or any exception is thrown. The
	 * finally block closes whichever streams were opened.
	 */
	public void copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				inStream = new FileInputStream(oldPath);
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				Toast.makeText(ChatPhotoActivity.this, "文件保存成功！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChatPhotoActivity.this, "文件保存出错！",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(ChatPhotoActivity.this, "文件保存出错！",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();

		} finally {
			closeQuietly(inStream);
			closeQuietly(fs);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.saveTx:
			// Tapping save before the download callback fires only shows a wait-for-download
			// toast.
			if (downloadedUri == null) {
				Toast.makeText(this, "正在下载，请稍后保存！", Toast.LENGTH_SHORT).show();
			} else {
				File sdPath = Environment.getExternalStorageDirectory();
				File mediaStorageDir = new File(sdPath, "beikeshushe/Image");
				if (!mediaStorageDir.exists())
					mediaStorageDir.mkdirs();
				File sourceFile = new File(downloadedUri.getPath());
				// The target keeps the cached file's name and appends .jpg, so a source named abc
				// becomes beikeshushe/Image/abc.jpg under the external storage root.
				String fileName = sourceFile.getName() + ".jpg";
				File targetFile = new File(mediaStorageDir.getAbsolutePath(),
						fileName);

				// An existing target counts as already saved, so a repeat tap reports success
				// without copying again.
				if (targetFile.exists()) {
					Toast.makeText(ChatPhotoActivity.this, "文件保存成功！",
							Toast.LENGTH_SHORT).show();
				} else {

					copyFile(sourceFile.getAbsolutePath(),
							targetFile.getAbsolutePath());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatphoto);

		photoFragment = (PhotoFragment) getSupportFragmentManager()
				.findFragmentById(R.id.photo_fragment);
		saveView = (TextView) findViewById(R.id.saveTx);
		backButton = (ImageView) findViewById(R.id.back);
		saveView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		Uri imagePathUri = getIntent().getParcelableExtra("photo");
		Uri thumbPathUri = getIntent().getParcelableExtra("thumbnail");

		// Without a photo extra the fragment is never initialized and downloadedUri stays null, so
		// every save tap shows the wait toast.
		if (imagePathUri != null) {
			photoFragment.initPhoto(imagePathUri, thumbPathUri,
					new PhotoFragment.PhotoDownloadListener() {
						@Override
						public void onDownloaded(Uri localUri) {
							// 原始大图已下载：Uri， 一般用于保存图片到SD卡时候用
							downloadedUri = localUri;
						}

						@Override
						public void onDownloadError() {
						}
					});
		}

	}

}
