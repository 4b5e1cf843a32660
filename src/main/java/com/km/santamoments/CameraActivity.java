/*
 * Shows a live camera preview under a sticker layer and lets the user place stickers chosen from
 * tabbed category fragments. On Done it joins the latest preview frame with the stickers into one
 * bitmap and hands it to SaveImageTask, and onSaved then opens SharingActivity. Control runs
 * onCreate → initViews → setupCameraPreview, which registers the surface callbacks. surfaceCreated
 * opens the camera, surfaceChanged sizes and starts the preview, and onPreviewFrame keeps the
 * newest frame for buildPreviewBitmap. The fields camera, previewSize and previewPixels are shared
 * across these steps and must describe the same preview, and the camera is released in
 * surfaceDestroyed, onDestroy and switchCamera.
 */
package com.km.santamoments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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
import com.km.santamoments.sticker.StickerDrawable;
import com.km.santamoments.sticker.StickerImage;
import com.km.santamoments.sticker.StickerInteraction;
import com.km.santamoments.utils.ActivityTransitions;
import com.km.santamoments.utils.AppPreferences;
import com.km.santamoments.utils.CameraRunningPrefs;
import com.km.santamoments.utils.ImageUtils;
import com.km.santamoments.utils.SaveImageTask;
import com.km.santamoments.view.StickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ads.client.core.AdManager;

