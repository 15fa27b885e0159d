/*
 * Lays out and draws a floating ring menu around a draggable ball, inside an overlay window whose
 * size and position follow the ball. setSize and setCenter record the ball's size and top-left
 * corner, and computeAngles derives an arc and radius from that. The arc depends on whether the
 * ball's center lies within the ring's reach of the top or bottom edge, and on which horizontal
 * half it is in. positionItems spaces the item views along that arc, updateLayoutParams sizes the
 * window, and layoutItems turns the items' screen positions into offsets inside the window.
 * MenuRing draws the ring and a highlighted sector, and getTouchedSector maps a touch point to one
 * of three sectors using the same angleRanges table.
 */
package floatmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selsavan.point.MyApplication;
import com.selsavan.point.TopLayerService;
import com.selsavan.point.layer.ExpandMenuLayer;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.List;

import menu.DefaultMenuProvider;
import menu.MenuProvider;

import app.util.OverlayLayoutParams;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ThemeResources;

/**
 * Layout state is shared across calls and filled in order: setSize, then setCenter, then
 * positionItems, updateLayoutParams and layoutItems. showAt and hide run those last three in that
 * order. Visibility is switched by resizing one window and passing the layer to TopLayerService.
 */
public class FloatMenu {
    private final Context context;
    private final OrientationEventListener listener;
    private WindowManager.LayoutParams layoutParams;
    /**
     * posX and posY are the ball's top-left corner in screen pixels, not its center; getCenter
     * adds half the ball size.
     */
    private int posX;
    private int posY;
    private int ballWidth;
    private int ballHeight;
    /**
     * Either baseRadius, or baseRadius plus expandOffset when the ball sits near the top or bottom
     * edge; positionItems places items on a circle of this radius.
     */
    private int radius;
    /**
     * Radius of the middle of the ring stroke. For example, an innerRadius of 60 and a ringWidth
     * of 20 give 70, and outerRadius becomes 80.
     */
    private int baseRadius;
    private int outerRadius;
    private int innerRadius;
    private int ringWidth;
    /**
     * startAngle and endAngle are in degrees, clockwise from the +x axis in screen coordinates.
     * The sweep is endAngle - startAngle and may be negative, which makes the arc run
     * counterclockwise.
     */
    private int startAngle;
    private int endAngle;
    /**
     * visible becomes true only in show, and expanded mirrors it. hideWindow acts only while
     * visible is true.
     */
    private boolean expanded;
    private boolean visible;
    /**
     * Set by computeAngles when the ball's center is closer than outerRadius to the top or bottom
     * edge; drawing, window sizing and hit testing all switch to their corner variant when it is
     * set.
     */
    private boolean nearEdge;
    private final int expandOffset;
    private MenuRing menuView;
    private List<MenuItem> items;
    private ExpandMenuLayer layer;

    /**
     * There are 36 rows of {from, to} degrees in six groups of three, one row per sector. Rows
     * 0-11 are the four near-edge corners and rows 12-17 the left and right sides, used in
     * landscape; rows 18-35 repeat that scheme for portrait. In every row the second value exceeds
     * the first, so each sweep is 30 or 56 degrees.
     */
    final int[][] angleRanges = new int[][]{
            new int[]{60, 90}, new int[]{30, 60}, new int[]{0, 30},
            new int[]{90, 120}, new int[]{120, 150}, new int[]{150, 180},
            new int[]{-30, 0}, new int[]{-60, -30}, new int[]{-90, -60},
            new int[]{-180, -150}, new int[]{-150, -120}, new int[]{-120, -90},
            new int[]{28, 84}, new int[]{-28, 28}, new int[]{-84, -28},
            new int[]{96, 152}, new int[]{152, 208}, new int[]{-152, -96},

            new int[]{60, 90}, new int[]{30, 60}, new int[]{0, 30},
            new int[]{90, 120}, new int[]{120, 150}, new int[]{150, 180},
            new int[]{-30, 0}, new int[]{-60, -30}, new int[]{-90, -60},
            new int[]{-180, -150}, new int[]{-150, -120}, new int[]{-120, -90},
            new int[]{28, 84}, new int[]{-28, 28}, new int[]{-84, -28},
            new int[]{96, 152}, new int[]{152, 208}, new int[]{-152, -96},
    };

