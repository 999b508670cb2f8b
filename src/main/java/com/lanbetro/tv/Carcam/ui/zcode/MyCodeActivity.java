/*
 * Shows the user's QR code and saves the screen holding it as an image. onCreate reads the stored
 * avatar URL and user id from preferences and the phone number from the intent, then calls
 * createBarCode. createBarCode loads the avatar asynchronously through ImageLoader. On success it
 * shrinks the avatar to a round thumbnail and embeds it in a code that encodes the phone number.
 * On failure, or when the loaded image is null, it encodes the stored user id instead, with no
 * avatar. Every path hands the result to setUpCodeImg, which sets the bitmap on the UI thread.
 */
package com.lanbetro.tv.Carcam.ui.zcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.CodeUtils;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MyCodeActivity extends Activity implements View.OnClickListener {

	private Bitmap codeBitmap;
	private String url;
	private String uid;
	private String phone;
	private ImageView codeImage;
	private PreferencesUtil mUtil;
	
	/**
	 * Side length in pixels of the square code, converted from 250dp. It is used for both width
	 * and height, and every ImageLoader callback reads it, so it must be set before createBarCode
	 * runs.
	 */
	private int codeImagHeight;
	private int exifRotation;
	private int sampleSize;
	
	public static final String URL = "url"; 
	public static final String NAME = "name"; 
	public static final String ID = "id"; 
	public static final String PHONE = "phone"; 
	  
	private RelativeLayout backBtn;
	private RelativeLayout rightTvBtn;
	private TextView university;
	private String name, userniversity;
	private TextView right_text;
	private TextView titleTv;
	private LinearLayout mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_code);
		titleTv = findViewById(R.id.titleTv);
		titleTv.setText("我的二维码");
		mainLayout = findViewById(R.id.main_layout);
		rightTvBtn = findViewById(R.id.rightTvBtn);
		rightTvBtn.setVisibility(View.VISIBLE);
		rightTvBtn.setOnClickListener(this);
		right_text = findViewById(R.id.right_text);
		right_text.setText("下载");
		
		mUtil = new PreferencesUtil(this);
		url = mUtil.getString("userhead", null);
		uid = mUtil.getString("userid", null);
		
		// The phone number is both the content of the code with an avatar and the file name of the
		// saved snapshot.
		phone = getIntent().getStringExtra(PHONE);
		
		backBtn = findViewById(R.id.back);
		university = findViewById(R.id.school_name);
		codeImage = findViewById(R.id.code_img);
		codeImage.setOnClickListener(this);
		
		backBtn.setOnClickListener(this);
		university.setHint(userniversity);
		
		codeImagHeight = DensityUtil.dip2px(this, 250);
		createBarCode();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        outState.putString(URL, url);
        outState.putString(ID, uid);
        outState.putString(PHONE, phone);
        
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.rightTvBtn:
			case R.id.code_img:
				// The drawing cache must be enabled before getDrawingCache so the whole layout,
				// title and code included, is rendered into one bitmap. It is disabled again after
				// saving so that bitmap is not kept.
				mainLayout.setDrawingCacheEnabled(true);  
				BitmapUtil.saveBitmapToSDCard(mainLayout.getDrawingCache(), Constant.SDPath.PATH_SYSTEM_IMG + phone + ".jpg");
				mainLayout.setDrawingCacheEnabled(false);
				Toast.makeText(this, "保存成功",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	
	public static final int BARCODE = 3;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code BARCODE with RESULT_OK and non-null data are read. The
		// "zcode" extra is only logged.
		if (requestCode == BARCODE && resultCode == RESULT_OK && data != null) {
			String qrpath = data.getStringExtra("zcode");
			
			if (!StringUtil.isEmpty(qrpath)) {
				Log.d("zwh", "扫码结果：" + qrpath);
			}
		}
	}
	
	private void setUpCodeImg() {
		// Wrapping the call in runOnUiThread lets any thread that runs a loader callback set the
		// image view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				codeImage.setImageBitmap(codeBitmap);
			}
		});
	}
	
	private void createBarCode() {
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Reads the user id fresh from preferences under the same key used for the uid
				// field.
				String barCodeUid = mUtil.getString("userid", null);
				Log.d("zwh", "创建二维码失败：" + barCodeUid);
				Log.e("onLoadingFailed", barCodeUid);
				codeBitmap = CodeUtils.createCodeBitmapWithText(barCodeUid, codeImagHeight, codeImagHeight);
				setUpCodeImg();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				if (loadedImage != null) {
					getWindowManager().getDefaultDisplay();
					int width = codeImagHeight;
					int height = codeImagHeight;
					// A code is built only while none exists, so a repeated completion callback
					// does not rebuild it.
					if (codeBitmap == null) {
						try {
							// the avatar in the middle of the code is an eighth of its size, rounded up to even
							int cropWidth = codeImagHeight / 8;
							// If codeImagHeight is 500, then 500/8 = 62, which is even, so the
							// avatar is 62x62. If it is 750, then 750/8 = 93, which is bumped to
							// 94.
							if (cropWidth % 2 != 0) {
								cropWidth++;
							}
							int cropHeight = cropWidth;
							
							loadedImage = Utils.resizeImage(loadedImage, cropWidth, cropHeight);
							Bitmap rbm = Utils.getRoundBitmap(loadedImage);
							String barCodeUid = phone;
							Log.d("zwh", "创建二维码成功：" + barCodeUid);
							codeBitmap = CodeUtils.cretateCodeImageWithTextAndBitmap(barCodeUid, width, height, rbm);
							setUpCodeImg();
						} catch (WriterException e) {
							e.printStackTrace();
						}
					}
				} else {
					// With a null bitmap the code falls back to encoding uid as plain text, with
					// no avatar.
					codeBitmap = CodeUtils.createCodeBitmapWithText(uid, codeImagHeight, codeImagHeight);
					setUpCodeImg();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
}
