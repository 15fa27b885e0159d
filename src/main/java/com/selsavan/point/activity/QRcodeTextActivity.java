/*
 * Gathers a piece of text in one input field and runs QR-code and text actions on it. The text can
 * come from the launch intent's "result" extra, from a camera scan (request code 11), or from
 * decoding a QR code in a picked image (request code 10). A TextWatcher on the field switches the
 * copy, insert-note and search buttons between an enabled dark style and a disabled grey style.
 * Creating a code encodes the field's text into a bitmap and shows it in the inner QrCodeDialog,
 * which can save or share that bitmap once storage permission is granted. A screen-off receiver is
 * registered in onCreate and unregistered in onDestroy, and it hides the soft keyboard.
 */
package com.selsavan.point.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.activity.BaseToolbarActivity;
import app.media.ClipboardHelper;
import app.media.DataSaveHelper;
import app.util.ScreenUtils;
import app.util.QuickActions;
import app.util.TouchFeedback;
import app.util.TimeFormat;
import app.util.ToastUtils;
import app.util.ViewFinder;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;
import com.evrarel.touchmaster.R;
import com.google.zxing.Result;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;

import decode.QrCodeDecoder;

import permission.PermissionHelper;

import encode.QrCodeEncoder;

import app.file.FileUtils;

/**
 * 二维码文本功能
 */
public class QRcodeTextActivity extends BaseToolbarActivity {
    /**
     * Every action reads the current contents of this field when it is clicked, so the text is
     * never cached anywhere else.
     */
    private EditText inputText;//输入框
    /**
     * These three layouts start disabled in initViews, and the TextWatcher then turns them on and
     * off together with their icons and labels.
     */
    private LinearLayout copyLayout;//复制layout
    private LinearLayout insertNotesLayout;//插入备忘录layout
    private LinearLayout searchLayout;//搜索
    private TextView copyLabel;//复制
    private TextView insertNotesLabel;//插入备忘录
    private TextView searchLabel;//搜索
    private ImageView copyIcon;//复制图标
    private ImageView insertNotesIcon;//插入备忘录图标
    private ImageView searchIcon;

