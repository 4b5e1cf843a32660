/*
 * Shows the image passed as the launching intent's data URI and sends it to other apps, either
 * through a generic share intent or through one aimed at a specific installed app. onCreate
 * decodes the URI into mainBitmap at half the screen size, then either loads a banner or, after an
 * in-app purchase, hides the ad frame. updateShareButtons runs in onCreate and again in onResume,
 * so each app's button shows only while that app's package is installed. Every share method sends
 * imageUri with a text carrying a store link, and does nothing while imageUri is null.
 */
package com.km.santamoments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.km.inapppurchase.PurchaseUtils;
import com.km.santamoments.utils.BitmapUtils;

import java.util.List;

import ads.client.core.AdBannerLoader;
import ads.client.core.AdManager;

public class SharingActivity extends AppCompatActivity {

    /**
     * Preview view; it receives mainBitmap in onCreate.
     */
    private ImageView imageView;
    /**
     * Screen size in pixels, read once in onCreate; half of each side bounds the decoded preview.
     */
    private Point screenSize;
    private Toolbar toolbar;
    /**
     * Decoded preview of imageUri. It is package-visible, and onDestroy recycles it and sets it to
     * null, after which it must not be drawn.
     */
    Bitmap mainBitmap;
    /**
     * onDestroy recycles these alongside mainBitmap whenever they are non-null.
     */
    private Bitmap bottomBitmap, previewBitmap;
    /**
     * Content URI taken from the launching intent's data. Every share method checks it for null
     * and passes it as EXTRA_STREAM with read permission granted.
     */
    private Uri imageUri;
    private FloatingActionButton snapchatButton;
    /**
     * Containers whose visibility updateShareButtons toggles; each stays GONE while its app's
     * package cannot be found.
     */
    private LinearLayout layoutFacebook, layoutInstagram, layoutSnapchat,layoutWhatsapp, layoutTwitter;
    /**
     * Read from the "isCameraActivity" extra, defaulting to false. When true, leaving through
     * exitToCamera or the close item starts CameraActivity.
     */
    private boolean openCameraAfter;
    /**
     * Returns the display size in pixels from Display.getSize. If that method is missing on the
     * running platform, it raises NoSuchMethodError, and the size comes from getWidth and
     * getHeight instead.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private static Point getScreenSize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Sends imageUri through an implicit ACTION_SEND with no target package, so the system decides
     * which app receives it. The text is the share message followed by a store link built from
     * this package's name.
     */
    private void shareImage(){

        if(imageUri!=null){
            try {
                // The referrer value is percent-encoded, so its inner = and & stay inside one
                // query parameter instead of splitting the link's own query.
                String link = getString(R.string.share_link)
                        + getPackageName() + "&referrer=utm_source%3Dsocialshare%26utm_medium%3Dgenericshare";
                String message = getString(R.string.shared_by_dexati)+" "+link;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the receiving app read access to the content URI carried in EXTRA_STREAM.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT,message);
                shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
                shareIntent.setType("image/*");
                startActivity(shareIntent);

            } catch (Exception e){
                // Any failure, such as no activity able to handle the intent, is only printed, and
                // the screen stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared exit path for back and up. It shows an interstitial if AdManager has one ready. When
     * openCameraAfter is set, it starts CameraActivity with the launching intent's "categories"
     * array, then finishes this activity.
     */
    private void exitToCamera(){
        if(AdManager.isAdAvailable(getApplication())){
            AdManager.showAd();
        }
        if(openCameraAfter){

            Intent intent = new Intent(SharingActivity.this,CameraActivity.class);
            // If the extra is missing, getStringArrayExtra returns null, and null is passed on as
            // the "categories" value.
            if(getIntent()!=null){
                intent.putExtra("categories",getIntent().getStringArrayExtra("categories"));
            }
            startActivity(intent);
            finish();
        }
        finish();
    }

    /**
     * Shows or hides each app's container based on a package lookup. Because it is called from
     * onCreate and onResume, an app installed or removed while this screen was in the background
     * is reflected on return.
     */
    public void updateShareButtons(){

        if(isFacebookInstalled()){
            layoutFacebook.setVisibility(View.VISIBLE);
        } else layoutFacebook.setVisibility(View.GONE);

        if(isInstagramInstalled()){
            layoutInstagram.setVisibility(View.VISIBLE);
        } else layoutInstagram.setVisibility(View.GONE);

        if(isTwitterInstalled()){
            layoutTwitter.setVisibility(View.VISIBLE);
        } else layoutTwitter.setVisibility(View.GONE);

        if(isWhatsappInstalled()){
            layoutWhatsapp.setVisibility(View.VISIBLE);
        } else layoutWhatsapp.setVisibility(View.GONE);

        if(isSnapchatInstalled()){
            layoutSnapchat.setVisibility(View.VISIBLE);
        } else layoutSnapchat.setVisibility(View.GONE);
    }
    /**
     * Checks for one package by name. getPackageInfo throws when the package is absent, and any
     * exception maps to false. The four checks below repeat this pattern with other package names.
     */
    public Boolean isFacebookInstalled(){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e){
            app_installed = false;
        }
        return app_installed;
    }

    public Boolean isInstagramInstalled(){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e){
            app_installed = false;
        }
        return app_installed;
    }

