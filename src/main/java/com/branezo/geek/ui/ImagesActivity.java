/*
 * Lists the images in the device's external media store in a grid headed by a camera tile. A
 * chosen or newly taken photo is sent through the PGEditSDK editor, and FootPrintActivity is then
 * opened with the resulting path. onCreate shows a progress dialog and starts a thread that
 * queries the media store. The path list is posted to handler, which builds the adapter on the
 * main thread and keeps the list in imagePaths for clicks. Camera shots and edited files are
 * written with timestamped names under the geek/Pic folder.
 */
package com.branezo.geek.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ViewAnimator;

import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.CommonAdapter.CommonAdapter;
import com.branezo.geek.R;
import com.branezo.geek.adapter.Adapters;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.util.FileHelper;
import com.branezo.geek.view.AlwaysMarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditResult;
import us.pinguo.edit.sdk.base.PGEditSDK;

/**
 *         图片列表
 */
@ContentView(R.layout.activity_images)
public class ImagesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.include_title_va_left)
    private ViewAnimator vaLeft;

    @ViewInject(R.id.include_title_va_right)
    private ViewAnimator vaRight;

    @ViewInject(R.id.include_title_tv_left)
    private Button btnLeft;

    @ViewInject(R.id.include_title_tv_title)
    private AlwaysMarqueeTextView tvTitle;

    @ViewInject(R.id.gv_images)
    private GridView mGridView;

    /**
     * imageUrls is filled on the worker thread. imagePaths is assigned only on the main thread
     * once loading ends, and clicks index into it.
     */
    private ArrayList<String> imageUrls;
    private CommonAdapter adapter;
    private ArrayList<String>  imagePaths;
    private File cameraFile;
    private String mTakePhotoPath, mPicturePath;
    private String folderPath;
    private String outFilePath;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        new Thread(new Runnable() {
            @Override
            public void run() {

                queryMediaImages();
            }
        }).start();


    }

    private void initView() {
        vaLeft.setDisplayedChild(1);
        vaRight.setVisibility(View.INVISIBLE);
        btnLeft.setText("取消");
        tvTitle.setText("所有照片");

        mGridView.setOnItemClickListener(this);

        // The folder is created up front because camera shots and edited output are written
        // straight into it.
        FileHelper.makeDirs(FileHelper.getSDDir() + "/geek/Pic");
        folderPath = FileHelper.getSDDir() + "/geek/Pic/";

        // This dialog is dismissed by handler once the image list is shown.
        dialog = new ProgressDialog(ImagesActivity.this);
        dialog.setHint("正在加载");
        dialog.show();

    }

    /**
     *  获取手机中所有图片并显示在gridview
     */
    public void queryMediaImages() {
        imageUrls = new ArrayList<>();
        // The "---" placeholder fills index 0, the camera tile, so grid position n maps directly
        // to path n in the list.
        imageUrls.add("---");
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // Each row's id is appended to the content URI and then resolved to a file
                    // path through FileHelper.
                    Uri imageUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
                    imageUrls.add(FileHelper.getRealFilePath(this,imageUri));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The list is handed to the main thread through handler; what 1000 is the value
        // handleMessage checks for.
        Message message = new Message();
        message.obj = imageUrls;
        message.what = 1000;
        handler.sendMessage(message);
    }

    @Event(R.id.include_title_tv_left)
    private void onClick(View view) {
        exit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // 启动相机拍照
            mTakePhotoPath = folderPath + System.currentTimeMillis() +".jpg";
            // mPicturePath also points at the camera file, so a result code of 2 from the editor
            // falls back to the shot itself.
            mPicturePath = mTakePhotoPath;
            cameraFile = new File(mTakePhotoPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to cameraFile, whose existence
            // onActivityResult checks before editing.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, ActivityRestCode.REQUEST_CODE_CAMERA);
        }else{
            mPicturePath = imagePaths.get(position);
            outFilePath = folderPath + System.currentTimeMillis()+".jpg";
            // Example: source "a.PNG" lowercases to end in "png", so ".../Pic/123.jpg" becomes
            // ".../Pic/123.png". replaceAll changes every "jpg" in the whole path.
            if(mPicturePath.toLowerCase().endsWith("png")){
                outFilePath = outFilePath.replaceAll("jpg", "png");
            }
            try {
                // Exceptions from starting the editor are reported with a toast, and the grid
                // stays open.
                PGEditSDK.instance().startEdit(ImagesActivity.this, PGEditActivity.class, mPicturePath, outFilePath);
            } catch (Exception e) {
                toast("处理错误");
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 编辑相片
        if (resultCode == RESULT_OK && requestCode == ActivityRestCode.REQUEST_CODE_CAMERA &&
                cameraFile.exists()) {
            // Output gets a new timestamped name in the same folder, separate from the camera file
            // being edited.
            outFilePath = folderPath + System.currentTimeMillis()+".jpg";
            if(mPicturePath.toLowerCase().endsWith("png")){
                outFilePath = outFilePath.replaceAll("jpg", "png");
            }
            PGEditSDK.instance().startEdit(ImagesActivity.this, PGEditActivity.class, mTakePhotoPath, outFilePath);

        } else if (requestCode == 50016 && resultCode == RESULT_OK) {
            // 使用sdk中默认的返回数据格式PGEditResult
            PGEditResult pgEditResult = PGEditSDK.instance().handleEditResult(data);
            Intent intent = new Intent(ImagesActivity.this,FootPrintActivity.class);
            intent.putExtra("imageUrl",pgEditResult.getReturnPhotoPath());
            goToOtherClass(intent);

        } else if (requestCode == 50016 && resultCode == 2) {
            Intent intent = new Intent(ImagesActivity.this,FootPrintActivity.class);
            // On result code 2 the unedited source path is passed on instead of an edited file.
            intent.putExtra("imageUrl",mPicturePath);
            goToOtherClass(intent);
        }
    }

    /**
     * The Handler is created as a field while the activity is built on the main thread, so
     * handleMessage runs there and may touch the grid and dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                ArrayList<String> path = (ArrayList<String>) msg.obj;
                // The photos after the "---" entry are reversed in place, so the camera tile stays
                // first.
                Collections.reverse(path.subList(1, path.size()));
                adapter = Adapters.getImagesAdapter(ImagesActivity.this, path);
                mGridView.setAdapter(adapter);
                imagePaths = path;
                dialog.dismiss();
            }
        }
    };

}
