/*
 * Fills the screen with a DecoratedBarcodeView and asks it for a single decode; its callback hands
 * the text to onScanned. onResume and onPause resume and pause the scanner view along with the
 * activity's life cycle.
 */
package com.zxing.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.selsavan.point.activity.QRcodeTextActivity;

/**
 * Camera scanner for one code. Started for a result, it returns the text in the extra "result";
 * otherwise it opens QRcodeTextActivity with that extra. Either way it then finishes.
 */
public class CaptureActivity extends AppCompatActivity {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                onScanned(result.getText());
            }
        });
    }

    private void onScanned(String text) {
        // getCallingActivity is non-null only when the activity was started for a result, and that
        // decides between returning the text and forwarding it.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
        } else {
            Intent intent = new Intent(this, QRcodeTextActivity.class);
            intent.putExtra("result", text);
            startActivity(intent);
        }
        // Finishing after either branch means that another scan needs the activity started again.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
