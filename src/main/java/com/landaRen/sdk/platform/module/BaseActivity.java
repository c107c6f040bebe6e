package com.landaRen.sdk.platform.module;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.landaRen.sdk.platform.SdkActivity;

/**
 * A page that SdkActivity hosts. The Intent's "back_model" names the page that back returns to;
 * that page gets getBackData() as its Intent.
 */
public class BaseActivity {
    protected SdkActivity mSdkActivity;
    private final Intent mBackIntent;
    private final String mBackModel;

    public BaseActivity(SdkActivity sdkActivity) {
        this(sdkActivity, sdkActivity.getIntent());
    }

    public BaseActivity(SdkActivity sdkActivity, Intent intent) {
        mSdkActivity = sdkActivity;
        mBackIntent = intent;
        mBackModel = intent == null ? null : intent.getStringExtra("back_model");
    }

    public SdkActivity getSdkActivity() {
        return mSdkActivity;
    }

    public String getBackModel() {
        return mBackModel;
    }

    public Intent getBackIntent() {
        return mBackIntent;
    }

    /** What the back page is opened with. */
    public Intent getBackData() {
        return mBackIntent;
    }

    /** True when the page handles back itself. */
    public boolean interceptBackPressed() {
        return false;
    }

    /** Opens the back page, if any, and closes this one. */
    public void onBackPressed(boolean clearTop) {
        String backModel = getBackModel();
        if (!TextUtils.isEmpty(backModel)) {
            Intent intent = new Intent(mSdkActivity, SdkActivity.class);
            Intent data = getBackData();
            if (data != null && data.getExtras() != null) {
                intent.putExtras(data.getExtras());
            }
            intent.removeExtra("back_model");
            intent.putExtra("model", backModel);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            mSdkActivity.startActivity(intent);
        }
        finish();
    }

    public void finish() {
        mSdkActivity.finish();
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mSdkActivity.superDispatchTouchEvent(ev);
    }
}
