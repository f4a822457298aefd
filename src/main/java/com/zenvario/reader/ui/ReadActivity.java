/*
 * Runs the book reading screen. It resolves which book to open from the launching intent, hands
 * page drawing and turning to a ReaderView backed by a TextReader, and lays a menu panel over the
 * page with bottom buttons for font, theme, brightness, night mode, catalog, orientation,
 * bookmarks and more settings. Opening and closing that panel goes through
 * coverPanelVisibleChange, which rebuilds the bottom bar each time the panel opens. Reading
 * settings live in one ReadConfigureBean and are saved through SharedPreferenceHelper as they
 * change, while the last day theme and seek progress are kept in sssp. Between onResume and
 * onPause a self-reposting handler lets the screen time out after roughly two minutes without
 * touches, a battery receiver is registered, and an interstitial ad is shown if one has loaded.
 */
package com.zenvario.reader.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenvario.reader.R;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.ui.view.CommonDialog;
import com.zenvario.readerapi.entity.Account;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.ReadIntent;
import com.zenvario.readerapi.entity.SOURCE_TYPE;
import com.zenvario.readerapi.entity.ShelfBook;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.ExpiredDateUtil;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.PromptManager;
import com.zenvario.readerapi.util.StringUtil;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.telnorix.ClientReader;
import org.telnorix.Reader;
import org.telnorix.TextReader;
import org.telnorix.api.FormatType;
import org.telnorix.api.util.FormatFactory;
import org.telnorix.bean.MarkPointBean;
import org.telnorix.bean.ReadConfigureBean;
import org.telnorix.bean.ThemeBean;
import org.telnorix.core.Book;
import org.telnorix.core.util.ReadArg;
import org.telnorix.data.BookMarkManagement;
import org.telnorix.data.SharedPreferenceHelper;
import org.telnorix.ui.CustomActivity;
import org.telnorix.ui.ReaderMoreSettiongActivity;
import org.telnorix.ui.TextReaderActivity;
import org.telnorix.view.ReaderView;

/**
 * Implements ReaderView.OtherAction so the page view can report center taps, key actions and long
 * presses back to this activity.
 */
public class ReadActivity extends BaseActivity implements ReaderView.OtherAction {

    /**
     * What code of the screen-timeout message; the handler acts only on messages with this code,
     * and onPause removes pending ones by it.
     */
    private static final int TIMER = 200;

    private FrameLayout readerControl;

    private FrameLayout readerMenu;

    private FrameLayout readerBottomBar;

    private FrameLayout readerPopWindow;

    /**
     * Null when no ad is ready to show; the load callback sets it, and dismissal or any failure
     * clears it.
     */
    InterstitialAd mInterstitialAd = null;

    protected LayoutInflater inflater = null;

    private ArrayList<RelativeLayout> controlBarList;

    private ArrayList<TableLayout> controlBarRowList;

    /**
     * Created in initLayout; LongPressRunnable reposts this same instance, so a repeat is stopped
     * by clearing continueRun on it or removing it from handlerJump.
     */
    private LongPressRunnable mLongPressRunnable = null;

    /**
     * Panel indices passed to showControlPanelBrightness. Only BOTTOM_FONT, BOTTOM_STYLE and
     * BOTTOM_BRIGHTNESS select a section there; any other index, BOTTOM_ALL included, leaves the
     * sections as the inflated layout sets them.
     */
    private static final int BOTTOM_ALL = 0;

    private static final int BOTTOM_FONT = 1;

    private static final int BOTTOM_STYLE = 2;

    private static final int BOTTOM_BRIGHTNESS = 3;

    private static final int BOTTOM_NIGHT = 4;

    private static final int BOTTOM_CATALOG = 5;

    private static final int BOTTOM_CROSS = 6;

    private static final int BOTTOM_PROGRESS = 7;

    private static final int BOTTOM_SETTING = 8;

    /**
     * Holds the day theme name under BEFOREDAYTHEMENAME and the last seek progress under
     * LASTREADPROFRESS; leaving night mode reads the theme back from it.
     */
    private SystemSettingSharedPreferencesUtils sssp;

    public static final String BOOK_PATH_KEY = "BookPath";

    public static final String TODIRECTORY = "todirectory";

    public static final String TOCOMMENT = "tocomment";

    /**
     * Key for the seek bar progress saved when a drag ends; the jump-back button reads it to
     * return there.
     */
    public static final String LASTREADPROFRESS = "lastreadprogress";

    /**
     * Key for the last non-night theme name. onCreate resets it to theme1, and it is updated when
     * the bottom bar opens in a day theme or a theme button is picked.
     */
    public static final String BEFOREDAYTHEMENAME = "dayThemeName";

    /**
     * Menu actions edit this bean in place and save each change through SharedPreferenceHelper;
     * after a settings return the reader is given the same instance.
     */
    public ReadConfigureBean readConfigureBean = null;

    /**
     * Counts five-second timer ticks with no touch and no auto-read; at 24 the keep-screen-on flag
     * is cleared.
     */
    private int needToCloseScreenTimes = 0;

    /**
     * Last value passed on by setLightOn, so window flags are only changed when the wanted state
     * differs from it.
     */
    private boolean currentLightOn = false;

    // 有触摸操作时不自动息屏
    private boolean hasTouched = false;

    private ImageView category;

    private ImageView addbookMark;

    private ImageView deleteBookMark;

    private TextView jumpPercent;

    private SeekBar jumpSeekBar;

    private RelativeLayout addAndeleteBookmarkLay;

    private PopupWindow popupWindow;

    private IntentFilter mIntentFilter;

    private View coverPanel;

    protected ReaderView readerView;

    /**
     * Views recolored by analysisViewDayAndNight, which reads them by position: index 0 must be
     * the button table and index 1 the jump panel, the order showBottomBarOperation adds them in.
     */
    private ArrayList<View> viewModel = new ArrayList<View>();

    protected RelativeLayout vipLay;

    protected Book book;

    /**
     * Stays -1 for local files; for shelf books it is the id used to load the book and the key for
     * its bookmarks.
     */
    protected String bookid = "-1";

    /**
     * Chooses how the book is loaded in onCreate and whether bookmarks are keyed by file path or
     * by book id.
     */
    public boolean isLocal = false;

    private String bookName = null;

    private boolean isCloseAd = false;

    protected Chapter chapter;

    protected ShelfBook shelfBook;

    protected TextReader reader = null;

    protected Button subscribeOne;

    protected Button subscribeAlllist;

    private String authorName;

    /**
     * True while the bottom bar's slide-out runs; coverPanelVisibleChange ignores close requests
     * until the animation end clears it.
     */
    boolean isAnimation;

    /**
     * Drives screen timeout. Each TIMER tick either resets the idle count, when a touch was seen
     * or auto-read is on, or adds one, then reposts itself five seconds later. onMyResume starts
     * the loop two seconds after resume and onPause removes pending ticks. With no touches the
     * count reaches 24 on the tick about 2 + 23 × 5 = 117 seconds after resume, so keep-screen-on
     * is cleared and the system timeout takes over.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TIMER) {
                boolean keepScreenOn;
                if (hasTouched || readerView.isAutoRead()) {
                    needToCloseScreenTimes = 0;
                    // Cleared here so one touch keeps the screen on for one tick period only; the
                    // next idle tick starts counting again from zero.
                    hasTouched = false;
                } else {
                    needToCloseScreenTimes++;
                }

                if (needToCloseScreenTimes < 24) {
                    keepScreenOn = true;
                } else {
                    keepScreenOn = false;
                }

                setLightOn(keepScreenOn);
                ReadActivity.this.handler.sendEmptyMessageDelayed(TIMER, 5000);
            }
        };
    };

    /**
     * True while the VIP page slide-in runs; setVipPage returns at once while it is set.
     */
    private boolean vipIsAni = false;

