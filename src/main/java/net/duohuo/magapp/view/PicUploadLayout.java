/*
 * A picture goes through addPic, which appends a thumbnail and a Pic, compresses the file on a
 * worker thread and then calls upload; a failure at any stage goes through remove. The pics list
 * and the thumbnails in box keep the same order, with the "+" tile always last. The host activity
 * must pass its results to onActivityResult, and should wait until checkPicUpload returns true
 * before reading getPicParam.
 */
package net.duohuo.magapp.view;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.dialog.DialogCallBack;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.thread.Task;
import net.duohuo.dhroid.thread.ThreadWorker;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.PhotoUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.uikit.picpick.LocalPhotoPageWindow;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pictures of a post: a row of thumbnails and a "+" tile offering camera or album. Each
 * picture is compressed and uploaded as soon as it is picked; the post then sends only the ids and
 * paths of the uploads (getPicParam). Request codes are the layout's own, never 10087.
 */
public class PicUploadLayout extends HorizontalScrollView {

	/**
	 * The host's onActivityResult must route these two codes to this layout.
	 */
	public static final int code_camera = 4101;
	public static final int code_pick = 4102;

	/**
	 * State of one picked picture: upload holds {id, src} after a successful upload, and done
	 * turns true once the upload has ended either way or the picture was removed.
	 */
	class Pic {
		String path;
		ImageView imageV;
		JSONObject upload;
		boolean done;
	}

	List<Pic> pics = new ArrayList<Pic>();
	LinearLayout box;
	/**
	 * Path of the file the camera was last asked to write; a second capture before the result
	 * overwrites it.
	 */
	String pictemp;

