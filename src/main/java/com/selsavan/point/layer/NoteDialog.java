/*
 * Shows a floating note editor as an overlay window, loading the note from storage and writing it
 * back half a second after the last edit. The window params built in getWindowLayoutParams are
 * shared by the drag and resize listeners, which move the window or resize the inner dialogRoot;
 * the final position and size are stored as JSON so restoreLayout can reapply them on the next
 * createView. Touching the dialog makes the window focusable so the keyboard can appear, while an
 * outside touch or the back key makes it unfocusable again. A custom touch listener on the editor
 * turns a long press and drag into a text selection and then shows a small
 * select-all/cut/copy/paste card. show registers a screen-off receiver and dismiss unregisters it,
 * so the two calls are paired.
 */
package com.selsavan.point.layer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.db.DataSave.save_type;
import com.evrarel.touchmaster.R;

import org.json.JSONObject;

import app.util.OverlayLayoutParams;
import app.util.Logger;
import app.util.QuickActions;
import app.util.ScreenUtils;
import app.util.TouchFeedback;
import app.util.ViewFinder;
import app.file.FileUtils;

/**
 * Overlay layer whose view is built in createView and whose window params are owned here; it also
 * handles clicks for the save button and the four quick-tool buttons.
 */
public class NoteDialog extends BaseTopLayer implements View.OnClickListener {

   /**
    * Created on first use in getWindowLayoutParams, then changed in place by dragging, resizing
    * and focus toggling; each change reaches the screen only through TopLayerService.updateView.
    */
   private WindowManager.LayoutParams windowParams;
   /**
    * Cached layout JSON; saveLayout reuses this object and overwrites its four pos_* keys before
    * storing it under key_note_layout_params.
    */
   private JSONObject layoutParamsJson;

   private View dialogCard;
   private TextView titleText;
   private TextView cutButton;
   private TextView copyButton;
   private TextView pasteButton;
   private TextView selectAllButton;
   private RelativeLayout dialogRoot;
   private EditText noteEditor;
   private ImageView saveButton;
   private ImageView scaleHandle;

   /**
    * Card holding the select-all, cut, copy and paste buttons; it is hidden on text change, on
    * outside touch and after cut, copy or paste.
    */
   private CardView quickToolsCard;
   private RelativeLayout touchDetectLayout;

   /**
    * Latest editor text, set by loadNote and on every text change.
    */
   private String noteText;
   /**
    * A single reused Runnable, so scheduleSave can remove a pending save before posting a new one.
    */
   private SaveNoteTask saveTask;
   /**
    * Lower size bounds in pixels converted from dp; the drag clamp also uses half of them as the
    * part of the window that must stay on screen.
    */
   private static final int MIN_WIDTH = ScreenUtils.dpToPx(270.0F);
   private static final int MIN_HEIGHT = ScreenUtils.dpToPx(200.0F);

