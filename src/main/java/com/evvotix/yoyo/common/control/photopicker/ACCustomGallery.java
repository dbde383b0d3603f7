/*
 * Activity that lets the user pick MediaStore images, either several up to a limit or one for
 * cropping. onCreate reads intent extras and builds the views; a worker thread loads per-bucket
 * folder summaries and all images, and handler message 1 fills the folder list and grid on the
 * main thread. Choosing a folder filters the cached photo list on another thread and posts message
 * 2 to swap the grid contents. Selection state lives on the shared PhotoItem objects in allPhotos,
 * so counting and sending see every folder. onActivityResult rewrites the image at the adapter's
 * output path upright from its EXIF orientation and returns that path, or sends it to cropping in
 * crop mode.
 */
package com.evvotix.yoyo.common.control.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 这是一个相册选图类
 */
public class ACCustomGallery extends BaseACCompat implements View.OnClickListener {

    private final static String dcimPath = "/DCIM/";
    /**
     * Marks the placeholder PhotoItem that loadAllPhotos puts first; it shows in the all-photos
     * view but in no real folder unless a bucket carries this name.
     */
    protected final static String naBucket = "-NA-";

    private boolean cropMode = false; // 是否是选取单张图进行截图处理;
    private String action;
    /**
     * Set by loadAllPhotos so the MediaStore query runs once; later calls return the same list and
     * objects.
     */
    private boolean photosCached = false; // 图片数据是否已加载

    private String currentFolder; // 当前相册集名;
    /**
     * 1 in crop mode, otherwise the "max_photos" extra with 9 as default.
     */
    private int maxPhotos = 9; // 选图数量