	public PicUploadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		box = new LinearLayout(context);
		addView(box);
		TextView addV = new TextView(context);
		addV.setText("+");
		addV.setTextSize(30);
		addV.setGravity(Gravity.CENTER);
		addV.setBackgroundResource(R.color.image_def);
		addV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ioc.get(IDialog.class).showItemDialog(getContext(), "", new String[] { "拍照", "相册" }, new DialogCallBack() {
					@Override
					public void onClick(int which) {
						if (which == 0) {
							getPicfromCamera();
						} else if (which == 1) {
							getPicFromPhoto();
						}
					}
				});
			}
		});
		// The "+" tile is added first and stays the last child; thumbnails are inserted in front
		// of it.
		box.addView(addV, newCellParams());
	}

	LinearLayout.LayoutParams newCellParams() {
		// A 64 dp square cell with a 6 dp gap on its right, converted to pixels for this screen.
		int size = DhUtil.dip2px(getContext(), 64);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = DhUtil.dip2px(getContext(), 6);
		return params;
	}

	public void getPicfromCamera() {
		File pic = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".jpg");
		pictemp = pic.getAbsolutePath();
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic));
		((Activity) getContext()).startActivityForResult(it, code_camera);
	}

	public void getPicFromPhoto() {
		Intent it = new Intent(getContext(), PicPickAlbumActivity.class);
		((Activity) getContext()).startActivityForResult(it, code_pick);
	}

	/**
	 * The host forwards only RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result carries no path, so the file prepared in getPicfromCamera is used.
		if (requestCode == code_camera && !TextUtils.isEmpty(pictemp)) {
			addPic(pictemp);
		} else if (requestCode == code_pick && data != null) {
			try {
				// The album result is a JSON array text of paths; if parsing fails nothing is
				// added, and a failure midway keeps the paths added before it.
				JSONArray array = new JSONArray(data.getStringExtra("result"));
				for (int i = 0; i < array.length(); i++) {
					addPic(array.getString(i));
				}
			} catch (Exception e) {
			}
		}
	}

	private void addPic(String path) {
		final Pic pic = new Pic();
		pic.path = path;
		pic.imageV = new ImageView(getContext());
		pic.imageV.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pic.imageV.setBackgroundResource(R.color.image_def);
		pic.imageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				review(pic);
			}
		});
		pics.add(pic);
		// Example: two thumbnails plus the tile give three children, so the new one goes in at
		// index 2, before the tile.
		box.addView(pic.imageV, box.getChildCount() - 1, newCellParams());
		// Compressed off the UI thread, then uploaded.
		ThreadWorker.execuse(false, new Task(getContext()) {
			Bitmap btp;
			File file;

			@Override
			public void doInBackground() {
				super.doInBackground();
				try {
					File picfile = new File(pic.path);
					btp = PhotoUtil.getLocalImage(picfile, 1000, 1000);
					file = File.createTempFile("pic", "temp.jpg", FileUtil.getCacheDir());
					// Files over 300 KB get quality 30, others 100; for example, a 500 KB file is
					// 512000 bytes, above 307200, so it gets 30.
					PhotoUtil.compressImage(btp, file, picfile.length() > 1024 * 300 ? 30 : 100);
				} catch (Exception e) {
					// Any failure leaves file null, which doInUI treats as a read error.
					file = null;
				}
			}

			@Override
			public void doInUI(Object obj, Integer what) {
				if (file == null || btp == null) {
					Ioc.get(IDialog.class).showToastShort(getContext(), "图片读取失败");
					remove(pic);
					return;
				}
				pic.imageV.setImageBitmap(btp);
				upload(pic, file);
			}
		});
	}

	/** The picture upload request, with the params BaseWebActivity sends. */
	public static DhNet uploadNet() {
		DhNet net = new DhNet("http://app.portal.example/s_attachment_uploadpictrue");
		// The uid is read when the request is built, so each upload carries the user logged in at
		// that moment.
		net.addParam("userid", Ioc.get(UserPerference.class).uid);
		net.addParam("modelname", "web");
		return net;
	}

	private void upload(final Pic pic, File file) {
		// The file is sent under the field name "Filedata".
		uploadNet().upload("Filedata", file, new NetTask(getContext()) {
			@Override
			public void onErray(Response response) {
				super.onErray(response);
				remove(pic);
			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				// doInUI also reports progress while "uploading" is true; only the end counts.
				if (pic.done || Boolean.TRUE.equals(response.getBundle("uploading"))) {
					return;
				}
				if (!response.isSuccess()) {
					remove(pic);
					return;
				}
				pic.done = true;
				pic.upload = new JSONObject();
				try {
					// The server's "path" is stored as "src"; a JSON error leaves upload with
					// whatever was put before it.
					pic.upload.put("id", JSONUtil.getString(response.jSON(), "id"));
					pic.upload.put("src", JSONUtil.getString(response.jSON(), "path"));
				} catch (Exception e) {
				}
			}
		});
	}

	private void remove(Pic pic) {
		// Setting done keeps checkPicUpload from waiting on a dropped picture and makes its
		// pending upload callback return early.
		pic.done = true;
		pics.remove(pic);
		box.removeView(pic.imageV);
	}

	/**
	 * Reviews the local photos; those switched off in the window are dropped from the post.
	 */
	private void review(Pic pic) {
		// A snapshot, so status index i still means the i-th picture shown even after earlier
		// removals shrink pics.
		final List<Pic> shown = new ArrayList<Pic>(pics);
		List<String> paths = new ArrayList<String>();
		for (Pic p : shown) {
			paths.add(p.path);
		}
		// The window gets the paths joined by commas and opens at the tapped picture's position.
		final LocalPhotoPageWindow win = new LocalPhotoPageWindow(getContext(), TextUtils.join(",", paths), shown.indexOf(pic));
		win.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				int[] status = win.getStatus();
				for (int i = 0; status != null && i < status.length; i++) {
					if (status[i] == 1) {
						remove(shown.get(i));
					}
				}
			}
		});
		win.showAtLocation(this, Gravity.CENTER, 0, 0);
	}

	/**
	 * False while a picture is still being compressed or uploaded.
	 */
	public boolean checkPicUpload() {
		// With no pictures at all this returns true.
		for (Pic pic : pics) {
			if (!pic.done) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The uploaded pictures as a JSON array text of {id, src}, in the order shown.
	 */
	public String getPicParam() {
		JSONArray array = new JSONArray();
		for (Pic pic : pics) {
			// Pictures still uploading have no upload yet and are left out.
			if (pic.upload != null) {
				array.put(pic.upload);
			}
		}
		return array.toString();
	}
}