   // BroadcastReceiver that listens for screen-off events.
   // It hides the soft keyboard when the screen turns off.
   private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
         // Only screen-off is handled; nothing happens until bindViews has set noteEditor, because
         // hiding the keyboard needs the editor's window token.
         if (Intent.ACTION_SCREEN_OFF.equals(intent
               .getAction())) {
            if (noteEditor != null) {
               Context ctx = noteEditor.getContext();
               InputMethodManager imm = (InputMethodManager) ctx
                     .getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(noteEditor.getWindowToken(), 0);
            }
         }

      }
   };

   /**
    * Copies the size the resize gesture gave dialogRoot back into the window params, shrinking the
    * window from the enlarged bounds set by updateWindowBounds, then updates and persists the
    * layout.
    */
   private void saveSize() {
      int width = dialogRoot.getLayoutParams().width;
      int height = dialogRoot.getLayoutParams().height;

      windowParams.width = width;
      windowParams.height = height;

      updateWindow(true);
   }

   /**
    * Resizes only the inner dialogRoot during a resize drag; the window itself is not updated on
    * each move because updateWindowBounds has already enlarged it.
    */
   private void setDialogSize(int width, int height) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dialogRoot.getLayoutParams();
      lp.width = width;
      lp.height = height;
      dialogRoot.setLayoutParams(lp);
   }

   /**
    * Called when a resize starts: pins dialogRoot to the current window size, then stretches the
    * window from its x and y to the screen's right and bottom edges so the dialog can grow inside
    * it. Example: on a 1080x1920 screen with the window at x=100, y=300, the window becomes
    * 980x1620.
    */
   private void updateWindowBounds() {
      int width = windowParams.width;
      int height = windowParams.height;

      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dialogRoot.getLayoutParams();
      lp.width = width;
      lp.height = height;

      dialogRoot.setLayoutParams(lp);

      windowParams.width = ScreenUtils.getScreenSize().x - windowParams.x;
      windowParams.height = ScreenUtils.getScreenSize().y - windowParams.y;

      TopLayerService.getInstance().updateView(this);
   }

   public void reloadNote() {
      try {
         loadNote();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void refreshNote() {
      loadNote();
   }

   public void applyTexts() {
      titleText.setText(R.string.notes);
      selectAllButton.setText(R.string.select_all);
      copyButton.setText(android.R.string.copy);
      cutButton.setText(android.R.string.cut);
      pasteButton.setText(android.R.string.paste);
   }

   @Override
   public WindowManager.LayoutParams getWindowLayoutParams() {
      // Built once: no smaller than the minimum size and centred on screen;
      // FLAG_WATCH_OUTSIDE_TOUCH makes the system send ACTION_OUTSIDE to OutsideTouchListener.
      if (windowParams == null) {
         windowParams = OverlayLayoutParams.createBase();
         windowParams.flags =
               WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                     | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                     | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
         Rect rect = ScreenUtils.getDialogRect();
         Point point = ScreenUtils.getScreenSize();
         windowParams.width = Math.max(rect.width(), MIN_WIDTH);
         windowParams.height = Math.max(rect.width(), MIN_HEIGHT);
         // Centres the window, e.g. a 1080 px screen and an 810 px wide window give x = 135.
         windowParams.x = (point.x - windowParams.width) / 2;
         windowParams.y = (point.y - windowParams.height) / 2;
      }

      // When the two orientation fields differ, the stored x and y are exchanged.
      if (lastOrientation != orientation) {
         int t = windowParams.x;
         windowParams.x = windowParams.y;
         windowParams.y = t;
      }
      return windowParams;
   }

   @Override
   public void dismiss() {
      // Pairs with the registration in show; if nothing was registered, registerScreenOffReceiver
      // catches and logs the resulting exception.
      super.dismiss();
      registerScreenOffReceiver(false);
   }

   @Override
   protected View createView(Context ctx) {
      // The views must be bound first, because refreshNote writes into noteEditor and
      // restoreLayout sizes dialogRoot.
      LayoutInflater inflater = LayoutInflater.from(ctx);
      View view = inflater.inflate(R.layout.dialog_note_layout, null);
      bindViews(view);
      refreshNote();
      restoreLayout();
      return view;
   }

   private void bindQuickTools(View view) {
      quickToolsCard = (CardView) ViewFinder.findChildView(view, R.id.cv_quick_tools);
      touchDetectLayout = (RelativeLayout) ViewFinder.findChildView(view, R.id.layout_touch_detect);
      // This listener returns false, so it only hides the card and lets the touch continue to
      // other views.
      touchDetectLayout.setOnTouchListener(new HideMenuTouchListener());
      selectAllButton = (TextView) ViewFinder.findChildView(view, R.id.tv_select_all);
      TouchFeedback.setTouchEffect(selectAllButton);
      selectAllButton.setOnClickListener(this);

      cutButton = (TextView) ViewFinder.findChildView(view, R.id.tv_cut);
      TouchFeedback.setTouchEffect(cutButton);
      cutButton.setOnClickListener(this);

      copyButton = (TextView) ViewFinder.findChildView(view, R.id.tv_copy);
      TouchFeedback.setTouchEffect(copyButton);
      copyButton.setOnClickListener(this);

      pasteButton = (TextView) ViewFinder.findChildView(view, R.id.tv_paste);
      TouchFeedback.setTouchEffect(pasteButton);
      pasteButton.setOnClickListener(this);
   }

   private void bindViews(View view) {
      // The root gets ACTION_OUTSIDE events because the window params set
      // FLAG_WATCH_OUTSIDE_TOUCH.
      view.setOnTouchListener(new OutsideTouchListener());

      titleText = (TextView) ViewFinder.findChildView(view, R.id.tv_notes_title);
      dialogRoot = (RelativeLayout) ViewFinder.findChildView(view, R.id.dialog_root);

      dialogCard = ViewFinder.findChildView(view, R.id.custom_dialog_cardview);
      // Dragging the card moves the whole window, not just the card.
      dialogCard.setOnTouchListener(new DragTouchListener());

      noteEditor = (EditText) ViewFinder.findChildView(view, R.id.et_note);
      noteEditor.requestFocus();
      // setText in loadNote also triggers this watcher, so loading a note schedules a save of the
      // same text.
      noteEditor.addTextChangedListener(new NoteTextWatcher());
      noteEditor.setOnTouchListener(new SelectionTouchListener());
      noteEditor.setOnKeyListener(new BackKeyListener());

      saveButton = (ImageView) ViewFinder.findChildView(view, R.id.iv_notes_save);
      TouchFeedback.styleButton(saveButton);
      saveButton.setOnClickListener(this);

      scaleHandle = (ImageView) ViewFinder.findChildView(view, R.id.iv_scale);
      scaleHandle.setOnTouchListener(new ResizeTouchListener());

      bindQuickTools(view);
   }

   /**
    * The flag lets drag moves skip writing storage on every frame; the drag saves once on release
    * instead.
    */
   private void updateWindow(boolean saveLayout) {
      TopLayerService.getInstance().updateView(this);
      if (saveLayout)
         saveLayout();
   }

   /**
    * Reads from the sdcard store when it is mounted and from app storage otherwise; SaveNoteTask
    * always writes app storage and also writes the sdcard store when it is mounted.
    */
   private void loadNote() {
      DataSave.save_type type =
            FileUtils.isSdcardMounted() ? save_type.save_to_sdcard
                  : save_type.save_to_app;
      DataSave dataSave = DataSave.create(type);
      noteText = dataSave.getString("key_note");

      if (!TextUtils.isEmpty(noteText)) {
         noteEditor.setText(noteText);
         // A non-empty note gets the cursor at its start; an empty or null value leaves the editor
         // blank.
         noteEditor.setSelection(0);
      } else {
         noteEditor.setText("");
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      // Save only dismisses; the text is written by the debounced SaveNoteTask, and this does not
      // cancel a pending one.
      case R.id.iv_notes_save:
         dismiss();
         break;
      case R.id.tv_select_all:
         // Select-all leaves the card open so cut or copy can follow, while the other three
         // actions hide it afterwards.
         QuickActions.selectAllText(noteEditor);
         break;
      case R.id.tv_cut:
         QuickActions.cutSelection(noteEditor);
         quickToolsCard.setVisibility(View.GONE);
         break;
      case R.id.tv_copy:
         QuickActions.copySelection(noteEditor);
         quickToolsCard.setVisibility(View.GONE);
         break;
      case R.id.tv_paste:
         QuickActions.pasteClipboard(noteEditor);
         quickToolsCard.setVisibility(View.GONE);
         break;
      }
   }

   /**
    * Loads key_note_layout_params from the default store into the window params, then sizes
    * dialogRoot to the same width and height so the view and window agree.
    */
   private void restoreLayout() {
      try {
         DataSave ds = DataSave.getDefault();
         layoutParamsJson = ds.getJsonObject("key_note_layout_params");
         WindowManager.LayoutParams lp = getWindowLayoutParams();
         // With no saved JSON, the defaults from getWindowLayoutParams are kept. A missing key throws
         // and skips sizing dialogRoot, though any values already read stay applied.
         if (layoutParamsJson != null) {
            lp.x = layoutParamsJson.getInt("pos_x");
            lp.y = layoutParamsJson.getInt("pos_y");
            lp.width = layoutParamsJson.getInt("pos_width");
            lp.height = layoutParamsJson.getInt("pos_height");
         }

         RelativeLayout.LayoutParams rlLp =
               (RelativeLayout.LayoutParams) dialogRoot.getLayoutParams();
         rlLp.width = lp.width;
         rlLp.height = lp.height;
         dialogRoot.setLayoutParams(rlLp);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * true registers and false unregisters; any exception, such as unregistering a receiver that
    * was never registered, is caught and logged.
    */
   private void registerScreenOffReceiver(boolean isRegister) {
      try {
         if (isRegister) {
            IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenOffReceiver, filter);
         } else {
            context.unregisterReceiver(screenOffReceiver);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void show() {
      // Texts are applied before the base show, and the receiver is registered after it.
      applyTexts();
      super.show();
      registerScreenOffReceiver(true);
   }

   /**
    * Debounces writes: each call removes any pending task and posts it again 500 ms later, so
    * typing quickly leads to one write of the final text 500 ms after the last change. The task
    * holds only the latest string.
    */
   private void scheduleSave(String str) {
      if (saveTask == null) {
         saveTask = new SaveNoteTask();
      }
      saveTask.setNote(str);
      MyApplication.getInstance().mainHandler.removeCallbacks(saveTask);
      MyApplication.getInstance().mainHandler.postDelayed(saveTask, 500);
   }

   /**
    * Stores the current window x, y, width and height; after a resize, saveSize copies
    * dialogRoot's size into the window params first, so the enlarged bounds are not saved.
    */
   private void saveLayout() {
      try {
         if (layoutParamsJson == null) {
            layoutParamsJson = new JSONObject();
         }
         WindowManager.LayoutParams lp = getWindowLayoutParams();
         layoutParamsJson.put("pos_x", lp.x);
         layoutParamsJson.put("pos_y", lp.y);
         layoutParamsJson.put("pos_width", lp.width);
         layoutParamsJson.put("pos_height", lp.height);
         DataSave ds = DataSave.getDefault();
         ds.putJsonObject("key_note_layout_params", layoutParamsJson);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Focusable lets the editor take keyboard input; not focusable lets focus and key events go to
    * whatever lies behind the overlay. The layout is not persisted here.
    */
   private void setWindowFocusable(boolean focusable) {
      if (focusable) {
         windowParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      } else {
         windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      }
      updateWindow(false);
   }

   /*
    *  on touch outside
    *  => clear focus
    */
   private class OutsideTouchListener implements View.OnTouchListener {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
         if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            setWindowFocusable(false);
            quickToolsCard.setVisibility(View.GONE);
         }
         // The event is never consumed, so it still reaches other handlers.
         return false;
      }
   }

   private class BackKeyListener implements View.OnKeyListener {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
         // Acts only on the key release; after dropping focus it calls
         // QuickActions.pressBack(false) and leaves the event unconsumed.
         if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
               && event.getAction() == KeyEvent.ACTION_UP) {
            setWindowFocusable(false);
            QuickActions.pressBack(false);
         }
         return false;
      }
   }

   /*
    * drag dialog
    * => set focused when touch down
    */
   private class DragTouchListener implements View.OnTouchListener {

      private PointF downRaw;
      private PointF startPos;
      private Point screenSize;
      private boolean moved;

      private ViewConfiguration viewConfig;
      private int touchSlop;

      /**
       * Touch slop comes from the system configuration so a small jitter on tap does not start a
       * drag.
       */
      public DragTouchListener() {
         downRaw = new PointF();
         startPos = new PointF();
         viewConfig = ViewConfiguration.get(context);
         touchSlop = viewConfig.getScaledTouchSlop();
      }

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
         // Records the raw touch point and window position so each move is applied as an offset
         // from the start rather than added up frame by frame.
         case MotionEvent.ACTION_DOWN:
            screenSize = ScreenUtils.getScreenSize();
            downRaw.set(event.getRawX(), event.getRawY());
            startPos.set(windowParams.x, windowParams.y);
            moved = false;
            setWindowFocusable(true);
            break;
         case MotionEvent.ACTION_MOVE:
            // The drag starts only once the finger is more than the touch slop from the down
            // point; after that moved stays true for the rest of the gesture, even if the finger
            // returns.
            int offset =
                  (int) Math
                        .hypot(event.getRawX() - downRaw.x, event.getRawY()
                              - downRaw.y);
            if (offset > touchSlop) {
               moved = true;
            }
            if (moved) {
               float dx = event.getRawX() - downRaw.x;
               float dy = event.getRawY() - downRaw.y;
               int x = (int) (startPos.x + dx);
               int y = (int) (startPos.y + dy);
               // Keeps at least half the minimum size on screen: if MIN_WIDTH is 540 px and the
               // window is 800 px wide, x may range from -530 up to the screen width minus 270.
               x = Math.max(MIN_WIDTH / 2 - windowParams.width, x);
               x = Math.min(screenSize.x - MIN_WIDTH / 2, x);
               y = Math.max(MIN_HEIGHT / 2 - windowParams.height, y);
               // The bottom limit also subtracts the status bar height unless
               // ScreenUtils.isOverlayShowing() returns true.
               y =
                     Math.min(ScreenUtils.isOverlayShowing() ? screenSize.y
                           - MIN_WIDTH / 2 : screenSize.y - MIN_WIDTH / 2
                           - ScreenUtils.getStatusBarHeight(), y);
               windowParams.x = x;
               windowParams.y = y;
               updateWindow(false);
            }
            break;
         case MotionEvent.ACTION_UP:
            // A drag is persisted once it ends.
            if (moved) {
               saveLayout();
            }
            break;
         }
         // The card always consumes the touch so it receives the whole gesture.
         return true;
      }

   }

   /*
    * resize dialog
    * => make focused when touch down
    */
   private class ResizeTouchListener implements View.OnTouchListener {

      private PointF downRaw;
      private PointF startPos;
      private int startWidth;
      private int startHeight;

      public ResizeTouchListener() {
         downRaw = new PointF();
         startPos = new PointF();
      }

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
         // The window is enlarged first so later moves only need to resize dialogRoot.
         case MotionEvent.ACTION_DOWN:
            downRaw.set(event.getRawX(), event.getRawY());
            startPos.set(windowParams.x, windowParams.y);
            startWidth = windowParams.width;
            startHeight = windowParams.height;
            updateWindowBounds();
            setWindowFocusable(true);
            break;
         case MotionEvent.ACTION_MOVE:
            // New size is the start size plus the finger offset, floored at the minimum: dragging
            // 100 px left from a 600 px width gives 500 unless MIN_WIDTH is larger.
            float dx = event.getRawX() - downRaw.x;
            float dy = event.getRawY() - downRaw.y;
            int w = (int) (startWidth + dx);
            int h = (int) (startHeight + dy);
            w = Math.max(w, MIN_WIDTH);
            h = Math.max(h, MIN_HEIGHT);
            setDialogSize(w, h);
            break;
         case MotionEvent.ACTION_UP:
         // Cancel is treated like release, so both end the resize by shrinking the window back to
         // the dialog size.
         case MotionEvent.ACTION_CANCEL:
            saveSize();
            break;
         }
         return true;
      }

   }

   /*
    * edit text on touch
    * => make focused on touch down
    * => drag text selector when long pressing
    */
   private class SelectionTouchListener implements View.OnTouchListener {

      private PointF downPoint;

      private boolean moved;
      private int downLine;
      private int downOffset;
      private int currentLine;
      private int currentOffset;
      private long downTime;
      /**
       * IDLE until classified; CLICK for a quick tap; LONGPRESS for a held release without
       * movement; MOVING once the finger moves early, as in ordinary scrolling; DRAG when held
       * still past the long-press timeout, which then extends the selection.
       */
      private static final int SELECTION_IDLE = 0;
      private static final int SELECTION_CLICK = 1;
      private static final int SELECTION_LONGPRESS = 2;
      private static final int SELECTION_MOVING = 3;
      private static final int SELECTION_DRAG = 4;
      private int mode;

      private long tapTimeout;
      private long longPressTimeout;
      private ViewConfiguration viewConfig;
      private int touchSlop;

      /**
       * Keeps showMenu to one run per gesture; it is reset on ACTION_DOWN.
       */
      private boolean menuShown;

      public SelectionTouchListener() {
         downPoint = new PointF();
         viewConfig = ViewConfiguration.get(context);
         touchSlop = viewConfig.getScaledTouchSlop();
         longPressTimeout = ViewConfiguration.getLongPressTimeout();
         tapTimeout = ViewConfiguration.getTapTimeout();
      }

      @Override
      public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            mode = SELECTION_IDLE;
            downTime = System.currentTimeMillis();
            menuShown = false;
            moved = false;
            downPoint.set(event.getRawX(), event.getRawY());
            // Records the character under the finger as the fixed end of the selection;
            // getLineForVertical needs content coordinates, hence scrollY is added to the
            // view-local y.
            downLine =
                  noteEditor.getLayout().getLineForVertical(
                        (int) (noteEditor.getScrollY() + event.getY()));
            downOffset =
                  noteEditor.getLayout().getOffsetForHorizontal(downLine,
                        event.getX());
            setWindowFocusable(true);
            break;
         case MotionEvent.ACTION_MOVE:
            long t = System.currentTimeMillis() - downTime;
            // Only movement to the right or down beyond the slop counts, and only within the tap
            // timeout; a later move does not mark the gesture as moved.
            boolean moved = ((event.getRawX() - downPoint.x > touchSlop) ||
                  (event.getRawY() - downPoint.y > touchSlop));
            if (moved && t <= tapTimeout) {
               this.moved = true;
            }
            // Classification happens once from IDLE: holding still past the long-press timeout
            // gives DRAG, early movement gives MOVING.
            if (mode == SELECTION_IDLE) {
               if (!this.moved && t > longPressTimeout) {
                  mode = SELECTION_DRAG;
               }
               if (this.moved) {
                  mode = SELECTION_MOVING;
               }
            }
            if (mode == SELECTION_DRAG) {
               moveSelection(event);
            }
            break;
         case MotionEvent.ACTION_UP:
            // An unclassified release becomes CLICK within the tap timeout or LONGPRESS past the
            // long-press timeout; between the two it stays IDLE and shows no menu.
            if (mode == SELECTION_IDLE && !this.moved) {
               if ((System.currentTimeMillis() - downTime) <= tapTimeout) {
                  mode = SELECTION_CLICK;
               } else if ((System.currentTimeMillis() - downTime) >= longPressTimeout) {
                  mode = SELECTION_LONGPRESS;
               }
            }
            if (mode == SELECTION_LONGPRESS || mode == SELECTION_DRAG) {
               showMenu(event);
            }
            break;
         }
         // Only DRAG consumes the event, so taps, scrolling and normal editing still reach the
         // EditText.
         return mode == SELECTION_DRAG;
      }

      /**
       * Places the card at the upper of the two selection lines, in view coordinates, and moves it
       * up if it would pass touchDetectLayout's bottom. Example: line bottom 400, scrollY 100,
       * line height 50 and 2 dp as 4 px give a top of 246.
       */
      private synchronized void showMenu(MotionEvent event) {
         if (menuShown) return;
         menuShown = true;
         int index = currentLine > downLine ? downLine : currentLine;
         Logger.logInfo("-------------------"+index);
         int top =
               noteEditor.getLayout().getLineBottom(index)
                     - noteEditor.getScrollY() - noteEditor.getLineHeight()
                     - ScreenUtils.dpToPx(2.0F);
         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) quickToolsCard.getLayoutParams();
         lp.topMargin = top;
         if (top + lp.height > touchDetectLayout.getHeight()) {
            lp.topMargin = (touchDetectLayout.getHeight() - lp.height);
         }
         quickToolsCard.setLayoutParams(lp);
         quickToolsCard.setVisibility(View.VISIBLE);
      }

      private void moveSelection(MotionEvent event) {
         currentLine =
               noteEditor.getLayout().getLineForVertical(
                     (int) (noteEditor.getScrollY() + event.getY()));
         currentOffset =
               noteEditor.getLayout().getOffsetForHorizontal(currentLine,
                     event.getX());
         int max = noteEditor.getLineCount();
         if (currentLine > downLine) { // forward
            currentLine -= 2;
            currentLine = Math.max(0, currentLine);
            currentLine = Math.min(max, currentLine);
            int downNextLeft =
                  noteEditor.getLayout().getLineBottom(currentLine);
            int y = (int) (noteEditor.getScrollY() + event.getY());
            if (y >=
                  (downNextLeft + (noteEditor.getLineHeight() * 4))) {
               currentLine =
                     noteEditor.getLayout().getLineForVertical(
                           (int) (noteEditor.getScrollY() + event.getY()));
            } else if (y >= (downNextLeft + noteEditor
                  .getLineHeight() * 3)) {
               currentLine =
                     noteEditor.getLayout()
                           .getLineForVertical(
                                 (int) (noteEditor.getScrollY() + event.getY())) - 1;
               currentLine = Math.max(downLine, currentLine);
               currentLine = Math.min(max, currentLine);
            } else if (y >= (downNextLeft + noteEditor
                  .getLineHeight() * 2)) {
               currentLine =
                     noteEditor.getLayout()
                           .getLineForVertical(
                                 (int) (noteEditor.getScrollY() + event.getY())) - 2;
               currentLine = Math.max(downLine, currentLine);
               currentLine = Math.min(max, currentLine);
            } else if (y >= (downNextLeft + noteEditor
                  .getLineHeight())) {
               currentLine =
                     noteEditor.getLayout()
                           .getLineForVertical(
                                 (int) (noteEditor.getScrollY() + event.getY())) - 3;
               currentLine = Math.max(downLine, currentLine);
               currentLine = Math.min(max, currentLine);
            }
            currentOffset =
                  noteEditor.getLayout().getOffsetForHorizontal(currentLine,
                        event.getX());
         } else if (currentLine < downLine) { // backoward
            currentLine += 2;
            currentLine = Math.max(0, currentLine);
            currentLine = Math.min(downLine, currentLine);
            int downPreTop =
                  noteEditor.getLayout().getLineTop(currentLine);
            int y = (int) (noteEditor.getScrollY() + event.getY());
            if (y <= downPreTop
                  - (noteEditor.getLineHeight() * 4)) {
               currentLine =
                     noteEditor.getLayout().getLineForVertical(
                           (int) (noteEditor.getScrollY() + event.getY()));
               currentOffset =
                     noteEditor.getLayout().getOffsetForHorizontal(
                           currentLine, event.getX());
            } else if (y <= downPreTop
                  - (noteEditor.getLineHeight() * 3)) {
               currentLine =
                     noteEditor.getLayout()
                           .getLineForVertical(
                                 (int) (noteEditor.getScrollY() + event.getY())) + 1;
               currentLine = Math.max(0, currentLine);
               currentLine = Math.min(downLine, currentLine);
            } else if (y <= downPreTop
                  - (noteEditor.getLineHeight() * 2)) {
               currentLine =
                     noteEditor.getLayout()
                           .getLineForVertical(
                                 (int) (noteEditor.getScrollY() + event.getY())) + 2;
               currentLine = Math.max(0, currentLine);
               currentLine = Math.min(downLine, currentLine);
            } else if (y > downPreTop
                  - noteEditor.getLineHeight()) {
               // Within one line height above the reference line, that reference line itself is
               // used.
               currentOffset =
                     noteEditor.getLayout().getOffsetForHorizontal(
                           currentLine, event.getX());
               noteEditor.setSelection(downOffset, currentOffset);
               return;
            } else {
               currentLine =
                     noteEditor.getLayout()
                           .getLineForVertical(
                                 (int) (noteEditor.getScrollY() + event.getY())) + 3;
               currentLine = Math.max(0, currentLine);
               currentLine = Math.min(downLine, currentLine);
            }
            currentOffset =
                  noteEditor.getLayout().getOffsetForHorizontal(currentLine,
                        event.getX());
         }
         noteEditor.setSelection(downOffset, currentOffset);
      }
   }

   /**
    * Hides the visible card when a touch goes down outside it, checked with the raw screen point;
    * returning false lets the touch continue.
    */
   private class HideMenuTouchListener implements View.OnTouchListener {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
         switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            if (quickToolsCard.getVisibility() == View.VISIBLE && !ViewFinder.isPointInView(quickToolsCard, (int)event.getRawX(), (int)event.getRawY())) {
               quickToolsCard.setVisibility(View.GONE);
            }
            break;
         }
         return false;
      }
   }

   /**
    * Writes the text last given to setNote under key_note: always to app storage, and also to the
    * sdcard store when it is mounted. It runs on the main handler.
    */
   private class SaveNoteTask implements Runnable {

      private String text;

      public void setNote(String str) {
         text = str;
      }

      @Override
      public void run() {
         Logger.logInfo("save note");
         if (FileUtils.isSdcardMounted()) {
            DataSave ds =
                  DataSave.create(save_type.save_to_sdcard);
            ds.putString("key_note", text);
         }
         DataSave ds = DataSave.create(save_type.save_to_app);
         ds.putString("key_note", text);
      }

   }

   private class NoteTextWatcher implements TextWatcher {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
         // Fires for every change, including setText from loadNote; each one reschedules the
         // debounced save and hides the quick-tools card.
         noteText = s.toString();
         Logger.logInfo("-----------------" + noteText);
         scheduleSave(noteText);
         quickToolsCard.setVisibility(View.GONE);
      }

   }
}
