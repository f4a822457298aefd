/*
 * Draws a paginated text page and turns touches and keys into page turns, chapter changes,
 * scrolling and auto-read speed changes. onSizeChanged splits the view into a centre rectangle and
 * four surrounding tap zones. onTouch tests the down point against those zones to pick a turn
 * direction in mCurrentOrientation (-1 back, 1 forward, 0 none) or a chapter jump through
 * reOpenFile. It then passes movement to the inherited paper-drag logic or, for animateType 3, to
 * a vertical scroller that computeScroll applies. onDraw repaints the page through the Reader when
 * needed, then draws the first-run hint, the title band and the progress bar on top. init(Reader,
 * OtherAction) must run before layout and touch handling, because nearly every path dereferences
 * reader.
 */
package org.telnorix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.util.ExpiredDateUtil;

import org.telnorix.Reader;
import org.telnorix.TextReader;
import org.telnorix.core.util.ReadArg;
import org.telnorix.data.SharedPreferenceHelper;
import org.telnorix.ui.TextReaderActivity;
import org.telnorix.utils.Font;

/**
 * Listens to its own touch and key events, as wired in init(), and draws over the paper-turning
 * base widget.
 */
public class ReaderView extends PaperWidget implements  View.OnKeyListener, View.OnTouchListener {

    /**
     * Source of pages, configuration and chapter navigation; onSizeChanged skips the zone layout
     * while this is still null.
     */
    protected Reader reader = null;

    /**
     * Tap zone that opens the menu through OtherAction.onCenterClick instead of turning a page.
     */
    protected RectF centerArea = new RectF();

    /**
     * Set on ACTION_DOWN inside centerArea and cleared when the gesture ends, so paper dragging is
     * skipped for that gesture.
     */
    private boolean touchOnCenterArea = false;

    /**
     * leftr and topr turn backward; rightr and bottomr turn forward. leftr and topr overlap at the
     * top-left, rightr and bottomr overlap at the bottom-right, and the four together cover
     * everything except centerArea.
     */
    protected RectF leftr = new RectF();

    protected RectF topr = new RectF();

    protected RectF rightr = new RectF();

    protected RectF bottomr = new RectF();

    /**
     * In auto-read mode the vertical offset of ACTION_UP from this point also decides whether the
     * speed goes up or down.
     */
    private final PointF pressedPoint = new PointF(); // when long click happens, to check if the touch point has moved

    /**
     * Last y already passed to reader.scroll in scroll mode. Each scroller animation resets it to
     * 0 because the scroller starts at y 0, so getCurrY minus this value is the next step.
     */
    private final PointF touchPoint = new PointF();

    /**
     * Obtained on the first ACTION_DOWN; only scroll mode (animateType 3) feeds it and reads a
     * fling velocity from it.
     */
    private VelocityTracker vTracker = null;

    /**
     * True from ACTION_DOWN until the finger moves beyond the tap radius; on UP it separates a tap
     * from a drag or fling.
     */
    private boolean isClick = false;

    /**
     * Compared with a squared distance, so the tap radius is sqrt(400) = 20 px.
     */
    private static final int MOVE_DISTANCE = 400;

    /**
     * Rebuilt in backgroundChanged; drawTopInfo enlarges it by 4 and then restores it, because the
     * same instance is shared.
     */
    private Font msgFont;

    private Font titlePicFont;

