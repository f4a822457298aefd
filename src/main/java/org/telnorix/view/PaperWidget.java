package org.telnorix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import org.telnorix.Reader;
import org.telnorix.res.Res;

/**
 * The page background and the page-turn animations of ReaderView.
 * <p>
 * A turn first renders the current page and the target page into two bitmaps (drawTwoPaper).
 * Frames are then drawn from those bitmaps while the finger, or mScroller after the release, moves
 * the touch point. The reader itself is moved by the caller (resetTurnPageData) as soon as
 * startAnimation reports that the turn completes, so once the animation ends and
 * motionEventAction is back to -1, ReaderView's onDraw paints the new page from the reader.
 */
public class PaperWidget extends View {

    protected static final int MSG_FRAME = 1;

    private static final int FRAME_DELAY = 16;

    protected int mWidth;

    protected int mHeight;

    // Shared with the vertical scroll mode of ReaderView.
    protected Scroller mScroller;

    // The last touch action of the turn in progress, ACTION_UP while it animates, and -1 when idle.
    protected int motionEventAction = -1;

    // 0 none, 1 curl, 2 cover, 3 vertical scroll (done by ReaderView), 4 slide, 5 drawn as cover,
    // 6 auto-read.
    protected int animateType = 0;

    // -1 turns back, 1 turns forward, 0 means no turn for this gesture.
    protected int mCurrentOrientation = 0;

    // Auto-read speed and the number of frames its speed overlay stays up; kept by ReaderView.
    protected float autoReadRawSpeed = 1.5f;

    protected int showSpeedTimes = 0;

