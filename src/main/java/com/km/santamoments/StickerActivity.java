/*
 * Lets the user place stickers over a picture and save the result. setupViews waits for the
 * sticker view's first layout before decoding the file named by the "imguri" extra to that view's
 * size. It then builds one tab and one fragment page per name in the "categories" extra, falling
 * back to StickerData.santaCategory. Each fragment reports a picked drawable id through its
 * listener callback, and addSticker decodes it and centers it on the view. Saving needs at least
 * one sticker, runs SaveImageTask on the composed bitmap, and onSaved opens SharingActivity with
 * the returned URI.
 */
package com.km.santamoments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.km.santamoments.data.StickerData;
import com.km.santamoments.fragment.StickerFragment;
import com.km.santamoments.fragment.StickerFragmentB;
import com.km.santamoments.fragment.StickerFragmentC;
import com.km.santamoments.fragment.StickerFragmentD;
import com.km.santamoments.fragment.StickerFragmentE;
import com.km.santamoments.fragment.StickerFragmentF;
import com.km.santamoments.fragment.StickerPagerAdapter;
import com.km.santamoments.sticker.StickerImage;
import com.km.santamoments.sticker.StickerInteraction;
import com.km.santamoments.utils.ActivityTransitions;
import com.km.santamoments.utils.BitmapUtils;
import com.km.santamoments.utils.ImageScaler;
import com.km.santamoments.utils.SaveImageTask;
import com.km.santamoments.view.StickerView;

import java.util.ArrayList;

import ads.client.core.AdManager;

/**
 * Implements one listener interface per sticker fragment class, plus SaveImageTask.OnSaveListener,
 * whose onSaved receives the saved image's URI.
 */
