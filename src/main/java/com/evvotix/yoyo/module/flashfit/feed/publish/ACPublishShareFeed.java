/*
 * Screen where the user writes a post about a run, a training course or an article and publishes
 * it. onCreate reads the intent to pick one of three share types, fills the header card, and wires
 * up the text box, the topic button and a four-column image grid. Publishing starts in
 * publishFeed. For a run the screenshot is uploaded first. Picked photos are then uploaded one
 * request each, and once every URL has arrived publishToServer sends the post. The publishing
 * flag, the joined URL string with its count, and the round counter are shared between these steps
 * and the retry dialog, which can restart either the uploads or the final send.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.universaladapter.ViewHolderHelper;
import com.evvotix.yoyo.common.universaladapter.recyclerview.CommonRecycleViewAdapter;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FileUploader;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.feed.topic.AcHotTopic;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动圈：发布动态
 * 类说明：采用图片选择器回调，获取所选图片地址
 */
public class  ACPublishShareFeed extends BaseACCompat {
    /**
     * Request code for opening the image detail screen. A RESULT_IMAGE_DELETED result from that
     * screen removes the tapped photo in onActivityResult.
     */
    public static final int REQUEST_IMAGE_DETAIL = 400;
    public static final int RESULT_IMAGE_DELETED = 404;
    @Bind(R.id.ed_feed)
    REditText edFeed;
    @Bind(R.id.iv_feed_image)
    ImageView ivFeedImage;
    @Bind(R.id.iv_feed_topic)
    ImageView ivFeedTopic;
    @Bind(R.id.iv_feed_run)
    ImageView iv_run;
    @Bind(R.id.tv_sport_title)
    TextView tv_sport_title;
    @Bind(R.id.tv_edit_txt)
    TextView tvEditTxt;
    @Bind(R.id.ll_course_view)
    LinearLayout viewCourse;
    @Bind(R.id.tv_course_count)
    TextView tv_course_count;
    @Bind(R.id.tv_course_time)
    TextView tv_course_time;
    @Bind(R.id.tv_course_calorie)
    TextView tv_course_calorie;
    @Bind(R.id.iRecyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.toolbar)
    Toolbar mToolBar;
    CommonRecycleViewAdapter imageAdapter;
    /**
     * Path of the last tapped photo or of the first picked one. Publish and retry test it with
     * FileUploader.isFileNonEmpty to decide whether there are photos to upload. It is empty when
     * nothing is picked.
     */
    private String currentImagePath = "";
    /**
     * Uploaded image URLs joined with "|". While this is non-empty, publish skips uploading, and
     * retry does too once every selected image has a URL. It is cleared when images are deleted
     * or added.
     */
    private String uploadedImageUrls = "";
    /**
     * True while an upload or send is running. publishFeed returns at once when it is set, so a
     * second tap does not start a second post. The cancel buttons and a successful send set it
     * back to false.
     */
    public boolean publishing = false;
    @Bind(R.id.tv_sport_text)
    TextView tv_sport_text;

    /**
     * Picked photo paths in grid order, kept without duplicates and capped at 9 by addPhotos. The
     * add tile is never stored here.
     */
    ArrayList<String> selectedImages = new ArrayList<String>();
    /**
     * Sentinel item placed in the adapter after the photos so the add tile is drawn. The adapter
     * code compares against the same literal.
     */
    final String addIconTag = "icon";
    /**
     * Holds the name of one ShareType value. onCreate sets it, and it is sent with the post.
     */
    String shareType = "";
    /**
     * URL returned for the uploaded run screenshot. It stays empty for the other share types.
     */
    String imageUrl = "";
    /**
     * Id of the run or course record, or the article's record extra. A non-empty value makes
     * leaving the screen ask for confirmation first.
     */
    String recordId = "";
    public static final String EXTRA_SCREENSHOT_URL = "screenshot_url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TRAIN = "train";
    public static final String EXTRA_CONTENT = "content";
    /**
     * Names used as the share type string. onCreate picks one according to which extra the intent
     * carries.
     */
    public enum ShareType{
        article,course,run
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_share_feed);
        ButterKnife.bind(this);

