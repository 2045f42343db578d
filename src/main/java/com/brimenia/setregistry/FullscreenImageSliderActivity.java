/*
 * Shows a list of image URLs full screen in a swipeable ViewPager and lets the user share or save
 * the current image. onCreate reads the "images" and "position" extras, builds the pager, and
 * derives a parallel list of rewritten URLs used for sharing. The page listener keeps
 * currentPosition and the "n of N" title in step with the pager. Share and download both act on
 * currentPosition. Their menu items are hidden whenever the current entry holds no "http" text.
 */
package com.brimenia.setregistry;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.brimenia.setregistry.adapters.CustomPagerAdapter;
import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class FullscreenImageSliderActivity extends BaseActivity {

    /**
     * Request code passed to Helpers.requestStoragePermission before downloadImage runs.
     */
    private static final int DOWNLOAD_REQUEST_CODE = 102;
    private ViewPager viewPager;
    private CustomPagerAdapter adapter;
    /**
     * URLs as received in the "images" extra; they are used for the pager and for downloading. The
     * list stays empty if the extra is absent.
     */
    private ArrayList<String> imageUriList = new ArrayList<>();
    /**
     * Same order and size as imageUriList, so currentPosition indexes both lists; this copy is the
     * one sent when sharing.
     */
    private ArrayList<String> newUriList = new ArrayList<>();
    private TextView toolbarTitle;
    /**
     * Index of the page on screen, read by the share and download actions; it starts at 0 unless
     * the "position" extra says otherwise.
     */
    private int currentPosition = 0;
    /**
     * Labels analytics events and tags the network requests that onPause cancels.
     */
    private static final String TAG = "FullscreenImageSliderActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image_slider);
        // The enter transition waits until the adapter and starting page are set, and is resumed
        // below.
        supportPostponeEnterTransition();

        viewPager = findViewById(R.id.viewpager);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        if(getIntent().hasExtra("images")){
            imageUriList = getIntent().getExtras().getStringArrayList("images");
            adapter = new CustomPagerAdapter(this, imageUriList, false);
            viewPager.setAdapter(adapter);
            setTitle("");
            toolbarTitle.setText("1 of " + imageUriList.size());
        }

        for(String url: imageUriList){
            // Replaces the server-side path prefix with the image_url_base string and encodes
            // spaces as %20, so a name like "my card.jpg" becomes "my%20card.jpg".
            newUriList.add(url.replace("/SetRegistryPSA/psaimages/", getString(R.string.image_url_base)).replaceAll(" ", "%20"));
        }

        if(getIntent().hasExtra("position")){
            int position = getIntent().getExtras().getInt("position");
            currentPosition = position;
            // Opens on the requested page; title numbering is 1-based, so position 2 of 5 shows "3
            // of 5".
            viewPager.setCurrentItem(position);
            setTitle("");
            toolbarTitle.setText(position+1 + " of " + imageUriList.size());
        }

        supportStartPostponedEnterTransition();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                toolbarTitle.setText(position + 1 + " of " + imageUriList.size());

                MenuItem shareItem = toolbar.getMenu().findItem(R.id.action_share);
                MenuItem downloadItem = toolbar.getMenu().findItem(R.id.action_download);
                // Entries without "http" are not web URLs, so share and download are hidden for
                // them.
                if(!imageUriList.get(position).contains("http") && !imageUriList.get(position).contains("https")){
                    shareItem.setVisible(false);
                    downloadItem.setVisible(false);
                } else {
                    shareItem.setVisible(true);
                    downloadItem.setVisible(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkHelper.cancelRequests(TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_gallery, menu);
        // Applies the same http check as onPageSelected to the starting page, because that
        // listener does not fire for the initial item.
        if(getIntent().hasExtra("position")){
            int position = getIntent().getExtras().getInt("position");
            if(!imageUriList.get(position).contains("http") && !imageUriList.get(position).contains("https")){
                menu.findItem(R.id.action_share).setVisible(false);
                menu.findItem(R.id.action_download).setVisible(false);
            } else {
                menu.findItem(R.id.action_share).setVisible(true);
                menu.findItem(R.id.action_download).setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_download:
                AnalyticsHelper.sendEvent(TAG, "download_image");
                // downloadImage runs from the callback given to the permission helper, not
                // directly.
                Helpers.requestStoragePermission(this, DOWNLOAD_REQUEST_CODE, status -> downloadImage());
                break;

            case R.id.action_share:
                AnalyticsHelper.sendEvent(TAG, "share_image");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Glide's get() blocks, so the share work runs off the main thread.
                AsyncTask.execute(() -> {
                    try {
                        File bmpFile = Glide.with(FullscreenImageSliderActivity.this)
                                            .downloadOnly()
                                            .load(newUriList.get(currentPosition))
                                            .submit(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get();
                        // The cached copy is exposed through FileProvider, using the package name
                        // as the authority.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName(), copyFile(bmpFile)));
                        shareIntent.setType("image/jpeg");
                    } catch (Exception e) {
                        // Any failure in loading or copying falls back to sharing the URL itself
                        // as plain text.
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, newUriList.get(currentPosition));
                        e.printStackTrace();
                    }
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_text)));
                });
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Copies a downloaded image into the app cache as shared.jpg
     * and returns the copy
     */
    private File copyFile(File bmpFile) {
        // Writes to the fixed name shared.jpg, so each share overwrites the previous copy.
        File file = null;
        try {
            file = new File(getCacheDir(), "shared.jpg");
            try (InputStream in = new FileInputStream(bmpFile);
                 OutputStream out = new FileOutputStream(file)) {
                // Transfer bytes from in to out
                byte[] b = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns no more bytes.
                while ((len = in.read(b)) > 0) {
                    out.write(b, 0, len);
                }
            }

        } catch (IOException e) {

            e.printStackTrace();
        }

        // On IOException the trace is printed and the File is still returned, so the caller always
        // receives the cache path.
        return file;
    }

    private void downloadImage() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AsyncTask.execute(() -> {
                try {
                    // Requests the large variant of the current image; for example,
                    // "Card_small.jpg" becomes "Card_large.jpg".
                    String url = imageUriList.get(currentPosition).replace("_small", "_large");
                    Uri uri = Uri.parse(url);

                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.getLastPathSegment());
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                    // Creates a Downloads entry named after the last URL segment; the decoded
                    // bitmap is then re-encoded into it as JPEG at quality 100.
                    Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                    Bitmap b = Glide.with(FullscreenImageSliderActivity.this)
                                      .asBitmap()
                                      .load(uri)
                                      .submit()
                                      .get();

                    OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    Objects.requireNonNull(fos).close();
                    // Toast must be shown on the UI thread, since this code runs in the background
                    // task.
                    runOnUiThread(() -> Toast.makeText(FullscreenImageSliderActivity.this, getString(R.string.download_success), Toast.LENGTH_LONG).show());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        });
        } else {
            // Before Android Q, the system DownloadManager fetches the file into the public
            // Pictures folder. The file name is lowercased here, so "Card_small.jpg" is saved as
            // "card_large.jpg".
            String url = imageUriList.get(currentPosition).replace("_small", "_large");
            Uri uri = Uri.parse(url);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(getString(R.string.download_image_title))
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, Uri.parse(imageUriList.get(currentPosition).toLowerCase().replace("_small", "_large")).getLastPathSegment())
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDescription(getString(R.string.download_image_description))
                    .setMimeType(getString(R.string.image_mime_type));

            request.allowScanningByMediaScanner();

            downloadManager.enqueue(request);
        }
    }

}
