package com.selsavan.point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import app.activity.BaseToolbarActivity;

import com.selsavan.point.layer.DialogLayer;
import com.evrarel.touchmaster.R;

import app.fingerprint.DeviceSupport;
import app.fingerprint.FingerprintListener;

import app.util.Logger;

import applock.LockHelper;

public class LockActivity extends BaseToolbarActivity {

        /**
         * The activity finishes first, then the dialog layer is shown and refreshed with the
         * result. Only the first result counts: after a fingerprint success the popup's dismiss
         * listener finds the activity finishing and reports nothing.
         */
        private void finishWithResult(boolean succ) {
            if(isFinishing()) {
                return;
            }
            finish();

            DialogLayer.getInstance().show();
            DialogLayer.getInstance().refresh(succ);
        }

        @Override
        public void finish() {
            super.finish();

            overridePendingTransition(0, R.anim.fade_out);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Every result, cancelled ones included, finishes the activity. A result that is not
            // verified reports false.
            boolean succ = LockHelper.isVerified(requestCode, resultCode, data);
            if(succ) {
                Logger.logInfo("验证通过");
            } else {
                Logger.logInfo("验证失败");
            }

            finishWithResult(succ);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            // Without an intent, the activity finishes without touching the dialog layer.
            if(intent == null) {
                finish();
                return;
            }

            // key_type defaults to 0. Types other than 1 and 2 do nothing, and the activity stays
            // open.
            int type = intent.getIntExtra("key_type", 0);
            switch (type) {
                case 1:
                    // Failed attempts and errors are only logged. Closing the popup reports false.
                    // The dismiss listener goes through DeviceSupport, which cancels the attempt
                    // first. No popup (no usable fingerprint) reports false.
                    if (DeviceSupport.showFingerprintDialogWithListener(this, new FingerprintListener.FingerprintCallback() {
                        @Override
                        public void onFailed() {
                            Logger.logInfo("验证失败");
                        }

                        @Override
                        public void onError(int errorCode, CharSequence errString) {
                            Logger.logInfo("验证错误");
                        }

                        @Override
                        public void onSuccess() {
                            Logger.logInfo("验证通过");
                            finishWithResult(true);
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            finishWithResult(false);
                        }
                    }) == null) {
                        finishWithResult(false);
                    }
                    break;
                case 2:
                    // Writes true only when the key is absent, so an existing value is kept.
                    if(!LockHelper.contains(this, "str_lock_type")) {
                        LockHelper.put(this, "str_lock_type", true);
                    }

                    Logger.logInfo("-------------" +LockHelper.get(this, "str_lock_type"));

                    // The app-lock app verifies the user; its answer comes to onActivityResult.
                    try {
                        startActivityForResult(LockHelper.getVerifyIntent(), LockHelper.REQUEST_VERIFY);
                    } catch (Exception e) {
                        finishWithResult(false);
                    }
                    break;
            }

        }
}