    public Boolean isSnapchatInstalled(){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e){
            app_installed = false;
        }
        return app_installed;
    }

    public Boolean isTwitterInstalled(){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e){
            app_installed = false;
        }
        return app_installed;
    }

    public Boolean isWhatsappInstalled(){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e){
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Aims the share at the first resolved activity whose package starts with the target name or
     * with a second accepted prefix. If nothing matches, setPackage is never called, so the intent
     * stays implicit and the system picks the receiver.
     */
    public void shareToFacebook(){

        final String appName = "com.facebook.katana";

        if(imageUri!=null){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.shared_by_dexati)+" : "+getString(R.string.app_name)+" https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
                shareIntent.setType("image/*");
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    // This is a prefix test on the lowercased name, so any package whose name
                    // begins with the target also matches.
                    if (packageName.toLowerCase().startsWith(appName)) {
                        shareIntent.setPackage(resInfo.activityInfo.packageName);
                        break;
                    }else if(resInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")){
                        shareIntent.setPackage(resInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as shareToFacebook, but with one package prefix and no second prefix.
     */
    public void shareToInstagram(){

        final String appName = "com.instagram.android";

        if(imageUri!=null){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.shared_by_dexati)+" : "+getString(R.string.app_name)+" https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
                shareIntent.setType("image/*");
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    if (packageName.toLowerCase().startsWith(appName)) {
                        shareIntent.setPackage(resInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same single-prefix targeting as shareToInstagram; if no activity matches, the intent stays
     * implicit.
     */
    public void shareToSnapchat(){

        final String appName = "com.snapchat.android";

        if(imageUri!=null){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.shared_by_dexati)+" : "+getString(R.string.app_name)+" https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
                shareIntent.setType("image/*");
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    if (packageName.toLowerCase().startsWith(appName)) {
                        shareIntent.setPackage(resInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same single-prefix targeting as shareToInstagram; if no activity matches, the intent stays
     * implicit.
     */
    public void shareToTwitter(){

        final String appName = "com.twitter.android";

        if(imageUri!=null){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.shared_by_dexati)+" : "+getString(R.string.app_name)+" https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
                shareIntent.setType("image/*");
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    if (packageName.toLowerCase().startsWith(appName)) {
                        shareIntent.setPackage(resInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same single-prefix targeting as shareToInstagram; if no activity matches, the intent stays
     * implicit.
     */
    public void shareToWhatsapp(){

        final String appName = "com.whatsapp";

        if(imageUri!=null){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.shared_by_dexati)+" : "+getString(R.string.app_name)+" https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);
                shareIntent.setType("image/*");
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    if (packageName.toLowerCase().startsWith(appName)) {
                        shareIntent.setPackage(resInfo.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(shareIntent);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Back skips the default handling and leaves through exitToCamera, so the ad and the camera
     * return apply here too.
     */
    @Override
    public void onBackPressed() {
        exitToCamera();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        imageView = findViewById(R.id.drawingView);
        // Must run before the decode below, which reads screenSize.
        screenSize = getScreenSize(windowManager.getDefaultDisplay());

        toolbar = findViewById(R.id.sticker_action_bar);
        setSupportActionBar(toolbar);
        // The title goes through HTML font markup so it renders white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "#FFFFFF" + "\">" + getString(R.string.share_label) + "</font>"));

        imageUri = getIntent().getData();
        // Defaults to false, so a launch without the extra, such as the one from
        // StickerActivity.onSaved, only finishes this screen on exit.
        openCameraAfter = getIntent().getBooleanExtra("isCameraActivity",false);
        // Decode bounds are half the screen on each side; on a 1080x1920 screen the bitmap is
        // requested at 540 by 960.
        mainBitmap = BitmapUtils.decodeUriBitmap(this, imageUri, screenSize.x / 2, screenSize.y / 2);
        imageView.setImageBitmap(mainBitmap);

        FloatingActionButton btnFacebook = findViewById(R.id.imgView_facebook);
        layoutFacebook = findViewById(R.id.layout_facebook);

        FloatingActionButton btnInstagram = findViewById(R.id.imgView_instagram);
        layoutInstagram = findViewById(R.id.layout_instagram);

        FloatingActionButton btnTwitter = findViewById(R.id.imgView_twitter);
        layoutTwitter = findViewById(R.id.layout_twitter);

        FloatingActionButton btnWhatsapp = findViewById(R.id.imgView_whatsapp);
        layoutWhatsapp = findViewById(R.id.layout_whatsapp);

        snapchatButton = findViewById(R.id.imgView_snapchat);
        layoutSnapchat = findViewById(R.id.layout_snapchat);

        // Must run after all five containers are looked up, because it sets the visibility of each
        // one.
        updateShareButtons();

        FrameLayout frameLayout = findViewById(R.id.adViewBottom);
        // Only users without the in-app purchase get a banner. For purchasers, the frame is hidden
        // and the drawing container's params are replaced with match-parent sizes and a weight of
        // 5.
        if (!PurchaseUtils.isInAppPurchased(SharingActivity.this)) {

            AdBannerLoader.loadBanner(frameLayout,SharingActivity.this);
        }else{

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 5.0f
            );
            frameLayout.setVisibility(View.GONE);
            findViewById(R.id.parent_drawing_screen).setLayoutParams(param);
        }
        // Shows an interstitial on arrival if one is ready.
        if(AdManager.isAdAvailable(getApplication())){
            AdManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_activity, menu);
        return true;
    }

    /**
     * Frees the bitmaps before super.onDestroy and sets each field to null, so any later read sees
     * null rather than a recycled bitmap.
     */
    @Override
    protected void onDestroy() {

        if (bottomBitmap != null) {
            bottomBitmap.recycle();
            bottomBitmap = null;
        }

        if (mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
        }

        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close shows an ad if one is ready, and opens the camera, with the same sticker
        // categories, only when this screen was launched from it.
        if (id == R.id.action_close) {

            if(AdManager.isAdAvailable(getApplication())){
                AdManager.showAd();
            }
            if(openCameraAfter){
                Intent intent = new Intent(SharingActivity.this,CameraActivity.class);
                intent.putExtra("categories",getIntent().getStringArrayExtra("categories"));
                startActivity(intent);
            }
            finish();
        } else if(id==android.R.id.home){
            // Up leaves through the same path as back.
            exitToCamera();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateShareButtons();
    }

    /**
     * Click handler that dispatches on the clicked view's id. imgView_share goes to the generic
     * shareImage, and ids without a case do nothing.
     */
    public void onShareClick(View view){

        switch (view.getId()){
            case R.id.imgView_facebook:
                shareToFacebook();
                break;
            case R.id.imgView_instagram:
                shareToInstagram();
                break;
            case R.id.imgView_twitter:
                shareToTwitter();
                break;
            case R.id.imgView_whatsapp:
                shareToWhatsapp();
                break;
            case R.id.imgView_snapchat:
                shareToSnapchat();
                break;
            case R.id.imgView_share:
                shareImage();
                break;
        }

    }
}
