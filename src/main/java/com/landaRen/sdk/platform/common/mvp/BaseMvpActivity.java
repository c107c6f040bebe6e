package com.landaRen.sdk.platform.common.mvp;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.BaseActivity;

/** A page with a presenter, made by getPresenter() when the page is built. */
public abstract class BaseMvpActivity<P extends BaseMvpPresenter<?, ?>> extends BaseActivity {
    protected P mPresenter;

    public BaseMvpActivity(SdkActivity sdkActivity) {
        this(sdkActivity, sdkActivity.getIntent());
    }

    public BaseMvpActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        mPresenter = getPresenter();
    }

    public abstract P getPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