    /**
     * Resolves the book before any layout. The ReadIntent under ChapterIntent says whether it is a
     * local file or a shelf book, the application, a ClientReader, is asked for it by path or by
     * id, and if it has none a new Book is built from the path's format and registered with it.
     * Window mode and orientation come from the saved ReadConfigureBean. If the book or its path
     * is still null, a toast is shown and the activity finishes without calling initLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Without this extra, filePath stays empty, isLocal stays false and bookid stays -1, so
        // the book is looked up by id -1.
        Bundle bundle = getIntent().getExtras();
        sssp = new SystemSettingSharedPreferencesUtils(this);

        // 加载广告
        requestNewInterstitial();

        // 保存白天模式默认状态
        sssp.saveStr(BEFOREDAYTHEMENAME, "theme1");

        String filePath = "";
        if (bundle != null && bundle.containsKey("ChapterIntent")) {
            ReadIntent intent = (ReadIntent)bundle.get("ChapterIntent");
            chapter = intent.getChapter();
            if (intent.sourceType.equals(SOURCE_TYPE.ST_LOCALFILE)) {
                filePath = intent.getPath();
                bookName = FileUtils.getFilename(filePath, false);
                isLocal = true;
            } else {
                // A shelf book may have no stored path; filePath then stays empty and the book is
                // found by id alone.
                if (intent.getShelfBook().getBookPath() != null) {
                    filePath = intent.getShelfBook().getBookPath();
                }
                shelfBook = intent.getShelfBook();
                bookid = intent.getShelfBook().getBookId();
                bookName = intent.getShelfBook().getBookName();
                authorName = intent.getShelfBook().getAuthorName();
                isLocal = false;
            }
        }

        ClientReader app = (ClientReader)getApplication();

        if (isLocal) {
            // 本地文件
            book = app.readBookByPath(filePath);
        } else {
            // 网络文件
            book = app.readBookById(bookid);
        }

        // Neither lookup found the book, so one is made from the path and the format FormatFactory
        // reads from it, and setBook stores it in the application so getBook returns it.
        if (book == null) {
            FormatType type = FormatFactory.type(filePath);
            app.setBook(new Book(type, filePath, bookName, bookid, true));
            book = app.getBook();
        }

        readConfigureBean = SharedPreferenceHelper.getReadConfigureBean(this, true);
        setNotitle(true);
        if (readConfigureBean.fullScreen) {
            setFullScreen(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            setFullScreen(false);
        }

        setRequestedOrientation(readConfigureBean.screenOrientation);

        // Checked after window setup and before initLayout, so a failed open never inflates the
        // reader layout or binds the views later handlers use.
        if (book == null || book.getFilePath() == null) {
            Toast.makeText(getApplicationContext(), R.string.reader_open_file_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initLayout();
    }

    /**
     * Inflates the reader layout and caches its views in fields; it has to run before onStart, the
     * key handlers and the menu code, which all use these fields directly.
     */
    public void initLayout() {
        setContentView(R.layout.reader);

        inflater = LayoutInflater.from(this);
        coverPanel = findViewById(R.id.view_cover_content);
        readerView = (ReaderView)findViewById(R.id.textContent);
        vipLay = (RelativeLayout)findViewById(R.id.reader_vip_and_paylay_lay);
        subscribeOne = (Button)findViewById(R.id.reader_vip_subscribe_one);
        subscribeAlllist = (Button)findViewById(R.id.reader_vip_subscribe_all);
        addAndeleteBookmarkLay = (RelativeLayout)findViewById(R.id.reader_add_bookmark_lay);
        addbookMark = (ImageView)findViewById(R.id.reader_add_bookmark);
        deleteBookMark = (ImageView)findViewById(R.id.reader_delete_bookmark);
        category = (ImageView)findViewById(R.id.reader_see_catalogue);
        readerView.setAnimation(readConfigureBean.animateMode);
        // Below Jelly Bean the root frame gets a top padding of 25dp, converted to pixels for the
        // current screen density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            View layout = findViewById(R.id.reader_father_framelayout);
            int dpAsPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, this.getResources()
                .getDisplayMetrics());
            layout.setPadding(0, dpAsPixels, 0, 0);        
        }
        
        readerView.setOnReadEndListener(new ReaderView.OnReadEndListener() {
			
			@Override
			public void getReadEnd(boolean isReadEnd) {
			}
		});

        createTopBarItem();

        // Tapping the cover panel, which is visible while the menu is open, closes the menu.
        coverPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPanelVisibleChange();
            }
        });

        // Records any touch for the screen-timeout handler; returning false lets the event go on
        // to the views below.
        findViewById(R.id.reader_on_touch_get).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hasTouched = true;
                return false;
            }
        });

        // Battery updates are registered with this filter in onMyResume and unregistered in
        // onPause.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        mLongPressRunnable = new LongPressRunnable();
    }

    /**
     * True while the VIP purchase layout covers the page; several controls check it and do nothing
     * then.
     */
    public boolean isVipOnShow() {
        return vipLay != null && vipLay.getVisibility() == View.VISIBLE;
    }

    public ShelfBook getShelfBook() {
        return shelfBook;
    }

    public boolean isVipIsAni() {
        return vipIsAni;
    }

    /**
     * Shows the paid-chapter layout over the page for the given chapter and book. The status bar
     * is hidden and the cover panel closed without animation, and the layout slides in when
     * direction matches TextReader.END or START. The subscribe-one button's price text is set when
     * the slide-in ends, or at once without one, and its click pays for the chapter, asking first
     * when the subscribe-notify preference is on.
     */
    public void setVipPage(final Chapter _chapter, final ShelfBook _shelfBook, int direction) {
        if (vipIsAni)
            return;

        hideStatusBar();
        coverPanel.setVisibility(View.GONE);
        vipLay.setVisibility(View.VISIBLE);

        Animation zoomInAnim = null;
        Animation zoomOutAnim = null;
        ThemeBean themeBean = SharedPreferenceHelper.getCurrentThemeBean(this);

        int titleColor = 0;
        int legendColor = 0;
        if (themeBean.name.equals("night")) {
            titleColor = Color.parseColor("#000000");
            legendColor = Color.parseColor("#666666");
        } else {
            titleColor = Color.parseColor("#333333");
        }

        // Direction END uses the riout and lin animations and direction START uses rin and
        // lout. With any other value no animation is prepared, and the button text is set at once.
        if (direction == TextReader.END) {
            zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.riout);
            zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.lin);
        } else if (direction == TextReader.START) {
            zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.rin);
            zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.lout);
        }

        // vipIsAni blocks repeated calls until this slide-in ends and its listener clears the
        // flag.
        if (zoomInAnim != null) {
            vipIsAni = true;
            zoomInAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    subscribeOne.setText("订阅本章 " + _chapter.getChapterPrice() + "k币");
                    vipIsAni = false;
                }
            });
            vipLay.startAnimation(zoomInAnim);
        } else {
            subscribeOne.setText("订阅本章 " + _chapter.getChapterPrice() + "k币");
        }

        subscribeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference only decides whether a confirm dialog comes first; both paths end
                // in CommonDialog.payChapter with the same book and chapter.
                if (SharedPreferenceHelper.getSubscribeNotify(ReadActivity.this)) {
                    final BaseDialog bd = new BaseDialog(ReadActivity.this);
                    bd.setMessage("您确定要订阅本章VIP章节？");
                    bd.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonDialog.payChapter(ReadActivity.this, _shelfBook, _chapter);
                            bd.dismiss();
                        }
                    });
                    bd.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bd.dismiss();
                        }
                    });
                    bd.show();
                } else {
                    CommonDialog.payChapter(ReadActivity.this, _shelfBook, _chapter);
                }
            }
        });

        subscribeAlllist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the logged-out case has an action here: a toast asking the user to log in.
                if (!ReaderApp.getInstance().getAccountUtil().isLogined())
                    PromptManager.showToast(getApplicationContext(), "未登录，请先登录账号!", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Binds the reader to the view and reapplies brightness each time the activity becomes
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        onMyStart();
    }

    /**
     * A saved brightness of -1 means follow the system setting, read with 25 as fallback. Any
     * other value is rounded down to a multiple of five plus five: 37 becomes 37 / 5 × 5 + 5 = 40,
     * the same progress × 5 + 5 scale the brightness bar uses.
     */
    private void onMyStart() {
        readerView.init(reader, this);
        reader.savestatus();

        if (readConfigureBean.brightness == -1) {
            setBrightness(Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                25));
        } else {
            setBrightness(readConfigureBean.brightness / 5 * 5 + 5);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void requestNewInterstitial() {
        loadAd();
    }

    /**
     * Requests an interstitial for the ad unit in GlobalConstants.ADMOB_SCREEN. The loaded ad is
     * kept in mInterstitialAd, and the reference is cleared when the ad is dismissed, fails to
     * show or fails to load, so showInterstitial and onPause can treat null as no ad held.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(ReadActivity.this,GlobalConstants.ADMOB_SCREEN, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                mInterstitialAd = null;

                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }

    /**
     * Shows the held ad, if any; it is called from every onResume.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

    /**
     * Toggles FLAG_KEEP_SCREEN_ON, comparing with currentLightOn so the repeated calls with the
     * same value that the timer makes every five seconds leave the window alone.
     */
    public void setLightOn(boolean lightOn) {
        if (currentLightOn != lightOn) {
            currentLightOn = lightOn;
            if (lightOn) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * The menu key opens or closes the reading menu instead of an options menu, and returning
     * false means no options menu is shown. During auto-read the key does nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (readerView.isAutoRead()) {
            return false;
        }

        coverPanelVisibleChange();

        return false;
    }

    /**
     * Volume keys turn pages only when the config enables them, and they are consumed either way
     * so the system volume does not change; their page turns only happen while the menu is closed.
     * D-pad left or up, and right, down or space, turn pages even with the menu open. Each turn
     * calls turnPage and then resetTurnPageData with the same direction, -1 for back and 1 for
     * forward.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (reader.readConfigureBean.useVolumeKey && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (coverPanel.getVisibility() != View.VISIBLE) {
                // 上一页
                if (reader.isFirstPage()) {
                    // At the first page, volume up opens the previous chapter with direction END
                    // and volume down opens the next chapter with direction START. D-pad and space
                    // only show a toast at either end.
                    Chapter chapter = reader.getPreviousChapter(true);

                    if (chapter != null) {
                        readerView.reOpenFile(chapter, TextReader.END);
                    } else {
                        Toast.makeText(this, R.string.read_view_is_the_first_page, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    readerView.turnPage(reader, -1);
                    readerView.resetTurnPageData(-1);
                }
            }
            // 关闭了系统音量提示
            return true;
        } else if (reader.readConfigureBean.useVolumeKey && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (coverPanel.getVisibility() != View.VISIBLE) {
                // 下一页
                if (reader.isLastPage()) {
                    // On the last page with no next chapter, volume down does nothing and shows no
                    // toast.
                    if (reader.hasNextChapter()) {
                        Chapter chapter = reader.getNextChapter(true);

                        readerView.reOpenFile(chapter, TextReader.START);
                    }
                } else {
                    readerView.turnPage(reader, 1);
                    readerView.resetTurnPageData(1);
                }
            }

            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // 上一页
                if (reader.isFirstPage()) {
                    Toast.makeText(this, R.string.read_view_is_the_first_page, Toast.LENGTH_SHORT).show();
                } else {
                    readerView.turnPage(reader, -1);
                    readerView.resetTurnPageData(-1);
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_SPACE) {
                // 下一页
                if (reader.isLastPage()) {
                    Toast.makeText(this, R.string.read_view_is_the_last_page, Toast.LENGTH_SHORT).show();
                } else {
                    readerView.turnPage(reader, 1);
                    readerView.resetTurnPageData(1);
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts as a touch for the screen timeout. Back first closes an open menu and only finishes
     * the activity once the menu is closed.
     */
    @Override
    public void onBackPressed() {
        hasTouched = true;
        if (coverPanel.getVisibility() == View.VISIBLE) {
            // 菜单是打开的时候
            coverPanelVisibleChange();
        } else {
            finish();
        }
    }

    /**
     * Reading mode means the menu's cover panel is not visible.
     */
    private boolean isInReadMode() {
        return coverPanel.getVisibility() != View.VISIBLE;
    }

    /**
     * Volume key releases are consumed too when volume keys turn pages, so neither press nor
     * release reaches the system.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (reader.readConfigureBean.useVolumeKey && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else if (reader.readConfigureBean.useVolumeKey && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Releases the view's drawing resources and the reader after the base class. Both are checked
     * for null because onCreate can finish before initLayout has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (readerView != null) {
            readerView.recycle();
            readerView.destroyDrawingCache();
        }
        if (reader != null) {
            reader.destory();
        }
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public Reader getReader() {
        return reader;
    }

    /**
     * Order on each resume: the bottom bar gets a fresh jump panel, a loaded ad is shown, then the
     * battery receiver and the screen-timeout loop start.
     */
    @Override
    public void onResume() {
        super.onResume();

        showPopWindow();
        showInterstitial();

        onMyResume();
    }

    /**
     * Starts with the screen held on and a zero idle count; the first timer tick comes after two
     * seconds and later ones every five.
     */
    private void onMyResume() {
        registerReceiver(mIntentReceiver, mIntentFilter);

        setLightOn(true);
        needToCloseScreenTimes = 0;
        handler.sendEmptyMessageDelayed(TIMER, 2000);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Saves the reading position, then undoes what onMyResume set up: the receiver is
     * unregistered, keep-screen-on is cleared and queued timer ticks are removed, which stops the
     * handler's self-reposting loop until the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (reader != null) {
            reader.jumpToCurrentPage(false);
            reader.savestatus();

        }

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            reader.jumpToCurrentPage(false);
        }

        unregisterReceiver(mIntentReceiver);

        setLightOn(false);
        needToCloseScreenTimes = 0;
        handler.removeMessages(TIMER);

        // A new ad is requested on a pause so that one is ready for the next onResume, but not
        // while one is held: showing it pauses this screen, and the resume after it is dismissed
        // would show the next one at once.
        if (mInterstitialAd == null) {
            requestNewInterstitial();
        }
    }

    /**
     * Collects every view under the window's decor view; the decor view itself is not in the list.
     */
    public List<View> getAllChildViews() {

        View view = getWindow().getDecorView();

        return getAllChildViews(view);
    }

    /**
     * Depth-first, and each child is added before its own descendants: for a root with children A,
     * which holds A1, and B, the list is A, A1, B. A view that is not a group gives an empty list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();

        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup)view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allChildren.add(viewchild);

                allChildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allChildren;
    }

    /**
     * Saves the reading position the same way onPause does.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (reader != null) {
            reader.jumpToCurrentPage(false);
            reader.savestatus();
        }
    }

    /**
     * Reads the top activity of the first task that getRunningTasks returns and copies its package
     * and class names.
     */
    private TopActivityInfo getTopActivityInfo() {
        ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        TopActivityInfo topActivityInfo = new TopActivityInfo();
        ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
        topActivityInfo.packageName = taskInfo.topActivity.getPackageName();
        topActivityInfo.topActivityName = taskInfo.topActivity.getClassName();

        return topActivityInfo;
    }

    /**
     * Holder for getTopActivityInfo's result; both fields default to empty strings.
     */
    public static class TopActivityInfo {

        public String packageName = "";

        public String topActivityName = "";

    }

    /**
     * Run on every resume. createBottomBarItem re-finds the containers and empties controlBarList,
     * then a vertical wrapper holding a new jump panel is added to readerBottomBar. Children
     * already in the bar stay until showBottomBarOperation clears it when the menu opens.
     */
    private void showPopWindow() {
        viewModel.clear();
        createBottomBarItem();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout jumpLay2 = initJumpLay2();
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(jumpLay2, lp);
        readerBottomBar.addView(linearLayout, lp);
    }

    /**
     * Rebuilds the bottom bar each time the menu opens. count is how many items of width
     * reader_bar_bottom_width fit across the screen. If all of controlBarList fits, one table row
     * holds every item under a jump panel. Otherwise the items are split into pages of count − 1,
     * each page in its own table under its own jump panel, and only the first page is made visible
     * at the end.
     */
    private void showBottomBarOperation() {
        viewModel.clear();
        createBottomBarItem();

        readerBottomBar.removeAllViews();
        controlBarRowList = new ArrayList<TableLayout>();

        float widthPx = getResources().getDimension(R.dimen.reader_bar_bottom_width);
        int screenWidthPx = this.getResources().getDisplayMetrics().widthPixels;

        int count = (int)(screenWidthPx / widthPx);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ThemeBean themeBean = SharedPreferenceHelper.getCurrentThemeBean(this);
        String name = themeBean.name;
        // Remembers the current day theme so the night toggle can return to it later.
        if (!name.equals("night")) {
            sssp.saveStr(BEFOREDAYTHEMENAME, name);
        }

        if (count >= controlBarList.size()) {

            TableLayout tblayout = new TableLayout(this);
            tblayout.setStretchAllColumns(true);

            TableRow rowLayout = new TableRow(this);
            for (int j = 0 ; j < controlBarList.size(); j++) {
                rowLayout.addView(controlBarList.get(j));
            }
            tblayout.addView(rowLayout, lp);

            controlBarRowList.add(tblayout);

            RelativeLayout jumpLay2 = initJumpLay2();
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(jumpLay2, lp);

            // lp is shared: its height is set to 40dp only for the table and put back to
            // WRAP_CONTENT before the wrapper goes into the bottom bar, so each addView gets the
            // height meant for that container.
            lp.height = (int)AndroidUtils.dip2px(this, 40);
            tblayout.setBackgroundColor(Color.WHITE);
            linearLayout.addView(tblayout, lp);

            // The order matters: analysisViewDayAndNight treats index 0 as the table and index 1
            // as the jump panel.
            viewModel.add(tblayout);
            viewModel.add(jumpLay2);

            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            readerBottomBar.addView(linearLayout, lp);
        } else {
            // Pages of count − 1 items, rounded up. Example: 9 items and count 5 give 4 per page,
            // remainder 1, so 3 pages; on the third page the slots give m = 8, 9, 10, 11, so item
            // 8 is shown and three invisible placeholders keep the columns even. The slot j =
            // count − 1 is left empty on every page.
            int remainder = controlBarList.size() % (count - 1);
            int numberPage = controlBarList.size() / (count - 1);
            if (remainder > 0) {
                ++numberPage;
            }

            // 判断一页最后一个lay是否有元素,没有就addview transparent控件
            for (int i = 0; i < numberPage; i++) {
                TableLayout tblayout = new TableLayout(this);
                tblayout.setStretchAllColumns(true);

                TableRow rowLayout = new TableRow(this);
                for (int j = 0; j < count; j++) {
                    int m = i * (count - 1) + j;
                    if (j != count - 1) {
                        // 最后一个不显示

                        if (m < controlBarList.size()) {
                            rowLayout.addView(controlBarList.get(m));
                        } else {
                            // 添加透明的块
                            RelativeLayout transLay = (RelativeLayout)inflater.inflate(R.layout.gfhaem, null);
                            transLay.setVisibility(View.INVISIBLE);
                            rowLayout.addView(transLay);

                        }
                    }
                }

                tblayout.addView(rowLayout, lp);

                // Pages start hidden; only the first is made visible once all are built.
                tblayout.setVisibility(View.INVISIBLE);
                controlBarRowList.add(tblayout);

                RelativeLayout jumpLay2 = initJumpLay2();
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(jumpLay2, lp);

                lp.height = (int)AndroidUtils.dip2px(this, 40);
                tblayout.setBackgroundColor(Color.WHITE);
                linearLayout.addView(tblayout, lp);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                readerBottomBar.addView(linearLayout, lp);
            }
        }

        controlBarRowList.get(0).setVisibility(View.VISIBLE);
    }

    // 快速跳章节模块
    private RelativeLayout initJumpLay2() {
        // Builds one bottom-bar jump panel and binds its buttons. Font, style and brightness share
        // jumpState with the chapter-jump item: when it is true a press opens that section of the
        // menu and sets it false, and the next press of any of them only hides the menu and sets
        // it true. So pressing font and then style closes the menu rather than switching sections,
        // and a third press opens style.
        RelativeLayout jumpLay = (RelativeLayout)inflater.inflate(R.layout.vfftrol, null);
        if (jumpLay != null) {
            jumpLay.findViewById(R.id.reader_bottom_control_font).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (jumpState) {
                        showControlPanelBrightness(BOTTOM_FONT);
                        jumpState = false;
                    } else {
                        jumpState = true;
                        readerMenu.setVisibility(View.GONE);
                    }

                }
            });

            jumpLay.findViewById(R.id.reader_bottom_control_style).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (jumpState) {
                        showControlPanelBrightness(BOTTOM_STYLE);
                        jumpState = false;
                    } else {
                        jumpState = true;
                        readerMenu.setVisibility(View.GONE);
                    }

                }
            });

            // Saves the position first so the catalog screen gets the current chapter; an empty id
            // is sent when no chapter is being read.
            jumpLay.findViewById(R.id.reader_bottom_control_catalog).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转到目录
                    reader.savestatus();
                    Intent intent = new Intent(getApplicationContext(), CustomActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("to", TODIRECTORY);// 从阅读页面到目录页面
                    bundle.putString("bookid", bookid);
                    bundle.putString("bookname", bookName);
                    bundle.putString("authorName", authorName);
                    bundle.putString("filePath", reader.getFullPath());
                    Chapter readingChapter = reader.getReadingChapter();
                    bundle.putString("readingChapterId", readingChapter != null ? readingChapter.getId() : "");
                    intent.putExtras(bundle);
                    // 初始化目录界面
                    startActivity(intent);

                    overridePendingTransition(R.anim.rin, R.anim.lout);
                }
            });

            // Closes the menu without animation, flips between portrait and landscape, with any
            // other saved value becoming portrait, then saves the choice and requests it.
            jumpLay.findViewById(R.id.reader_bottom_control_cross_screen).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 切换横竖屏
                    coverPanelVisibleChange(false);
                    if (readConfigureBean.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        readConfigureBean.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        readConfigureBean.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    SharedPreferenceHelper.saveScreenOrientation(ReadActivity.this, readConfigureBean.screenOrientation);

                    setRequestedOrientation(readConfigureBean.screenOrientation);
                    readerView.repaint();

                }
            });

            jumpLay.findViewById(R.id.reader_bottom_control_brightenss).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (jumpState) {
                        showControlPanelBrightness(BOTTOM_BRIGHTNESS);
                        jumpState = false;
                    } else {
                        jumpState = true;
                        readerMenu.setVisibility(View.GONE);
                    }
                }
            });

            // Switches to night, or back to the day theme saved under BEFOREDAYTHEMENAME; if none
            // is saved, the night theme stays.
            jumpLay.findViewById(R.id.reader_bottom_control_night).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ThemeBean themeBean = SharedPreferenceHelper.getCurrentThemeBean(ReadActivity.this);
                    String name = themeBean.name;

                    if (!name.equals("night")) {
                        setReaderTheme("night");
                        analysisViewDayAndNight(false);
                    } else {
                        String themeName = sssp.readStr(BEFOREDAYTHEMENAME);
                        if (!StringUtil.isNullOrEmpty(themeName)) {
                            setReaderTheme(themeName);
                            analysisViewDayAndNight(true);
                        }

                    }
                }
            });

            View bookmarkView = jumpLay.findViewById(R.id.reader_bottom_control_bookmark);
            // The bookmark button is visible only below Android P, and its failure toast has the
            // same version limit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                bookmarkView.setVisibility(View.VISIBLE);
            } else {
                bookmarkView.setVisibility(View.INVISIBLE);
            }

            bookmarkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 添加或删除书签
                    if (reader.sholdShowBookMarkPic) {

                        // A bookmark is on this page, so it is removed from storage, keyed by file
                        // path for a local book and by book id otherwise, then from the reader's
                        // list and memory, and the page is redrawn without its mark.
                        MarkPointBean mpb = reader.getOnShowBookMark();// 读取当前的位置，需要删除这条星星记录
                        if (isLocal) {
                            BookMarkManagement.deleteMarks(book.getFilePath(), mpb);
                            reader.marks.remove(mpb);
                            reader.sholdShowBookMarkPic = false;
                        } else {
                            BookMarkManagement.deleteMarks(book.getBookid(), mpb);
                            reader.marks.remove(mpb);
                            reader.sholdShowBookMarkPic = false;
                        }
                        deleteBookMark.setVisibility(View.INVISIBLE);

                        reader.clearMemoryBookMark(mpb);
                        readerView.invalidate();
                    } else {
                        // No bookmark is on this page, so one is added; addBookmark reports
                        // whether that worked.
                        boolean added = reader.addBookmark();
                        if (added) {
                            readerView.invalidate();
                            addbookMark.setVisibility(View.INVISIBLE);
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                Toast.makeText(ReadActivity.this, "添加书签失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // Request code 1; onActivityResult reacts to the result code only.
            jumpLay.findViewById(R.id.reader_bottom_control_setting).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 更多设置
                    Intent intent = new Intent(ReadActivity.this, ReaderMoreSettiongActivity.class);
                    startActivityForResult(intent, 1);
                }
            });

        }

        return jumpLay;
    }

    // 快速跳章节模块
    private RelativeLayout initJumpLay() {
        // Inflates the seek panel and binds it together with the top-right catalog and bookmark
        // icons. The seek bar starts at getPercent / 100 clamped to 0..max, so 4567 gives 45 and
        // the label 45%. Every jump converts progress to a file offset as progress × getFilesize /
        // max: progress 45, max 100 and size 200000 give 90000. It ends by showing the add or the
        // delete bookmark icon to match the current page.
        RelativeLayout jumpLay = (RelativeLayout)inflater.inflate(R.layout.nbtmp, null);
        jumpSeekBar = (SeekBar)jumpLay.findViewById(R.id.reader_control_jump_seekbar);
        jumpPercent = (TextView)jumpLay.findViewById(R.id.reader_control_jump_percent);
        jumpLay.findViewById(R.id.reader_control_jump_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the progress saved when the last drag ended; a stored value of 1 is
                // ignored.
                int readerPoints = sssp.getInt(LASTREADPROFRESS);
                if (readerPoints == 1) {
                    return;
                }
                jumpSeekBar.setProgress(readerPoints);

                int seekBarPoints = (int)(jumpSeekBar.getProgress() * reader.getFilesize() / jumpSeekBar.getMax());

                reader.jumpTo(seekBarPoints);
                readerView.repaint();
            }
        });

        category.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到目录
                reader.savestatus();
                Intent intent = new Intent(getApplicationContext(), CustomActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("to", TODIRECTORY);// 从阅读页面到目录页面
                bundle.putString("bookid", bookid);
                bundle.putString("bookname", bookName);
                bundle.putString("authorName", authorName);
                bundle.putString("filePath", reader.getFullPath());
                Chapter readingChapter = reader.getReadingChapter();
                bundle.putString("readingChapterId", readingChapter != null ? readingChapter.getId() : "");
                intent.putExtras(bundle);
                // 初始化目录界面
                startActivity(intent);
                overridePendingTransition(R.anim.rin, R.anim.lout);
            }
        });

        addbookMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No bookmark can be added while the VIP page covers the text.
                if (isVipOnShow())
                    return;

                // 添加书签
                boolean added = reader.addBookmark();
                if (added) {
                    readerView.invalidate();
                    Toast.makeText(ReadActivity.this, "添加书签成功", Toast.LENGTH_SHORT).show();
                    deleteBookMark.setVisibility(View.VISIBLE);
                    addbookMark.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(ReadActivity.this, "添加书签失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkPointBean mpb = reader.getOnShowBookMark();// 读取当前的位置，需要删除这条星星记录
                if (isLocal) {
                    BookMarkManagement.deleteMarks(book.getFilePath(), mpb);
                    reader.marks.remove(mpb);
                    reader.sholdShowBookMarkPic = false;
                } else {
                    BookMarkManagement.deleteMarks(book.getBookid(), mpb);
                    reader.marks.remove(mpb);
                    reader.sholdShowBookMarkPic = false;
                }

                deleteBookMark.setVisibility(View.INVISIBLE);
                addbookMark.setVisibility(View.VISIBLE);

                reader.clearMemoryBookMark(mpb);
                readerView.invalidate();
            }
        });

        int jumpPer = reader.getPercent() / 100;
        if (jumpPer < 0) {
            jumpPer = 0;
        }
        if (jumpPer > jumpSeekBar.getMax()) {
            jumpPer = jumpSeekBar.getMax();
        }
        jumpSeekBar.setProgress(jumpPer);
        jumpPercent.setText(jumpPer + "%");
        // While dragging only the percent label changes; on release the progress is saved for jump
        // back and the reader jumps to the matching offset.
        jumpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                int lastreaderPoints = jumpSeekBar.getProgress();
                sssp.putInt(LASTREADPROFRESS, lastreaderPoints);

                int seekBarPoints = (int)(jumpSeekBar.getProgress() * reader.getFilesize() / jumpSeekBar.getMax());

                reader.jumpTo(seekBarPoints);
                readerView.repaint();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                jumpPercent.setText(progress + "%");
            }
        });

        // Acts on release or cancel by moving one step down, and returns false so the view's own
        // touch handling still runs.
        jumpLay.findViewById(R.id.reader_control_jump_reduced).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    int seekBarProgress = jumpSeekBar.getProgress();
                    int newProgress = seekBarProgress - 1;
                    jumpSeekBar.setProgress(newProgress);
                    int seekBarPoints = (int)(newProgress * reader.getFilesize() / jumpSeekBar.getMax());

                    reader.jumpTo(seekBarPoints);
                    readerView.repaint();
                }

                return false;
            }
        });

        jumpLay.findViewById(R.id.reader_control_jump_add).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    int seekBarProgress = jumpSeekBar.getProgress();
                    int newProgress = seekBarProgress + 1;
                    jumpSeekBar.setProgress(newProgress);
                    int seekBarPoints = (int)(newProgress * reader.getFilesize() / jumpSeekBar.getMax());

                    reader.jumpTo(seekBarPoints);
                    readerView.repaint();
                }

                return false;
            }
        });

        // Resets the bar and reopens the previous chapter through the TextReaderActivity held in
        // reader.context, unless the VIP page is up. A paid chapter counts as free when the
        // account is monthly and its expiry is not before the current time; the reopen call gets
        // the negation of that, together with 1 and READINGOPEN.
        jumpLay.findViewById(R.id.reader_control_prechapter).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    jumpSeekBar.setProgress(0);
                    Chapter chapter = reader.getPreviousChapter(true);

                    if (chapter != null && !isVipOnShow()) {
                        TextReaderActivity trActivity = (TextReaderActivity)reader.context;

                        boolean isFree = chapter.isFree();
                        if (!isFree) {
                            Account account = ReaderApp.getInstance().getAccountUtil().getAccount();
                            if (account != null && account.isMonthly() && account.getExpiredDate() >= ExpiredDateUtil.getSystemTime(ReadActivity.this))
                                isFree = true;
                            else
                                isFree = false;
                        }

                        trActivity.reOpen(chapter, 1, !isFree, TextReaderActivity.ReOpenType.READINGOPEN);
                    }
                }

                return false;
            }
        });

        // Same as the previous-chapter button, but for the next chapter.
        jumpLay.findViewById(R.id.reader_control_nextchapter).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    jumpSeekBar.setProgress(0);
                    Chapter chapter = reader.getNextChapter(true);

                    if (chapter != null && !isVipOnShow()) {
                        TextReaderActivity trActivity = (TextReaderActivity)reader.context;

                        boolean isFree = chapter.isFree();
                        if (!isFree) {
                            Account account = ReaderApp.getInstance().getAccountUtil().getAccount();
                            if (account != null && account.isMonthly() && account.getExpiredDate() >= ExpiredDateUtil.getSystemTime(ReadActivity.this))
                                isFree = true;
                            else
                                isFree = false;
                        }

                        trActivity.reOpen(chapter, 1, !isFree, TextReaderActivity.ReOpenType.READINGOPEN);
                    }
                }

                return false;
            }
        });
        if (reader.sholdShowBookMarkPic) {// 显示删除书签
            addbookMark.setVisibility(View.INVISIBLE);
            deleteBookMark.setVisibility(View.VISIBLE);
        } else {// 显示添加书签
            addbookMark.setVisibility(View.VISIBLE);
            deleteBookMark.setVisibility(View.INVISIBLE);
        }

        return jumpLay;
    }

    /**
     * Re-finds the menu containers, hides the control and menu frames and starts controlBarList
     * empty; showPopWindow and showBottomBarOperation call it before they build.
     */
    protected void createBottomBarItem() {
        readerControl = (FrameLayout)findViewById(R.id.reader_control);
        readerControl.setVisibility(View.GONE);
        readerMenu = (FrameLayout)findViewById(R.id.reader_control_size_and_shine);
        readerMenu.setVisibility(View.GONE);
        readerBottomBar = (FrameLayout)findViewById(R.id.reader_bottom_bar);
        readerPopWindow = (FrameLayout)findViewById(R.id.reader_pop_window);
        inflater = LayoutInflater.from(this);
        controlBarList = new ArrayList<RelativeLayout>();
    }

    protected void selectOneChapter(MarkPointBean mpb) {
    }

    protected void addBottomItemCustomSet() {
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.gfhaem, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branches on the result code, not the request code. The more-settings code reloads the
        // settings into both the activity and the reader and reapplies them; other codes are ignored.
        switch (resultCode) {
        case ReaderMoreSettiongActivity.READERMORESETTINGBACKCODE:
            // Both fields are set to the same freshly loaded bean, so later edits through either
            // one are seen by the other.
            reader.readConfigureBean = readConfigureBean = SharedPreferenceHelper.getReadConfigureBean(this, true);
            readerView.setAnimation(readConfigureBean.animateMode);
            readerView.resetContentRect();
            if (readConfigureBean.fullScreen) {
                setFullScreen(true);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                setFullScreen(false);
            }
            // Rendering is requested after the content rect is reset, so pages are laid out for
            // the new settings before the repaint.
            reader.requestRender(true, true);
            readerView.repaint();
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 回退
    protected void addBackKey() {
        // Bar item whose click finishes the activity.
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.gfhaem, null);
        ImageView backImage = (ImageView)view.findViewById(R.id.reader_bar_item_icon);
        backImage.setImageResource(R.drawable.gjck);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 横竖屏切换
    protected void addBottomItemAround() {
        // Same orientation flip as the jump panel's button, but it does nothing while the VIP page
        // shows.
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.gfhaem, null);
        ImageView icon = (ImageView)view.findViewById(R.id.reader_bar_item_icon);
        icon.setImageResource(R.drawable.nmdtion);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isVipOnShow())
                    return;

                // 切换横竖屏
                coverPanelVisibleChange(false);
                if (readConfigureBean.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    readConfigureBean.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    readConfigureBean.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                SharedPreferenceHelper.saveScreenOrientation(ReadActivity.this, readConfigureBean.screenOrientation);

                setRequestedOrientation(readConfigureBean.screenOrientation);
                readerView.repaint();
            }
        });
    }

    // 进度条
    protected void addBottomItemProgress() {
        // Uses its own seek bar and label rather than the jumpSeekBar fields, with the same
        // getPercent / 100 start and the same offset formula; on release it saves progress for
        // jump back. The item is added to controlBarList.
        RelativeLayout progressLay = (RelativeLayout)inflater.inflate(R.layout.gjht, null);
        final SeekBar jumpSeekBar = (SeekBar)progressLay.findViewById(R.id.reader_control_jump_seekbar);
        final TextView jumpPercent = (TextView)progressLay.findViewById(R.id.reader_control_seekbar_act_value);

        int jumpPer = reader.getPercent() / 100;
        if (jumpPer < 0) {
            jumpPer = 0;
        }
        if (jumpPer > jumpSeekBar.getMax()) {
            jumpPer = jumpSeekBar.getMax();
        }
        jumpSeekBar.setProgress(jumpPer);
        jumpPercent.setText(jumpPer + "%");
        jumpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                sssp.putInt(LASTREADPROFRESS, seekBar.getProgress());
                int seekBarPoints = (int)(seekBar.getProgress() * reader.getFilesize() / seekBar.getMax());
                reader.jumpTo(seekBarPoints);
                readerView.repaint();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                jumpPercent.setText(progress + "%");
            }
        });
        controlBarList.add(progressLay);
    }

    // 夜间模式
    protected void addBottomItemLight() {
        // Night toggle item. Its icon and the view colors follow the current theme when it is
        // built, and each click swaps them, using the saved day theme to leave night mode.
        ThemeBean themeBean = SharedPreferenceHelper.getCurrentThemeBean(this);
        String name = themeBean.name;
        final RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.gfhaem, null);
        if (!name.equals("night")) {
            ImageView icon = (ImageView)layout.findViewById(R.id.reader_bar_item_icon);
            icon.setImageResource(R.drawable.fadst);
            analysisViewDayAndNight(true);
        } else {
            ImageView icon = (ImageView)layout.findViewById(R.id.reader_bar_item_icon);
            icon.setImageResource(R.drawable.vnbsun);
            analysisViewDayAndNight(false);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeBean themeBean = SharedPreferenceHelper.getCurrentThemeBean(ReadActivity.this);
                String name = themeBean.name;

                if (!name.equals("night")) {
                    setReaderTheme("night");
                    ImageView icon = (ImageView)layout.findViewById(R.id.reader_bar_item_icon);
                    icon.setImageResource(R.drawable.vnbsun);
                    analysisViewDayAndNight(false);
                } else {
                    String themeName = sssp.readStr(BEFOREDAYTHEMENAME);
                    if (!StringUtil.isNullOrEmpty(themeName)) {
                        setReaderTheme(themeName);
                        ImageView icon = (ImageView)layout.findViewById(R.id.reader_bar_item_icon);
                        icon.setImageResource(R.drawable.fadst);
                        analysisViewDayAndNight(true);
                    }

                }
            }
        });
    }

    /**
     * Recolors the menu for day or night: first the bookmark icons when all three top views exist,
     * then viewModel by position, the table background at index 0 and the jump chapter row and its
     * line at index 1. It returns early when index 1 has neither view, skipping the VIP check
     * after the loop.
     */
    private void analysisViewDayAndNight(boolean isDay) {
        if (isDay) {
            if (category != null && addbookMark != null && deleteBookMark != null) {
                addbookMark.setImageResource(R.drawable.gdfk);
                deleteBookMark.setImageResource(R.drawable.cxaark);
            }
        } else {
            if (category != null && addbookMark != null && deleteBookMark != null) {
                addbookMark.setImageResource(R.drawable.gdfnight);
                deleteBookMark.setImageResource(R.drawable.cvxxght);
            }
        }

        for (int i = 0; i < viewModel.size(); i++) {
            View view = viewModel.get(i);

            if (i == 0) {
                if (isDay) {
                    view.setBackgroundResource(R.color.white);
                } else {
                    view.setBackgroundResource(R.color.black);
                }

            } else if (i == 1) {

                RelativeLayout jumpChapterLay = (RelativeLayout)view.findViewById(R.id.reader_jump_chapter_lay);
                View jumpChapterLine = view.findViewById(R.id.reader_jump_chapter_line);
                if (jumpChapterLay == null && jumpChapterLine == null) {
                    return;
                }
                if (isDay) {
                    jumpChapterLine.setBackgroundResource(R.color.ling_bgcolor);
                    jumpChapterLay.setBackgroundResource(R.color.white);
                } else {
                    jumpChapterLine.setBackgroundResource(R.color.night_ling_bgcolor);
                    jumpChapterLay.setBackgroundResource(R.color.black);
                }
            }
        }

        if (isVipOnShow()) {
            int titleColor = 0;
            int legendColor = 0;
            if (!isDay) {
                titleColor = Color.parseColor("#000000");
                legendColor = Color.parseColor("#666666");
            } else {
                titleColor = Color.parseColor("#333333");
            }
        }
    }

    // 快速跳章节
    protected void addBottomItemJump() {
        // Chapter-jump item: opens the menu with BOTTOM_ALL under the shared jumpState toggle.
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.gfhaem, null);

        ImageView icon = (ImageView)layout.findViewById(R.id.reader_bar_item_icon);
        icon.setImageResource(R.drawable.xvcharacter);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (jumpState) {
                    showControlPanelBrightness(BOTTOM_ALL);
                    jumpState = false;
                } else {
                    jumpState = true;

                    readerMenu.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Shared toggle for the menu section buttons: true means the next press opens a section.
     * Closing the menu with animation while it is visible resets it to true.
     */
    boolean jumpState = true;

    /**
     * Shows and empties readerControl each time the menu opens.
     */
    @SuppressWarnings("deprecation")
    private void resetReaderBar() {
        readerControl.setVisibility(View.VISIBLE);
        readerControl.removeAllViews();
        // Binds the top-right bookmark icons and shows add or delete for the page shown; the jump
        // panel it returns is not shown.
        initJumpLay();
    }

    // 进度条长按时循环调整进度
    private final Handler handlerJump = new Handler();

    /**
     * Repeats jumpTo(step, false) every 80 ms on handlerJump while continueRun is true, moving
     * only the seek bar. It reposts the mLongPressRunnable field, not itself, so that field must
     * point at the running instance.
     */
    public class LongPressRunnable implements Runnable {

        public int step = 0;

        public boolean continueRun = true;

        public void run() {
            if (continueRun) {
                jumpTo(step, false);
                handlerJump.postDelayed(mLongPressRunnable, 80);
            }
        }
    }

    /**
     * Moves the seek bar one step and, when jumpNow is set, jumps the reader to the matching
     * offset. It stops at the ends: a step of 0 at progress 0, or a positive step at max. Online
     * books move by step, so progress 10 with step −2 becomes 8; local books always move up by
     * one, whatever the step.
     */
    private void jumpTo(int step, boolean jumpNow) {

        int seekBarProgress = jumpSeekBar.getProgress();

        if (step == 0 && seekBarProgress <= 0 || step > 0 && seekBarProgress >= jumpSeekBar.getMax()) {
            return;
        }

        if (!isLocal) {
            seekBarProgress += step;
        } else {
            seekBarProgress++;
        }
        jumpSeekBar.setProgress(seekBarProgress);

        if (jumpNow) {

            int seekBarPoints = (int)(jumpSeekBar.getProgress() * reader.getFilesize() / jumpSeekBar.getMax());
            reader.jumpTo(seekBarPoints);

        }

    }

    /**
     * Finds the theme with this name among all themes, sets it on the config and saves it. With no
     * match nothing is stored, but the view still re-reads its theme and repaints; a null theme
     * list returns before the repaint.
     */
    private void setReaderTheme(String themeName) {
        ArrayList<ThemeBean> themeBeans = ThemeBean.getAllThemes(getApplicationContext(), true);
        if (themeBeans == null) {
            return;
        }
        for (ThemeBean item : themeBeans) {
            if (themeName.equals(item.name)) {
                readConfigureBean.currentTheme.setThemeBean(item);
                SharedPreferenceHelper.saveThemeBean(getApplicationContext(), item);
                break;
            }
        }

        readerView.changeTheme();
        readerView.repaint();
    }

    /**
     * Replaces the menu content with a fresh panel holding theme buttons, font size, brightness
     * and line spacing, after hiding the control frame and the top icons; index picks which
     * section shows. The panel is added to readerMenu before its sections are found with the
     * activity's findViewById, which only searches views attached to the window.
     */
    protected void showControlPanelBrightness(int index) {
        readerControl.setVisibility(View.GONE);
        addAndeleteBookmarkLay.clearAnimation();
        category.clearAnimation();
        addAndeleteBookmarkLay.setVisibility(View.GONE);
        category.setVisibility(View.GONE);
        readerControl.removeAllViews();
        readerMenu.removeAllViews();
        readerMenu.setVisibility(View.VISIBLE);

        // =================拖动灰度
        final LinearLayout brightnessLayout = (LinearLayout)inflater.inflate(R.layout.kgdness, null);
        ThemeBean themeBean = SharedPreferenceHelper.getCurrentThemeBean(this);
        String name = themeBean.name;
        if (name.equals("night")) {
            brightnessLayout.setBackgroundResource(R.color.black);
        } else {
            brightnessLayout.setBackgroundResource(R.color.white);
        }
        final RadioButton autoBright = (RadioButton)brightnessLayout.findViewById(R.id.reader_control_brightness_auto);

        brightnessLayout.findViewById(R.id.reader_more_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 更多设置
                Intent intent = new Intent(ReadActivity.this, ReaderMoreSettiongActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        readerMenu.addView(brightnessLayout);

        final RadioGroup radioGroup = (RadioGroup)brightnessLayout.findViewById(R.id.btn_reader_theme_lay);
        final RadioButton theme1 = (RadioButton)brightnessLayout.findViewById(R.id.btn_reader_theme1);
        final RadioButton theme2 = (RadioButton)brightnessLayout.findViewById(R.id.btn_reader_theme2);
        final RadioButton theme3 = (RadioButton)brightnessLayout.findViewById(R.id.btn_reader_theme3);
        final RadioButton theme4 = (RadioButton)brightnessLayout.findViewById(R.id.btn_reader_theme4);
        final RadioButton theme5 = (RadioButton)brightnessLayout.findViewById(R.id.btn_reader_theme5);
        // Picking a theme applies it and records it as the day theme to return to after night
        // mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                brightnessLayout.setBackgroundResource(R.color.white);
                switch (checkedId) {
                case R.id.btn_reader_theme1:
                    setReaderTheme("theme1");
                    sssp.saveStr(BEFOREDAYTHEMENAME, "theme1");
                    break;
                case R.id.btn_reader_theme2:
                    setReaderTheme("theme2");
                    sssp.saveStr(BEFOREDAYTHEMENAME, "theme2");
                    break;
                case R.id.btn_reader_theme3:
                    setReaderTheme("theme3");
                    sssp.saveStr(BEFOREDAYTHEMENAME, "theme3");
                    break;
                case R.id.btn_reader_theme4:
                    setReaderTheme("theme4");
                    sssp.saveStr(BEFOREDAYTHEMENAME, "theme4");
                    break;
                case R.id.btn_reader_theme5:
                    setReaderTheme("theme5");
                    sssp.saveStr(BEFOREDAYTHEMENAME, "theme5");
                    break;
                }
            }

        });
        // Checking the current theme's button fires the listener above if the button was not
        // already checked, so opening the panel reapplies and re-saves that theme. With the night
        // theme no button is checked.
        if (name.equals("theme1")) {
            theme1.setChecked(true);
        } else if (name.equals("theme2")) {
            theme2.setChecked(true);
        } else if (name.equals("theme3")) {
            theme3.setChecked(true);
        } else if (name.equals("theme4")) {
            theme4.setChecked(true);
        } else if (name.equals("theme5")) {
            theme5.setChecked(true);
        }

        brightnessLayout.findViewById(R.id.reader_t_font_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Font size stays within 10 to 40: each click moves it by one only inside that
                // range, saves it and re-lays out the pages.
                if (readConfigureBean.fontSize > 10) {
                    readConfigureBean.fontSize--;
                    SharedPreferenceHelper.saveFontSize(getApplicationContext(), readConfigureBean.fontSize);
                    reader.requestRender(true, true);
                    readerView.repaint();
                }

            }

        });

        brightnessLayout.findViewById(R.id.reader_t_font_adding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readConfigureBean.fontSize < 40) {
                    readConfigureBean.fontSize++;

                    SharedPreferenceHelper.saveFontSize(getApplicationContext(), readConfigureBean.fontSize);

                    reader.requestRender(true, true);
                    readerView.repaint();
                }
            }

        });

        final SeekBar brightnessBar = (SeekBar)brightnessLayout.findViewById(R.id.reader_control_brightness_seekbar);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Bar progress maps to brightness as progress × 5 + 5, so progress 7 gives 40.
                // During a user drag the window brightness changes and is saved at once; the
                // release also stores it in the config.
                int brightness = seekBar.getProgress() * 5 + 5;
                readConfigureBean.brightness = brightness;
                SharedPreferenceHelper.saveBrightness(getApplicationContext(), brightness);
                autoBright.setChecked(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int brightness = progress * 5 + 5;
                    setBrightness(brightness);
                    SharedPreferenceHelper.saveBrightness(getApplicationContext(), brightness);
                    autoBright.setChecked(false);
                }
            }
        });

        autoBright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching to auto applies and stores the system brightness, default 25, and
                // moves the bar to (value − 5) / 5, so 128 gives 24.
                if (isChecked) {
                    int systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
                    setBrightness(systemBrightness);
                    readConfigureBean.brightness = systemBrightness;
                    SharedPreferenceHelper.saveBrightness(getApplicationContext(), systemBrightness);
                    brightnessBar.setProgress((systemBrightness - 5) / 5);
                }
            }

        });

        brightnessLayout.findViewById(R.id.reader_paragraph_hight).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Line spacing presets are 50, 30 and 10; the content rect is reset before
                // rendering so pages fit the new spacing.
                readConfigureBean.lineSpace = 50;
                SharedPreferenceHelper.saveLinesPadding(ReadActivity.this, readConfigureBean.lineSpace);
                readerView.resetContentRect();
                reader.requestRender(true, true);
                readerView.repaint();
            }

        });

        brightnessLayout.findViewById(R.id.reader_paragraph_middle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                readConfigureBean.lineSpace = 30;
                SharedPreferenceHelper.saveLinesPadding(ReadActivity.this, readConfigureBean.lineSpace);
                readerView.resetContentRect();
                reader.requestRender(true, true);
                readerView.repaint();
            }

        });

        brightnessLayout.findViewById(R.id.reader_paragraph_low).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                readConfigureBean.lineSpace = 10;
                SharedPreferenceHelper.saveLinesPadding(ReadActivity.this, readConfigureBean.lineSpace);
                readerView.resetContentRect();
                reader.requestRender(true, true);
                readerView.repaint();
            }
        });

        // A stored brightness that is not -1 and differs from the system value counts as manual
        // and sets the bar. Otherwise the bar follows the system value and auto is checked, which,
        // if that changes its state, fires the listener and saves the system value.
        int systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
        if (readConfigureBean.brightness != -1 && readConfigureBean.brightness != systemBrightness) {
            brightnessBar.setProgress((readConfigureBean.brightness - 5) / 5);
            brightnessBar.setEnabled(true);
            autoBright.setChecked(false);
        } else {
            brightnessBar.setProgress((Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25) - 5) / 5);
            autoBright.setChecked(true);
        }
        View fontLay = findViewById(R.id.reader_control_brightness_font_lay);
        View lightLay = findViewById(R.id.reader_control_brightness_lay);
        View settingLay = findViewById(R.id.reader_control_brightness_setting);
        
        if (index == BOTTOM_FONT) {//字体显示

            radioGroup.setVisibility(View.GONE);
            fontLay.setVisibility(View.VISIBLE);
            lightLay.setVisibility(View.GONE);
            settingLay.setVisibility(View.GONE);
        } else if ( index == BOTTOM_STYLE) {//主题显示

            radioGroup.setVisibility(View.VISIBLE);
            fontLay.setVisibility(View.GONE);
            lightLay.setVisibility(View.GONE);
            settingLay.setVisibility(View.GONE);
        } else if (index == BOTTOM_BRIGHTNESS) {

            radioGroup.setVisibility(View.GONE);
            fontLay.setVisibility(View.GONE);
            lightLay.setVisibility(View.VISIBLE);
            settingLay.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a 0..255 value to the window's 0..1 brightness. Values 0 to 14 are raised to 15, so 5
     * gives 15 / 255, and 40 gives about 0.157. A negative value sets -1, which hands brightness
     * back to the system. Values above 255 change nothing.
     */
    private void setBrightness(int brightness) {
        if (brightness >= 0 && brightness < 15) {
            brightness = 15;
        }
        if (brightness > 0 && brightness <= 255) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightness / 255.0f;
            getWindow().setAttributes(lp);
        } else if (brightness < 0) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = -1;
            getWindow().setAttributes(lp);
        }
    }

    private void coverPanelVisibleChange() {
        coverPanelVisibleChange(true);
    }

    /**
     * Opens the menu when the cover panel is gone, otherwise closes it. Opening syncs the page,
     * shows the status bar, rebuilds the bottom bar, recolors it for the theme and resets the top
     * control, optionally sliding in the bottom bar and, 300 ms later, the bookmark icons. Closing
     * calls finishJump and slides out the top icons. With animation the panel is hidden when the
     * bar's slide-out ends, and isAnimation blocks another close until then; without it the panel
     * hides at once.
     */
    private void coverPanelVisibleChange(boolean startAnimation) {
        if (coverPanel.getVisibility() == View.GONE) {
            reader.jumpToCurrentPage(false);
            showStatusBar();

            showBottomBarOperation();
            ThemeBean themeBean = SharedPreferenceHelper.getCurrentThemeBean(this);
            if (themeBean.name.equals("night")) {
                analysisViewDayAndNight(false);
            } else {
                analysisViewDayAndNight(true);
            }
            category.setVisibility(View.GONE);

            resetReaderBar();
            if (startAnimation) {
                Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.bmin);
                Animation inAnimAddBookMark = AnimationUtils.loadAnimation(this, R.anim.bmin);
                addAndeleteBookmarkLay.setVisibility(View.VISIBLE);
                category.setVisibility(View.GONE);

                category.startAnimation(inAnim);
                inAnimAddBookMark.setStartOffset(300);
                addAndeleteBookmarkLay.startAnimation(inAnimAddBookMark);
                Animation barInAnim = AnimationUtils.loadAnimation(this, R.anim.din);
                readerBottomBar.startAnimation(barInAnim);

            }

            coverPanel.setVisibility(View.VISIBLE);
        } else {
            if (isAnimation) {
                return;
            }
            reader.finishJump();

            if (addAndeleteBookmarkLay != null) {
                if (addAndeleteBookmarkLay.getVisibility() == View.VISIBLE) {
                    Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.bmout);
                    addAndeleteBookmarkLay.startAnimation(outAnim);
                    // One animation object runs on both views, and its end hides both of them.
                    category.startAnimation(outAnim);
                    outAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            category.setVisibility(View.GONE);
                            addAndeleteBookmarkLay.setVisibility(View.GONE);

                        }
                    });
                }
            }
            if (startAnimation) {
                if (readerControl.getVisibility() == View.VISIBLE) {
                    Animation controlOutAnim = AnimationUtils.loadAnimation(this, R.anim.dout);
                    readerControl.startAnimation(controlOutAnim);
                }
                if (readerMenu.getVisibility() == View.VISIBLE) {
                    Animation menuOutAnim = AnimationUtils.loadAnimation(this, R.anim.dout);
                    // Reset here so the next section button press opens a section instead of
                    // hiding the menu.
                    jumpState = true;
                    readerMenu.startAnimation(menuOutAnim);
                }
                Animation barOutAnim = AnimationUtils.loadAnimation(this, R.anim.dout);
                readerBottomBar.startAnimation(barOutAnim);
                isAnimation = true;
                barOutAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        coverPanel.setVisibility(View.GONE);
                        isAnimation = false;
                        hideStatusBar();
                    }
                });
            } else {
                coverPanel.setVisibility(View.GONE);

                hideStatusBar();

            }
        }
    }

    // 时间差值(天)
    public long differ(long date1, long date2) {
        // Counts day boundaries in epoch time, not 24-hour spans, because each value is divided by
        // the day length first. 100,000,000 and 300,000,000 ms give 3 − 1 = 2, while 86,399,999
        // and 86,400,000 ms, one millisecond apart, give 1.
        return date2 / DateUtils.DAY_IN_MILLIS - date1 / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * A center tap on the page opens or closes the menu.
     */
    @Override
    public void onCenterClick() {
        coverPanelVisibleChange();
    }

    /**
     * Counts as a touch for the screen timeout and tells the view whether the menu is open.
     */
    @Override
    public boolean onKeyAction() {
        hasTouched = true;
        return coverPanel.getVisibility() == View.VISIBLE;
    }

    public interface OnReadActivityReadEndListener {
        void getState(boolean state);
    }

    /**
     * In full-screen mode the status bar is shown while the menu is open by clearing
     * FLAG_FULLSCREEN through the no-argument setFullScreen; outside full-screen mode nothing
     * changes.
     */
    private void showStatusBar() {
        if (readConfigureBean.fullScreen) {
            setFullScreen();
        }
    }

    /**
     * Sets FLAG_FULLSCREEN again when the menu closes, only in full-screen mode.
     */
    private void hideStatusBar() {
        if (readConfigureBean.fullScreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
        }
    }

    private void setFullScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
    }

    protected void createTopBarItem() {
    }

    /**
     * Copies battery level and scale from each battery broadcast into ReadArg's static fields; a
     * missing extra becomes 0.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                ReadArg.BATTERY_LEVEL = intent.getIntExtra("level", 0);
                ReadArg.BATTERY_SCALE = intent.getIntExtra("scale", 0);
            }
        }
    };

    RelativeLayout chapterCover = null;

    RelativeLayout bookmarkCover = null;

    boolean showFindChapterLink = true;

    /**
     * Returns true, consuming long presses without any action.
     */
    @Override
    public boolean onLongClick() {

        return true;
    }

}