public class StickerActivity extends AppCompatActivity implements SaveImageTask.OnSaveListener,
        StickerFragmentE.StickerListenerE,
        StickerFragmentF.StickerListenerF,
        StickerFragmentC.StickerListenerC,
        StickerFragmentB.StickerListenerB,
        StickerFragment.StickerListener,
        StickerFragmentD.StickerListenerD {
    /**
     * Canvas holding the background and the placed stickers. Its width and height are usable only
     * after layout, which is why setupViews defers the decode.
     */
    private StickerView stickerView;
    /**
     * Launching intent captured in onCreate; onGlobalLayout reads extras only when it is non-null.
     */
    private Intent launchIntent;
    /**
     * File path from the "imguri" extra, decoded as the background.
     */
    private String imagePath;
    /**
     * Background bitmap handed to stickerView; this activity recycles it in onDestroy.
     */
    private Bitmap stickerBitmap;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    /**
     * The page callbacks differ only by source fragment; all of them add the chosen drawable
     * id the same way.
     */
    @Override
    public void onSantaStickerSelected(int resId) {
        addSticker(resId);

    }

    @Override
    public void onSnowmanStickerSelected(int resId) {
        addSticker(resId);
    }

    @Override
    public void onHatStickerSelected(int resId) {
        addSticker(resId);
    }

    @Override
    public void onElfStickerSelected(int resId) {
        addSticker(resId);
    }

    @Override
    public void onDecorationStickerSelected(int resId) {
        addSticker(resId);
    }

    @Override
    public void onMrsSantaStickerSelected(int resId) {
        addSticker(resId);
    }

    /**
     * Shows a ready interstitial, then lets the default back handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        if(AdManager.isAdAvailable(getApplication())){
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * Category names that drive both the tabs and the pages. The whole array is also handed to
     * every fragment through setCategories.
     */
    private String[] categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        launchIntent = getIntent();
        setContentView(R.layout.activity_sticker);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        // Runs after setContentView, because it looks up views from the inflated layout.
        setupViews();
        if(AdManager.isAdAvailable(getApplication())){
            AdManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sticker_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only the background is freed here; sticker bitmaps created in addSticker are left to
        // stickerView.
        if (stickerBitmap != null) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }

        super.onDestroy();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {


            // Saving an empty canvas is refused with a toast instead.
            if (stickerView.getImages().size() > 0) {
                Bitmap mainBitmap = stickerView.getFinalBitmap();
                // SaveImageTask receives this activity as its listener and reports the stored
                // image through onSaved.
                new SaveImageTask(this, mainBitmap, this).execute();
            } else {
                Toast.makeText(this, R.string.please_add_some_sticker, Toast.LENGTH_SHORT).show();
            }

        } else if (id == android.R.id.home) {
            // Up shows a ready ad and finishes, without the camera return that SharingActivity
            // performs.
            if(AdManager.isAdAvailable(getApplication())){
                AdManager.showAd();
            }
            finish();
        }

        return false;
    }

    @Override
    public void onSaved(Uri uri) {

        // Only the URI is passed, with no "isCameraActivity" extra, so leaving SharingActivity
        // just finishes it. This activity is not finished here and stays beneath.
        Intent intent = new Intent(this, SharingActivity.class);
        intent.setData(uri);
        startActivity(intent);

    }

    @Override
    protected void onPause() {
        // The scale transition is applied before super.onPause on every pause, not only when
        // leaving.
        ActivityTransitions.applyScaleTransition(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupViews() {
        stickerView = findViewById(R.id.stickerView);
        // Load the background image once the view has been measured
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once, so later layout passes, such as
                // the sticker panel changing visibility, do not reload the background over placed
                // stickers.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (launchIntent != null) {
                    imagePath = StickerActivity.this.getIntent().getStringExtra("imguri");
                    try {
                        // By now the view has a measured width and height, which bound the decode;
                        // before layout both would be 0.
                        stickerBitmap = BitmapUtils.decodeFileBitmap(StickerActivity.this,
                                stickerView.getWidth(),
                                stickerView.getHeight(), true, null, imagePath);
                        if (stickerBitmap != null) {
                            // The decoded bitmap is scaled again with FIT mode to the view's size
                            // before it becomes the canvas background.
                            stickerBitmap = ImageScaler.scaleBitmap(stickerBitmap,
                                    stickerView.getWidth(), stickerView.getHeight(), ImageScaler.ScaleMode.FIT);
                            stickerView.setBitmap(stickerBitmap);

                            stickerView.invalidate();
                        }
                    } catch (OutOfMemoryError e) {

                        // On an out-of-memory error, any partly built bitmap is released and a
                        // toast is shown, leaving the canvas without a background.
                        if (stickerBitmap != null) {
                            stickerBitmap.recycle();
                            stickerBitmap = null;
                            System.gc();
                        }
                        Toast.makeText(StickerActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        stickerView.setOnStickerActionListener(new StickerView.OnStickerActionListener() {
            @Override
            public void onStickerTouch() {

            }

            @Override
            public void onStickerLongPress(Object object, StickerInteraction.Event event) {

                // Only StickerImage objects trigger the delete prompt; long presses on other
                // objects are ignored.
                if (object instanceof StickerImage) {
                    confirmDeleteSticker(object);
                }
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tabs scroll by default; a single category switches to fixed mode below, so its one tab
        // fills the width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);



        categories = getIntent().getStringArrayExtra("categories");
        // A launch without the extra falls back to the default category list.
        if(categories==null) categories = StickerData.santaCategory;

        if (categories.length == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        ArrayList<Fragment> stickerFragments = new ArrayList<>();
        for (int j = 0; j < categories.length; j++) {
            // The raw category name becomes the tab text. Matching in the switch is exact and
            // case-sensitive.
            String type = categories[j];

            ArrayList<Integer> newImages = new ArrayList<Integer>();

            // Starts as the launcher icon; each matching case replaces it with the category's own
            // icon.
            int icon = R.drawable.ic_launcher;
            switch (type) {
                case "Decorations":
                    final StickerFragment stickerFragmentA = new StickerFragment();
                    newImages.clear();
                    int imagesA[] =StickerData.generalStickers;
                    icon = R.drawable.ic_christmas_ball;
                    for (int i = 0; i < imagesA.length; i++) {
                        newImages.add(imagesA[i]);
                    }
                    // Each fragment gets its category's drawable ids and the full categories
                    // array.
                    stickerFragmentA.setStickers(newImages);
                    stickerFragmentA.setCategories(categories);
                    stickerFragments.add(stickerFragmentA);

                    break;

                case "Hats":
                    final StickerFragmentB stickerFragmentB = new StickerFragmentB();
                    newImages.clear();
                    int imagesB[] = StickerData.hatStickers;
                    icon = R.drawable.ic_santahat1;
                    for (int i = 0; i < imagesB.length; i++) {
                        newImages.add(imagesB[i]);
                    }
                    stickerFragmentB.setStickers(newImages);
                    stickerFragmentB.setCategories(categories);
                    stickerFragments.add(stickerFragmentB);
                    break;
                case "Elf":
                    final StickerFragmentC stickerFragmentC = new StickerFragmentC();
                    newImages.clear();
                    int imagesC[] = StickerData.elfStickers;
                    icon = R.drawable.ic_elf2;
                    for (int i = 0; i < imagesC.length; i++) {
                        newImages.add(imagesC[i]);
                    }
                    stickerFragmentC.setStickers(newImages);
                    stickerFragmentC.setCategories(categories);
                    stickerFragments.add(stickerFragmentC);
                    break;
                case "Mrs Santa":
                    final StickerFragmentD stickerFragmentD = new StickerFragmentD();
                    newImages.clear();
                    int imagesD[] = StickerData.santaExtraStickers;
                    icon = R.drawable.ic_mrssanta;
                    for (int i = 0; i < imagesD.length; i++) {
                        newImages.add(imagesD[i]);
                    }
                    stickerFragmentD.setStickers(newImages);
                    stickerFragmentD.setCategories(categories);
                    stickerFragments.add(stickerFragmentD);
                    break;
                case "Santa":
                    final StickerFragmentE stickerFragmentE = new StickerFragmentE();
                    newImages.clear();
                    int imagesE[] = StickerData.santaStickers;
                    icon = R.drawable.ic_santa;
                    for (int i = 0; i < imagesE.length; i++) {
                        newImages.add(imagesE[i]);
                    }
                    stickerFragmentE.setStickers(newImages);
                    stickerFragmentE.setCategories(categories);
                    stickerFragments.add(stickerFragmentE);
                    break;
                case "Snowman":
                    final StickerFragmentF stickerFragmentF = new StickerFragmentF();
                    newImages.clear();
                    int imagesF[] = StickerData.snowmanStickers;
                    icon = R.drawable.ic_snowman;
                    for (int i = 0; i < imagesF.length; i++) {
                        newImages.add(imagesF[i]);
                    }
                    stickerFragmentF.setStickers(newImages);
                    stickerFragmentF.setCategories(categories);
                    stickerFragments.add(stickerFragmentF);
                    break;
            }
            // The tab is added after the switch so its icon reflects the case that ran.
            tabLayout.addTab(tabLayout.newTab().setText(type).setIcon(icon));
        }


        final ViewPager viewPager = findViewById(R.id.pager);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Height is 75% of the full screen from system metrics, multiplied before dividing. For a
        // 1920-pixel screen that gives 1920*75/100 = 1440, whereas dividing first would give 19*75
        // = 1425.
        param.height = Resources.getSystem().getDisplayMetrics().heightPixels * 75 / 100;
        viewPager.setLayoutParams(param);

        ImageView imageView = findViewById(R.id.imageview_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only hides the sticker panel; selecting a tab shows it again.
                findViewById(R.id.layout_stickers).setVisibility(View.GONE);
            }
        });

        final PagerAdapter adapter = new StickerPagerAdapter
                (this.getSupportFragmentManager(), stickerFragments);
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab, and onTabSelected below moves the pager, so
        // the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        //Set the tabs
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab reopens the panel as well as switching the page; reselecting the
                // current tab only reopens it.
                findViewById(R.id.layout_stickers).setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                findViewById(R.id.layout_stickers).setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Hides the panel, decodes the drawable id, wraps it in a StickerImage and centers it. For a
     * 1080x1440 view and a 300x200 bitmap, the position is (540-150, 720-100) = (390, 620).
     */
    private void addSticker(Integer value) {
        findViewById(R.id.layout_stickers).setVisibility(View.GONE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), value);
        StickerImage stickerImage = new StickerImage(bitmap, getResources());

        // The sticker is attached before it is positioned, so positionImage acts on a sticker
        // already on the view.
        stickerView.addImage(stickerImage);
        int drawableWidth = bitmap.getWidth();
        int drawableHeight = bitmap.getHeight();
        // Integer division, so odd sizes round toward zero; a 301-pixel-wide bitmap is offset by
        // 150.
        int positionX = stickerView.getWidth() / 2 - drawableWidth / 2;
        int positionY = stickerView.getHeight() / 2 - drawableHeight / 2;
        int positions[] = new int[2];
        positions[0] = positionX;
        positions[1] = positionY;
        stickerView.positionImage(this, true, positions);
        stickerView.invalidate();
    }

    /**
     * Asks before removing a long-pressed sticker. Yes removes it; No, or dismissing the
     * cancelable dialog with back, leaves it in place.
     */
    private void confirmDeleteSticker(final Object object) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_delete_image);

        builder.setMessage(R.string.do_you_want_to_delete)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The type is checked again before removal, since the object arrives as a
                        // plain Object.
                        if (object instanceof StickerImage) {
                            stickerView.removeImage(object);
                        }

                    }
                });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