    /**
     * Waits for a layout pass to measure an item whose size was not given, re-posting itself to
     * the view's queue until the measured width is nonzero.
     */
    private class MeasureRetry implements Runnable {
        private MenuItem item;
        private int attempts;

        public MeasureRetry(MenuItem item) {
            this.item = item;
            this.attempts = 0;
        }

        @Override
        public void run() {
            // It gives up after 10 retries; the item then keeps whatever measured size it has,
            // which may be 0.
            if( this.item.view.getMeasuredWidth() == 0 && this.attempts < 10) {
                this.attempts++;
                this.item.view.post(this);
                return;
            }
            this.item.width = this.item.view.getMeasuredWidth();
            this.item.height = this.item.view.getMeasuredHeight();
            // The view was made invisible while it was measured; restoring originalAlpha and
            // detaching it leaves it ready for layoutItems to attach it with explicit bounds.
            this.item.view.setAlpha(this.item.originalAlpha);
            FloatMenu.this.removeView(this.item.view);
        }
    }

    /**
     * The context comes from the application singleton rather than a caller, so the views live
     * outside any activity. The provider is attached before the ring view exists.
     */
    public FloatMenu(List<MenuItem> items, MenuProvider provider, boolean animated, MenuListener listener) {
        this.context = MyApplication.getInstance();
        this.expandOffset = ScreenUtils.dpToPx(45.0F); // dp
        this.ringWidth = (int)this.context.getResources().getDimension(R.dimen.circle_ring_width);
        this.innerRadius = (int)this.context.getResources().getDimension(R.dimen.circle_inner_radius);
        // Places the item circle at the middle of the ring stroke, which spans innerRadius to
        // outerRadius.
        this.baseRadius = this.ringWidth / 2 + this.innerRadius;
        this.outerRadius = this.innerRadius + this.ringWidth;
        this.startAngle = 110;
        this.endAngle = 250;
        this.radius = this.baseRadius;
        this.items = items;
        this.expanded = false;
        if(provider != null) {
            provider.attach(this);
        }
        this.menuView = new MenuRing(this.context);
        // 255 << 16 leaves the alpha byte at zero, so the background is fully transparent; it
        // replaces the color set in MenuRing's constructor.
        this.menuView.setBackgroundColor(255 << 16);
        this.menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE is a tap outside the window. Returning false leaves the event
                // unconsumed.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    FloatMenu.this.collapse(false);
                }
                return false;
            }
        });

        // Items built with a zero width or height are attached to the ring invisibly so a layout
        // pass can measure them; MeasureRetry records the size and detaches them afterwards.
        for(MenuItem item : items) {
            if(item.width == 0 || item.height == 0) {
                this.addView(item.view);
                item.view.setAlpha(0.0F);
                item.view.post(new MeasureRetry(item));
            }
        }

        // Only a real rotation change collapses the menu, not every sensor tick.
        this.listener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_UI) {
            // Starting at -1 makes the first callback record the current rotation, and it
            // collapses the menu if it is expanded at that moment.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int angle) {
                Display display = FloatMenu.this.getWindowManager().getDefaultDisplay();
                if(display.getRotation() != this.lastRotation) {
                    this.lastRotation = display.getRotation();
                    if(FloatMenu.this.isExpanded()) {
                        FloatMenu.this.collapse(false);
                    }
                }
            }
        };
        // The listener is enabled once here and is not disabled anywhere in this class.
        this.listener.enable();
    }

    /**
     * Requires layoutParams to be set by updateLayoutParams first. Item positions are screen
     * coordinates, so the window origin is subtracted: an item at (30, 500) in a window at (0,
     * 420) gets margins (30, 80).
     */
    private void layoutItems() {
        for(int i = 0; i < this.items.size(); ++i) {
            // Top-left gravity makes the margins act as absolute offsets.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(this.items.get(i).width, this.items.get(i).height, Gravity.TOP | Gravity.LEFT);
            layout.setMargins(this.items.get(i).x - this.layoutParams.x, this.items.get(i).y - this.layoutParams.y, 0, 0);
            (this.items.get(i).view).setLayoutParams(layout);
            this.attachToRing(this.items.get(i).view, layout);
        }
    }

    /**
     * A view that already has a parent, even a different one, only gets new layout params and is
     * not moved into the ring.
     */
    private void attachToRing(View view, ViewGroup.LayoutParams layoutParams) {
        if(view.getParent() == null) {
            this.menuView.addView(view, layoutParams);
        } else {
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Example: on a 1080x1920 screen with outerRadius 80, a 100x100 ball at (0, 10) has its center
     * at (50, 60). Since 60 < 80 it counts as near the top edge and lies in the left half, so the
     * arc runs from 75 to 15 degrees, down and to the right, with radius grown by expandOffset.
     */
    private void computeAngles() {
        int left = this.posX + this.ballWidth / 2;
        int top = this.posY + this.ballHeight / 2;
        int min = this.outerRadius;
        int max = ScreenUtils.getScreenSize().y - this.outerRadius;
        this.nearEdge = false;
        this.radius = this.baseRadius;
        int sa = 0;
        int ea = 0;
        if(top < min) {
            this.nearEdge = true;
            this.radius += this.expandOffset;
            if(left < ScreenUtils.getScreenSize().x / 2) {
                sa = 75;
                ea = 15;
            } else {
                sa = 105;
                ea = 165;
            }
        } else if(top > max) {
            this.nearEdge = true;
            this.radius += this.expandOffset;
            if(left < ScreenUtils.getScreenSize().x / 2) {
                sa = 345;
                ea = 285;
            } else {
                sa = 195;
                ea = 255;
            }
        } else if(left < ScreenUtils.getScreenSize().x / 2) {
            sa = 58;
            ea = -58;
        } else {
            sa = 122;
            ea = 238;
        }

        this.startAngle = sa;
        this.endAngle = ea;
    }

    /**
     * Creates the params on first use. The window then covers only the area the ring can reach,
     * measured outward from getCenter by padding, which is the outer radius plus expandOffset near
     * an edge.
     */
    private void updateLayoutParams() {
        if(this.layoutParams == null) {
            this.layoutParams = createLayoutParams();
        }

        int padding = this.outerRadius;
        if(this.nearEdge) {
            padding += this.expandOffset;
        }

        int halfWidth = ScreenUtils.getScreenSize().x / 2;
        int halfHeight = ScreenUtils.getScreenSize().y / 2;
        // Near an edge the window is a box in the screen corner. On the right, x = center.x -
        // padding and width = ballWidth / 2 + padding, with center.x snapped to screenWidth -
        // ballWidth / 2, so the box ends exactly at the screen edge.
        if(this.nearEdge) {
            this.layoutParams.width = this.ballWidth / 2 + padding;
            this.layoutParams.height = this.ballHeight / 2 + padding;
            this.layoutParams.x = getCenter().x < halfWidth? 0: getCenter().x - padding;
            this.layoutParams.y = getCenter().y < halfHeight? 0: getCenter().y - padding;
        } else if(getCenter().x < ScreenUtils.getScreenSize().x / 2) {
            this.layoutParams.width = this.ballWidth / 2 + padding;
            this.layoutParams.height = padding * 2;
            this.layoutParams.x = 0;
            this.layoutParams.y = getCenter().y - padding;
        } else {
            this.layoutParams.width = this.ballWidth / 2 + padding;
            this.layoutParams.height = padding * 2;
            this.layoutParams.x = ScreenUtils.getScreenSize().x - this.layoutParams.width;
            this.layoutParams.y = getCenter().y - padding;
        }
    }

    private boolean isLandscape() {
        return ScreenUtils.isLandscape();
    }

    /**
     * FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key input and touches outside the window
     * reach other windows. FLAG_WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE, which the
     * ring's touch listener uses to collapse the menu.
     */
    public static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = OverlayLayoutParams.createBase();
        OverlayLayoutParams.applyOverlayTypeCopy(params);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return params;
    }

    /**
     * FrameLayout that holds the item views as children and paints the ring and the highlighted
     * sector beneath them.
     */
    private class MenuRing extends FrameLayout {
        private RectF arcRect;
        private int borderColor;
        private int highlightColor;
        private final Paint ringPaint;
        private final Paint arcPaint;
        private final Context context;
        private Point touchSize;
        private int highlightIndex;

        public MenuRing(Context context) {
            this(context, null);
        }

        public MenuRing(Context context, AttributeSet attrs) {
            super(context, attrs);
            setBackgroundColor(0x77FFFF00);
            this.context = context;
            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(ringWidth);
            updateColors();
            arcRect = new RectF();
        }

        /**
         * Only sectors 0 to 2 are valid. In the corner case the comparisons against the screen
         * midlines are strict, so a center exactly on a midline matches no quadrant and returns
         * null, which means no highlight.
         */
        private int[] getSectorRange(int sector) {
            if(sector < 0 || sector > 2) {
                return null;
            }
            final int cx = getCenter().x;
            final int cy = getCenter().y;
            final int mx = ScreenUtils.getScreenSize().x / 2;
            final int my = ScreenUtils.getScreenSize().y / 2;
            // Landscape selects the first half of angleRanges.
            if(isLandscape()) {
                if(!nearEdge) {
                    if(cx < mx) {
                        return angleRanges[sector + 12];
                    } else {
                        return angleRanges[sector + 15];
                    }
                }

                if(cx < mx && cy < my) {
                    return angleRanges[sector + 0];
                } else if(cx > mx && cy < my) {
                    return angleRanges[sector + 3];
                } else if(cx < mx && cy > my) {
                    return angleRanges[sector + 6];
                } else if(cx > mx && cy > my) {
                    return angleRanges[sector + 9];
                }
            } else {
                if(!nearEdge) {
                    if(cx < mx) {
                        return angleRanges[sector + 30];
                    } else {
                        return angleRanges[sector + 33];
                    }
                }

                if(cx < mx && cy < my) {
                    return angleRanges[sector + 18];
                } else if(cx > mx && cy < my) {
                    return angleRanges[sector + 21];
                } else if(cx < mx && cy > my) {
                    return angleRanges[sector + 24];
                } else if(cx > mx && cy > my) {
                    return angleRanges[sector + 27];
                }
            }
            return null;
        }

        /**
         * onDraw reads touchSize without a null check, so setSize must run before the ring is
         * first drawn.
         */
        public void setTouchSize(Point size) {
            this.touchSize = size;
        }
        /**
         * postInvalidate queues the redraw on the UI thread, so this can be called from any
         * thread. An index outside 0 to 2 clears the highlight.
         */
        public void setHighlightIndex(int index) {
            this.highlightIndex = index;
            this.postInvalidate();
        }

        public void updateColors() {
            borderColor = ThemeResources.getThemeColor(this.context, R.color.color_bg_float_expand);
            highlightColor = ThemeResources.getThemeColor(this.context, R.color.color_bg_float_expand_light);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Works in the window's own coordinates. Near an edge the ball center sits half a ball
            // from the window corner nearest the screen corner; otherwise it is vertically
            // centered and half a ball in from the left or right side.
            final int radius = innerRadius;
            final int strokeWidth = ringWidth;
            final int cx = getCenter().x;
            final int cy = getCenter().y;
            final int mx = ScreenUtils.getScreenSize().x / 2;
            final int my = ScreenUtils.getScreenSize().y / 2;
            int ballX;
            int ballY;
            int fixedRadius = radius;
            if(nearEdge) {
                if(cx < mx) {
                    ballX = touchSize.x / 2;
                } else {
                    ballX = getWidth() - touchSize.x / 2;
                }

                if(cy < my) {
                    ballY = touchSize.y / 2;
                } else {
                    ballY = getHeight() - touchSize.y / 2;
                }

                // Matches the extra radius computeAngles adds, so the drawn ring lines up with the
                // item arc.
                fixedRadius += expandOffset;
            } else {
                ballX = touchSize.x / 2;
                ballY = getHeight() / 2;
                if(cx > mx) {
                    ballX = getWidth() - touchSize.x / 2;
                }
            }

            ringPaint.setColor(Color.TRANSPARENT);
            ringPaint.setStrokeWidth(ScreenUtils.dpToPx(1.0F));
            canvas.drawCircle((float)ballX, (float)ballY, (float)(fixedRadius - 1), ringPaint);
            ringPaint.setColor(borderColor);
            ringPaint.setStrokeWidth(strokeWidth);
            // The stroke is centered at fixedRadius + strokeWidth / 2, so it covers fixedRadius to
            // fixedRadius + strokeWidth: with 60 and 20 it is centered at 70 and spans 60 to 80.
            canvas.drawCircle((float)ballX, (float)ballY, (float)(fixedRadius + strokeWidth / 2), ringPaint);
            ringPaint.setColor(Color.TRANSPARENT);
            ringPaint.setStrokeWidth(ScreenUtils.dpToPx(1.0F));
            canvas.drawCircle((float)ballX, (float)ballY, (float)(strokeWidth + fixedRadius - ScreenUtils.dpToPx(1.0F)), ringPaint);
            int[] range = getSectorRange(this.highlightIndex);
            if(range != null) {
                arcPaint.setColor(highlightColor);
                // The highlight arc uses the same circle and stroke width as the ring, so it
                // paints over one section of it; the sweep is range[1] - range[0], which is 30 or
                // 56 degrees.
                int arcRadius = fixedRadius + ringWidth/2;
                arcRect.set(ballX - arcRadius, ballY - arcRadius, ballX + arcRadius, ballY + arcRadius);
                canvas.drawArc(arcRect, range[0], range[1] - range[0], false, arcPaint);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Starts with an empty item list, a DefaultMenuProvider and animation on; addItem calls chain.
     */
    public static class MenuBuilder {
        private List<MenuItem> items;
        private MenuProvider provider;
        private MenuListener listener;
        private boolean animated;

        public MenuBuilder(Context context) {
            this.items = new ArrayList<MenuItem>();
            this.provider = new DefaultMenuProvider();
            this.animated = true;
        }

        /**
         * Passing 0 for width or height makes the FloatMenu constructor measure the view itself.
         */
        public MenuBuilder addItem(View view, int width, int height) {
            this.items.add(new MenuItem(view, width, height));
            return this;
        }

        public FloatMenu build() {
            return new FloatMenu(this.items, this.provider, this.animated, this.listener);
        }
    }

    /**
     * x and y are the screen coordinates of the item's top-left corner, written by positionItems.
     * originalAlpha is taken at construction so measuring can hide the view and restore it
     * afterwards.
     */
    public static class MenuItem {
        public View view;
        public int width;
        public int height;
        public float originalAlpha;
        public int x;
        public int y;

        public MenuItem(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
            this.originalAlpha = view.getAlpha();
            this.x = 0;
            this.y = 0;
        }
    }

    public void setListener(MenuListener listener) {}

    /**
     * Does nothing while already visible. It recomputes the window from the current center but
     * keeps the item positions from the last showAt or hide.
     */
    public void show() {
        if(visible) {
            return;
        }

        updateLayoutParams();
        this.layoutParams.alpha = 1.0F;
        this.menuView.setLayoutParams(this.layoutParams);
        if(menuView.getParent() == null) {
            TopLayerService.getInstance().addViewSorted(layer);
        } else {
            TopLayerService.getInstance().updateView(layer);
        }

        visible = true;
        expanded = true;
    }

    public void refreshColors() {
        menuView.updateColors();
    }

    /**
     * Prepares the menu for a ball whose top-left is (x, y) while keeping the window invisible at
     * zero size and alpha; a later show restores size and alpha. Each step reads what the one
     * before it wrote: angles, then item positions, then window bounds, then item offsets.
     */
    public void showAt(int x, int y) {
        visible = false;
        expanded = false;
        setCenter(x, y);
        positionItems();
        updateLayoutParams();
        layoutItems();
        // This is zeroed only after layoutItems has used the real window origin for the item
        // margins.
        this.layoutParams.width = 0;
        this.layoutParams.height = 0;
        this.layoutParams.alpha = 0.0F;
        this.menuView.setLayoutParams(this.layoutParams);
        if(menuView.getParent() == null) {
            TopLayerService.getInstance().addViewSorted(layer);
        } else {
            TopLayerService.getInstance().updateView(layer);
        }
    }

    /**
     * Same as showAt but keeps the current center, re-placing items for a later show.
     */
    public void hide() {
        visible = false;
        expanded = false;
        positionItems();
        updateLayoutParams();
        layoutItems();
        this.layoutParams.width = 0;
        this.layoutParams.height = 0;
        this.layoutParams.alpha = 0.0F;
        this.menuView.setLayoutParams(this.layoutParams);
        if(menuView.getParent() == null) {
            TopLayerService.getInstance().addViewSorted(layer);
        } else {
            TopLayerService.getInstance().updateView(layer);
        }
    }

    /**
     * Lets MeasureRetry measure the view at its natural size.
     */
    public void addView(View view) {
        this.attachToRing(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the arc as a Path around getCenter in screen coordinates and samples points evenly by
     * length, which also works for a negative sweep. For an open arc with more than one item,
     * count drops by one so the first and last items sit on the arc's ends. With three items and
     * the arc 58 to -58, the items land at 58, 0 and -58 degrees; a single item sits at the arc
     * start. An empty list leaves the loop unentered, so nothing is divided by zero.
     */
    public Point positionItems() {
        Point center = this.getCenter();
        RectF rect = new RectF(
                (float)(center.x - this.radius),
                (float)(center.y - this.radius),
                (float)(center.x + this.radius),
                (float)(center.y + this.radius));
        Path path = new Path();
        path.addArc(rect, this.startAngle, this.endAngle - this.startAngle);
        PathMeasure measure = new PathMeasure(path, false);
        int count = this.items.size();
        if(Math.abs(this.endAngle - this.startAngle) < 360 && this.items.size() > 1) {
            --count;
        }

        for(int i = 0; i < this.items.size(); ++i) {
            float[] coords = new float[] {0.0F, 0.0F};
            measure.getPosTan((float)i * measure.getLength() / (float)count, coords, null);
            int dx = (int)coords[0];
            int dy = (int)coords[1];
            // Offsetting by half the item size centers each view on its arc point.
            this.items.get(i).x = dx - this.items.get(i).width / 2;
            this.items.get(i).y = dy - this.items.get(i).height / 2;
        }

        return center;
    }

    // Returns the ring sector (0..2) under the given screen point, or -1 if none.
    public int getTouchedSector(int x, int y) {
        // atan2 on screen deltas yields degrees from -180 to 180, clockwise from +x because y
        // grows downward. A hit must fall between innerRadius minus 10dp and outerRadius plus
        // 15dp, both pushed out by expandOffset near an edge. Matches return range % 3, so each
        // group of rows maps to sectors 0 to 2. Rows are checked in order, so a boundary angle
        // shared by two rows goes to the lower one: 60 degrees in the landscape top-left case
        // gives 0, not 1.
        Point center = this.getCenter();
        int index = -1;
        int distance = (int)Math.hypot((double)(x - center.x), (double)(y - center.y));
        double angle = Math.atan2((double)(y - center.y), (double)(x - center.x)) * 180.0D / Math.PI;
        int slop = ScreenUtils.dpToPx(10.0F);
        int extra = ScreenUtils.dpToPx(15.0F);
        int max = this.outerRadius + extra;
        int min = this.innerRadius - slop;
        if(this.nearEdge) {
            max += this.expandOffset;
            min += this.expandOffset;
        }

        int cx = ScreenUtils.getScreenSize().x / 2;
        int cy = ScreenUtils.getScreenSize().y / 2;
        if(distance >= min && distance <= max) {
            int range = -1;
            if(this.isLandscape()) {
                if(this.nearEdge) {
                    if(center.x < cx && center.y < cy) {
                        for(range = 0; range < 3; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    } else if(center.x > cx && center.y < cy) {
                        for(range = 3; range < 6; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    } else if(center.x < cx && center.y > cy) {
                        for(range = 6; range < 9; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    } else if(center.x > cx && center.y > cy) {
                        for(range = 9; range < 12; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    }
                } else if(center.x < cx) {
                    for(range = 12; range < 15; ++range) {
                        if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                            return range % 3;
                        }
                    }
                } else {
                    for(range = 15; range < 18; ++range) {
                        // The middle band runs past 180, where atan2 wraps to -180, so each angle
                        // is also tried one turn up.
                        if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]
                                || angle + 360.0D <= (double)this.angleRanges[range][1] && angle + 360.0D >= (double)this.angleRanges[range][0]) {
                            return range % 3;
                        }
                    }
                }
            } else {
                if(this.nearEdge) {
                    if(center.x < cx && center.y < cy) {
                        for(range = 18; range < 21; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    } else if(center.x > cx && center.y < cy) {
                        for(range = 21; range < 24; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    } else if(center.x < cx && center.y > cy) {
                        for(range = 24; range < 27; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    } else if(center.x > cx && center.y > cy) {
                        for(range = 27; range < 30; ++range) {
                            if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                                return range % 3;
                            }
                        }
                    }
                } else if(center.x < cx) {
                    for(range = 30; range < 33; ++range) {
                        if(angle <= (double)this.angleRanges[range][1] && angle >= (double)this.angleRanges[range][0]) {
                            return range % 3;
                        }
                    }
                } else {
                    // Portrait on the right side uses fixed bands instead of rows 33 to 35: 105 to
                    // 155 gives 0, above 155 or from -180 to below -155 gives 1, and -155 to -105
                    // gives 2. Tracing: 170 returns 1, -130 returns 2, 0 returns -1, and exactly
                    // 155 returns 0.
                    if(angle < 105.0D || angle > 155.0D) {
                        if((angle <= 155.0D || angle > 180.0D) && (angle < -180.0D || angle >= -155.0D)) {
                            if(angle >= -155.0D && angle <= -105.0D) {
                                return 2;
                            }
                        } else {
                            return 1;
                        }

                        return -1;
                    }

                    return 0;
                }
            }
        }

        // Reached, still -1, when the point is outside the band, no row matches, or the center
        // lies exactly on a screen midline in the corner case.
        return index;
    }

    /**
     * Delegates to hideWindow, so it has no effect while the menu is not visible.
     */
    public void collapse(boolean reposition) {
        this.hideWindow();
    }

    /**
     * Away from the top and bottom edges this is simply the ball's middle. Within outerRadius of
     * either edge it snaps to half a ball in from the nearest screen corner. Example: on a
     * 1080x1920 screen a 100x100 ball at (900, 5) has its middle at (950, 55); since 55 < 80 it
     * becomes (1030, 50).
     */
    public Point getCenter() {
        Point center = new Point(this.posX, this.posY);
        center.x += ballWidth / 2;
        center.y += ballHeight / 2;
        int min = this.outerRadius;
        int max = ScreenUtils.getScreenSize().y - this.outerRadius;
        if(center.y < min) {
            center.x = center.x < ScreenUtils.getScreenSize().x / 2?this.ballWidth / 2: ScreenUtils.getScreenSize().x - this.ballWidth / 2;
            center.y = this.ballHeight / 2;
        } else if(center.y > max) {
            center.x = center.x < ScreenUtils.getScreenSize().x / 2?this.ballWidth / 2: ScreenUtils.getScreenSize().x - this.ballWidth / 2;
            center.y = ScreenUtils.getScreenSize().y - this.ballHeight / 2;
        }

       return center;
    }

    /**
     * Null until updateLayoutParams has run once, through show, showAt or hide.
     */
    public WindowManager.LayoutParams getLayoutParamsValue() {
        return this.layoutParams;
    }

    public FrameLayout getMenuView() {
        return menuView;
    }

    public WindowManager getWindowManager() {
        return (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The window stays attached but shrinks to zero size and full transparency instead of being
     * removed, so a later show only has to update it.
     */
    public void hideWindow() {
        if(!visible) {
            return;
        }

        Logger.logStackTrace("");
        this.layoutParams.width = 0;
        this.layoutParams.height = 0;
        this.layoutParams.alpha = 0.0F;
        this.menuView.setLayoutParams(this.layoutParams);
        if(menuView.getParent() == null) {
            TopLayerService.getInstance().addViewSorted(layer);
        } else {
            TopLayerService.getInstance().updateView(layer);
        }

        visible = false;
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void openMenu(boolean reposition) {
        this.show();
    }

    public void removeView(View view) {
        this.menuView.removeView(view);
    }

    /**
     * show, showAt, hide and hideWindow pass this layer to TopLayerService, so it must be set
     * before any of them run.
     */
    public void setLayer(ExpandMenuLayer layer) {
        this.layer = layer;
    }

    /**
     * x and y are the ball's top-left corner. The arc and radius depend on the ball size, so
     * setSize should come first.
     */
    public void setCenter(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.computeAngles();
    }

    public void setHighlight(int index) {
        menuView.setHighlightIndex(index);
    }

    /**
     * The same size also goes to the ring, which uses it to place the ball inside the window when
     * drawing.
     */
    public void setSize(int width, int height) {
        this.ballWidth = width;
        this.ballHeight = height;
        menuView.setTouchSize(new Point(width, height));
    }

    public interface MenuListener {
    }
}
