/*
 * Lets the user place movable overlays on one image picked earlier and saves the result as a JPEG.
 * onCreate reads the index from the "position" extra into the application's selectedImages list
 * and loads that image with Glide. Stickers come from asset folders, and text is built in a
 * full-screen dialog with size, color, font, pattern and shadow controls. Every overlay becomes a
 * StickerView in flSticker, tracked in mViews, and mCurrentView is the one in edit mode. Done may
 * show an interstitial first, then SaveImage captures and trims flMain, writes it to
 * FileUtils.TEMP_IMG_DIRECTORY and returns the path through setResult before finishing.
 */
package com.melribex.status.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.exampleqwe.foldergallery.MyApplication;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.melribex.status.R;
import com.melribex.status.adapters.FontPatternAdapter;
import com.melribex.status.adapters.FontStyleAdapter;
import com.melribex.status.adapters.StickerAdapter;
import com.melribex.status.stickerview.StickerView;
import com.melribex.status.util.BitmapCompression;
import com.melribex.status.util.CustomFont;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class fv_AddTextAndStickerActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Typeface most recently loaded by setFontStyle; it is applied to tvMainText at the same time.
     */
    Typeface type;
    GridView gvStickerList;
    /**
     * Opens a color picker whose choice becomes strokeColor, the color both shadow seek bars draw
     * with.
     */
    private ImageView ivColorForStroke;
    RelativeLayout rlMainImage;
    float angle = 0;
    LinearLayout llTextSize, llTextColor, llTextStyle, llTextPattern, llTextBlur, llSeekBar;
    private ImageView imgBack, imgSave;
    RecyclerView gvTextPattern, gvFontstyle;
    SeekBar skbTextSize, skbTextStock, skbTextShadow;
    /**
     * Kept as a final Context so anonymous listeners and dialog builders can refer to the activity
     * without qualifying this.
     */
    final Context context = this;
    RelativeLayout rlAllDrawText, rlAddText, rlTextSize, rlTextPattern, rlTextStyle, rlTextBlur;
    EditText edtText;
    TextView tvBtnTextDone, tvBtnPatternDone, tvBtnBlurDone, tvMainText;
    private ImageView imgBtnAddTextDone;
    /**
     * Bitmap of the last text overlay, set by the text dialog's save button just before it is
     * wrapped in a StickerView.
     */
    public static Bitmap txtBitmap;
    /**
     * Assigned in getMainFrameBitmap to the full, untrimmed capture of flMain; the trimmed copy is
     * what SaveImage writes.
     */
    public static Bitmap finalEditedImage;
    public static String urlForShareImage;
    /**
     * dx, dy and radious are the shadow offset and radius that addTextView passes to
     * setShadowLayer; this class never changes them from zero, so each addTextView call removes
     * the shadow layer.
     */
    float dx = 0, dy = 0;
    /**
     * Starts at 0, a fully transparent color, until a color is picked through ivColorForStroke;
     * both shadow seek bars read it when they move.
     */
    int strokeColor;
    ImageView imgEditStickerText, btnSticker, btnText;
    /**
     * Asset file names indexed by the position passed to setFontStyle; there are 19, so valid
     * indexes are 0 to 18. Asset lookup is case sensitive, so the mixed ".ttf" and ".TTF" endings
     * must match the files exactly.
     */
    String[] fonts = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF",
            "font7.ttf", "font8.ttf", "font9.ttf", "font10.TTF", "font11.ttf", "font12.ttf", "font14.TTF",
            "font16.TTF", "font17.ttf", "font18.ttf", "font19.ttf", "font20.ttf", "font21.ttf"};
    /**
     * Drawable ids indexed by the position passed to setPattern, 0 to 10; FontPatternAdapter
     * receives the same array, so its positions line up with these indexes.
     */
    int[] pattern = {R.drawable.plain, R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03,
            R.drawable.pattern_04, R.drawable.pattern_05, R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08,
            R.drawable.pattern_09, R.drawable.pattern_10};
    float radious = 0.0f;
    /**
     * Text committed by the editor's done button; the style callbacks pass it back to addTextView
     * so each restyle keeps the same words.
     */
    private String text = "";
    /**
     * Used only as the shadow color in addTextView, never as the text color; it stays black
     * because nothing assigns it again.
     */
    private int textColor = Color.BLACK;
    /**
     * Last size picked with skbTextSize, always progress plus 30, in scaled pixels.
     */
    private int textSize = 0;
    /**
     * Code of the action to run once the interstitial closes; 101 is the only value set and it
     * means save.
     */
    private int pendingAction;
    private AppCompatTextView tvSave;
    FontStyleAdapter fontStyleAdapter;
    private InterstitialAd interstitial;
    private Toolbar toolbar;


    /**
     * Asset paths of the current sticker category, each already prefixed with its folder; null
     * when listing the folder failed.
     */
    private String[] stickerlist;
    FontPatternAdapter fontPatternAdapter;
    private StickerAdapter stickerAdapter;
    public SharedPreferences ePref;
    /**
     * StickerViews in the order they were added; delete removes an entry and onTop moves one to
     * the end. onTop changes only this list, so the child order inside flSticker stays as it was.
     */
    private ArrayList<View> mViews;
    private int stickerId;
    private FrameLayout flSticker, flMain;
    /**
     * The single sticker in edit mode; null until the first sticker or text overlay is added, then
     * set by setCurrentEdit and by onEdit.
     */
    private StickerView mCurrentView;
    /**
     * Index into application.selectedImages read from the launching intent in init.
     */
    int tempImgePosition;
    MyApplication application;
    /**
     * Path of the written JPEG, set in doInBackground and read in onPostExecute; null when the
     * write threw.
     */
    String tempImgPath;

    int thumb_pattern[] = {R.drawable.ic_panel_none, R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02, R.drawable.thumb_pattern_03,
            R.drawable.thumb_pattern_04, R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06, R.drawable.thumb_pattern_07,
            R.drawable.thumb_pattern_08, R.drawable.thumb_pattern_09, R.drawable.thumb_pattern_10};
    /**
     * Text editor dialog; addText builds a new one on each call, so the views bound from it always
     * belong to the latest dialog.
     */
    private Dialog mDialog;

    /**
     * Both onCreateView overrides only call the superclass, so inflation works exactly as in
     * AppCompatActivity.
     */
    @Nullable
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    /**
     * Order matters: setContentView must come first so the finds can succeed; loadAd and bindView
     * then look up views, init uses the views bindView stored, and addListner attaches clicks to
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fv_activity_add_text_and_sticker);
        loadAd();
        bindView();
        init();
        addListner();

    }

    /**
     * Stores the views that init and addListner use; must run after setContentView and before both
     * of them.
     */
    private void bindView() {
        imgEditStickerText = findViewById(R.id.imgEditStickerText);
        btnSticker = findViewById(R.id.btnSticker);

        btnText = findViewById(R.id.btnText);
        flSticker = findViewById(R.id.flSticker);
        flMain = findViewById(R.id.flMain);
        toolbar = findViewById(R.id.toolbar);


    }

    /**
     * getExtras() is null when the intent has no extras, so the activity has to be launched with
     * an int "position" that is a valid index into selectedImages.
     */
    private void init() {
        application = MyApplication.getInstance();

        tempImgePosition = getIntent().getExtras().getInt("position");

        // Glide loads the file asynchronously, so imgEditStickerText may still be empty when
        // onCreate returns.
        Glide.with(context)
                .load(application.selectedImages.get(tempImgePosition).imagePath)
                .into(imgEditStickerText);
        System.gc();
        mViews = new ArrayList<>();
        // The title must be set before the loop below, because the toolbar creates its title
        // TextView only once a title is set; the loop then finds that child and gives it the
        // custom font.
        toolbar.setTitle(getResources().getString(R.string.add_text_sticker));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(CustomFont.getTypefaceRegular(this));
            }
        }
        // Making the toolbar the action bar is what lets onCreateOptionsMenu place the Done view
        // into it.
        setSupportActionBar(toolbar);

        TextView tvSticker = findViewById(R.id.tvSticker);
        TextView tvText = findViewById(R.id.tvText);
        tvSticker.setTypeface(CustomFont.getTypefaceRegular(this));
        tvText.setTypeface(CustomFont.getTypefaceRegular(this));
    }

    /**
     * One listener, this activity, serves all three views; onClick dispatches on the view id.
     */
    private void addListner() {
        btnSticker.setOnClickListener(this);
        btnText.setOnClickListener(this);
        flMain.setOnClickListener(this);

    }

    /**
     * The banner loads right away; the interstitial starts loading now so it may be ready by the
     * time Done is tapped.
     */
    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(this.getString(R.string.admob_inter));
        interstitial.loadAd(new AdRequest.Builder().build());
        // Closing the ad continues whatever action set pendingAction. 101 marks a pending save, so
        // closing the ad after Done starts SaveImage. A new ad is requested afterwards so the next
        // Done can show one.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                switch (pendingAction) {
                    case 101:
                        loadNext();
                        break;
                }
                requestNewInterstial();
            }
        });
    }

    /**
     * Starts SaveImage; called either straight from Done or after the interstitial closes.
     */
    private void loadNext() {
        new SaveImage().execute();
    }

    /**
     * A shown interstitial cannot be shown again, so a fresh ad is requested for the next Done.
     */
    private void requestNewInterstial() {
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Passes the path straight to BitmapCompression.checkBitmap and returns its result unchanged.
     */
    public Bitmap checkBitmap(String filePath) {
        return BitmapCompression.checkBitmap(filePath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_text_sticker, menu);
        // The action view of action_save from menu_add_text_sticker must be an AppCompatTextView,
        // or this cast throws ClassCastException.
        tvSave = (AppCompatTextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_save));
        tvSave.setText("Done");
        tvSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvSave.setGravity(Gravity.CENTER);
        tvSave.setPadding(0, 0, (int) getResources().getDimension(R.dimen.dp_4), 0);
        tvSave.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvSave.setTypeface(CustomFont.getTypefaceRegular(this));

        // Done handler: it takes the current sticker out of edit mode before SaveImage captures
        // flMain, so the capture shows that sticker in its non-edit state.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                pendingAction = 101;


                // With an ad ready, saving waits for onAdClosed; if there is no ad, or it has not
                // loaded, the save starts at once.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    loadNext();
                }
            }
        });
        return true;
    }

    /**
     * Only the home button does anything, by calling onBackPressed; every item still returns true,
     * marking it as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }

    /**
     * Shared click handler for the activity's buttons and for the six category thumbnails in the
     * sticker dialog, which showStickerDialog registers with this same listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSticker:
                showStickerDialog();
                break;
            case R.id.btnText:
                addText();
                break;

            // Tapping the frame outside any sticker clears edit mode; mCurrentView keeps pointing
            // at that sticker.
            case R.id.flMain:
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                break;
            // Each imgC id maps to one asset folder; loadStickers swaps the grid's adapter while
            // the sticker dialog stays open.
            case R.id.imgC1:
                loadStickers("animalstickers");
                break;
            case R.id.imgC2:
                loadStickers("monsterstickers");
                break;
            case R.id.imgC3:
                loadStickers("lovestickers");
                break;
            case R.id.imgC4:
                loadStickers("weddingstickers");
                break;
            case R.id.imgC5:
                loadStickers("mixstickers");
                break;
            case R.id.imgC6:
                loadStickers("partystickers");
                break;
        }
    }


    /**
     * Wraps a rendered text bitmap in a new StickerView, adds it to flSticker and mViews, and
     * makes it the one being edited.
     */
    private void addTextStickerView(final Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // The deleted sticker leaves both the tracking list and the layout, so later
                // reordering and saving no longer see it.
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is already non-null here, because setCurrentEdit ran when this
                // sticker was added.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Example with mViews [a, b, c] and onTop(a): position 0 and lastIndex 2; removing
                // a leaves [b, c], and add(2, a) appends it to give [b, c, a]. lastIndex is taken
                // before the removal, so it equals the new size and add places the sticker at the
                // end.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                int lastIndex = mViews.size() - 1;
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(lastIndex, stickerTemp);
            }
        });
        // Each sticker fills the whole frame, so it can be dragged anywhere over the image.
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Keeps at most one sticker in edit mode by switching off the previous one before switching on
     * the new one.
     */
    private void setCurrentEdit(StickerView stickerView) {

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * newPage indexes pattern, and a value outside 0 to 10 throws ArrayIndexOutOfBoundsException.
     * Even index 0, the plain drawable, installs a shader.
     */
    public void setPattern(int newPage) {


        Bitmap mainbitmap = BitmapFactory.decodeResource(getResources(), pattern[newPage]);


        // REPEAT in both directions tiles the drawable across the glyphs, so the pattern fills
        // text of any size. While a shader is set it replaces the paint color, until the color
        // picker clears it.
        BitmapShader textShader = new BitmapShader(mainbitmap,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tvMainText.getPaint().setShader(textShader);

        // Re-applies the committed text and sets the shadow to radius 0, which removes any glow or
        // shadow from the seek bars.
        addTextView(text, radious, dx, dy);
    }

    /**
     * newPage indexes fonts; the typeface is read from assets again on every call, with no
     * caching.
     */
    public void setFontStyle(int newPage) {

        type = Typeface.createFromAsset(getAssets(), fonts[newPage]);
        tvMainText.setTypeface(type);
        addTextView(text, radious, dx, dy);
    }

    /**
     * Builds the text editor dialog. Every call inflates a new dialog and rebinds the dialog
     * fields, so listeners from an earlier dialog act only on that dialog's own views.
     */
    protected void addText() {
        mDialog = new Dialog(this, R.style.AppTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.setContentView(R.layout.dialog_text);

        final TextView tvSize = mDialog.findViewById(R.id.tvSize);
        final TextView tvColor = mDialog.findViewById(R.id.tvColor);
        final TextView tvPattern = mDialog.findViewById(R.id.tvPattern);
        final TextView tvStroke = mDialog.findViewById(R.id.tvStroke);
        final TextView tvStyle = mDialog.findViewById(R.id.tvStyle);
        TextView tvNavText = mDialog.findViewById(R.id.tvNavText);

        tvSize.setTypeface(CustomFont.getTypefaceRegular(this));
        tvColor.setTypeface(CustomFont.getTypefaceRegular(this));
        tvStyle.setTypeface(CustomFont.getTypefaceRegular(this));
        tvPattern.setTypeface(CustomFont.getTypefaceRegular(this));
        tvStroke.setTypeface(CustomFont.getTypefaceRegular(this));
        tvNavText.setTypeface(CustomFont.getTypefaceRegular(this));

        tvMainText = mDialog.findViewById(R.id.tvMainText);
        // The preview always starts black, with no pattern, in each new dialog.
        tvMainText.setTextColor(getResources().getColor(R.color.black));
        imgBtnAddTextDone = mDialog.findViewById(R.id.imgBtnAddTextDone);
        rlAllDrawText = mDialog.findViewById(R.id.rlAllDrawText);
        rlTextSize = mDialog.findViewById(R.id.rlTextSize);
        rlTextBlur = mDialog.findViewById(R.id.rlTextBlur);
        rlTextPattern = mDialog.findViewById(R.id.rlTextPattern);
        rlTextStyle = mDialog.findViewById(R.id.rlTextStyle);
        rlAddText = mDialog.findViewById(R.id.rlAddText);
        llTextSize = mDialog.findViewById(R.id.llTextSize);
        llTextColor = mDialog.findViewById(R.id.llTextColor);
        llTextPattern = mDialog.findViewById(R.id.llTextPattern);
        llTextStyle = mDialog.findViewById(R.id.llTextStyle);
        llTextBlur = mDialog.findViewById(R.id.llTextBlur);
        imgBack = mDialog.findViewById(R.id.imgBack);
        imgSave = mDialog.findViewById(R.id.imgSave);
        ivColorForStroke = mDialog.findViewById(R.id.ivColorForStroke);
        skbTextSize = mDialog.findViewById(R.id.skbTextSize);
        skbTextStock = mDialog.findViewById(R.id.skbTextStock);
        skbTextShadow = mDialog.findViewById(R.id.skbTextShadow);
        gvTextPattern = mDialog.findViewById(R.id.gvTextPattern);
        gvFontstyle = mDialog.findViewById(R.id.gvFontstyle);
        edtText = mDialog.findViewById(R.id.edtText);

        // The same "positionPref" file holds the keys "position" and "posOfFontStyle"; both
        // default to 0 when absent.
        ePref = context.getSharedPreferences("positionPref", MODE_PRIVATE);

        // Back closes the editor without adding an overlay. The adapter preferences are cleared
        // only when a stored position is below -1, so with the default of 0 nothing happens.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                int posOfFontPattern = ePref.getInt("position", 0);
                int posOfFontStyle = ePref.getInt("posOfFontStyle", 0);
                if (posOfFontPattern < -1) {
                    fontPatternAdapter.ePref.edit().clear().commit();
                }
                if (posOfFontStyle < -1) {
                    fontStyleAdapter.ePref.edit().clear().commit();
                }
            }
        });

        // The second startAnimation call replaces the first, so push_up_in is the animation that
        // plays. The text-entry panel opens with every style panel hidden.
        if (rlAddText.getVisibility() == View.GONE) {

            rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.push_up_out));
            rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.push_up_in));
            rlAddText.setVisibility(View.VISIBLE);

            edtText.setText(tvMainText.getText());
            rlTextBlur.setVisibility(View.GONE);
            rlTextSize.setVisibility(View.GONE);
            rlTextPattern.setVisibility(View.GONE);
            rlTextStyle.setVisibility(View.GONE);
        }

        // Only onDoubleTap returns true, so the listener below consumes the second tap of a double
        // tap; every other touch on tvMainText falls through.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {

                return true;
            }
        });

        tvMainText.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Commits the typed text to the preview. Empty input only shows a toast and keeps the
        // entry panel open; in both cases edtText is cleared afterwards.
        imgBtnAddTextDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tag1", "Done Click It...");

                // closeInput posts the hide call 100 ms later, so the keyboard closes after this
                // handler has finished.
                closeInput(edtText);

                if (edtText.getText().toString().equals("")) {
                    Toast.makeText(context, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    text = edtText.getText().toString();
                    // The preview keeps the new text, and the entry panel is hidden; that hidden
                    // panel is what the style tabs below check before they open.
                    addTextView(text, radious, dx, dy);
                    rlAddText.setVisibility(View.GONE);
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.push_up_in));
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.push_up_out));
                }
                edtText.setText("");
            }
        });

        // Each style tab shares one rule: it works only when the preview has text and the entry
        // panel is gone. It toggles its own panel, hides the others and resets their tab
        // highlights, so at most one panel shows.
        llTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: before any text is committed, tvMainText is empty, so the tap only
                // shows the please_add_text_first toast.
                if (!tvMainText.getText().toString().equalsIgnoreCase("")
                        && rlAddText.getVisibility() == View.GONE) {
                    //**********Size*******

                    if (rlTextSize.getVisibility() == View.GONE) {
                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextSize.setVisibility(View.VISIBLE);
                        llTextSize.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkShadow));
                        tvSize.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        llTextSize.setBackgroundColor(Color.TRANSPARENT);
                        tvSize.setTextColor(getResources().getColor(R.color.text_color));

                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextSize.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextSize.setVisibility(View.GONE);
                    }



                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);


                    //**********Font Style**********
                    rlTextStyle.setVisibility(View.GONE);

                    //**********Pattern*****************
                    rlTextPattern.setVisibility(View.GONE);
                    //***********Blur**************
                    rlTextBlur.setVisibility(View.GONE);


                } else {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The color tab hides every panel before checking, so it closes whatever panel was open
        // even when there is no text yet.
        llTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //**********Size*******
                rlTextSize.setVisibility(View.GONE);
                //**********Font Style**********
                rlTextStyle.setVisibility(View.GONE);

                //**********Pattern*****************
                rlTextPattern.setVisibility(View.GONE);
                //***********Blur**************
                rlTextBlur.setVisibility(View.GONE);

                if (!tvMainText.getText().toString().equalsIgnoreCase("")
                        && rlAddText.getVisibility() == View.GONE) {
                    //********color*********
                    llTextColor.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkShadow));
                    tvColor.setTextColor(getResources().getColor(R.color.white));
                    // The picker opens on white each time rather than on the current text color;
                    // its live selection callback does nothing, so only "ok" changes the preview.
                    ColorPickerDialogBuilder
                            .with(context)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.white))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {

                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    // The shader has to be removed first, because while a pattern
                                    // shader is set the paint ignores the text color.
                                    tvMainText.getPaint().setShader(null);
                                    tvMainText.setTextColor(selectedColor);
                                    // This call also resets the shadow to radius 0, so picking a
                                    // color removes any glow or shadow set with the seek bars.
                                    addTextView(text, radious, dx, dy);
                                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                                    tvColor.setTextColor(getResources().getColor(R.color.text_color));

                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                                }
                            })
                            .build()
                            .show();

                } else {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                }
                // These resets run in both branches, so every other tab's highlight is cleared
                // even when the toast is shown.
                tvSize.setTextColor(getResources().getColor(R.color.text_color));
                tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                tvStroke.setTextColor(getResources().getColor(R.color.text_color));
                llTextSize.setBackgroundColor(Color.TRANSPARENT);
                llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                llTextBlur.setBackgroundColor(Color.TRANSPARENT);
            }
        });


        // Only stores the color. addTextView removes the current shadow, so the new color shows
        // the next time either shadow seek bar moves.
        ivColorForStroke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tvMainText.getText().toString().equalsIgnoreCase("")
                        && rlAddText.getVisibility() == View.GONE) {
                    //********color*********
                    ColorPickerDialogBuilder
                            .with(context)
                            .setTitle("Choose color")
                            .initialColor(getResources().getColor(R.color.colorPrimary))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {

                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    strokeColor = selectedColor;
                                    addTextView(text, radious, dx, dy);


                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //when user will click on cancle button
                                }
                            })
                            .build()
                            .show();

                } else {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Style tab: the font list is rebuilt each time the tab is tapped, including when the
        // panel is being closed.
        llTextStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tvMainText.getText().toString().equalsIgnoreCase("")
                        && rlAddText.getVisibility() == View.GONE) {

                    if (rlTextStyle.getVisibility() == View.GONE) {
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextStyle.setVisibility(View.VISIBLE);
                        llTextStyle.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkShadow));
                        tvStyle.setTextColor(getResources().getColor(R.color.white));
                    } else {

                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextStyle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextStyle.setVisibility(View.GONE);
                        llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                        tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    }

                    //***********Blur**************
                    rlTextBlur.setVisibility(View.GONE);
                    //**********Size*******
                    rlTextSize.setVisibility(View.GONE);
                    //**********Pattern*****************
                    rlTextPattern.setVisibility(View.GONE);

                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));
                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);

                    // A new FontStyleAdapter over the same fonts array is attached as a horizontal
                    // list on every tap.
                    fontStyleAdapter = new FontStyleAdapter(fv_AddTextAndStickerActivity.this, fonts);
                    gvFontstyle.setLayoutManager(new LinearLayoutManager(fv_AddTextAndStickerActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    gvFontstyle.setAdapter(fontStyleAdapter);

                } else {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Pattern tab: same toggle rule as the others, and it rebuilds the FontPatternAdapter over
        // pattern on every tap.
        llTextPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tvMainText.getText().toString().equalsIgnoreCase("")
                        && rlAddText.getVisibility() == View.GONE) {

                    //--------Text Pattern---------------------
                    if (rlTextPattern.getVisibility() == View.GONE) {
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextPattern.setVisibility(View.VISIBLE);
                        llTextPattern.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkShadow));
                        tvPattern.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                        tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextPattern.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextPattern.setVisibility(View.GONE);


                    }
                    rlTextBlur.setVisibility(View.GONE);
                    rlTextSize.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);
                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    tvStroke.setTextColor(getResources().getColor(R.color.text_color));
                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextBlur.setBackgroundColor(Color.TRANSPARENT);


                    // FontPatternAdapter gets this activity and the pattern array, so its
                    // positions match setPattern's indexes.
                    fontPatternAdapter = new FontPatternAdapter(fv_AddTextAndStickerActivity.this, pattern);
                    gvTextPattern.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    gvTextPattern.setAdapter(fontPatternAdapter);
                } else {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This tab's label view is tvStroke; it toggles rlTextBlur with the same text and
        // entry-panel checks as the other tabs.
        llTextBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tvMainText.getText().toString().equalsIgnoreCase("")
                        && rlAddText.getVisibility() == View.GONE) {
                    if (rlTextBlur.getVisibility() == View.GONE) {
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextBlur.setVisibility(View.VISIBLE);
                        llTextBlur.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkShadow));
                        tvStroke.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        llTextBlur.setBackgroundColor(Color.TRANSPARENT);
                        tvStroke.setTextColor(getResources().getColor(R.color.text_color));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_in));
                        rlTextBlur.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.push_up_out));
                        rlTextBlur.setVisibility(View.GONE);


                    }

                    rlTextSize.setVisibility(View.GONE);
                    rlTextStyle.setVisibility(View.GONE);
                    rlTextPattern.setVisibility(View.GONE);
                    tvSize.setTextColor(getResources().getColor(R.color.text_color));
                    tvColor.setTextColor(getResources().getColor(R.color.text_color));
                    tvPattern.setTextColor(getResources().getColor(R.color.text_color));
                    tvStyle.setTextColor(getResources().getColor(R.color.text_color));
                    llTextSize.setBackgroundColor(Color.TRANSPARENT);
                    llTextColor.setBackgroundColor(Color.TRANSPARENT);
                    llTextStyle.setBackgroundColor(Color.TRANSPARENT);
                    llTextPattern.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The progress is set before the listener is attached, so no callback fires and the
        // preview keeps its layout size until the bar moves.
        skbTextSize.setProgress(10);


        skbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 10 gives textSize 40, and setTextSize(float) treats that as 40
                // sp; progress 0 gives 30.
                textSize = progress + 30;
                tvMainText.setTextSize(textSize);
            }
        });


        skbTextStock.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.d("tag111", "Progress of Stroke : " + progress);

                // A glow is a shadow with zero offset and a blur radius equal to the progress, for
                // example radius 6 at progress 6; at 0 the layer is removed. There is only one
                // shadow layer, so this replaces any offset shadow.
                tvMainText.setShadowLayer(progress, 0, 0, strokeColor);
            }
        });
        // Set before the listener is attached, so the starting offset shows only after the user
        // moves the bar.
        skbTextShadow.setProgress(15);
        skbTextShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Shifts progress so the middle of the bar means no offset: progress 15 gives
                // offsets of 5 and 5 pixels, and progress 0 gives -10 and -10, with a fixed radius
                // of 2. Moving this bar replaces the glow from skbTextStock.
                progress = progress - 10;

                tvMainText.setShadowLayer(2, progress, progress, strokeColor);
            }
        });
        // Lets buildDrawingCache and getDrawingCache in the save handler produce a bitmap of the
        // preview.
        tvMainText.setDrawingCacheEnabled(true);

        // Turns the styled preview into a sticker: it snapshots the drawing cache, redraws it
        // through a detached ImageView, trims the transparent border and adds the result to the
        // frame.
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tvMainText.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {
                    // The ImageView is never attached, so its measured height is 0 and
                    // loadBitmapFromView takes the branch that measures and lays it out before
                    // drawing.
                    ImageView img = new ImageView(getApplicationContext());
                    tvMainText.buildDrawingCache();
                    img.setImageBitmap(tvMainText.getDrawingCache());
                    img.setVisibility(View.GONE);
                    txtBitmap = loadBitmapFromView(img);
                    // A preview with no pixel of nonzero alpha makes CropBitmapTransparency return
                    // null, and that null is what reaches addTextStickerView.
                    txtBitmap = CropBitmapTransparency(txtBitmap);
                    addTextStickerView(txtBitmap);
                    mDialog.dismiss();
                    // Same preference cleanup as the back button, run only after a sticker has
                    // been added.
                    int posOfFontPattern = ePref.getInt("position", 0);
                    int posOfFontStyle = ePref.getInt("posOfFontStyle", 0);
                    if (posOfFontPattern < -1) {
                        fontPatternAdapter.ePref.edit().clear().commit();
                    }
                    if (posOfFontStyle < -1) {
                        fontStyleAdapter.ePref.edit().clear().commit();
                    }

                }
            }
        });
        mDialog.show();

        // Hardware back closes only the editor dialog, and only on key-up of an event that was not
        // cancelled; unlike imgBack it skips the preference cleanup.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    mDialog.dismiss();
                    return true;
                } else {
                    return false;
                }

            }
        });

        KeyListener keyListener = edtText.getKeyListener();
        // Reset the KeyListener to null. This makes the TextView unable to
        // accept focus.
        edtText.setKeyListener(null);
        // Turn focus back on.
        edtText.setKeyListener(keyListener);
        // Focus comes before showSoftInput, because the keyboard attaches to the focused edtText.
        edtText.requestFocus();
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Sets the preview text and reapplies the shadow from the radius and offsets passed in, with
     * textColor as its color; with the zero values this class passes, the shadow layer is removed.
     */
    private void addTextView(String srt, float radious, float dx, float dy) {
        tvMainText.setText(srt);
        tvMainText.setShadowLayer(radious, dx, dy, textColor);

    }


    /**
     * Hides the soft keyboard for the window of caller 100 ms later, posted on caller, so that
     * view must still be attached when the delay ends. HIDE_NOT_ALWAYS leaves a keyboard the user
     * opened explicitly.
     */
    public static void closeInput(final View caller) {
        caller.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(caller.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }


    // method for bitmap transparent cropped
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        // Bounds start inverted, min at the full size and max at -1, so the first pixel with alpha
        // pulls all four onto itself. Example: in a 10x4 bitmap whose only visible pixels are
        // (2,1) and (5,3), the result is minX 2, maxX 5, minY 1 and maxY 3.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1, maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // The top byte of the ARGB int is alpha; the mask drops the sign bits that an
                // arithmetic shift copies in, so opaque pixels give 255 rather than -1.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // The + 1 terms in the crop make inclusive bounds into sizes: in the example above the
        // crop starts at (2,1) and is 4 wide and 3 high.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Static, so every call overwrites the same two fields; each still returns a newly created
     * bitmap.
     */
    private static Canvas viewCanvas;
    private static Bitmap viewBitmap;

    /**
     * Renders v into a new ARGB_8888 bitmap. A view that was never measured is measured with
     * WRAP_CONTENT for both specs and laid out at its measured size. A measured view keeps its
     * current bounds.
     */
    public static Bitmap loadBitmapFromView(View v) {

        // A measured height of 0 or less marks a view that has never been measured, such as the
        // detached ImageView built in the text dialog.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(viewCanvas);
            return viewBitmap;
        } else {
            // A view that is already laid out is drawn at its current width and height; re-laying
            // it out at its own bounds leaves its position unchanged.
            viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(viewCanvas);
            return viewBitmap;
        }

    }

    /**
     * Captures flMain, including the image and all stickers, and trims away the transparent
     * margins around the content.
     */
    @SuppressLint("NewApi")
    private Bitmap getMainFrameBitmap() {

        flMain.setDrawingCacheEnabled(true);
        // createBitmap copies the drawing cache, so turning the cache off afterwards does not
        // affect the returned bitmap.
        Bitmap bitmap = Bitmap.createBitmap(flMain.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        flMain.setDrawingCacheEnabled(false);

        finalEditedImage = bitmap;
        final int imgHeight = bitmap.getHeight();
        final int imgWidth = bitmap.getWidth();
        // Margins start at the full size and shrink for each non-transparent pixel. Example: width
        // 100 with content from x 10 to x 89 gives left 10 and right 100 - 89 - 1 = 10, so the
        // trimmed width is 100 - (10 + 10) = 80.
        int leftMargin = imgWidth, rightMargin = imgWidth, topMargin = imgHeight, bottomMargin = imgHeight;
        // find the margins around the non-transparent content
        for (int x = 0; x < imgWidth; x++) {
            for (int y = 0; y < imgHeight; y++) {
                // Compares the whole ARGB value with Color.TRANSPARENT (0), so a pixel with zero
                // alpha but nonzero RGB counts as content; CropBitmapTransparency checks only
                // alpha.
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < leftMargin)
                        leftMargin = x;
                    if (imgWidth - x - 1 < rightMargin)
                        rightMargin = imgWidth - x - 1;
                    if (y < topMargin)
                        topMargin = y;
                    if (imgHeight - y - 1 < bottomMargin)
                        bottomMargin = imgHeight - y - 1;
                }

            }
        }
        Log.d("Trimed bitmap", "left:" + leftMargin + " right:" + rightMargin + " top:" + topMargin + " bottom:" + bottomMargin);
        // The width and height arguments are the full size minus both opposite margins, which
        // keeps the crop within the original bitmap.
        bitmap = Bitmap.createBitmap(bitmap, leftMargin, topMargin, imgWidth - (leftMargin + rightMargin), imgHeight - (topMargin + bottomMargin));


        return bitmap;
    }


    /**
     * Opens the sticker picker: a grid of one category's assets, plus six category thumbnails that
     * switch the grid while the dialog stays open.
     */
    public void showStickerDialog() {
        final Dialog dial = new Dialog(this);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dial.setContentView(R.layout.dialog_sticker);
        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dial.setCanceledOnTouchOutside(true);

        ImageView imgC1 = dial.findViewById(R.id.imgC1);
        ImageView imgC2 = dial.findViewById(R.id.imgC2);
        ImageView imgC3 = dial.findViewById(R.id.imgC3);
        ImageView imgC4 = dial.findViewById(R.id.imgC4);
        ImageView imgC5 = dial.findViewById(R.id.imgC5);
        ImageView imgC6 = dial.findViewById(R.id.imgC6);
        // gvStickerList must be bound before loadStickers runs, because loadStickers sets the
        // grid's adapter.
        gvStickerList = dial.findViewById(R.id.gvStickerList);

        // The animal category is loaded first, so the grid has content as soon as the dialog
        // appears.
        loadStickers("animalstickers");

        // The thumbnails report to this activity's onClick, which maps each id to a folder and
        // calls loadStickers.
        imgC1.setOnClickListener(this);
        imgC2.setOnClickListener(this);
        imgC3.setOnClickListener(this);
        imgC4.setOnClickListener(this);
        imgC5.setOnClickListener(this);
        imgC6.setOnClickListener(this);


        // Sets an adapter over the same stickerlist that loadStickers just attached, so the grid
        // shows the same entries.
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapter);

        // The grid position indexes stickerlist; the sticker is added before the dialog is
        // dismissed.
        gvStickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                stickerId = i;
                addStickerView(stickerId);
                dial.dismiss();

            }
        });

        dial.show();
    }

    /**
     * Lists the asset folder into stickerlist, prefixing each name with the folder and a slash so
     * addStickerView can open the entries directly from assets. An IOException leaves
     * stickerlist null.
     */
    public void loadStickers(String folderName) {

        // Cleared first, so a failed listing leaves null instead of the previous category's paths.
        stickerlist = null;

        try {

            stickerlist = this.getAssets().list(folderName);
            // Example: an asset named s1.png in "animalstickers" becomes "animalstickers/s1.png",
            // a path getAssets().open accepts directly.
            for (int prefix = 0; prefix < stickerlist.length; prefix++) {
                stickerlist[prefix] = folderName + "/" + stickerlist[prefix];

            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        // gvStickerList must already be bound from the sticker dialog; the imgC clicks that lead
        // here only exist while that dialog is open.
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerlist);
        gvStickerList.setAdapter(stickerAdapter);

    }


    /**
     * id is a grid position. It indexes stickerlist because the grid's adapter and stickerlist
     * come from the same array set in loadStickers.
     */
    private void addStickerView(int id) {

        // try-with-resources closes the asset stream. If the open throws, bit stays null and is
        // still passed to the new StickerView.
        Bitmap bit = null;
        try (InputStream stream = getAssets().open(stickerlist[id])) {
            bit = BitmapFactory.decodeStream(stream);

        } catch (IOException e) {
            e.printStackTrace();
        }


        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bit);
        // The same delete, edit and bring-to-top handling as addTextStickerView, applied to
        // sticker images.
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                int lastIndex = mViews.size() - 1;
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(lastIndex, stickerTemp);
            }
        });
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        // The new sticker becomes the only one in edit mode, so it can be moved right away.
        setCurrentEdit(stickerView);
    }

    /**
     * Saves the capture off the UI thread and returns the file path to the caller, with a modal
     * progress dialog shown in between.
     */
    public class SaveImage extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The frame is drawn here, on the UI thread; the background only writes it.
            bitmap = getMainFrameBitmap();
            // setCancelable(false) keeps the dialog up until onPostExecute dismisses it, so the
            // user cannot interact with the screen while the file is written.
            mProgressDialog = new ProgressDialog(fv_AddTextAndStickerActivity.this);
            mProgressDialog.setMessage("Saving image");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected Void doInBackground(Void... params) {

            Log.v("TAG", "saveImageInCache is called");
            // The directory is created when missing; the mkdirs result is not checked, so a
            // failure shows up as an exception from FileOutputStream below.
            if (!FileUtils.TEMP_IMG_DIRECTORY.exists()) {
                FileUtils.TEMP_IMG_DIRECTORY.mkdirs();
            }
            // Timestamped names are unique only to the second: two saves within the same second
            // get the same name, and the second write truncates the first file.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date now = new Date();
            String FileName = formatter.format(now) + ".jpeg";

            File file = new File(FileUtils.TEMP_IMG_DIRECTORY, FileName);
            file.renameTo(file);
            // The path string is built separately from file, and onPostExecute returns this
            // string.
            tempImgPath = FileUtils.TEMP_IMG_DIRECTORY + "/" + FileName;

            Log.d("cache uri=", tempImgPath);
            try {
                OutputStream output = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting; flush and close run only if compress
                // does not throw.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.flush();
                output.close();
                // The media scanner broadcast asks the system to index the new file so gallery
                // apps can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(tempImgPath))));

            } catch (Exception e) {
                e.printStackTrace();
                tempImgPath = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissing is wrapped in a try so an exception from dismiss is only logged and the
            // result is still returned.
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The Intent only carries the ImgPath extra back as result data; setResult does not
            // start fv_ImageEditActivity.
            Intent intentSave = new Intent(fv_AddTextAndStickerActivity.this, fv_ImageEditActivity.class);
            Log.d("TAG", "Image AddText Path :- " + tempImgPath);
            intentSave.putExtra("ImgPath", tempImgPath);
            // The result must be set before finish for the caller to receive it. A failed write
            // returns no path.
            setResult(tempImgPath != null ? RESULT_OK : RESULT_CANCELED, intentSave);

            // finish delivers the result to the activity that started this one, if it was started
            // for a result.
            finish();

        }
    }

}