        // The toolbar button and navigation icon lead to the same paths as the options menu and
        // the back key.
        addTitleText(mToolBar, "发动态");
        addTitleTextButton(mToolBar,"发布",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishFeed();
            }
        });

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        mToolBar.setNavigationIcon(R.mipmap.ic_back);

        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.hide();
        }

        // Opens the topic picker when a newly typed '#' starts a topic, and keeps the character
        // count label current.
        edFeed.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateOptionsMenu();
                // Opens the picker only when a '#' was added rather than deleted (before < count)
                // and the text holds no finished topic. For example, typing 'hello#' opens it,
                // because split gives one part. '#run#' gives two parts, so the picker stays
                // closed.
                if (s.toString().endsWith("#") && before < count && !hasCompleteTopic(s)) {
                    Intent intent = new Intent(getActivityContext(), AcHotTopic.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 100);
                }
            }
            public void afterTextChanged(Editable s) {
                // This only warns; the text is not cut here.
                if (s.length() > 999) {
                    showToastMessage("输入不能超过1000个字哦");
                }
                tvEditTxt.setText(s.length() + "字");
            }
        });
        ivFeedTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), AcHotTopic.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 100);
            }
        });
        ivFeedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        // Each item is either a photo path or the 'icon' sentinel. A photo is drawn with Glide at
        // a fifth of the screen width, and the sentinel shows the add tile. Tapping the sentinel
        // opens the picker. Tapping a photo stores its path in currentImagePath and opens the
        // detail screen, whose delete result is handled in onActivityResult.
        imageAdapter = new CommonRecycleViewAdapter<String>(this, R.layout.pick_gallery_feed_item) {
            @Override
            public void convert(final ViewHolderHelper helper, final String path) {
                ImageView view = (ImageView) helper.getView(R.id.imgQueue);
                if (!"icon".equals(path)) {
                    Glide.with(this.mContext)
                            .load(path)
                            .placeholder(R.drawable.ic_default_slim_avtar)
                            .centerCrop()
                            .override(AppConfig2.getScreenWidth()/5, AppConfig2.getScreenWidth()/5)
                            .crossFade()
                            .into(view);
                } else {
                    view.setImageResource(R.drawable.ic_publish_image_add);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("icon".equals(path)) {
                            openImagePicker();
                        } else {
                            currentImagePath = path;
                            Intent gotoWant = new Intent(ACPublishShareFeed.this.getActivityContext(), ACPublishImageDetail.class);
                            gotoWant.putExtra("image_url", currentImagePath);
                            startActivityForResult(gotoWant,REQUEST_IMAGE_DETAIL);
                        }
                    }
                });
            }
        };
        // The grid starts with only the add tile.
        imageAdapter.add("icon");
        mRecyclerView.setAdapter(imageAdapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

        // Exactly one mode is chosen. A screenshot extra means a run, a train extra means a
        // course, and anything else means an article. In run mode the screenshot path is kept in
        // iv_run's tag, which publishFeed reads back.
        if(getIntent().hasExtra(EXTRA_SCREENSHOT_URL)) {
            String imgPath = getIntent().getStringExtra(EXTRA_SCREENSHOT_URL);
            iv_run.setVisibility(View.VISIBLE);
            iv_run.setImageURI(Uri.fromFile(new File(imgPath)));
            iv_run.setTag(imgPath);
            shareType = ShareType.run+"";
            // Run mode requires a RunRecord parcelable under the 'record' key.
            RunRecord record =  getIntent().getParcelableExtra("record");
            recordId = record.id;
            StringBuilder sb = new StringBuilder();
            // Builds the duration text from seconds. Over an hour it shows hours plus minutes, or
            // hours plus seconds when a minute or less remains: 3725 gives 1时2分 and 3630 gives
            // 1时30秒. Over a minute it shows minutes and seconds, so 125 gives 2分5秒. Otherwise it
            // shows only seconds.
            if (record.second > 60 * 60) {
                sb.append((int) (record.second / 3600) + "时");
                if(record.second%3600>60) {
                    sb.append((int) ((record.second%3600) / 60) + "分");
                }else{
                    sb.append((int) ((record.second%3600)%60) + "秒");
                }
            } else if (record.second > 60) {
                sb.append((int) (record.second / 60) + "分");
                sb.append((int) (record.second % 60) + "秒");
            } else {
                sb.append(record.second + "秒");
            }
            // metre is parsed as metres and shown as kilometres with two decimals, so '5230'
            // becomes 5.23.
            double metre = Double.parseDouble(record.metre) / 1000;
            DecimalFormat df = new DecimalFormat("##0.00");
            tv_sport_title.setText("完成户外跑步"+df.format(metre)+"公里，用时"+sb.toString());
            // setCompoundDrawables draws nothing without bounds, so each icon first gets its
            // minimum intrinsic size.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_run);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tv_sport_title.setCompoundDrawables(drawable,null,null,null);

        } else if(getIntent().hasExtra(EXTRA_TRAIN)){
            Drawable drawable = getResources().getDrawable(R.drawable.ic_course);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tv_sport_title.setCompoundDrawables(drawable,null,null,null);
            viewCourse.setVisibility(View.VISIBLE);
            // Course mode reads 'record' as a JSON string. A JSONException is only printed, so
            // every step after the failing one is skipped.
            String trainStr = getIntent().getStringExtra("record");
            try {
                JSONObject object = new JSONObject(trainStr);
                tv_course_count.setText(object.optString("motion_cnt"));
                tv_course_calorie.setText(object.optString("calorie"));
                // Minutes are rounded up: 125 seconds shows 3 and 120 shows 2.
                final int duration = Integer.parseInt(object.optString("second"));
                tv_course_time.setText((duration/60 + ((duration%60 == 0) ? 0 : 1))+"");
                recordId = object.optString("id");
                tv_sport_title.setText("完成" + object.optString("title"));
                shareType = ""+ShareType.course;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else{
            // Article mode has no photos. The image button and grid are hidden, and the title and
            // body come from the intent extras.
            shareType = ""+ShareType.article;
            Drawable drawable = getResources().getDrawable(R.drawable.ic_exp);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tv_sport_title.setCompoundDrawables(drawable,null,null,null);
            tv_sport_title.setText(getIntent().getStringExtra(EXTRA_TITLE));
            tv_sport_text.setText(getIntent().getStringExtra(EXTRA_CONTENT));
            tv_sport_text.setVisibility(View.VISIBLE);
            recordId = getIntent().getStringExtra("record");
            ivFeedImage.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Splits on '#' and treats more than one part as a finished topic. Java's split drops trailing
     * empty parts, so 'abc#' gives one part (false), while 'a#b#' and '#run#' give two (true).
     */
    private boolean hasCompleteTopic(CharSequence s) {
        boolean hasComplete = false;
        if (s!=null) {
            String topic = s.toString();
            String[] split = topic.split("#");
            if (split != null) {
                hasComplete = split.length > 1;
            }
        }
        return hasComplete;
    }

    public void openImagePicker() {
        // Asks the picker for up to 9 photos without cropping and passes along the current picks
        // when there are any. The result comes back with request code 99.
        Intent intent = new Intent("com.evvotix.yoyo.ACTION_MULTIPLE_PICK");
        intent.putExtra("max_photos", 9);
        intent.putExtra("crop", false);
        if(!selectedImages.isEmpty()) {
            intent.putExtra("has_select_photos", selectedImages);
        }
        startActivityForResult(intent, 99);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_gotoday) {
            trackEvent("dongtai_fabu");
            return publishFeed();
        } else if (item.getItemId() == android.R.id.home) {
            return confirmExit();
        }
        return true;
    }

    /**
     * Returns true and does nothing while a publish is already running; otherwise it starts one
     * and returns false. A run first uploads its screenshot, whose callback goes on to the photos
     * or the send. The other types reuse stored URLs when present, upload photos when a picked
     * file exists, or send with no images.
     */
    private boolean publishFeed() {
        if (publishing) {
            return true;
        }
        CommonUtils.hideKeyboard(edFeed);
        showTip("发送中");
        if ((ShareType.run+"").equals(shareType)) {
            uploadScreenshot(iv_run.getTag().toString());
        }else {
            if (FileUploader.isFileNonEmpty(currentImagePath)) {
                if (!TextUtils.isEmpty(uploadedImageUrls)) {
                    publishToServer(uploadedImageUrls, edFeed.getText().toString());
                } else {
                    uploadImages(currentImagePath);
                }
            } else {
                publishToServer("", edFeed.getText().toString());
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirmation as the toolbar, and that return value decides
        // whether the key counts as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return confirmExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With a record attached, it shows a dialog and returns false: confirming closes the screen
     * and cancelling clears the publishing flag. Without a record it closes at once and returns
     * true.
     */
    public boolean confirmExit() {
        if(!TextUtils.isEmpty(recordId)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定不发布动态吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    publishing = false;
                }
            });
            builder.create().show();
            return false;
        }else{
            finish();
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three kinds of result: image detail (400), topic picker (100) and photo picker
        // (99 or 101). The menu is refreshed afterwards in every case.
        if (requestCode == REQUEST_IMAGE_DETAIL) {
            if (resultCode == RESULT_IMAGE_DELETED) {
                // Rebuilds the grid from the remaining list and adds the add tile back only when
                // fewer than 9 photos remain.
                if (selectedImages != null && selectedImages.indexOf(currentImagePath) != -1) {
                    selectedImages.remove(currentImagePath);
                    imageAdapter.clear();
                    imageAdapter.addAll(selectedImages);
                    if (selectedImages.size() < 9) {
                        imageAdapter.add("icon");
                    } else {
                        ivFeedImage.setVisibility(View.GONE);
                    }
                }
                // Points currentImagePath at the first photo left. When none remain it becomes
                // empty, so publishing sends no images.
                currentImagePath = selectedImages.isEmpty() ? "" : selectedImages.get(0);
                // The image set changed, so the next publish must upload the photos left again.
                uploadedImageUrls = "";
                ivFeedImage.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // Appends the chosen topic wrapped in '#' marks and reuses a trailing '#' the user
                // already typed. For example, 'hi#' plus 'run' becomes 'hi#run#'.
                String topic = data.getStringExtra("topic");
                if (edFeed.getText().toString().endsWith("#")) {
                    edFeed.append(topic + "#");
                } else {
                    edFeed.append("#" + topic + "#");
                }
            }
        } else {
            // Both photo request codes go through the same handling. A null data intent, as when
            // the picker is cancelled, changes nothing.
            switch (requestCode) {// requestCode判断返回的类型
                case 101:
                    if (null != data) {
                        String photoPath[] = data.getStringArrayExtra("photos");
                        handleSelectedPhotos(photoPath);
                    }
                    break;
                case 99:
                    if (null != data) {
                        String photoPath[] = data.getStringArrayExtra("photos");
                        handleSelectedPhotos(photoPath);
                    }
                    break;
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Reads the first photo's EXIF rotation and decodes it at a quarter of its size, logging any
     * error. All paths are then added to the grid whether or not that step failed.
     */
    private void handleSelectedPhotos(String[] photos) {
        try {
            if (photos != null && photos.length > 0) {
                currentImagePath = photos[0];
                int degrees = BitmapUtils.readExifRotation(currentImagePath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath, opts);
                if (degrees != 0) {
                    BitmapUtils.rotateAndRecycle(bitmap, degrees);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        addPhotos(photos);
    }

    /**
     * Uploads each selected photo as its own request and appends each returned URL plus '|' in the
     * order the replies arrive. When the count reaches the list size, the trailing '|' is cut and
     * the post is sent. A null result, a non-zero errno, an empty data array or bad JSON each open
     * the retry dialog with the same path. An empty path only clears the publishing flag.
     */
    public void uploadImages(final String retryPathString) {
        publishing = true;
        // A retry may arrive with URLs from a partly finished round, so they are dropped here.
        uploadedImageUrls = "";
        uploadedCount = 0;
        // Each call starts a new round. Callbacks compare their round with the current one, so
        // replies from an earlier round are dropped.
        final int round = ++uploadRound;

        if (!TextUtils.isEmpty(retryPathString)) {
            for(String path : selectedImages){
                ArrayList<String> pathsList = new ArrayList<String>();
                pathsList.add(path); FileUploader fu = new FileUploader();
                fu.uploadPhotos(this, pathsList, false, new FileUploader.UploadCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (round != uploadRound) {
                            return;
                        }
                        if (result == null) {
                            showToastMessage("您的网络原因导致上传失败,请重试");
                            showRetryDialog(retryPathString);
                            return;
                        }
                        try {
                            int ResponseCode = result.getInt("errno");
                            if (ResponseCode == 0) {
                                JSONArray jsonArray = result.getJSONArray("data");
                                if (jsonArray.length() == 0) {
                                    showToastMessage(ACPublishShareFeed.this.getErrorMessage(5));
                                    ACPublishShareFeed.this.dismissAllLoading();
                                    ACPublishShareFeed.this.showRetryDialog(retryPathString);
                                } else {
                                    // Example with two photos: the first reply gives 'u1|'. The
                                    // second gives 'u1|u2|' with a count of 2, which matches the
                                    // list size, so the string is trimmed to 'u1|u2' and sent.
                                    uploadedImageUrls += jsonArray.get(0) + "|";
                                    uploadedCount++;
                                    if (uploadedCount == selectedImages.size()) {
                                        uploadedImageUrls = uploadedImageUrls.substring(0, (uploadedImageUrls.length() - 1));
                                        publishToServer(uploadedImageUrls, edFeed.getText().toString());
                                    }
                                }
                            } else {
                                showToastMessage(ACPublishShareFeed.this.getErrorMessage(ResponseCode));
                                showRetryDialog(retryPathString);
                            }
                        } catch (JSONException e) {
                            Logger.logException(e);
                            showToastMessage(getErrorMessage(5));
                            dismissAllLoading();
                            showRetryDialog(retryPathString);
                        }
                    }
                });
            }
        } else {
            publishing = false;
        }
    }

    /**
     * Uploads the run screenshot and stores its URL in imageUrl, then goes on the same way
     * publishFeed does for the other types. Nothing happens for an empty path or for a file that
     * FileUploader reports as empty. A null result or an empty data array shows a network toast.
     * Codes 1 to 5 show the same texts as getErrorMessage.
     */
    public void uploadScreenshot(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            ArrayList<String> pathsList = new ArrayList<String>();
            pathsList.add(imgPath);
            if(FileUploader.isFileNonEmpty(imgPath)) {
                FileUploader fu = new FileUploader();
                fu.uploadPhotos(this, pathsList, true, new FileUploader.UploadCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (result == null) {
                            AppUtil.showToast(ACPublishShareFeed.this, "您的网络原因导致上传失败,请重试");
                            return;
                        }
                        try {
                            int ResponseCode = result.getInt("errno");
                            switch (ResponseCode) {
                                case 0:
                                    JSONArray jsonArray = result.getJSONArray("data");
                                    if (jsonArray.length() == 0) {
                                        AppUtil.showToast(ACPublishShareFeed.this, "您的网络原因导致上传失败,请重试");
                                    } else {
                                        imageUrl = jsonArray.getString(0);
                                        if (FileUploader.isFileNonEmpty(currentImagePath)) {
                                            if (!TextUtils.isEmpty(uploadedImageUrls)) {
                                                publishToServer(uploadedImageUrls, edFeed.getText().toString());
                                            } else {
                                                uploadImages(currentImagePath);
                                            }
                                        } else {
                                            publishToServer("", edFeed.getText().toString());
                                        }
                                    }
                                    break;
                                case 1:
                                    AppUtil.showToast(ACPublishShareFeed.this, "不能上传空白照片");
                                    break;
                                case 2:
                                    AppUtil.showToast(ACPublishShareFeed.this, "照片不能超过512KB");
                                    break;
                                case 3:
                                    AppUtil.showToast(ACPublishShareFeed.this, "照片格式不对");
                                    break;
                                case 4:
                                    AppUtil.showToast(ACPublishShareFeed.this, "亲,你的网速太慢了,换个好的环境试试吧");
                                    break;
                                case 5:
                                    AppUtil.showToast(ACPublishShareFeed.this, "亲,服务器端错误,请重试");
                                    break;
                            }
                        } catch (JSONException e) {
                            Logger.logException(e);
                            DialogUtils.dismissDialog();
                        }
                    }
                });
            }
        }
    }

    /**
     * Number of photo URLs received in the current round. It is compared with the size of
     * selectedImages to tell when every URL has arrived.
     */
    int uploadedCount = 0;

    /**
     * Current upload round. Callbacks from an older round are ignored.
     */
    int uploadRound = 0;

    /**
     * Sends the post. On success it posts PublishFeedEvent and RefreshEvent(true) on EventBus,
     * shows a toast and closes the screen. An unsuccessful or failed response dismisses loading
     * and offers the retry dialog with currentImagePath.
     */
    public void publishToServer(String imageUrls, String content) {
        publishing = true;
        ApiClient client = new ApiClient(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ACPublishShareFeed.this.dismissAllLoading();
                if (JsonHelper.isSuccess(response)) {
                    de.greenrobot.event.EventBus.getDefault().post( new PublishFeedEvent() );
                    de.greenrobot.event.EventBus.getDefault().post( new RefreshEvent(true) );
                    showToastMessage("发布成功");
                    publishing = false;
                    finish();
                } else {
                    showRetryDialog(currentImagePath);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ACPublishShareFeed.this.dismissAllLoading();
                showRetryDialog(currentImagePath);
            }});

        // The request carries the text, the joined photo URLs held in uploadedImageUrls, the first
        // topic, the screenshot URL, the record id and the share type.
        client.shareFeed(content, uploadedImageUrls, extractTopic(content),imageUrl,recordId,shareType);
    }

    /**
     * Returns the first text between two '#' marks that contains no '#', '|' or '.', or an empty
     * string when there is none. For example, 'great #run# today' gives 'run', while '#a.b#' gives
     * an empty string.
     */
    public String extractTopic(String content) {
        Pattern pt = Pattern.compile("#([^\\#|.]+)#");
        Matcher ma = pt.matcher(content);
        if (ma.find()) {
            return ma.group(1);
        } else {
            return "";
        }
    }

    /**
     * Maps upload error codes to messages. Codes 1 to 4 each have their own text, and code 5 or
     * any other code gets the server error text.
     */
    public String getErrorMessage(int code) {
        String message = "";
        switch (code) {
            case 1:
                message = "不能上传空白照片";
                break;
            case 2:
                message = "照片不能超过512KB";
                break;
            case 3:
                message = "照片格式不对";
                break;
            case 4:
                message = "亲,你的网速太慢了,换个好的环境试试吧";
                break;
            case 5:
                message = "亲,服务器端错误,请重试";
                break;
            default:
                message = "亲,服务器端错误,请重试";
                break;
        }
        return message;
    }

    /**
     * Not cancelable, so the user must choose. Retry uploads again when there is an image and not
     * every selected image has a stored URL, otherwise it publishes directly.
     */
    public void showRetryDialog(final String path) {
        // Ends the current upload round, so its other uploads no longer report.
        uploadRound++;
        // The buttons read the shared upload state when they are tapped, not as it was when the
        // failure happened.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发布失败");
        builder.setMessage("您的动态发布失败,确定重试!");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uploads again when the path is a non-empty file and the URLs are missing or
                // fewer than the selected photos. Otherwise it sends with the URLs already stored,
                // which also covers the case with no photos.
                if (FileUploader.isFileNonEmpty(path)
                        && (TextUtils.isEmpty(uploadedImageUrls) || uploadedCount < selectedImages.size())) {
                    uploadImages(path);
                } else {
                    publishToServer(uploadedImageUrls, edFeed.getText().toString());
                }
                publishing = true;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                publishing = false;
            }
        });
        builder.create().show();
    }

    // 重建图片列表，未满9张时在末尾显示添加按钮
    private void addPhotos(String[] photoPath) {
        // The grid is cleared and rebuilt from selectedImages so the add tile always stays last.
        imageAdapter.clear();
        if (imageAdapter.contains(addIconTag)) {
            imageAdapter.remove(addIconTag);
        }
        // A new path is added only if it is not already picked and fewer than 9 are held, so picks
        // beyond 9 are dropped without notice.
        for (String path : photoPath) {
            if (!selectedImages.contains(path) && selectedImages.size() < 9) {
                selectedImages.add(path);
            }
        }

        // Any change to the photo set voids URLs from an earlier upload.
        uploadedImageUrls = "";
        imageAdapter.addAll(selectedImages);

        // At 9 photos no add tile is added and the image button is hidden.
        if (imageAdapter.getSize() < 9) {
            imageAdapter.add("icon");
        } else {
            ivFeedImage.setVisibility(View.GONE);
        }
    }
}
