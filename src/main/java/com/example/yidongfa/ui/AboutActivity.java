/*
 * Shows the about screen, registers itself with AppApplication, and sends clicks on five views
 * through one onClick switch. The views handle going back, showing or hiding a QR image, opening
 * two web pages, and phoning. Phoning first checks CALL_PHONE. If it is missing, the permission is
 * requested with code 1 and the flow resumes in onRequestPermissionsResult, which dials on grant
 * or shows one of two snackbar messages on denial.
 */
package com.example.yidongfa.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.yidongfa.R;
import com.example.yidongfa.application.AppApplication;
import com.example.yidongfa.config.URLConfig;
import com.example.yidongfa.utils.Utils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

	private RelativeLayout rl_bar;
	private RelativeLayout rl_contract;
	private RelativeLayout rl_url;
	private RelativeLayout rl_weixin;

	private Button btn_call;

	private ImageView iv_erweima;
	private ImageView iv_img1;
	private ImageView iv_img2;
	private ImageView iv_img3;
	private ImageView iv_img4;
	private ImageView iv_arrow;
	private ImageButton btn_bar_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		AppApplication.addActivity(this);
		initView();
	}

	private void initView() {

		btn_bar_back = (ImageButton) findViewById(R.id.btn_bar_back);
		rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		btn_call = (Button) findViewById(R.id.btn_call);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		rl_url = (RelativeLayout) findViewById(R.id.rl_url);
		iv_img4 = (ImageView) findViewById(R.id.iv_img4);
		rl_contract = (RelativeLayout) findViewById(R.id.rl_contract);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

		btn_bar_back.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		rl_contract.setOnClickListener(this);
		rl_url.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
	}

	// 拨打电话
	private void testCall() {
		// ACTION_CALL places the call directly, so it needs this runtime permission; without it
		// startActivity would fail.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {// 权限没有被授予
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE },
					MY_PERMISSIONS_REQUEST_CALL_PHONE);
		} else {
			callPhone();
		}
	}

	/**
	 * Must match the code tested in onRequestPermissionsResult; other request codes are ignored
	 * there.
	 */
	final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
			// An empty result array means the request was interrupted, and it is treated as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhone();
			} else {
				// After a denial, no rationale usually means the user chose not to be asked again,
				// so Jurisdiction_1 is shown; otherwise Jurisdiction_2.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
					Utils.showSnackbarMSG(btn_call, R.string.Jurisdiction_1, R.color.white, R.color.colorAccent);
				} else {
					// 判断没有授权
					Utils.showSnackbarMSG(btn_call, R.string.Jurisdiction_2, R.color.white, R.color.colorAccent);
				}
			}
		}
	}

	private void callPhone() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// The number comes from the about_phone string resource, prefixed with the tel scheme.
		intent.setData(Uri.parse("tel:" + getResources().getString(R.string.about_phone)));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_back:

			onBackPressed();

			break;
		case R.id.rl_weixin:

			// Each click flips the QR image between visible and gone. The arrow shows up while the
			// image is shown and down while it is hidden.
			if (iv_erweima.getVisibility() == View.GONE) {
				// 如果没有显示 则显示为 向上的箭头
				iv_erweima.setVisibility(View.VISIBLE);
				iv_arrow.setImageResource(R.drawable.up);
			} else {
				// 否则显示向下的图片
				iv_erweima.setVisibility(View.GONE);
				iv_arrow.setImageResource(R.drawable.down);
			}
			rl_weixin.invalidate();
			break;
		case R.id.rl_contract:

			// The page address is built from the URLConfig base parts plus the fixed suffix
			// "/id/4".
			Utils.openURL(URLConfig.http + URLConfig.info + "/id/4", this);

			break;
		case R.id.btn_call:

			testCall();

			break;
		case R.id.rl_url:
			Utils.openURL("http://www.company.example/index.php/index/index/index", this);
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Only delegates, so the bar back button at 306 behaves like the system back key.
		super.onBackPressed();
	}
}