    public ReaderView(Context context) {
        super(context);
        init();
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Focusable in touch mode so that key events reach onKey even after touch input.
     */
    protected void init() {
        setDrawingCacheEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setOnKeyListener(this);
    }

    /**
     * Must be called before the first layout, so that onSizeChanged builds the tap zones and
     * resetContentRect has a reader.
     */
    public void init(Reader reader, OtherAction otherAction) {
        this.reader = reader;
        this.otherAction = otherAction;
    }

    /**
     * Centre zone is a third of the short side. Portrait 1080x1920: width 360, left 360, right
     * 720, top 180, bottom 1740 (a tall strip). Landscape 1920x1080: a 360 px square at left 780,
     * top 360.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w < h) {
            float width = Math.min(w, h) / 3f;

            centerArea.left = (w - width) / 2;
            centerArea.right = centerArea.left + width;
            centerArea.top = width / 2;
            centerArea.bottom = h - centerArea.top;
        } else {
            float width = Math.min(w, h) / 3f;
            centerArea.left = (w - width) / 2;
            centerArea.right = centerArea.left + width;
            centerArea.top = (h - width) / 2;
            centerArea.bottom = centerArea.top + width;
        }
        // Side zones hang off centerArea, so they must be computed after it; resetContentRect
        // reads reader padding and theme.
        if (reader != null) {
            leftr.left = 0;
            leftr.top = 0;
            leftr.bottom = getHeight() - 0;
            leftr.right = centerArea.left - 0;

            topr.left = leftr.left;
            topr.top = leftr.top;
            topr.bottom = centerArea.top - 0;
            topr.right = centerArea.right;

            rightr.left = centerArea.right + 0;
            rightr.right = getWidth() - 0;
            rightr.top = 0;
            rightr.bottom = getHeight() - 0;

            bottomr.left = centerArea.left;
            bottomr.top = centerArea.bottom + 0;
            bottomr.right = rightr.right;
            bottomr.bottom = rightr.bottom;

            resetContentRect();
        }
    }

    /**
     * Fonts are rebuilt on every background change because the title and title-picture colours
     * come from the current theme; reader must already be set.
     */
    public void backgroundChanged(boolean isUsedImage, String imagePath, boolean isTile, int color) {
        super.backgroundChanged(isUsedImage, imagePath, isTile, color);
        msgFont = new Font(getContext(), reader.readConfigureBean.msgFontSize, reader.readConfigureBean.currentTheme.titleTextColor);
        msgFont.setTypeface(getContext(), reader.readConfigureBean.ttfPath);
        titlePicFont = new Font(getContext(), reader.readConfigureBean.msgFontSize, reader.readConfigureBean.currentTheme.titlePicColor);
    }

    protected Rect contentRect = new Rect();

    protected Rect topInfoRect = new Rect();

    private OtherAction otherAction = null;

    /**
     * Example: width 1080, height 1920, padding left 40, right 40, top 80, bottom 60 gives
     * topInfoRect (40,0,1040,80) and contentRect (40,80,1040,1860), which the reader then
     * paginates.
     */
    public void resetContentRect() {
        topInfoRect.set(reader.readConfigureBean.leftPadding, 0, mWidth - reader.readConfigureBean.rightPadding, reader.readConfigureBean.topPadding);
        contentRect.set(reader.readConfigureBean.leftPadding, reader.readConfigureBean.topPadding,
                mWidth - reader.readConfigureBean.rightPadding, mHeight - reader.readConfigureBean.bottomPadding);
        backgroundChanged(reader.readConfigureBean.currentTheme.bgUsedImage, reader.readConfigureBean.currentTheme.bgImageName,
                reader.readConfigureBean.currentTheme.bgImageTiled, reader.readConfigureBean.currentTheme.bgColor);
        reader.onSizeChanged(contentRect);
    }

    /**
     * Host callbacks. If onLongClick returns true, runnableLongClick clears isLongClick again, so
     * the following UP is handled as a normal gesture; the onKeyAction result is ignored.
     */
    public interface OtherAction {
        void onCenterClick();

        boolean onLongClick();

        boolean onKeyAction();
    }

    public void changeTheme() {
        if (reader != null)
            reader.setFontAndPaint();
        backgroundChanged(reader.readConfigureBean.currentTheme.bgUsedImage, reader.readConfigureBean.currentTheme.bgImageName,
                reader.readConfigureBean.currentTheme.bgImageTiled, reader.readConfigureBean.currentTheme.bgColor);
    }

    /**
     * Forces a full background-and-page repaint on the next onDraw even when the paper layer could
     * draw; onDraw clears it once used.
     */
    public boolean forceReview = false;

    public void repaint() {
        clearAllPaper();
        forceReview = true;
        invalidate();
    }

    /**
     * Renders the whole view, including the overlays, into a new mWidth x mHeight ARGB bitmap by
     * running draw on an offscreen canvas.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas imgCanvas = new Canvas(bitmap);
        draw(imgCanvas);
        return bitmap;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas mCanvas) {
        // On a hardware canvas the view switches to a software layer; the animation handler is
        // then used only from JELLY_BEAN on, and while the scroller runs it gets a frame message
        // every 50 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mCanvas.isHardwareAccelerated()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    isUseAnimationHandler = true;
                } else {
                    isUseAnimationHandler = false;
                }
            }
        }
        if (isUseAnimationHandler && !mScroller.isFinished()) {
            animationHandler.sendEmptyMessageDelayed(MSG_FRAME, 50);
        }
        // Reads as (no motion action and not auto-read) || paper draw failed || forceReview.
        // Because of short-circuiting, onPaperDraw runs only when the first part is false.
        if (motionEventAction < 0 && !isAutoRead() || !onPaperDraw(mCanvas) || forceReview) {
            forceReview = false;
            paintBackground(mCanvas);
            reader.onDraw(this, mCanvas, 0);
        }
        // Hint overlay is drawn after the page, so it covers the page until the first touch
        // dismisses it.
        if (reader.readConfigureBean.showHint)
            drawHintFirst(mCanvas);

        drawTopInfo(mCanvas);
        drawBottomInfo(mCanvas);
    }

    /**
     * Returns false so that keys keep their default handling; the host action is suppressed while
     * the hint is showing.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (!reader.readConfigureBean.showHint && otherAction != null) {
            otherAction.onKeyAction();
        }
        return false;
    }

    private static final int HANDLER_AUTO_TO_END = -1;

    /**
     * Used here to post runnableLongClick 1 s after ACTION_DOWN and to cancel it; handleMessage
     * adds nothing.
     */
    private final Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Returns false when the chapter is not opened here: while loading is visible, or when a paid
     * chapter is locked and the VIP page is shown instead. Otherwise it returns the result of
     * activity.reOpen. reader.context must be a TextReaderActivity for the cast below.
     */
    public boolean reOpenFile(Chapter chapter, int positon) {
        reader.getFilesize();
        boolean isVip = chapter.isFree();
        if (!isVip) {
            Account acc = ReaderApp.getInstance().getAccountUtil().getAccount();
            // A monthly account stays entitled up to and including the moment its expiry date
            // equals the system time.
            if (acc != null && acc.isMonthly() && acc.getExpiredDate() >= ExpiredDateUtil.getSystemTime(reader.context)) {
                isVip = true;
            } else {
                isVip = false;
            }
        }
        TextReaderActivity activity = (TextReaderActivity) reader.context;
        View baseLoading = activity.findViewById(R.id.base_loading);
        // While loading is shown, the reader is stepped the opposite way to the chapter move the
        // caller just made. A positon of END comes from a previous-chapter tap, so it steps to the
        // next chapter; anything else steps back.
        if (baseLoading != null && baseLoading.getVisibility() == View.VISIBLE) {
            if (positon == TextReader.END) {
                reader.getNextChapter(true);
            } else {
                reader.getPreviousChapter(true);
            }
            return false;
        }
        // Only reached when neither free nor entitled, so activity.reOpen below always receives
        // false as its third argument.
        if (!isVip) {
            if (activity.isVipOnShow()) {
                activity.setVipPage(chapter, activity.getShelfBook(), positon);
            } else {
                // When the VIP page is not already showing, a fixed position value replaces the
                // caller's positon.
                activity.setVipPage(chapter, activity.getShelfBook(), 2);
            }
            return false;
        }
        return activity.reOpen(chapter, positon, !isVip, TextReaderActivity.ReOpenType.READINGOPEN);
    }

    /**
     * Always returns true, so this view consumes every touch. The hint screen takes priority, then
     * auto-read mode, then normal paging.
     */
    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        if (reader.readConfigureBean.showHint) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                SharedPreferenceHelper.saveShowHint(getContext(), false);
                reader.readConfigureBean.showHint = false;
                invalidate();
            }
            return true;
        }
        // Auto-read: DOWN shows the speed for 10 ticks and reloads the saved speed; UP changes it
        // only after a vertical drag longer than 15 dp. Example: speed 1.0 and a 20 dp drag down
        // gives 1.1, capped at 6; a drag up lowers it, with a floor of 0.1.
        if (isAutoRead()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showSpeedTimes = 10;
                pressedPoint.x = x;
                pressedPoint.y = y;
                autoReadRawSpeed = SharedPreferenceHelper.getAutoReadSpeed(getContext());
                invalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (showSpeedTimes < 0)
                    return true;
                showSpeedTimes = 10;
                // 15 dp is converted to pixels with the display density, e.g. 45 px at density 3.
                if (y - pressedPoint.y > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics())) {
                    autoReadRawSpeed += 0.1;
                    if (autoReadRawSpeed > 6) {
                        autoReadRawSpeed = 6;
                    } else {
                        hasShowMinToast = false;
                    }
                } else if (pressedPoint.y - y > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics())) {
                    autoReadRawSpeed -= 0.1;
                    if (autoReadRawSpeed < 0.1) {
                        autoReadRawSpeed = (float) 0.1;
                        if (!hasShowMinToast) {
                            hasShowMinToast = true;
                        }
                    } else {
                        hasShowMaxToast = false;
                    }
                } else {
                    return true;
                }
                SharedPreferenceHelper.saveAutoReadSpeed(getContext(), autoReadRawSpeed);
                invalidate();
            }
            return true;
        }
        int action = event.getAction();
        switch (action) {
            // The order of the checks matters: the centre is tested first, then the backward
            // zones, then the forward zones. Any other point gives orientation 0.
            case MotionEvent.ACTION_DOWN: {
                if (vTracker == null) {
                    vTracker = VelocityTracker.obtain();
                }
                pressedPoint.x = x;
                pressedPoint.y = y;
                touchPoint.x = pressedPoint.x;
                touchPoint.y = pressedPoint.y;
                isClick = true;
                isLongClick = false;
                // to begin a new pointer track, we must invalidate the current
                // pointer track.
                abortAnimation();
                invalidate();
                // Handle the long click event after 1s
                handler.postDelayed(runnableLongClick, 1000);
                if (centerArea.contains(x, y)) {
                    touchOnCenterArea = true;
                    break;
                } else if (leftr.contains(x, y) || topr.contains(x, y)) {
                    // Upper or lower half of the screen selects the corner passed to calcCornerXY;
                    // mHeight / 2 uses integer division.
                    if (y <= mHeight / 2) {
                        calcCornerXY(0, 0);
                    } else {
                        calcCornerXY(0, mHeight);
                    }
                    TextReaderActivity activity = (TextReaderActivity) reader.context;
                    // On the first page, or while the VIP page is showing, a backward tap moves to
                    // the previous chapter at TextReader.END instead of turning. It is ignored
                    // while loading is visible or the VIP animation runs.
                    if (reader.isFirstPage() || activity.isVipOnShow()) {
                        View baseLoading = activity.findViewById(R.id.base_loading);
                        if (baseLoading != null && baseLoading.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                        if (activity.isVipIsAni()) {
                            return true;
                        }
                        Chapter previous = reader.getPreviousChapter(true);
                        if (previous != null) {
                            mCurrentOrientation = 0;
                            reOpenFile(previous, TextReader.END);
                            return true;
                        } else {
                            mCurrentOrientation = 0;
                            Toast.makeText(getContext(), R.string.read_view_is_the_first_page, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // -1 is a backward turn within the chapter; resetTurnPageData later
                        // receives this value.
                        mCurrentOrientation = -1;
                    }
                } else if (rightr.contains(x, y) || bottomr.contains(x, y)) {
                    if (y <= mHeight / 2) {
                        calcCornerXY(mWidth, 0);
                    } else {
                        calcCornerXY(mWidth, mHeight);
                    }
                    TextReaderActivity activity = (TextReaderActivity) reader.context;
                    if (reader.isLastPage() || activity.isVipOnShow()) {
                        View baseLoading = activity.findViewById(R.id.base_loading);
                        if (baseLoading != null && baseLoading.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                        if (activity.isVipIsAni()) {
                            return true;
                        }
                        // Past the last page the next chapter opens at START. Without one,
                        // onReadEndlistener is called with no null check, so setOnReadEndListener
                        // must have run.
                        if (reader.hasNextChapter()) {
                            reOpenFile(reader.getNextChapter(true), TextReader.START);
                            mCurrentOrientation = 0;
                            return true;
                        } else {
                            mCurrentOrientation = 0;
                            readEnd = false;
                            readEnd = true;
                            onReadEndlistener.getReadEnd(true);
                        }
                    } else {
                        mCurrentOrientation = 1;
                    }
                } else {
                    mCurrentOrientation = 0;
                }
                // Types 1, 2, 4 and 5 use the inherited paper drag; 3 is vertical scrolling; 0
                // acts only on UP; 6 (auto-read) returned earlier.
                if (animateType == 1 || animateType == 5 || animateType == 2 || animateType == 4) {
                    if (doTouchEvent(event)) {
                        drawTwoPaper(reader);
                    }
                } else if (animateType == 3) {
                    // Clearing the tracker starts a fresh velocity sample for each gesture.
                    vTracker.clear();
                    vTracker.addMovement(event);
                }
            }
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves the tap radius isClick stays false, so the pending long
                // click is cancelled at that point.
                if (isClick) {
                    makeSureClick(x, y);
                    if (!isClick) {
                        handler.removeCallbacks(runnableLongClick);
                    }
                } else {
                    makeSureClick(x, y);
                }
                // While a long click is in effect the page neither drags nor scrolls.
                if (!isLongClick) {
                    float dy = y - touchPoint.y;
                    // Scroll mode ignores touchOnCenterArea, so a drag starting in the centre
                    // still scrolls. Moves of 1 px or less are held back and add up, because
                    // touchPoint.y does not move.
                    if (!touchOnCenterArea && (animateType == 1 || animateType == 5 || animateType == 2 || animateType == 4)) {
                        doTouchEvent(event);
                    } else if (animateType == 3) {
                        vTracker.addMovement(event);
                        if (Math.abs(dy) > 1f) {
                            reader.scroll(0, dy);
                            touchPoint.y = y;
                            invalidate();
                        }
                    }
                }
                break;

            // CANCEL is handled as a release so that a turn in progress is still completed or
            // redrawn.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isClick) {
                    makeSureClick(x, y);
                    if (!isClick) {
                        handler.removeCallbacks(runnableLongClick);
                    }
                } else {
                    makeSureClick(x, y);
                }
                if (!isLongClick) {
                    handler.removeCallbacks(runnableLongClick);
                    // 如果点击中边框
                    if (!touchOnCenterArea) {
                        if (animateType == 1 || animateType == 5 || animateType == 2 || animateType == 4) {
                            // If the paper layer accepts the release, a tap is reported and the
                            // turn animation starts. Turn data then advances in
                            // mCurrentOrientation; if the animation does not start, only a redraw
                            // follows.
                            if (doTouchEvent(event)) {
                                if (isClick) {
                                    makeOnClick();
                                }
                                if (startAnimation()) {
                                    resetTurnPageData(mCurrentOrientation);
                                } else {
                                    invalidate();
                                }
                            } else {
                                invalidate();
                            }
                        } else if (animateType == 3) {
                            // Scroll mode: a tap scrolls one page; a drag flings with the release
                            // velocity in px per second.
                            if (isClick) {
                                startClickAnimation();
                            } else {
                                vTracker.computeCurrentVelocity(1000);
                                startFlingAnimation((int) vTracker.getYVelocity());
                            }
                        } else if (animateType == 0) {
                            if (isClick) {
                                resetTurnPageData(mCurrentOrientation);
                                invalidate();
                            }
                        }
                    } else {
                        // A drag that starts in the centre does nothing; only a tap there opens
                        // the menu.
                        if (isClick && otherAction != null) {
                            otherAction.onCenterClick();
                        }
                    }
                } else {
                    // After a long click the half-turned paper is discarded and the plain page is
                    // shown.
                    clearAllPaper();
                    noPaperOnDraw();
                }

                // Per-gesture flags reset here so that the next ACTION_DOWN starts clean.
                touchOnCenterArea = false;
                isClick = false;
                isLongClick = false;
                break;
        }
        return true;
    }

    public interface OnReadEndListener {
        public void getReadEnd(boolean isLast);
    }

    private OnReadEndListener onReadEndlistener;

    public void setOnReadEndListener(OnReadEndListener onReadEndListener) {
        onReadEndlistener = onReadEndListener;
    }

    public void resetTurnPageData(int direction) {
        reader.resetTurnPageData(direction);
    }

    /**
     * Type 6 is auto-read; onTouch and onDraw both branch on it.
     */
    public boolean isAutoRead() {
        return animateType == 6;
    }

    /**
     * False for types 3, 5 and 6.
     */
    public boolean isCanAutoRead() {
        return (animateType != 3 && animateType != 5 && animateType != 6);
    }

    /**
     * Paper scrolling takes priority; the vertical scroller is applied only when
     * computePaperScroll returns false. Example: last y 100, current 130 scrolls the reader by 30.
     */
    @Override
    public void computeScroll() {
        if (!computePaperScroll() && !mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int offsetY = (int) (mScroller.getCurrY() - touchPoint.y);
            reader.scroll(0, offsetY);
            touchPoint.y = mScroller.getCurrY();
            postInvalidate();
        }
    }

    /**
     * Scrolls exactly one page. Example: line height 48 and 20 lines give 960, or -960 forward,
     * over 1300 ms. With orientation 0 it only stops the running scroll.
     */
    public void startClickAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (mCurrentOrientation == 0)
            return;
        touchPoint.y = 0f;
        int length = reader.getLineHeight() * reader.getLineOfPage();
        if (mCurrentOrientation == 1) {
            length *= -1;
        }
        mScroller.startScroll(0, 0, 0, length, 1300);
        invalidate();
    }

    public void startScrollAnimation(int lines) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        touchPoint.y = 0f;
        // Negative, so a positive lines scrolls the content up by that many lines.
        int distance = reader.getLineHeight() * lines * -1;
        mScroller.startScroll(0, 0, 0, distance, 1200);
        invalidate();
    }

    boolean readEnd = false;

    /**
     * Releases slower than 200 px per second in either direction are ignored, so slow lifts do not
     * coast; the fling is bounded to ±100000.
     */
    public void startFlingAnimation(int speedY) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (speedY > 200 || speedY < -200) {
            touchPoint.y = 0f;
            mScroller.fling(0, 0, 0, speedY, 0, 0, -100000, 100000);
            invalidate();
        }
    }

    private boolean isLongClick = false;

    /**
     * Runs 1 s after ACTION_DOWN unless the finger has moved away or lifted; otherAction must be
     * set, as it is called without a null check.
     */
    private final Runnable runnableLongClick = new Runnable() {
        @Override
        public void run() {
            isLongClick = true;
            if (otherAction.onLongClick())
                isLongClick = false;
        }
    };

    /**
     * Squared distance avoids a square root. Example: a move of (15,15) gives 450 > 400, so the
     * gesture is no longer a tap; nothing sets it back within the gesture.
     */
    private void makeSureClick(float x, float y) {
        if ((x - pressedPoint.x) * (x - pressedPoint.x) + (y - pressedPoint.y) * (y - pressedPoint.y) > MOVE_DISTANCE) {
            isClick = false;
        }
    }

    /**
     * Dark translucent panels are inset 10 px over each zone, with labels. topr keeps its right
     * edge and bottomr its left edge so they meet the centre panel.
     */
    private void drawHintFirst(Canvas canvas) {

        Paint paint = new Paint();
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        paint.setColor(0xcc333333);
        RectF mleftr = new RectF(leftr);
        mleftr.left += 10;
        mleftr.bottom -= 10;
        mleftr.top += 10;
        mleftr.right -= 10;
        RectF mtopr = new RectF(topr);
        mtopr.left += 10;
        mtopr.bottom -= 10;
        mtopr.top += 10;
        RectF mrightr = new RectF(rightr);
        mrightr.left += 10;
        mrightr.bottom -= 10;
        mrightr.top += 10;
        mrightr.right -= 10;
        RectF mbottomr = new RectF(bottomr);
        mbottomr.bottom -= 10;
        mbottomr.top += 10;
        mbottomr.right -= 10;
        // Both gradient colours are the same, so the drawable is a flat fill; it is used for its
        // per-corner radii.
        GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xcc333333, 0xcc333333});
        canvas.drawRoundRect(centerArea, 10, 10, paint);
        drawText(canvas, centerArea, R.string.read_view_click_menu);
        // Top-right corner is square where the left strip meets the top band.
        setCornerRadii(shadow, 10f, 0f, 10f, 10f);
        shadow.setBounds((int) mleftr.left, (int) mleftr.top, (int) mleftr.right, (int) mleftr.bottom);
        shadow.draw(canvas);
        canvas.save();
        canvas.clipRect(mtopr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipOutRect(mleftr);
        } else {
            // The left strip is cut out, so the rounded top fill does not paint over it where the
            // two overlap.
            canvas.clipRect(mleftr, Region.Op.DIFFERENCE);
        }
        canvas.drawRoundRect(mtopr, 10, 10, paint);
        canvas.restore();
        drawText(canvas, mtopr, R.string.read_view_click_read_previous);
        // Bottom-left corner is square where the right strip meets the bottom band.
        setCornerRadii(shadow, 10f, 10f, 10f, 0f);
        shadow.setBounds((int) mrightr.left, (int) mrightr.top, (int) mrightr.right, (int) mrightr.bottom);
        shadow.draw(canvas);
        canvas.save();
        canvas.clipRect(mbottomr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipOutRect(mrightr);
        } else {
            canvas.clipRect(mrightr, Region.Op.DIFFERENCE);
        }
        canvas.drawRoundRect(mbottomr, 10, 10, paint);
        canvas.restore();
        drawText(canvas, mbottomr, R.string.read_view_click_read_next);
    }

    private void drawText(Canvas canvas, RectF rect, int textId) {
        String text = getContext().getString(textId);
        Paint textPaint = new Paint();
        textPaint.setStrokeCap(Paint.Cap.BUTT);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ReadArg.FONT_MEDIUM_SIZE);
        float measureText = textPaint.measureText(text);

        // Centres the text horizontally. Example: rect width 300 and text width 100 give x = left
        // + 100.
        float x = rect.left + (rect.right - rect.left - measureText) / 2;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float fontHeight = (float) Math.ceil(metrics.descent - metrics.ascent);
        // Baseline places the box of height ceil(descent - ascent) in the middle of the rect.
        // Example: ascent -30, descent 10, rect top 0 and height 100 give y = 30 + 30 = 60.
        float y = rect.top + (rect.bottom - rect.top - fontHeight) / 2 + (fontHeight - metrics.descent);
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * GradientDrawable expects x,y pairs for top-left, top-right, bottom-right and bottom-left, in
     * that order.
     */
    private void setCornerRadii(GradientDrawable drawable, float radius, float tr, float br, float bl) {
        drawable.setCornerRadii(new float[]{radius, radius, tr, tr, br, br, bl, bl});
    }

    private boolean isUseAnimationHandler = false;

    private boolean hasShowMaxToast = false;

    private boolean hasShowMinToast = false;

    private int tempAnimation = 0;

    /**
     * Draws the title band inside the top padding: a rule along its bottom edge, then file
     * name/title with the baseline at three quarters of the band height.
     */
    private void drawTopInfo(Canvas canvas) {
        String msg = reader.getTitleName();
        msgFont.setSize(getContext(), reader.readConfigureBean.msgFontSize + 4);

        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipRect(topInfoRect);
        } else {
            // REPLACE discards any existing clip on older APIs; from P on, the clip intersects the
            // current one.
            canvas.clipRect(topInfoRect, Region.Op.REPLACE);
        }
        int left = topInfoRect.left + 10;
        Paint paint = msgFont.getPaint();
        canvas.drawLine(topInfoRect.left, topInfoRect.bottom, topInfoRect.right, topInfoRect.bottom, paint);
        float fontLineSpace = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, reader.context.getResources().getDisplayMetrics());
        String fileName = reader.getFileName();
        float fileNameWidth = msgFont.stringWidth(fileName);
        // Names longer than 6 characters are cut. Example: "Chronicles" becomes "Chroni..." and
        // then "Chroni.../".
        if (fileName.length() > 6) {
            fileName = fileName.substring(0, 6) + "...";
        }
        fileName += "/";
        float textLeftWidth = msgFont.stringWidth(fileName);
        {

            left += 8;
            canvas.drawText(fileName, left, 3 * topInfoRect.height() / 4, msgFont.getPaint());
            canvas.drawText(msg, (int) (left + textLeftWidth), 3 * topInfoRect.height() / 4, msgFont.getPaint());
        }
        msgFont.setSize(getContext(), reader.readConfigureBean.msgFontSize);
        canvas.restore();
    }

    /**
     * Draws a 3 px progress bar along the bottom edge and, when requested, a bookmark image at the
     * top-right corner.
     */
    private void drawBottomInfo(Canvas canvas) {
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipRect(0,mHeight-3,mWidth,mHeight);
        } else {
            canvas.clipRect(0, mHeight - 3, mWidth, mHeight, Region.Op.REPLACE);
        }
        int percent = reader.getPercent();
        // getPercent is read as hundredths of a percent (0 to 10000). Example: 2500 on a 1080 px
        // view gives x = 270, red up to x and black after it.
        int x = percent * mWidth / 10000;
        Paint unreadPaint = new Paint();
        unreadPaint.setColor(Color.parseColor("#000000"));
        canvas.drawRect(x, mHeight - 3, mWidth, mHeight, unreadPaint);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff3300"));
        canvas.drawRect(0, mHeight - 3, x, mHeight, paint);
        if (reader.sholdShowBookMarkPic) {
            Bitmap mBitmap = BitmapFactory.decodeResource(reader.context.getResources(),
                    R.drawable.gfdark);
            int bookMarkLeft = mWidth - mBitmap.getWidth();
            int bookMarkheight = mBitmap.getHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The bar's 3 px clip is dropped first, as REPLACE does below.
                canvas.restore();
                canvas.save();
                canvas.clipRect(bookMarkLeft,0,mWidth,bookMarkheight);
            } else {
                canvas.clipRect(bookMarkLeft, 0, mWidth, bookMarkheight, Region.Op.REPLACE);
            }
            canvas.drawBitmap(mBitmap, bookMarkLeft, 0, null);
        }
        // Balances the save at the top, or the second save made in the bookmark branch.
        canvas.restore();
    }
}
