/*
 * Lets the user open a circle by choosing a head image, a name and an introduction. Tapping the
 * image picks a photo, previews it and uploads it on a background thread, storing the returned
 * path in headUrl; tapping the name or introduction opens an EditInfoTextFragment whose result is
 * stored in circleName or circleIntro. The open button needs both a picked photo and a finished
 * upload, filters both texts and checks their lengths before createCircle sends openQuan. On
 * success the user's quanId and roomId are saved, the open button is swapped for the enter button
 * and the inputs are disabled; the enter button opens RoomActivity for the new circle.
 */
package com.ralnedor.circle.activity.user.options;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.user.options.fragment.EditInfoTextFragment;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.CapturePhoto;
import com.ralnedor.circle.util.SensitiveWordsManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通圈子
 */

public class OpenCircleActivity extends ToolbarActivity {
	ImageView headView;// 圈子头像
	TextView nameView;// 圈子名
	TextView introView;// 圈子简介
	TextView openButton;// 开通按钮
	TextView enterButton;// 进入圈子按钮
	
	/**
	 * Set only from the upload response, so it stays null until the background upload finishes,
	 * and is reset to null when the response cannot be parsed.
	 */
	String headUrl;// 头像url
	/**
	 * Set as soon as a photo is picked, before uploading, which lets the open button tell "no
	 * photo" apart from "upload not done".
	 */
	String headPath;// 头像路径
	String circleName;// 圈子名
	String circleIntro;// 圈子简介

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_circle);
		initViews();
	}
	
	private void initViews() {
		setTitle(R.string.openCircle001);
		headView = (ImageView) findViewById(R.id.circle_head);
		headView.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.circle_name);
		nameView.setOnClickListener(this);
		introView = (TextView) findViewById(R.id.circle_intro);
		introView.setOnClickListener(this);
		openButton = (TextView) findViewById(R.id.circle_open);
		openButton.setOnClickListener(this);
		enterButton = (TextView) findViewById(R.id.circle_enter);
		enterButton.setOnClickListener(this);
		openButton.setVisibility(View.VISIBLE);
		enterButton.setVisibility(View.GONE);
		// Starting from empty strings keeps the validators free of null; an untouched field fails
		// the minimum length check.
		circleName = "";
		circleIntro = "";
	}
	/**
	 * 验证名字是否符合要求
	 * @param content 内容
	 */
	private boolean validateName(String content) {
		// A leading space is rejected before the length is checked; 2 to 12 characters pass, so 1
		// or 13 characters fail with different toasts.
		boolean result = false;
		if (content.startsWith(" ")) {
			toast(R.string.circleSetting003);
		} else {
			int length = content.length();
			if (length < 2) {
				toast(R.string.circleSetting004);
			} else if (length > 12) {
				toast(R.string.circleSetting005);
			} else {
				result = true;
			}
		}
		return result;
	}
	/**
	 * 验证简介是否符合要求
	 */
	private boolean validateIntro(String content) {
		// Same rule shape as validateName with bounds 10 to 36, e.g. 9 characters fail and 36
		// pass.
		boolean result = false;
		if (content.startsWith(" ")) {
			toast(R.string.circleSetting007);
		} else {
			int length = content.length();
			if (length < 10) {
				toast(R.string.circleSetting008);
			} else if (length > 36) {
				toast(R.string.circleSetting009);
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.circle_head:
			//照相和获取本地图片的拾取类。
			CapturePhoto.getInstance().startPicking(new CapturePhoto.CapturePhotoCallback() {
				@Override
				public void onPhotoCaptured(final String path) {
					headPath = path;//图片路径
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The local file is decoded only for the preview; the upload re-reads it from
					// the path.
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					headView.setImageBitmap(bitmap);
					// 在子线程中上传头像
					new Thread() {
						@Override
						public void run() {
							super.run();
							// uploadFile returns an empty string on failure, and new
							// JSONObject("") throws, which sets headUrl to null below.
							String result = uploadFile(path);// 获取到的url
							try {
								JSONObject headJson = new JSONObject(result);
								headUrl = headJson.getString("path");
							} catch (JSONException e) {
								headUrl = null;
								e.printStackTrace();
							}
						}
					}.start();
				}
			});
			break;
		case R.id.circle_name:
			final EditInfoTextFragment circleNameFragment = new EditInfoTextFragment();
			// The last two numbers match the 2 to 12 limits that validateName later checks.
			circleNameFragment.setEditInfo(0, circleName, 2, 12);
			circleNameFragment.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
				@Override
				public void onResult(String result) {
					circleName = result;
				}
			});
			circleNameFragment.show(getSupportFragmentManager());
			break;
		case R.id.circle_intro:
			final EditInfoTextFragment circleIntroFragment = new EditInfoTextFragment();
			// The last two numbers match the 10 to 36 limits of validateIntro.
			circleIntroFragment.setEditInfo(1, circleIntro, 10, 36);
			circleIntroFragment.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
				@Override
				public void onResult(String result) {
					circleIntro = result;
				}
			});
			circleIntroFragment.show(getSupportFragmentManager());
			break;
		case R.id.circle_open:
			if (headPath != null) {
				if (headUrl != null) {
					// The filtered text is written back so the values validated and then sent by
					// createCircle are the filtered ones.
					circleName = SensitiveWordsManager.getInstance().filterText(circleName);
					// Both checks run before the combined test, so when both fail both toasts are
					// shown.
					boolean isName = validateName(circleName);
					circleIntro = SensitiveWordsManager.getInstance().filterText(circleIntro);
					boolean isIntro = validateIntro(circleIntro);
					if (isName && isIntro) {// 如果验证通过
						createCircle(headUrl);// 创建圈子
					}
				} else {
					toast(R.string.openCircle003);
				}
			} else {
				toast(R.string.openCircle002);
			}
			break;
		case R.id.circle_enter:
			RoomActivity.open(Session.getInstance().getUser().getQuanId(), false);
			finish();
			break;
		}
	}
	/**
	 * 创建圈子
	 * @param imgUrl 圈子头像url
	 */
	private void createCircle(String imgUrl) {
		BusinessRequestFactory.openQuan(imgUrl,circleName,circleIntro).setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onResponse(MSHttpRequest request, Object data) {
				// Only a JSON object response changes the screen; any other data leaves it as it
				// was.
				if (data instanceof JSONObject) {
					JSONObject dataJson = (JSONObject) data;
					User user = Session.getInstance().getUser();
					// optLong yields 0 when the key is missing.
					user.setQuanId(dataJson.optLong("quanId"));
					user.setRoomId(dataJson.optLong("roomId"));
					user.save();
					toast("恭喜，已成功建立圈子");
					openButton.setVisibility(View.GONE);
					enterButton.setVisibility(View.VISIBLE);
					// Disabling the inputs keeps the created circle's details from being edited on
					// this screen.
					headView.setEnabled(false);
					nameView.setEnabled(false);
					introView.setEnabled(false);
				}
			}

			@Override
			public void onFailure(MSHttpRequest request, MSHttpException msHttpException, Object data) {

			}
		}).execute();
	}
	// 上传文件的方法，返回的是url
	public String uploadFile(String imgPath) {
		try {
			File file = new File(imgPath);
			// 获取文件名
			String fileName = file.getName();
			// 确定请求的URL路径

			String urlPath = "http://upload.example/upload/stream.action";
			// 创建URL对象
			URL url = new URL(urlPath);
			// 获取HttpURLConnection对象（相当于是浏览器）
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置是否支持输入
			conn.setDoInput(true);
			// 设置是否支持输出
			conn.setDoOutput(true);
			// The file's raw bytes form the whole POST body, with its name sent in the FileName
			// header instead of a multipart form.
			conn.setRequestMethod("POST");
			conn.addRequestProperty("FileName", fileName);
			conn.setRequestProperty("content-type", "text/html");
			// 获取输出流
			BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
			// 通过输入流读取数据
			FileInputStream fis = new FileInputStream(file);
			// Copied in chunks of up to 1024 bytes; read returns -1 at end of file, which ends the
			// loop.
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = fis.read(buf, 0, buf.length)) > 0) {
				// 将读取的数据写到输出流
				bos.write(buf, 0, len);
			}
			bos.flush();
			// 关闭资源
			fis.close();
			// 请求网络,判断是否响应成功
			if (conn.getResponseCode() == conn.HTTP_OK) {
				// 获取输入流
				InputStream is = conn.getInputStream();
				// 对流进行读取
				StringBuffer sb = new StringBuffer();
				int temp = 0;
				// Each response byte becomes one char, so the result is built byte by byte until
				// the stream ends.
				while ((temp = is.read()) != -1) {
					sb.append((char) temp);
				}
				// 以字符串的形式返回
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when the status is not HTTP_OK or any step threw, giving the caller an empty
		// result.
		return "";
	}

}
