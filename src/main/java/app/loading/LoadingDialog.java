/*
 * A Dialog whose only content is an indeterminate ProgressBar on a transparent window. The
 * constructor sets the window feature and the outside-touch rule, and onCreate builds the view
 * when the dialog is first created.
 */
package app.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a screen loads. Back cancels it; a tap outside does not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set, which is why it sits in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        // 16 dp converted to pixels, so at density 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        setContentView(progressBar);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