    // MSG_FRAME is a frame tick: it advances the scroller, redraws, and ticks again until the
    // scroller stops. It keeps animations going where no draw pass calls computeScroll.
    protected final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_FRAME)
                return;
            removeMessages(MSG_FRAME);
            if (!computePaperScroll())
                computeScroll();
            invalidate();
            if (paperAnimating || !mScroller.isFinished())
                sendEmptyMessageDelayed(MSG_FRAME, FRAME_DELAY);
        }
    };

    private Bitmap curPage = null;

    private Bitmap targetPage = null;

    private boolean pagesReady = false;

    private boolean paperAnimating = false;

    private boolean clickTurn = false;

    private final PointF downPoint = new PointF();

    private final PointF touch = new PointF();

    private float cornerY = 0;

    private Drawable background = new ColorDrawable(Color.WHITE);

    // The back of a curled page shows the text faintly through the paper.
    private final Paint backPaint = new Paint();

    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0});

    private final GradientDrawable crease = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x44000000, 0});

    public PaperWidget(Context context) {
        this(context, null);
    }

    public PaperWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaperWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        backPaint.setAlpha(48);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        recycle();
        if (w > 0 && h > 0) {
            curPage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            targetPage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    public void backgroundChanged(boolean isUsedImage, String imagePath, boolean isTile, int color) {
        Drawable image = null;
        if (isUsedImage && !TextUtils.isEmpty(imagePath)) {
            image = Res.getDrawable(getContext(), imagePath, isTile);
            // Res wraps a failed decode in an empty drawable; the color is used then.
            if (((BitmapDrawable) image).getBitmap() == null)
                image = null;
        }
        background = image != null ? image : Res.getDrawable(color);
        clearAllPaper();
        invalidate();
    }

    public void paintBackground(Canvas canvas) {
        background.setBounds(0, 0, mWidth, mHeight);
        background.draw(canvas);
    }

    public void setAnimation(int mode) {
        abortAnimation();
        animateType = mode;
        invalidate();
    }

    /**
     * Stops a running turn (or vertical fling) where it is. A completed turn was already committed
     * by the caller, so the next frame shows its target page.
     */
    public void abortAnimation() {
        if (!mScroller.isFinished())
            mScroller.abortAnimation();
        paperAnimating = false;
        clickTurn = false;
        motionEventAction = -1;
    }

    public void calcCornerXY(float x, float y) {
        // The curl always lifts a corner of the right edge, because the left edge is the spine, so
        // only the touched half decides between the top and the bottom corner.
        cornerY = y <= mHeight / 2f ? 0 : mHeight;
    }

    public void clearAllPaper() {
        pagesReady = false;
    }

    public void noPaperOnDraw() {
        abortAnimation();
        invalidate();
    }

    public void recycle() {
        abortAnimation();
        animationHandler.removeMessages(MSG_FRAME);
        pagesReady = false;
        if (curPage != null)
            curPage.recycle();
        if (targetPage != null)
            targetPage.recycle();
        curPage = null;
        targetPage = null;
    }

    /**
     * Feeds a gesture of a page-turn type. DOWN starts a turn when a direction is set, MOVE and UP
     * move the touch point. Returns true while a turn is being dragged.
     */
    public boolean doTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mCurrentOrientation == 0 || curPage == null)
                return false;
            downPoint.set(event.getX(), event.getY());
            clickTurn = false;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (motionEventAction < 0 || paperAnimating)
                return false;
        } else {
            return false;
        }
        motionEventAction = action;
        touch.set(event.getX(), event.getY());
        invalidate();
        return true;
    }

    /**
     * Renders the current page and the page in mCurrentOrientation, each over the background.
     */
    public void drawTwoPaper(Reader reader) {
        if (curPage == null || mCurrentOrientation == 0)
            return;
        Canvas canvas = new Canvas(curPage);
        paintBackground(canvas);
        reader.onDraw(this, canvas, 0);
        canvas = new Canvas(targetPage);
        paintBackground(canvas);
        reader.onDraw(this, canvas, mCurrentOrientation);
        pagesReady = true;
    }

    public void makeOnClick() {
        clickTurn = true;
    }

    /**
     * Animates the released page to its end. A tap, or a drag that ended on the turning side of
     * its press point, completes the turn and returns true; any other drag falls back and returns
     * false.
     */
    public boolean startAnimation() {
        if (motionEventAction < 0 || mCurrentOrientation == 0)
            return false;
        boolean complete = clickTurn || (touch.x - downPoint.x) * mCurrentOrientation < 0;
        clickTurn = false;
        float endX;
        float endY = touch.y;
        if (animateType == 1) {
            // The fold runs through the touch point: at (0, corner) the page lies flat on the
            // left, at (width, corner) it lies flat on the right.
            endX = complete == (mCurrentOrientation > 0) ? 0 : mWidth;
            endY = cornerY;
        } else {
            endX = complete ? downPoint.x - mCurrentOrientation * mWidth : downPoint.x;
        }
        int dx = Math.round(endX - touch.x);
        int dy = Math.round(endY - touch.y);
        mScroller.startScroll(Math.round(touch.x), Math.round(touch.y), dx, dy, 200 + 400 * Math.abs(dx) / Math.max(mWidth, 1));
        paperAnimating = true;
        motionEventAction = MotionEvent.ACTION_UP;
        animationHandler.sendEmptyMessageDelayed(MSG_FRAME, FRAME_DELAY);
        invalidate();
        return complete;
    }

    /**
     * Advances a running turn. Returns true when a turn was running, so ReaderView leaves the
     * scroller to it; the last frame sets motionEventAction back to -1.
     */
    public boolean computePaperScroll() {
        if (!paperAnimating)
            return false;
        boolean more = mScroller.computeScrollOffset();
        touch.set(mScroller.getCurrX(), mScroller.getCurrY());
        if (!more || mScroller.isFinished()) {
            paperAnimating = false;
            motionEventAction = -1;
        }
        postInvalidate();
        return true;
    }

    /**
     * Key-driven turn: animates like a tap at the bottom corner of the turning side. The caller
     * commits the move with resetTurnPageData right after.
     */
    public void turnPage(Reader reader, int dir) {
        abortAnimation();
        mCurrentOrientation = dir;
        if (dir == 0 || curPage == null || !(animateType == 1 || animateType == 2 || animateType == 4 || animateType == 5)) {
            invalidate();
            return;
        }
        calcCornerXY(0, mHeight);
        float x = dir > 0 ? mWidth - mWidth / 10f : mWidth / 10f;
        float y = mHeight - mHeight / 20f;
        downPoint.set(x, y);
        touch.set(x, y);
        drawTwoPaper(reader);
        motionEventAction = MotionEvent.ACTION_DOWN;
        makeOnClick();
        startAnimation();
    }

    /**
     * Draws the frame of the turn in progress. Returns false when there is none (or no cached
     * pages), so ReaderView paints the page from the reader.
     */
    public boolean onPaperDraw(Canvas canvas) {
        if (motionEventAction < 0 || !pagesReady || mCurrentOrientation == 0)
            return false;
        if (animateType == 1) {
            drawCurl(canvas);
        } else if (animateType == 2 || animateType == 5) {
            drawCover(canvas);
        } else if (animateType == 4) {
            drawSlide(canvas);
        } else {
            return false;
        }
        return true;
    }

    private float dragOffset() {
        // Forward turns move left (-width..0), backward turns move right (0..width).
        float dx = touch.x - downPoint.x;
        if (mCurrentOrientation > 0)
            return Math.max(-mWidth, Math.min(0, dx));
        return Math.max(0, Math.min(mWidth, dx));
    }

    private int shadowWidth() {
        return Math.max(mWidth / 20, 1);
    }

    private void drawSlide(Canvas canvas) {
        float dx = dragOffset();
        canvas.drawBitmap(curPage, dx, 0, null);
        canvas.drawBitmap(targetPage, dx + mCurrentOrientation * mWidth, 0, null);
    }

    private void drawCover(Canvas canvas) {
        // Going forward the current page slides off the next one; going back the previous page
        // slides in over the current one. Its right edge casts a shadow on the page below.
        boolean forward = mCurrentOrientation > 0;
        float left = forward ? dragOffset() : dragOffset() - mWidth;
        canvas.drawBitmap(forward ? targetPage : curPage, 0, 0, null);
        canvas.drawBitmap(forward ? curPage : targetPage, left, 0, null);
        int edge = (int) (left + mWidth);
        shadow.setBounds(edge, 0, edge + Math.min(shadowWidth(), edge), mHeight);
        shadow.draw(canvas);
    }

    private void drawCurl(Canvas canvas) {
        // Going forward the current page is lifted off the next one; going back the previous page
        // is laid down over the current one.
        boolean forward = mCurrentOrientation > 0;
        Bitmap top = forward ? curPage : targetPage;
        canvas.drawBitmap(forward ? targetPage : curPage, 0, 0, null);
        // The corner C of the right edge lands on T, so the fold is the perpendicular bisector of
        // CT. T is chosen so that the fold runs through the touch point, and it is kept within a
        // page width of the spine corner (0, cornerY) so the page never tears off the spine.
        float cx = mWidth;
        float tx = 2 * touch.x - cx;
        float ty = 2 * touch.y - cornerY;
        double spine = Math.hypot(tx, ty - cornerY);
        if (spine > mWidth) {
            tx = (float) (tx * mWidth / spine);
            ty = cornerY + (float) ((ty - cornerY) * mWidth / spine);
        }
        float dist = (float) Math.hypot(cx - tx, cornerY - ty);
        if (dist < 1) {
            canvas.drawBitmap(top, 0, 0, null);
            return;
        }
        float mx = (cx + tx) / 2;
        float my = (cornerY + ty) / 2;
        // In the fold frame the origin is on the fold and x points to the corner: x < 0 is the
        // flat side, x > 0 shows the page below. Mirroring x there folds the page over.
        float deg = (float) Math.toDegrees(Math.atan2(cornerY - ty, cx - tx));
        int big = 2 * (mWidth + mHeight);
        int sw = (int) Math.min(shadowWidth(), Math.min(mx, dist / 2));

        canvas.save();
        canvas.translate(mx, my);
        canvas.rotate(deg);
        canvas.clipRect(-big, -big, 0, big);
        canvas.rotate(-deg);
        canvas.translate(-mx, -my);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.restore();

        canvas.save();
        canvas.translate(mx, my);
        canvas.rotate(deg);
        if (sw > 0) {
            shadow.setBounds(0, -big, sw, big);
            shadow.draw(canvas);
        }
        // The back of the folded part, mirrored over the fold onto the flat side.
        canvas.clipRect(-big, -big, 0, big);
        canvas.scale(-1, 1);
        canvas.rotate(-deg);
        canvas.translate(-mx, -my);
        canvas.clipRect(0, 0, mWidth, mHeight);
        paintBackground(canvas);
        canvas.drawBitmap(top, 0, 0, backPaint);
        if (sw > 0) {
            canvas.translate(mx, my);
            canvas.rotate(deg);
            canvas.scale(-1, 1);
            crease.setBounds(-sw, -big, 0, big);
            crease.draw(canvas);
        }
        canvas.restore();
    }
}