/**
 * Implements one listener interface per sticker fragment type; each selection callback below
 * routes to addSticker.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        SaveImageTask.OnSaveListener, StickerFragment.StickerListener, StickerFragmentB.StickerListenerB, StickerFragmentC.StickerListenerC,
        StickerFragmentD.StickerListenerD, StickerFragmentE.StickerListenerE, StickerFragmentF.StickerListenerF {
    /**
     * Null when no camera is open, including after a failed open; the zoom methods and surface
     * callbacks check for this.
     */
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private StickerView stickerView;
    /**
     * Only 0 or 1, flipped by switchCamera; buildPreviewBitmap rotates camera 0 by a fixed 90
     * degrees and mirrors camera 1.
     */
    private int cameraId = 0;
    /**
     * Display orientation in degrees (0 to 359), computed in setCameraDisplayOrientation and
     * reused to rotate frames from camera 1.
     */
    private int cameraOrientation;

    /**
     * ARGB buffer of previewSize.width * previewSize.height ints, reallocated whenever a preview
     * size is set; for example, 1920x1080 gives 2,073,600 entries.
     */
    private int[] previewPixels;

    private ScaleAnimation getStartedAnimation;

    private TabLayout tabLayout;

    private String[] categories;

    /**
     * Most recent raw preview frame from onPreviewFrame; it stays null until the first frame
     * arrives.
     */
    private byte[] previewData;
    /**
     * Output of buildPreviewBitmap; onDone shows it and SaveImageTask saves it.
     */
    private Bitmap capturedBitmap;
    private int viewWidth, viewHeight;
    private Camera.Size previewSize;
    private LinearLayout layoutGetStarted;
    private FrameLayout stickerSelectionContainer;

    private RelativeLayout layoutPreview, layoutMain;
    private ImageView previewImage;

    /**
     * Picks the supported preview size with the largest area.
     *
     * @param width      not used
     * @param height     not used
     * @param parameters the camera parameters listing the supported preview sizes
     * @return the largest supported preview size
     */
    private Camera.Size chooseLargestPreviewSize(int width, int height, Camera.Parameters parameters) {
        // Starts from the first entry and keeps a later size only if its area is strictly larger,
        // so among equal areas the earlier one wins; for example, 1920x1080 (2,073,600) beats
        // 1280x720 (921,600).
        List<Camera.Size> sList = parameters.getSupportedPreviewSizes();
        Camera.Size s = sList.get(0);
        for (int i = 1; i < sList.size(); i++) {
            if ((sList.get(i).width * sList.get(i).height) > (s.width * s.height)) {
                s = sList.get(i);
            }
        }
        return s;
    }

    /**
     * Method used to combine the preview image and stickers and create a
     * single bitmap
     */
    private void buildPreviewBitmap() {
        try {
            // The conversion reads previewData at previewSize dimensions into previewPixels, so
            // the frame, the buffer and previewSize must all come from the same preview setup.
            ImageUtils.convertYuvToArgb(previewPixels, previewData, previewSize.width, previewSize.height);
            capturedBitmap = ImageUtils.createBitmapFromPixels(previewPixels, previewSize.width, previewSize.height);
            Matrix matrix = new Matrix();
            // Camera 0 is always turned 90 degrees; the other is turned by 360 -
            // cameraOrientation, so a cameraOrientation of 90 gives a 270-degree rotation.
            if (cameraId == 0)
                matrix.postRotate(90);
            else
                matrix.postRotate(360 - cameraOrientation);
            capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            CameraRunningPrefs.setCameraRunning(getApplicationContext(), true);
        }
        if (capturedBitmap == null)
            return;
        // The output canvas matches stickerView's size, so sticker coordinates need no conversion;
        // the frame is scaled to surfaceView's size and drawn at the origin.
        Bitmap bmOverlay = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        ArrayList<Object> images = stickerView.getImages();
        Canvas canvas = new Canvas(bmOverlay);
        // Camera 1 is flipped left to right after rotation, so the saved frame matches the
        // mirrored view shown on screen.
        if (cameraId == 1)
            capturedBitmap = mirrorBitmap(capturedBitmap);
        capturedBitmap = Bitmap.createScaledBitmap(capturedBitmap, surfaceView.getWidth(), surfaceView.getHeight(), false);
        canvas.drawBitmap(capturedBitmap, 0, 0, null);
        // Stickers are drawn in list order, so later ones appear on top; any item that is not a
        // StickerImage is cast to StickerDrawable.
        for (int i = 0, l = images.size(); i < l; i++) {
            if (images.get(i) instanceof StickerImage) {
                ((StickerImage) images.get(i)).draw(canvas);
            } else {
                ((StickerDrawable) images.get(i)).draw(canvas);
            }
        }
        capturedBitmap = bmOverlay;
    }

    /**
     * preScale(-1, 1) flips around the vertical axis; createBitmap with the matrix returns a new
     * bitmap of the same size.
     */
    private Bitmap mirrorBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Registers the surface callbacks first, then finds views, builds one tab (and usually one
     * fragment) per category, wires the pager and tabs together, and shows the get-started panel
     * if the preference allows it.
     */
    private void initViews() {
        setupCameraPreview();
        // The switch button is only made visible when the device reports more than one camera.
        if (Camera.getNumberOfCameras() > 1) {
            findViewById(R.id.button_camera_switch).setVisibility(View.VISIBLE);
        }
        layoutGetStarted = findViewById(R.id.layout_getstarted);
        layoutGetStarted.setVisibility(View.INVISIBLE);

        stickerSelectionContainer = findViewById(R.id.layout_sticker_selection_container);
        stickerSelectionContainer.setVisibility(View.INVISIBLE);
        previewImage = findViewById(R.id.imageview_preview);
        layoutPreview = findViewById(R.id.layout_preview);
        layoutMain = findViewById(R.id.layout_main);

        stickerView = findViewById(R.id.stickerView);
        stickerView.setOnStickerActionListener(new StickerView.OnStickerActionListener() {
            @Override
            public void onStickerTouch() {
                if (stickerSelectionContainer.isShown()) {
                    stickerSelectionContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStickerLongPress(Object obj, StickerInteraction.Event event) {
                if (obj instanceof StickerImage) {
                    showDeleteDialog(obj);
                }
            }
        });
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The category list comes from the "categories" intent extra, or falls back to
        // StickerData.santaCategory; with a single category the tab strip is hidden.
        categories = getIntent().getStringArrayExtra("categories");
        if (categories == null) {
            categories = StickerData.santaCategory;
        }
        if (categories.length == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setVisibility(View.GONE);
        }
        ArrayList<Fragment> fragments = new ArrayList<>();

        // Category names are matched by exact string; a name that matches no case still gets a tab
        // with the launcher icon but adds no fragment to the pager.
        for (int i = 0; i < categories.length; i++) {
            String category = categories[i];
            ArrayList<Integer> stickers = new ArrayList<>();
            int logoRes = R.drawable.ic_launcher;
            switch (category) {
                case "Decorations":
                    stickers.clear();
                    for (int sticker : StickerData.generalStickers) {
                        stickers.add(sticker);
                    }
                    StickerFragment stickerFragment = new StickerFragment();
                    stickerFragment.setStickers(stickers);
                    stickerFragment.setCategories(categories);
                    fragments.add(stickerFragment);
                    logoRes = R.drawable.ic_christmas_ball;
                    break;
                case "Mrs Santa":
                    stickers.clear();
                    for (int sticker : StickerData.santaExtraStickers) {
                        stickers.add(sticker);
                    }
                    StickerFragmentD stickerFragmentD = new StickerFragmentD();
                    stickerFragmentD.setStickers(stickers);
                    stickerFragmentD.setCategories(categories);
                    fragments.add(stickerFragmentD);
                    logoRes = R.drawable.ic_mrssanta;
                    break;
                case "Snowman":
                    stickers.clear();
                    for (int sticker : StickerData.snowmanStickers) {
                        stickers.add(sticker);
                    }
                    StickerFragmentF stickerFragmentF = new StickerFragmentF();
                    stickerFragmentF.setStickers(stickers);
                    stickerFragmentF.setCategories(categories);
                    fragments.add(stickerFragmentF);
                    logoRes = R.drawable.ic_snowman;
                    break;
                case "Elf":
                    stickers.clear();
                    for (int sticker : StickerData.elfStickers) {
                        stickers.add(sticker);
                    }
                    StickerFragmentC stickerFragmentC = new StickerFragmentC();
                    stickerFragmentC.setStickers(stickers);
                    stickerFragmentC.setCategories(categories);
                    fragments.add(stickerFragmentC);
                    logoRes = R.drawable.ic_elf2;
                    break;
                case "Hats":
                    stickers.clear();
                    for (int sticker : StickerData.hatStickers) {
                        stickers.add(sticker);
                    }
                    StickerFragmentB stickerFragmentB = new StickerFragmentB();
                    stickerFragmentB.setStickers(stickers);
                    stickerFragmentB.setCategories(categories);
                    fragments.add(stickerFragmentB);
                    logoRes = R.drawable.ic_santahat1;
                    break;
                case "Santa":
                    stickers.clear();
                    for (int sticker : StickerData.santaStickers) {
                        stickers.add(sticker);
                    }
                    StickerFragmentE stickerFragmentE = new StickerFragmentE();
                    stickerFragmentE.setStickers(stickers);
                    stickerFragmentE.setCategories(categories);
                    fragments.add(stickerFragmentE);
                    logoRes = R.drawable.ic_santa;
                    break;
            }
            TabLayout.Tab tabStickers = tabLayout.newTab();
            tabStickers.setText(category);
            tabStickers.setIcon(logoRes);
            tabLayout.addTab(tabStickers);
        }
        final ViewPager pager = this.findViewById(R.id.pager);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pager takes 80% of the display height, for example 1920 * 80 / 100 = 1536 pixels.
        layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels * 80 / 100;
        pager.setLayoutParams(layoutParams);

        ImageView imageViewClose = findViewById(R.id.imageview_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the sticker list; with only one category the whole selection
                // container is hidden too.
                findViewById(R.id.layout_stickers).setVisibility(View.GONE);
                if (categories.length == 1) {
                    stickerSelectionContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        StickerPagerAdapter stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(stickerPagerAdapter);
        // Pager swipes move the selected tab, and selecting a tab moves the pager and reveals the
        // sticker list.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                findViewById(R.id.layout_stickers).setVisibility(View.VISIBLE);
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                findViewById(R.id.layout_stickers).setVisibility(View.VISIBLE);
            }
        });
        // On first use the get-started panel grows from zero to full size over 1000 ms, pivoting
        // at its bottom-right corner, and keeps its final state; onClickGetStarted turns the
        // preference off.
        if (AppPreferences.isDialogEnabled(this)) {
            if (layoutGetStarted.getVisibility() != View.VISIBLE) {
                layoutGetStarted.setVisibility(View.VISIBLE);
                getStartedAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                getStartedAnimation.setDuration(1000);
                getStartedAnimation.setRepeatCount(0);
                getStartedAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                getStartedAnimation.setFillAfter(true);
                getStartedAnimation.setFillBefore(true);
                getStartedAnimation.setFillEnabled(true);
                layoutGetStarted.startAnimation(getStartedAnimation);
            }
        }
    }

    /**
     * Closes the sticker list, decodes the chosen resource and wraps it in a StickerImage, then
     * places it centered on the view. For example, with a view 1080 wide and a bitmap 300 wide,
     * the left edge is 540 - 150 = 390.
     */
    private void addSticker(Integer drawable) {
        findViewById(R.id.layout_stickers).setVisibility(View.GONE);
        if (categories.length == 1) {
            stickerSelectionContainer.setVisibility(View.INVISIBLE);
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawable);
        StickerImage stickerImage = new StickerImage(bmp, getResources());
        stickerView.addImage(stickerImage);
        int location[] = new int[2];
        location[0] = (stickerView.getWidth() / 2) - (bmp.getWidth() / 2);
        location[1] = (stickerView.getHeight() / 2) - (bmp.getHeight() / 2);
        stickerView.positionImage(this, true, location);
        stickerView.invalidate();
    }

    /**
     * The activity acts as both the context and the listener, so onSaved runs when the task
     * finishes.
     */
    private void saveCapturedImage() {
        new SaveImageTask(this, capturedBitmap, this).execute();
    }

    @SuppressWarnings("deprecation")
    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
            default:
                orientation = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraOrientation = (info.orientation + orientation) % 360;
            cameraOrientation = (360 - cameraOrientation) % 360;  // compensate the mirror
        } else {  // back-facing
            cameraOrientation = (info.orientation - orientation + 360) % 360;
        }
        camera.setDisplayOrientation(cameraOrientation);
    }

    /**
     * Reads fresh parameters on each call and steps the zoom up by one only while it stays at or
     * below the maximum; with a maximum of 30 and a current zoom of 30, the step to 31 is skipped.
     */
    private void zoomIn() {
        // No camera is held after a failed open, so there is nothing to zoom.
        if (camera == null) return;
        cameraParameters = camera.getParameters();
        if (cameraParameters.isZoomSupported()) {
            int maxZoom = cameraParameters.getMaxZoom();
            int currentZoom = cameraParameters.getZoom() + 1;
            if (currentZoom <= maxZoom) {
                if (camera != null) {
                    cameraParameters.setZoom(currentZoom);
                    camera.setParameters(cameraParameters);
                }
            }
        }
    }

    /**
     * Steps the zoom down by one, stopping at 0.
     */
    private void zoomOut() {
        // No camera is held after a failed open, so there is nothing to zoom.
        if (camera == null) return;
        cameraParameters = camera.getParameters();
        if (cameraParameters.isZoomSupported()) {
            int currentZoom = cameraParameters.getZoom() - 1;
            if (currentZoom >= 0) {
                if (camera != null) {
                    cameraParameters.setZoom(currentZoom);
                    camera.setParameters(cameraParameters);
                }
            }
        }
    }

    /**
     * Yes removes the sticker from stickerView; No only closes the dialog. Long presses reach this
     * method only for StickerImage objects.
     */
    private void showDeleteDialog(final Object sticker) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_delete_image);
        builder.setMessage(R.string.do_you_want_to_delete).setCancelable(true).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (sticker instanceof StickerImage) {
                            stickerView.removeImage(sticker);
                        }
                    }
                }).setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears the CameraRunningPrefs flag, then hooks this activity into the surface lifecycle, so
     * surfaceCreated, surfaceChanged and surfaceDestroyed drive the camera. The push-buffers type
     * is needed for camera preview on old platform versions and is ignored on newer ones.
     */
    private void setupCameraPreview() {
        CameraRunningPrefs.setCameraRunning(getApplicationContext(), false);
        surfaceView = findViewById(R.id.camerapreview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    private void switchCamera() {
        // The current camera is stopped and released, with its callback cleared, before the other
        // id is opened. The field is cleared too, so a failed open leaves no released camera in it.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        // Toggles between camera ids 0 and 1.
        cameraId = cameraId == 0 ? 1 : 0;
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewCallback(this);
            setCameraDisplayOrientation(this, cameraId, camera);
            Camera.Parameters parameters = camera.getParameters();
            // The size chooser ignores its width and height arguments, so the largest supported
            // size is used whatever the view size.
            Camera.Size previewSize = chooseLargestPreviewSize(viewWidth, viewHeight, parameters);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                this.previewSize = parameters.getPreviewSize();
                // The pixel buffer is resized to the new camera's preview size before any frame
                // from that camera is converted.
                previewPixels = new int[this.previewSize.width * this.previewSize.height];
                camera.setParameters(parameters);
            }
            camera.startPreview();
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaved(Uri path) {
        Intent sharing = new Intent(CameraActivity.this, SharingActivity.class);
        sharing.setData(path);
        sharing.putExtra("isCameraActivity", true);
        sharing.putExtra("categories", categories);
        startActivity(sharing);
        finish();
    }

    @Override
    public void onSantaStickerSelected(int drawable) {
        addSticker(drawable);
    }

    @Override
    public void onSnowmanStickerSelected(int drawable) {
        addSticker(drawable);
    }

    @Override
    public void onHatStickerSelected(int drawable) {
        addSticker(drawable);
    }

    @Override
    public void onElfStickerSelected(int drawable) {
        addSticker(drawable);
    }

    @Override
    public void onDecorationStickerSelected(int drawable) {
        addSticker(drawable);
    }

    @Override
    public void onBackPressed() {
        if (stickerSelectionContainer.isShown()) {
            stickerSelectionContainer.setVisibility(View.INVISIBLE);
        } else {
            if (AdManager.isAdAvailable(getApplication()))
                AdManager.showAd();
            super.onBackPressed();
        }
    }

    public void onCameraSwitch(View v) {
        switchCamera();
    }

    /**
     * Turns off the get-started panel for later launches, stops its animation, toggles the
     * selection container, and always shows the sticker list.
     */
    public void onClickGetStarted(View v) {
        AppPreferences.setDialogEnabled(this, false);
        getStartedAnimation.cancel();
        layoutGetStarted.setVisibility(View.INVISIBLE);
        if (stickerSelectionContainer.isShown()) {
            stickerSelectionContainer.setVisibility(View.INVISIBLE);
        } else {
            stickerSelectionContainer.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layout_stickers).setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the selection container and the sticker list together.
     */
    public void onClickSantaSticker(View v) {
        if (stickerSelectionContainer.isShown()) {
            stickerSelectionContainer.setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_stickers).setVisibility(View.GONE);
        } else {
            stickerSelectionContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_stickers).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        ActivityTransitions.applySlideTransition(this);
        initViews();
        if (AdManager.isAdAvailable(getApplication()))
            AdManager.showAd();
    }

    @Override
    protected void onDestroy() {
        // The preview callback is cleared before stopping and releasing, so no frame is delivered
        // to a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    public void onDone(View view) {
        // At least one sticker is required. The composite is then built, shown in the preview
        // layout in place of the main layout, and saved in the background.
        if (stickerView.getImages().size() <= 0) {
            Toast.makeText(this, R.string.please_add_some_sticker, Toast.LENGTH_SHORT).show();
            return;
        }
        buildPreviewBitmap();
        if (capturedBitmap != null) {
            previewImage.setImageBitmap(capturedBitmap);
            layoutMain.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.VISIBLE);
            saveCapturedImage();
        } else {
            Toast.makeText(this, getString(R.string.unable_to_show_preview), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        ActivityTransitions.applyScaleTransition(this);
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        previewData = data;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onZoomIn(View v) {
        zoomIn();
    }

    public void onZoomOut(View v) {
        zoomOut();
    }

    @Override
    public void onMrsSantaStickerSelected(int drawable) {
        addSticker(drawable);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (camera != null) {
            try {
                setCameraDisplayOrientation(this, cameraId, camera);
                camera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = chooseLargestPreviewSize(w, h, parameters);
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    this.previewSize = parameters.getPreviewSize();
                    previewPixels = new int[this.previewSize.width * this.previewSize.height];
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    // long side over short side, so the surface keeps the preview's aspect, centred vertically
                    float ratio;
                    if (this.previewSize.width <= this.previewSize.height) {
                        ratio = (float) this.previewSize.height / this.previewSize.width;
                    } else {
                        ratio = (float) this.previewSize.width / this.previewSize.height;
                    }
                    // For a 1920x1080 preview with w = 1080 and h = 2000, the ratio is about
                    // 1.778, so the height is 1920 and each vertical margin is 1000 - 960 = 40.
                    layoutParams.height = (int) (w * ratio);
                    layoutParams.topMargin = h / 2 - layoutParams.height / 2;
                    layoutParams.bottomMargin = h / 2 - layoutParams.height / 2;
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;
                    surfaceView.setLayoutParams(layoutParams);
                    // Parameters are applied and the preview started only after the layout is set;
                    // an IOException from setPreviewDisplay is only logged.
                    camera.setParameters(parameters);
                    camera.startPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {

            }
            try {
                camera.setPreviewCallback(this);
                cameraParameters = camera.getParameters();
            } catch (Exception e) {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                CameraRunningPrefs.setCameraRunning(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here and clearing the field means surfaceCreated opens the camera again when
        // the surface comes back.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