    /**
     * Paths preselected by the caller; loadAllPhotos marks matching items, and the send button's
     * first count is this list's size.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();
    private SlidingDrawer folderDrawer;
    private GridView photoGrid;
    private ListView folderList;
    private Button sendButton;
    private ImageView noMediaView;    // 无视图提示

    private TextView titleView;
    private Button handleButton;
    private PhotoPickerAdapter photoAdapter; // 图片网格视图适配器;
    private FolderAdapter folderAdapter; // folder列表视图适配器;
    private ArrayList<PhotoFolder> folders = new ArrayList<PhotoFolder>();
    private ArrayList<PhotoItem> allPhotos = new ArrayList<PhotoItem>();
    /**
     * Backing list of the grid adapter; the handler replaces its contents, not the reference, so
     * the adapter keeps seeing it.
     */
    private ArrayList<PhotoItem> displayedPhotos = new ArrayList<PhotoItem>();

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_gallery);
        Intent gallery_intent = getIntent();
        if (gallery_intent != null) {
            cropMode = gallery_intent.getBooleanExtra("crop", false);
            action = gallery_intent.getAction();
            maxPhotos = cropMode ? 1 : gallery_intent.getIntExtra("max_photos", 9);
            if (gallery_intent.hasExtra("has_select_photos")) {
                selectedPaths = gallery_intent.getStringArrayListExtra("has_select_photos");
            }
            // Views are built only when an intent is present.
            initViews();
        }
    }

    private void initViews() {
        // Created in onCreate, so it runs on the main thread. Message 1 follows the initial load,
        // and message 2 follows a folder switch; each carries the photos the grid shows next.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                displayedPhotos.clear();
                // msg.obj must be an ArrayList<PhotoItem>; message 1 carries allPhotos itself, so
                // both lists share the same items.
                displayedPhotos.addAll((ArrayList<PhotoItem>) msg.obj);
                switch (msg.what) {
                    case 1:
                        // The folder list is set up here, on the main thread, because loadFolders
                        // has already filled folders before message 1 was sent.
                        setupFolderList();
                        photoAdapter.notifyDataSetChanged();
                        updateEmptyView();  // 更新无图片时提示图
                        break;
                    case 2:
                        AppUtil.showToastSafe(getApplicationContext(), "正在加载");
                        titleView.setText(currentFolder);
                        folderDrawer.close();
                        photoAdapter.notifyDataSetChanged();
                        updateEmptyView();
                        break;
                    default:
                        break;
                }
            }
        };

        titleView = (TextView) findViewById(R.id.acCustomGallery_title);
        folderDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        folderList = (ListView) findViewById(R.id.folderListView);
        handleButton = (Button) findViewById(R.id.btnHandle);
        folderDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
            }
        });
        photoGrid = (GridView) findViewById(R.id.gridGallery);
        photoGrid.setFastScrollEnabled(false);
        photoGrid.setVerticalScrollBarEnabled(false);
        photoAdapter = new PhotoPickerAdapter(this, displayedPhotos, cropMode);
        findViewById(R.id.btn_back).setOnClickListener(ACCustomGallery.this);
        // Preview is enabled only when more than one photo may be picked.
        photoAdapter.setPreviewMode(maxPhotos > 1);
        photoAdapter.setPhotoClickListener(new PhotoPickerAdapter.PhotoClickListener() {
            public void onClick(View v, int position) {
                // 统计已选图片，一次最多由maxPhotos控制
                ArrayList<PhotoItem> selecteds = new ArrayList<PhotoItem>();
                // Counts over allPhotos, not the displayed folder, so selections made in other
                // folders count toward the limit.
                for (PhotoItem photo : allPhotos) {
                    if (photo.selected) {
                        selecteds.add(photo);
                    }
                }
                int selectNum = selecteds.size();
                // With maxPhotos 9 and 9 selected, tapping an unselected photo only shows the
                // toast, while tapping a selected one deselects it and shows 8/9. If preselection
                // already exceeds the limit, every tap just shows the toast.
                if (selectNum <= maxPhotos) {
                    if (selectNum == maxPhotos && !photoAdapter.itemAt(position).selected) {
                        AppUtil.showToastSafe(ACCustomGallery.this, "一次最多选择" + maxPhotos + "张图片哦~");
                    } else {
                        // The count is adjusted by one from the toggle's returned state rather
                        // than recounted.
                        boolean selected = photoAdapter.toggleSelection(v, position);
                        if (selected) {
                            selectNum++;
                        } else {
                            selectNum--;
                        }
                        String titleText = String.valueOf(selectNum);
                        // 显示当前已选相册数量
                        sendButton.setText(getResources().getString(R.string.pick_btn_send) + titleText
                                          + "/" + ACCustomGallery.this.maxPhotos);
                    }
                } else {
                    AppUtil.showToastSafe(ACCustomGallery.this, "一次最多选择" + maxPhotos + "张图片哦~");
                }
            }

        });
        photoGrid.setAdapter(photoAdapter);
        
        // 无图片显示
        noMediaView = (ImageView) findViewById(R.id.imgNoMedia);

        sendButton = (Button) findViewById(R.id.pick_btn_send);
        // The initial count comes from selectedPaths, not from the selected items counted later.
        String titleText = getResources().getString(R.string.pick_btn_send)+String.valueOf(selectedPaths.size())+"/"+this.maxPhotos;
        sendButton.setText(titleText);
        sendButton.setOnClickListener(ACCustomGallery.this);
        // The send button is shown only for the multiple-pick action, compared case-insensitively.
        sendButton.setVisibility("com.evvotix.yoyo.ACTION_MULTIPLE_PICK".equalsIgnoreCase(action) ? View.VISIBLE
                : View.GONE);

        // Media queries run off the main thread; the photos and views are updated through handler
        // message 1.
        new Thread() {
            public void run() {
                loadFolders();
                // loadFolders runs first, so folders is complete when message 1 triggers
                // setupFolderList.
                handler.obtainMessage(1, loadAllPhotos()).sendToTarget();
            }
        }.start();
    }
    
    /**
	 * 更新无图片时要显示的图片
	 */
	private void updateEmptyView() {
		// Called after each grid refresh so the no-media image follows the adapter's emptiness.
		if (photoAdapter.isEmpty()){
			noMediaView.setVisibility(View.VISIBLE);
		} else {
			noMediaView.setVisibility(View.GONE);
		}
	}

    private void loadFolders() {
        Cursor cursor;
        // The fifth column counts images per group and is read by index 4 below.
        String[] PROJECTION_BUCKET = { MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATA, "count(" + MediaStore.Images.ImageColumns._ID + ")"

        };
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        try {
            // GROUP BY bucket_id, bucket_display_name
            cursor = getContentResolver().query(imageUri, PROJECTION_BUCKET, "1) GROUP BY 1,(2",
                    null, "MAX(" + MediaStore.Images.ImageColumns.DATE_TAKEN + ") DESC");
        } catch (Exception e) {
            Logger.logException(e);
            // On failure folders stays empty, and the folder list shows nothing.
            cursor = null;
        }
        if (cursor != null && cursor.moveToFirst()) {
            int nameIdx = cursor.getColumnIndex(PROJECTION_BUCKET[1]);
            int dateIdx = cursor.getColumnIndex(PROJECTION_BUCKET[2]);
            int dataIdx = cursor.getColumnIndex(PROJECTION_BUCKET[3]);

            do {
                PhotoFolder folder = new PhotoFolder();
                folder.name = cursor.getString(nameIdx);
                // The cover is the DATA path the grouped row returns; "/sdcard/DCIM/Camera/a.jpg"
                // gives dirPath "/sdcard/DCIM/Camera", and a path with no "/" is kept whole.
                folder.coverPath = cursor.getString(dataIdx);
                folder.dirPath = folder.coverPath.lastIndexOf("/") != -1 ? folder.coverPath.substring(0,
                        folder.coverPath.lastIndexOf("/")) : folder.coverPath;
                folder.count = cursor.getInt(4);
                folders.add(folder);
            } while (cursor.moveToNext());

            // 添加一个虚拟的相册集
            PhotoFolder folder = new PhotoFolder();
            folder.name = getString(R.string.pick_title);
            if (folders.size() > 0) {
                folder.coverPath = folders.get(0).coverPath;
                folder.dirPath = folders.get(0).dirPath;
                folder.count = 0;
                folders.add(0, folder);
            }
        }
    }

    private ArrayList<PhotoItem> loadAllPhotos() {
        // Later calls return the cached list, so folder views and the send button work on the same
        // objects.
        if (photosCached) {
            return allPhotos;
        }
        
        PhotoItem empty = new PhotoItem();
        empty.path = naBucket;
        empty.url = naBucket;
        allPhotos.add(empty);

        try {

            final String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
            // Ordered by _ID descending, so the most recently inserted images come first.
            Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media._ID + " DESC");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PhotoItem item = new PhotoItem();
                    int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // item.path holds the bucket display name and item.url the file path;
                    // loadFolderPhotos filters on path.
                    item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    item.url = cursor.getString(dataColumnIndex);
                    // Items whose file path was passed in "has_select_photos" start selected.
                    if (-1 != this.selectedPaths.indexOf(item.url)) {
                        item.selected = true;
                    }
                    // Rows whose file no longer exists are skipped.
                    if(new File(item.url).isFile()){
                        allPhotos.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after an exception, so a failed load is not retried.
        photosCached = true;

        return allPhotos;
    }

    private ArrayList<PhotoItem> loadFolderPhotos(String dir) {
        ArrayList<PhotoItem> selected;
        if (TextUtils.equals(dir, getString(R.string.pick_title))) {
            selected = loadAllPhotos();
        } else {
            selected = new ArrayList<PhotoItem>();
            try {

                int N = allPhotos.size();
                // Matching is by bucket display name, so different buckets with the same name are
                // shown together.
                for (int i = 0; i < N; i++) {
                    if (TextUtils.equals(allPhotos.get(i).path, dir)) {
                        selected.add(allPhotos.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selected;
    }

    private void setupFolderList() {
        folderAdapter = new FolderAdapter(this, folders);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                new Thread() {
                    public void run() {
                        // Runs on a worker thread; the grid's photos, the title and the grid are
                        // refreshed by handler message 2.
                        currentFolder = folders.get(position).name;
                        handler.obtainMessage(2, loadFolderPhotos(currentFolder)).sendToTarget();
                    }
                }.start();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.pick_btn_send:
                // The send button acts only in multi-pick mode; with a one-photo limit it does
                // nothing.
                if (maxPhotos > 1) {
                    ArrayList<PhotoItem> selecteds = new ArrayList<PhotoItem>();
                    // Selections in every folder are returned.
                    for (PhotoItem photo : allPhotos) {
                        if (photo.selected) {
                            selecteds.add(photo);
                        }
                    }
                    // Paths follow allPhotos order, newest _ID first, not the order of tapping.
                    String[] paths = new String[selecteds.size()];
                    for (int i = 0; i < paths.length; i++)
                        paths[i] = selecteds.get(i).url;

                    // A result is set only for the multiple-pick action; other actions finish
                    // without one.
                    if (action != null && action.equalsIgnoreCase("com.evvotix.yoyo.ACTION_MULTIPLE_PICK")) {
                        setResult(RESULT_OK, new Intent().putExtra("photos", paths));
                    }
                    finish();
                }
                break;
        }
    }
    
    public static int getExifRotation(String path) {
        try {
            ExifInterface e = new ExifInterface(path);
            // Orientation 3 maps to 180, 6 to 90 and 8 to 270 degrees; normal, mirrored and
            // unknown values give 0.
            switch(e.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case 1:
                default:
                    return 0;
                case 3:
                    return 180;
                case 6:
                    return 90;
                case 8:
                    return 270;
            }
        } catch (IOException ex) {
        	Logger.logException(ex);

            // An unreadable file counts as unrotated.
            return 0;
        }
    }
    
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float)angle);
        System.out.println("angle2=" + angle);
        // Returns a new filtered bitmap; for 90 or 270 degrees its width and height swap.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }
    
    public void saveBitmap(Bitmap mBitmap) {
        // Overwrites the adapter's output file with a JPEG at quality 100.
        String path = photoAdapter.getOutputPath();// 保存路径;
        File outfile = new File(path);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outfile));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void processCameraPhoto(){
        try {
            // The orientation is read from the file before it is decoded and overwritten with the
            // rotated pixels.
            int bp = ACCustomGallery.getExifRotation(photoAdapter.getOutputPath());
            Bitmap bitmap = BitmapUtils.decodeFile(photoAdapter.getOutputPath(), Bitmap.Config.ARGB_8888);
            bitmap = ACCustomGallery.rotateBitmap(bp, bitmap);
            saveBitmap(bitmap);
        } catch (Exception e) {
            // Any failure, such as a missing output file, is only logged, and result handling
            // continues.
            Logger.error("takephoto", e.toString());
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, before resultCode is checked, including cancelled ones.
        processCameraPhoto();
        if (resultCode == RESULT_OK) {
            // Request 100 returns the output path when not in crop mode, or hands it to cropImage
            // in crop mode; any other request code returns the output path directly.
            if (requestCode == 100) {
                if (!cropMode) {
                    if (action != null) {
                        if (action.equalsIgnoreCase("com.evvotix.yoyo.ACTION_MULTIPLE_PICK")
                                || action.equalsIgnoreCase("com.evvotix.yoyo.ACTION_PICK")) {
                            Intent intent = new Intent();
                            String[] paths = { photoAdapter.getOutputPath() };
                            intent.putExtra("photos", paths);
                            setResult(RESULT_OK, intent);
                        } else if ((action != null) && action.equals(101)) {
                        }
                    }
                    // Finishes even when action is null, in which case no result is set.
                    finish();
                } else {
                    photoAdapter.cropImage(photoAdapter.getOutputPath());
                }
            } else {
                Intent intent = new Intent();
                String[] paths = { photoAdapter.getOutputPath() };
                intent.putExtra("photos", paths);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 判断是否是返回键，并且是按下的动作
            // Only the first back press, while the folder drawer is open, is consumed to close the
            // drawer; otherwise the default handling runs.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && folderDrawer.isOpened()) {
                folderDrawer.animateClose();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
