/*
 * Writes and publishes a feed post made of text, an optional #topic# and up to nine photos.
 * onCreate sets up the toolbar, the text watcher, the topic picker and a four-column photo grid
 * whose last cell is an add placeholder. Picked or deleted photos come back through
 * onActivityResult and update selectedImages and the grid. Submitting either sends the text at
 * once, or first uploads every selected photo, gathers the returned ids in uploadedImageIds and
 * then sends them with the text and the first topic. The fields publishing, uploadedImageIds,
 * uploadedCount and uploadRound are shared by these callbacks and the dialogs. They decide whether
 * a later submit or retry uploads again or only resends.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.universaladapter.ViewHolderHelper;
import com.evvotix.yoyo.common.universaladapter.recyclerview.CommonRecycleViewAdapter;
import com.evvotix.yoyo.common.util.bitmap.BitmapUtils;
import com.evvotix.yoyo.common.util.FileUploader;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.feed.topic.AcHotTopic;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACPublishFeed extends BaseACCompat {

    /**
     * Request code for the photo detail screen. A result of RESULT_IMAGE_DELETED means the photo
     * that screen showed must be removed from the selection.
     */
    public static final int REQUEST_IMAGE_DETAIL = 400;

    public static final int RESULT_IMAGE_DELETED = 404;

    @Bind(R.id.ed_feed)
    REditText edFeed;

    @Bind(R.id.iv_feed_image)
    ImageView ivFeedImage;

    @Bind(R.id.iv_feed_topic)
    ImageView ivFeedTopic;

    @Bind(R.id.tv_edit_txt)
    TextView tvEditTxt;

    @Bind(R.id.iRecyclerView)
    RecyclerView mRecyclerView;

    @Bind(R.id.toolbar)
    Toolbar mToolBar;

    /**
     * Holds the first picked path or the path last opened in detail. When it names a non-empty
     * file, submit goes the upload route instead of sending text only.
     */
    public String imageUrl = "";

    /**
     * Upload ids joined with "|". It is reset to empty whenever the selection changes or an upload
     * fails, which makes the next submit upload again.
     */
    public String uploadedImageIds = "";

    /**
     * True while an upload or send is running. submitFeed starts nothing while it is set, and
     * exitWithConfirm then closes without asking.
     */
    public boolean publishing = false;

    /**
     * Local paths in pick order, with no duplicates, capped at nine by updateImageGrid.
     */
    ArrayList<String> selectedImages = new ArrayList<String>();

    CommonRecycleViewAdapter<String> imageAdapter;

    /**
     * Marker item for the grid's add cell. It shares the adapter's String list with real paths, so
     * it must never equal a path.
     */
    final String iconTag="icon";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acpublish_feed);
        ButterKnife.bind(this);

        addTitleText(mToolBar, "发动态");

        addTitleTextButton(mToolBar, "发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeed();
            }
        });

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithConfirm();
            }
        });

        mToolBar.setNavigationIcon(R.mipmap.ic_back);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        edFeed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateOptionsMenu();

                // judge is backspace
                if (s.toString().endsWith("#") && before < count && !containsTopic(s)) {
                    // Reached only when the change added characters (before < count rules out
                    // deletions), the text ends with "#", and containsTopic is false. For example,
                    // typing "#" after "hi" gives "hi#", which splits into one piece, so the
                    // picker opens with request code 100.
                    Intent iTopic = new Intent(getActivityContext(), AcHotTopic.class);
                    iTopic.putExtra("type", 1);
                    startActivityForResult(iTopic, 100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns past 999 characters. The text is not cut, and the counter below still
                // shows the full length.
                if (s.length() > 999) {

                    showToastMessage("输入不能超过1000个字哦");
                }

                tvEditTxt.setText(s.length() + "字");
            }
        });

        ivFeedTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iTopic = new Intent(getActivityContext(), AcHotTopic.class);
                iTopic.putExtra("type", 1);
                startActivityForResult(iTopic, 100);

            }
        });


        ivFeedImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                pickImages();
            }
        });

        // Each cell shows either a photo scaled to a fifth of the screen width or, for iconTag,
        // the add icon. Tapping the add cell opens the picker. Tapping a photo stores its path in
        // imageUrl and opens the detail screen; onActivityResult later uses imageUrl to know which
        // path to remove on delete.
        imageAdapter = new CommonRecycleViewAdapter<String>(this, R.layout.pick_gallery_feed_item) {
            @Override
            public void convert(ViewHolderHelper helper, final String item) {
                ImageView img = (ImageView) helper.getView(R.id.imgQueue);

                if (!iconTag.equals(item)) {
                    Glide.with(mContext).load(item)
                            .placeholder(R.drawable.ic_default_slim_avtar)
                            .centerCrop()
                            .override(AppConfig2.getScreenWidth() / 5, AppConfig2.getScreenWidth() / 5)
                            .crossFade()
                            .into(img);
                } else {
                    img.setImageResource(R.drawable.ic_publish_image_add);
                }

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iconTag.equals(item)) {
                            pickImages();
                        } else {


                            imageUrl=item;
                            Intent iPublish = new Intent(getActivityContext(), ACPublishImageDetail.class);
                            iPublish.putExtra("image_url", imageUrl);

                            startActivityForResult(iPublish, REQUEST_IMAGE_DETAIL);


                        }
                    }
                });
            }
        };

        // The grid starts with only the add cell.
        imageAdapter.add(iconTag);

        mRecyclerView.setAdapter(imageAdapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));


    }

    /**
     * True when splitting on "#" leaves more than one piece. split drops trailing empty pieces, so
     * "a#" gives one piece (false) while "a#b#" and "#b#" give two (true). Null gives false.
     */
    private boolean containsTopic(CharSequence s) {
        if (s != null) {
            String[] s2 = s.toString().split("#");
            if (s2 != null) {
                return s2.length > 1;
            }
        }
        return false;
    }


    @Override
    public void applyStatusBarStyle() {
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.bg_statusbar_Color));
    }

    /**
     * Uses request code 99 with a limit of nine photos and no cropping. The current paths go in
     * has_select_photos only when some are already selected.
     */
    public void pickImages() {

        Intent intent = new Intent("com.evvotix.yoyo.ACTION_MULTIPLE_PICK");

        intent.putExtra("max_photos", 9);
        intent.putExtra("crop", false);
        if (!selectedImages.isEmpty())
            intent.putExtra("has_select_photos", selectedImages);
        startActivityForResult(intent, 99);
    }


    /**
     * Returns the result of submitFeed or exitWithConfirm for those two items, and true for any
     * other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_gotoday) {
            trackEvent("dongtai_fabu");
            return submitFeed();
        } else if (item.getItemId() == android.R.id.home) {
            return exitWithConfirm();
        } else {
            return true;
        }
    }

    /**
     * Returns true when nothing was started: a publish is already running, or there is no image
     * and no text (a toast is shown). Otherwise it starts a send and returns false. Ids already
     * kept from an earlier upload are resent without uploading again. An imageUrl that does not
     * name a non-empty file leads to a text-only send.
     */
    private boolean submitFeed() {
        if (!publishing) {
            if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(edFeed.getText().toString())) {
                showToastMessage("发布内容不许为空");
            } else {
                if (FileUploader.isFileNonEmpty(imageUrl)) {
                    // upload user feed immediately
                    if (!TextUtils.isEmpty(uploadedImageIds)) {
                        sendFeed(uploadedImageIds, edFeed.getText().toString());
                    } else {
                        uploadImages(imageUrl);
                    }

                } else {
                    // empty image url
                    sendFeed("", edFeed.getText().toString());
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirm-or-close logic as the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return exitWithConfirm();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes at once and returns true when there is no text and no photo, or while publishing.
     * Otherwise it returns false and shows a confirm dialog; only its positive button closes the
     * screen.
     */
    public boolean exitWithConfirm() {
        String txt = edFeed.getText().toString();
        if ((selectedImages.isEmpty() && TextUtils.isEmpty(txt)) || publishing) {
            finish();
            return true;
        } else {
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
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_DETAIL) {

            if (resultCode == RESULT_IMAGE_DELETED) {

                if (selectedImages != null) {

                    // Removes the path last opened in detail and rebuilds the grid from the
                    // remaining paths. The add cell is appended back while fewer than nine remain.
                    if (selectedImages.indexOf(imageUrl) != -1) {// delete
                        selectedImages.remove(imageUrl);
                        imageAdapter.clear();
                        imageAdapter.addAll(selectedImages);
                        if (selectedImages.size() < 9) {
                            imageAdapter.add(iconTag);
                        } else {
                            ivFeedImage.setVisibility(View.GONE);
                        }
                    }


                }

                // Ids from an earlier upload no longer match the selection, so they are dropped
                // and the next submit uploads the photos left again.
                imageUrl = selectedImages.isEmpty() ? "" : selectedImages.get(0);
                uploadedImageIds="";

                // Shown again after any delete result.
                ivFeedImage.setVisibility(View.VISIBLE);


            }
        } else {
            switch (requestCode) {
                case 100: // jump to pick topic
                    if (resultCode == RESULT_OK) {
                        String topic = data.getStringExtra("topic");

                        // If the text already ends with the "#" that opened the picker, only the
                        // closing "#" is added. For example, "hi#" with topic "run" gives
                        // "hi#run#", and "hi" gives "hi#run#" as well.
                        if (edFeed.getText().toString().endsWith("#")) {
                            edFeed.append(topic + "#");
                        } else {
                            edFeed.append("#" + topic + "#");
                        }
                    }
                    break;

                // Both request codes deliver paths in the "photos" extra. A result without an
                // intent is skipped.
                case 101:
                case 99:
                    if (data != null) {
                        onPhotosPicked(data.getStringArrayExtra("photos"));
                    }
                    break;
            }
        }

        // Runs after every result, so the menu is rebuilt from the current state.
        invalidateOptionsMenu();
    }

    /**
     * Sets imageUrl to the first path and decodes that file at a quarter of its width and height
     * (inSampleSize 4), rotating the bitmap when its EXIF rotation is non-zero. Exceptions are
     * logged, so the grid update below still runs.
     */
    private void onPhotosPicked(String[] fileLocations) {
        //处理图片方向,目前只是用第1张
        String filePath = "";
        try {

            if (fileLocations != null) {

                if (fileLocations.length > 0) {
                    imageUrl = fileLocations[0];
                    filePath = fileLocations[0];

                    int rotation = BitmapUtils.readExifRotation(filePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

                    if (rotation != 0) {
                        BitmapUtils.rotateAndRecycle(bitmap, rotation);
                    }


                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        updateImageGrid(fileLocations);


    }

    /**
     * Starts one upload per selected image. Each returned id is appended with a trailing "|" in
     * the order callbacks arrive. When the count reaches the selection size, the last "|" is cut
     * and the post is sent, e.g. ids 11 and 12 give "11|12|" and then "11|12". The first failed
     * upload of a round drops its ids, ends the round and shows the retry dialog.
     */
    public void uploadImages(final String imageUrl) {


        publishing = true;

        uploadedCount = 0;
        // A new round number lets the check in the callback drop replies that belong to an earlier
        // round ended by failUpload.
        final int round = ++uploadRound;

        if (!TextUtils.isEmpty(imageUrl)) {
            showTip("发送中");

            for (String imageUrlItem : selectedImages) {

                // Each photo gets its own uploader with a one-item list, so the uploads are
                // separate requests.
                ArrayList<String> filePaths = new ArrayList<String>();
                filePaths.add(imageUrlItem);

                new FileUploader().uploadPhotos(this, filePaths, false, new FileUploader.UploadCallback() {

                    @Override
                    public void onResult(JSONObject json) {

                        // After failUpload bumps uploadRound, replies still pending from this
                        // round return here. This keeps it to one retry dialog per round.
                        if (round != uploadRound) {
                            return;
                        }
                        if (json == null) {
                            showToastMessage("您的网络原因导致上传失败,请重试");
                            failUpload(imageUrl);
                        } else {
                            try {
                                int errno = json.getInt("errno");

                                if (errno == 0) {
                                    JSONArray data = json.getJSONArray("data");

                                    if (data.length() == 0) {
                                        showToastMessage(getErrorMessage(5));
                                        dismissAllLoading();
                                        failUpload(imageUrl);
                                    } else {

                                        uploadedImageIds += data.get(0) + "|";
                                        uploadedCount++;
                                        // Reaching the selection size means every upload in this
                                        // round succeeded, because any failure ends the round
                                        // first.
                                        if (uploadedCount == selectedImages.size()) {
                                            dismissAllLoading();
                                            // 开始真是发送
                                            uploadedImageIds = uploadedImageIds.substring(0, uploadedImageIds.length() - 1);
                                            sendFeed(uploadedImageIds, edFeed.getText().toString());
                                        }
                                    }
                                } else {
                                    showToastMessage(getErrorMessage(errno));
                                    failUpload(imageUrl);
                                }

                            } catch (JSONException e) {
                                Logger.logException(e);
                                showToastMessage(getErrorMessage(5));
                                failUpload(imageUrl);
                            }

                        }
                    }
                });
            }
        } else {
            // An empty imageUrl starts no upload and clears publishing.
            publishing = false;
        }
    }

    /**
     * Ends the current round so its remaining callbacks are ignored, drops the ids gathered so
     * far, and shows the retry dialog for the same image.
     */
    private void failUpload(String imageUrl) {
        uploadRound++;
        uploadedImageIds = "";
        dismissAllLoading();
        showRetryDialog(imageUrl);
    }

    /**
     * Pushes the content, the field uploadedImageIds and the first topic found in the content. On
     * success it posts PublishFeedEvent and RefreshEvent on the default EventBus, clears
     * publishing and closes the screen. On a failed reply or a network error it shows the retry
     * dialog, and publishing stays set until the user answers.
     */
    public void sendFeed(String imageIds, String content) {
        showTip("");

        publishing = true;

        ApiClient client = new ApiClient(this, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                handleResponse((JSONObject) response);

            }


            public void handleResponse(JSONObject json) {
                dismissAllLoading();
                if (JsonHelper.isSuccess(json)) {
                    // add a refresh event
                    EventBus.getDefault().post(new PublishFeedEvent());
                    EventBus.getDefault().post(new RefreshEvent(true));
                    showToastMessage("发布成功");
                    publishing = false;
                    ACPublishFeed.this.finish();
                } else {
                    showRetryDialog(imageUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dismissAllLoading();
                showRetryDialog(imageUrl);
            }
        });

        client.pushFeed(content, uploadedImageIds, extractTopic(content));

    }


    /**
     * Returns the text inside the first pair of "#" whose contents have no "#", "|" or "." (inside
     * the brackets, "|" and "." are literal), or "" when there is none. For example, "go #run# and
     * #swim#" gives "run", and "#a.b#" gives "".
     */
    public String extractTopic(String content) {
        Pattern p = Pattern.compile("#([^\\#|.]+)#");
        Matcher m = p.matcher(content);
        while (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * Codes 1 to 4 get specific messages. Code 5 and any other code fall through to the generic
     * server-error message.
     */
    public String getErrorMessage(int errno) {
        String message = "";
        switch (errno) {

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

            default:
                message = "亲,服务器端错误,请重试";
                break;
        }
        return message;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Retry uploads again only if
     * no ids were kept and an image is set, otherwise it resends the post. Cancel clears
     * publishing so submit works again.
     */
    public void showRetryDialog(final String imageUrl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发布失败");
        builder.setMessage("您的动态发布失败,确定重试!");
        builder.setCancelable(false);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (TextUtils.isEmpty(uploadedImageIds) && FileUploader.isFileNonEmpty(imageUrl)) {
                    uploadImages(imageUrl);
                } else {
                    sendFeed(uploadedImageIds, edFeed.getText().toString());
                }
                publishing = true;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                publishing = false;
            }
        });

        builder.create().show();

    }

    /**
     * Successful uploads in the current round. uploadImages resets it, and it is compared with
     * selectedImages.size().
     */
    int uploadedCount = 0;

    /**
     * Current upload round. Callbacks from an older round are ignored.
     */
    int uploadRound = 0;


    /**
     * Merges new paths into selectedImages, skipping duplicates and adding none once nine are
     * held, then rebuilds the grid. For example, with 7 selected and 4 new paths, only the first 2
     * new ones are kept; the grid then holds 9 photos, gets no add cell, and ivFeedImage is
     * hidden.
     */
    private void updateImageGrid(String[] filePaths) {
        imageAdapter.clear();

        if (imageAdapter.contains(iconTag)){
            imageAdapter.remove(iconTag);
        }

        for (String filePath : filePaths) {
            if (!selectedImages.contains(filePath)) {
                if (selectedImages.size() < 9) {
                    selectedImages.add(filePath);
                }
            }
        }

        // Any change to the selection drops ids from an earlier upload, so the next submit uploads
        // the current set.
        uploadedImageIds = "";
        imageAdapter.addAll(selectedImages);

        // Counts photos only, because the adapter was cleared before the paths were added.
        if (imageAdapter.getSize() < 9) {
            imageAdapter.add(iconTag);
        } else {

            ivFeedImage.setVisibility(View.GONE);
        }
    }
}