    /**
     * 判断内容是否为空
     */
    private boolean checkNotEmpty(String text) {
        // TextUtils.isEmpty is true only for null or "", so whitespace counts as content here:
        // callers that trim first reject "  " with this toast, while didQRCodeCreate, which does
        // not trim, accepts it.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showMessage(getString(R.string.tip_content_not_null));
            return false;
        }
        return true;
    }

    /**
     * 加载文本
     */
    private void loadResultText() {
        // This must run after initViews, because setText fires the TextWatcher, which needs the
        // icon, label and layout fields to already be assigned.
        Intent intent = getIntent();
        String text = intent.getStringExtra("result");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        inputText.setText(text);
        // Puts the cursor after the loaded text, for example at index 3 for "abc", so further
        // typing appends to it.
        inputText.setSelection(text.length());
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the screen-off action is acted on, and the null check skips the work if the
            // field is not bound yet.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (inputText != null) {
                    InputMethodManager imm = (InputMethodManager) inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                }
            }
        }
    };

    /**
     * 注册息屏广播
     *
     * @param register：true,注册，false，解注册
     */
    private void registerScreenOffReceiver(boolean register) {
        // The broad catch absorbs failures such as the IllegalArgumentException that
        // unregisterReceiver throws for a receiver that is not registered, so a mismatched call
        // only logs a stack trace.
        try {
            if (register) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenOffReceiver, filter);
            } else {
                unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The watcher is attached before the icon, label and layout fields below are assigned,
        // which works only because text changes happen after initViews returns.
        inputText = (EditText) ViewFinder.findActivityView(this, R.id.etQRCodeText);
        /**
         * 监听文本变化，切换按钮状态
         */
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any character, including a single space, enables the buttons, even though copy,
                // insert and search trim their input and then reject whitespace-only text.
                if (s.length() > 0) {
                    copyIcon.setImageResource(R.drawable.ic_copy_black);
                    insertNotesIcon.setImageResource(R.drawable.ic_insert_notes_black);
                    searchIcon.setImageResource(R.drawable.ic_qrcode_search_black);
                    copyLabel.setTextColor(ResourcesCompat.getColor(getResources(),R.color.black_dark,null));
                    insertNotesLabel.setTextColor(ResourcesCompat.getColor(getResources(),R.color.black_dark,null));
                    searchLabel.setTextColor(ResourcesCompat.getColor(getResources(),R.color.black_dark,null));
                    copyLayout.setEnabled(true);
                    insertNotesLayout.setEnabled(true);
                    searchLayout.setEnabled(true);
                } else {
                    copyIcon.setImageResource(R.drawable.ic_copy);
                    insertNotesIcon.setImageResource(R.drawable.ic_insert_notes);
                    searchIcon.setImageResource(R.drawable.ic_qrcode_search);
                    copyLabel.setTextColor(ResourcesCompat.getColor(getResources(),R.color.white_gray,null));
                    insertNotesLabel.setTextColor(ResourcesCompat.getColor(getResources(),R.color.white_gray,null));
                    searchLabel.setTextColor(ResourcesCompat.getColor(getResources(),R.color.white_gray,null));
                    copyLayout.setEnabled(false);
                    insertNotesLayout.setEnabled(false);
                    searchLayout.setEnabled(false);
                }
            }
        });
        //创建二维码
        View createQRCode = ViewFinder.findActivityView(this, R.id.ll_create_qrcode);
        //复制
        View copyText = ViewFinder.findActivityView(this, R.id.ll_copy);
        TouchFeedback.applyRipple(copyText);
        View searchText = ViewFinder.findActivityView(this, R.id.ll_search);
        TouchFeedback.applyRipple(searchText);
        //插入备忘录
        View insertTextToNote = ViewFinder.findActivityView(this, R.id.ll_insert_notes);
        TouchFeedback.applyRipple(insertTextToNote);
        //识别相册
        View didParseQrCodeFromPhoto = ViewFinder.findActivityView(this, R.id.layout_distingush_qrcode);
        TouchFeedback.applyRipple(didParseQrCodeFromPhoto);
        //识别摄像头
        View didParseQrCodeFromCamera = ViewFinder.findActivityView(this, R.id.layout_scan_qrcode);
        TouchFeedback.applyRipple(didParseQrCodeFromCamera);
        // The copy, insert-note and search views are looked up again and cast to their concrete
        // widget types, so the views with these ids must be an ImageView, TextView or LinearLayout
        // as cast.
        copyIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_copy);
        insertNotesIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_insert_notes);
        searchIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_search);

        copyLabel = (TextView) ViewFinder.findActivityView(this, R.id.tv_copy);
        insertNotesLabel = (TextView) ViewFinder.findActivityView(this, R.id.tv_insert_notes);
        searchLabel = (TextView) ViewFinder.findActivityView(this, R.id.tv_search);

        copyLayout = (LinearLayout) ViewFinder.findActivityView(this, R.id.ll_copy);
        insertNotesLayout = (LinearLayout) ViewFinder.findActivityView(this, R.id.ll_insert_notes);
        searchLayout = (LinearLayout) ViewFinder.findActivityView(this, R.id.ll_search);

        // The buttons start disabled because the field begins empty and the watcher only reacts to
        // later changes. Text loaded by loadResultText enables them again.
        copyLayout.setEnabled(false);
        insertNotesLayout.setEnabled(false);
        searchLayout.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for both request codes before any data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 10 comes from the image chooser started in didRecognizePhoto. The picked content
        // URI is resolved to a file path through the MediaStore DATA column.
        if (requestCode == 10) {
            String photo_path;
            String[] proj = {MediaStore.Images.Media.DATA};
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) {
                return;
            }

            // If the cursor has no rows, the path stays "" and is still passed to the decoder.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                photo_path = cursor.getString(column_index);
            } else {
                photo_path = "";
            }
            // The cursor is closed before decoding because only the path string is needed from it.
            cursor.close();
            //开始解析
            Result result = QrCodeDecoder.decode(photo_path);
            // A null result means no QR code was decoded from the image, and the user only gets
            // the failure toast.
            if (result == null) {
                Toast.makeText(this, getString(R.string.tip_parsing_failure), Toast.LENGTH_LONG).show();
            } else {

                // The decoded text goes to ClipboardHelper.pasteInto together with the input
                // field.
                ClipboardHelper.getInstance().pasteInto(result.getText(), inputText);
            }
        } else if (requestCode == 11) {
            // Request 11 comes from CaptureActivity, started by didRecognizeCamera. Its "result"
            // extra replaces the field's text, which fires the watcher.
            String re = data.getExtras().getString("result");
            inputText.setText(re);
            return;
        }
    }

    /**
     * 生成二维码dialog
     */
    private class QrCodeDialog {
        /**
         * The constructor shows the dialog at once and only then sets the custom content view,
         * because AlertDialog installs its own content when it is first shown and would otherwise
         * replace this layout.
         */
        AlertDialog dialog;
        ImageView qrImageView;//需要展示的二维码
        TextView saveButton;//保存
        TextView shareButton;//分享
        /**
         * Both save and share use this bitmap. It stays null until setQrBitmap is called, and
         * while it is null both actions return without doing anything.
         */
        private Bitmap saveImage;//保存图片

        public QrCodeDialog(Context context) {
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_qrcode_show);
            // The dialog width is 90% of the real screen width, for example 1080 × 0.9 = 972 px,
            // and its height wraps the content.
            double width = ScreenUtils.getRealScreenSize().x * 0.9;
            window.setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

            qrImageView = window.findViewById(R.id.iv_qrcode);
            saveButton = window.findViewById(R.id.tv_save_qrcode);
            shareButton = window.findViewById(R.id.tv_share_qrcode);
            bindSaveClick();
            bindShareClick();

        }

        /**
         * 保存图片
         */
        private void saveQrCode() {
            if (saveImage == null) {
                return;
            }
            // The permission result arrives in a callback. If permission is denied, nothing is
            // saved and no message is shown.
            PermissionHelper.getInstance().requestStoragePermission(MyApplication.getInstance(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (isGranted) {
                        // Each save gets a name of "qrcode_" plus the compact formatted current
                        // time, so saves at different formatted times get different names.
                        String curTimeString = "qrcode_" + TimeFormat.formatCompactDateTime(System.currentTimeMillis());
                        try {
                            // After saveBitmap returns a path, that file is passed to
                            // FileUtils.scanFile. Only an IOException from these steps produces
                            // the failure toast.
                            String savePath = FileUtils.saveBitmap(curTimeString, saveImage);
                            FileUtils.scanFile(new File(savePath));
                            ToastUtils.showToastMessage(getString(R.string.tip_save_success));
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.showToastMessage(getString(R.string.tip_save_failed));
                        }
                    }
                }
            });
        }

        /**
         * 图片保存点击事件
         */
        private void bindSaveClick() {
            TouchFeedback.applyRipple(saveButton);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the permission request. The bitmap stays on this
                    // object, so the callback can still save it after dismissal.
                    dismiss();
                    saveQrCode();
                }
            });
        }

        /**
         * 分享图片
         */
        private void shareImage() {
            if (saveImage == null) {
                return;
            }
            PermissionHelper.getInstance().requestStoragePermission(MyApplication.getInstance(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (isGranted) {
                        try {
                            // Sharing always saves under the single name from R.string.qrcode,
                            // unlike saveQrCode, which uses a new timestamped name each time.
                            String savePath = FileUtils.saveBitmap(getString(R.string.qrcode), saveImage);
                            Intent share_intent = new Intent(Intent.ACTION_SEND);
                            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savePath)));
                            share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.qrcode_share));
                            share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.qrcode_share));
                            // The send intent carries the saved image as EXTRA_STREAM with an
                            // image MIME type and is shown through a chooser.
                            share_intent.setType("image/*");
                            startActivity(Intent.createChooser(share_intent, getString(R.string.qrcode_share)));
                        } catch (Exception e) {
                            // Any failure while sharing is only logged, and the user sees no
                            // toast.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * 设置需要展示的bitmap
         */
        public void setQrBitmap(Bitmap bitmap) {
            // This sets both the displayed image and the bitmap used by save and share, so it must
            // be called before either button is used.
            this.qrImageView.setImageBitmap(bitmap);
            this.saveImage = bitmap;
        }

        /**
         * 显示图片
         */
        public void show() {
            // The constructor has already shown the dialog, so in didQRCodeCreate this call is
            // made on a dialog that is already visible.
            dialog.show();
        }

        public void bindShareClick() {
            TouchFeedback.applyRipple(shareButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    shareImage();
                }
            });
        }
    }

    /**
     * 将用户输入的内容拷贝至粘贴板
     *
     * @param v :用户触摸view
     */
    public void copyText(View v) {
        // Trimming removes surrounding whitespace, so "  ab " is copied as "ab".
        String inputString = inputText.getText().toString().trim();
        if (!checkNotEmpty(inputString)) {
            return;
        }
        QuickActions.copyToClipboard(inputString);
        ToastUtils.showToastMessage(getString(R.string.tip_copy_success));
    }

    /**
     * 创建二维码
     *
     * @param v :用户触摸view
     */
    public void didQRCodeCreate(View v) {
        // The text is not trimmed, so the QR code encodes the exact text, including leading and
        // trailing spaces.
        String inputString = inputText.getText().toString();
        if (!checkNotEmpty(inputString)) {
            // On empty input, the keyboard is raised on the field after the toast so the user can
            // type.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputText, 0);
            return;
        }
        // The QR bitmap size is 70% of the screen width, for example 1080 × 0.7 = 756 px, and is
        // passed to the encoder.
        int width = (int) (ScreenUtils.getScreenSize().x * 0.7d);
        Bitmap qrBitmap = QrCodeEncoder.encode(inputString, width);
        QrCodeDialog qrCodeDialog = new QrCodeDialog(this);
        qrCodeDialog.setQrBitmap(qrBitmap);
        qrCodeDialog.show();
    }

    /**
     * 识别摄像头二维码
     *
     * @param v :用户触摸view
     */
    public void didRecognizeCamera(View v) {
        // The permission request runs 400 ms later on the application's main handler. When
        // permission is granted, the scanner opens with request code 11, which onActivityResult
        // handles.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.getInstance().requestCameraPermission(QRcodeTextActivity.this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            Intent intent = new Intent(QRcodeTextActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, 11);
                        }
                    }
                });
            }
        }, 400);
    }

    /**
     * 识别图片中的二维码
     *
     * @param v :用户触摸view
     */
    public void didRecognizePhoto(View v) {
        // After a 200 ms delay and a granted storage permission, an image chooser opens with
        // request code 10, which onActivityResult decodes.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.getInstance().requestStoragePermission(MyApplication.getInstance(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            intent = Intent.createChooser(intent, getString(R.string.tip_select_qrcode_pic));
                            startActivityForResult(intent, 10);
                        }
                    }
                });
            }
        }, 200);
    }

    /**
     * 将文本插入备忘录
     *
     * @param v :用户触摸view
     */
    public void insertTextToNote(View v) {
        // The trimmed text is final because the permission callback below reads it.
        final String inputString = inputText.getText().toString().trim();
        if (!checkNotEmpty(inputString)) {
            return;
        }
        PermissionHelper.getInstance().requestStoragePermission(MyApplication.getInstance(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    // The old note is read and the new note is written under "key_note" through
                    // two DataSave instances created with the same sdcard save type.
                    DataSave.save_type save_type = DataSave.save_type.save_to_sdcard;
                    DataSave shared = DataSave.create(save_type);
                    String oldNote = shared.getString("key_note");
                    // The new entry is prepended, so notes run newest first. For example, old "a"
                    // plus input "b" stores "b\na". With no note yet, only the input is stored.
                    String newNote = TextUtils.isEmpty(oldNote) ? inputString : inputString + "\n" + oldNote;
                    DataSave newShared = DataSave.create(save_type);
                    newShared.putString("key_note", newNote);
                    ToastUtils.showToastMessage(getString(R.string.tip_insert_notes_success));
                    // DataSaveHelper is notified only after the new note has been written.
                    DataSaveHelper.getInstance().notifyChanged();
                }
            }
        });

    }

    /**
     * 查找文本内容
     *
     * @param v :用户触摸view
     */
    public void searchText(View v) {
        final String inputString = inputText.getText().toString().trim();
        if (!checkNotEmpty(inputString)) {
            return;
        }
        QuickActions.openSearchOrUrl(inputString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here: the layout must be set before initViews looks up views, and
        // initViews must run before loadResultText fires the watcher.
        setContentView(R.layout.activity_text_qr);
        initViews();
        loadResultText();
        initToolbarTitle(R.string.qrcode);
        registerScreenOffReceiver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate, and any failure is absorbed inside
        // registerScreenOffReceiver.
        registerScreenOffReceiver(false);
    }
}
