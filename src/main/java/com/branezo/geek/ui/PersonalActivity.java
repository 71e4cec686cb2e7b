/*
 * Lets the user edit their avatar, nickname, signature and sex, starting from the values in
 * Constant.loginModel. An avatar change takes a chain of steps: the gallery pick gives a file
 * path, picCompress scales, rotates and saves a copy on a worker thread, and handler message 1002
 * starts a square crop that writes back onto that copy. A successful crop result then runs
 * upPicture, which uploads the file and stores the returned URL in head. The submit button sends
 * the text fields, head and the sex code; only after the server accepts them are they written to
 * loginModel, and then the screen closes.
 */
package com.branezo.geek.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.dialog_library.ConfrimDialog;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.FileHelper;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.EditDialog;
import com.branezo.geek.view.SexPopupWindow;
import com.branezo.geek.view.WheelView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity {

    @ViewInject(R.id.personal_head)
    private CircularImageView personal_head;
    @ViewInject(R.id.personal_name)
    private TextView personal_name;
    @ViewInject(R.id.personal_sex)
    private TextView personal_sex;
    @ViewInject(R.id.personal_dec)
    private TextView personal_dec;

    /**
     * Shared by the compression thread and upPicture; it is recycled and set to null after
     * compression, and set again after the crop.
     */
    private Bitmap bitmap;
    /**
     * Path of the picked gallery image until compression, then of its compressed copy, which the
     * crop uses as input and output, the upload sends, and a cancelled crop deletes.
     */
    private String picPath;
    /**
     * desc and name are read from the views only when the form is submitted, then written to
     * loginModel if the server accepts it.
     */
    private String desc;
    private String name;
    /**
     * Avatar URL: taken from loginModel at start and replaced by the URL returned from a
     * successful upload; upData refuses to submit while it is null.
     */
    private String head;
    /**
     * Sex code (1, 0 or -1), set by setData and by wheel message 1001, and written to loginModel
     * after a successful submit.
     */
    private int sex;
    /**
     * 裁剪后图片的uri
     */
    private Uri uriTempFile;
    /**
     * Request code for the crop activity, checked in onActivityResult.
     */
    public static final int CROP_USER_PHOTO_FINISH = 102;
    private SexPopupWindow popupWindow;
    private EditDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // head has to be set before the user can submit, because upData checks it rather than the
        // image view.
        head = Constant.loginModel.getLogo();
        setData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First step of the avatar flow: a gallery pick that returns OK with data.
        if (requestCode == ActivityRestCode.REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Resolves the content URI to a file path through the DATA column; a null path, also
            // from an empty result or a missing column, ends the flow with a toast.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            int columnIndex = cursor != null && cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
            picPath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            if (cursor != null) {
                cursor.close();
            }
            if (picPath == null) {
                toast("图片获取失败");
                return;
            }
            picCompress(picPath);
        }
        // Last step of the avatar flow: the crop has already written its output over the file at
        // picPath.
        if (requestCode == CROP_USER_PHOTO_FINISH) {
            if (resultCode == RESULT_OK) {
                upPicture();
            } else {
                // Any crop result other than OK, including back, clears the crop URI and deletes
                // the file at picPath.
                uriTempFile = null;
                FileHelper.deleteFile(picPath);
            }
        }
    }

    @Event(value = {R.id.personal_back, R.id.personal_dec_layout, R.id.personal_head_layout, R.id.personal_name_layout, R.id.personal_sex_layout, R.id.personal_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_back:
                exit();
                break;
            case R.id.personal_right:
                upData();
                break;
            case R.id.personal_head_layout:
                //修改头像
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                goToOtherClass(intent, ActivityRestCode.REQUEST_CODE_PICK_PICTURE);
                break;
            case R.id.personal_name_layout:
                //修改昵称
                dialog = new EditDialog(this, "请输入您的昵称", personal_name.getText().toString(), "不超过30个字符", 30, new EditDialog.EditDialogCallBack() {
                    @Override
                    public void success(String string) {
                        personal_name.setText("" + string);
                    }
                });
                dialog.show();
                break;
            case R.id.personal_sex_layout:
                show();
                break;
            case R.id.personal_dec_layout:
                // Same as the nickname editor, with a limit of 100 characters.
                dialog = new EditDialog(this, "请输入您的个性签名", personal_dec.getText().toString(), "不超过100个字符", 100, new EditDialog.EditDialogCallBack() {
                    @Override
                    public void success(String string) {
                        personal_dec.setText("" + string);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * 显示性别选择
     */
    private void show() {
        // List order gives the wheel positions 0, 1 and 2; a label that is not in the list, such
        // as the empty text from sexLabel, gives index -1.
        ArrayList<String> data = new ArrayList<>();
        data.add("男");
        data.add("女");
        data.add("神秘");
        // The wheel opens at the position of the shown label in data.
        popupWindow = new SexPopupWindow(this, data, data.indexOf(personal_sex.getText().toString()), new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // The choice is sent through the handler as message 1001, where both the label and
                // the sex code are updated.
                Message message = new Message();
                message.obj = text;
                message.what = 1001;
                handler.sendMessage(message);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        popupWindow.showAsDropDown(personal_dec, 0, 50);
    }

    /**
     * 提交用户信息
     */
    private void upData() {
        // The values are read again from the views, so edits in the dialogs are only kept here, at
        // submit time.
        desc = personal_dec.getText().toString();
        name = personal_name.getText().toString();
        if (head == null) {
            toast("请设置头像");
        } else {
            LogUtil.i("sex == " + sex + "    personal_sex ==  " + personal_sex.getText().toString());
            final ConfrimDialog dialog = new ConfrimDialog(this, "正在提交");
            dialog.show();
            // The sex sent is recomputed from the label through sexCode(), the same code as the sex field.
            Http.upUserData(sexCode(personal_sex.getText().toString()), head, desc, name, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("提交用户信息成功 == " + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        //提交成功
                        dialog.setSuccess("提交成功", new ConfrimDialog.MyCallBack() {
                            @Override
                            public void callBack() {
                                // Runs only after the user confirms the success dialog;
                                // Constant.isUpdata is set so that other code can see that the
                                // profile has changed.
                                Constant.loginModel.setLogo(head);
                                Constant.loginModel.setNick(name);
                                Constant.loginModel.setDesc(desc);
                                Constant.loginModel.setSex(sex);
                                Constant.isUpdata = true;
                                exit();
                            }
                        });
                    } else {
                        //提交失败，获取错误信息
                        String error = DataUtil.getErrorMsg(result);
                        // The server's error text goes into the same dialog, and the screen stays
                        // open so the user can retry.
                        dialog.setSuccess(error);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dialog.setSuccess("提交失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 上传图片
     */
    private void upPicture() {
        try {
            // uriTempFile points at the file that the crop wrote to; the crop activity used the
            // same URI for its input and output.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uriTempFile));
        } catch (Exception e) {
            e.printStackTrace();
            toast("未找到图片");
            return;
        }
        // Saves the decoded bitmap to picPath and uploads the path that saveBitmap returns.
        String imgPath = FileHelper.saveBitmap(bitmap, picPath);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setHint("正在上传图片");
        dialog.show();
        Http.upPicture(imgPath, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("上传图片成功 == " + result);
                // Any response that is not an error is read as JSON with "err" and "msg" fields.
                JSONObject object = JSONObject.parseObject(result);
                // A non-empty "err" is a refused upload.
                if (!"".equals(object.getString("err"))) {
                    toast("图片上传失败");
                    return;
                }
                // On success, "msg" holds the new avatar URL. It is saved to loginModel right
                // away, before the form is submitted.
                head = object.getString("msg");
                x.image().bind(personal_head, head, MyApplication.head);
                Constant.loginModel.setLogo(head);
                toast("图片上传成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("上传图片失败 == " + ex);
                toast("图片上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取信息
     */
    private void setData() {
        // Fills each view from loginModel; "" + turns a null nick or desc into the text "null"
        // instead of failing.
        x.image().bind(personal_head, Constant.loginModel.getLogo(), MyApplication.head);
        personal_name.setText("" + Constant.loginModel.getNick());
        // An unknown stored code shows as empty text; sexCode("") then gives 0. For example, a
        // stored 5 shows as blank and sex becomes 0.
        personal_sex.setText(sexLabel(Constant.loginModel.getSex()));
        personal_dec.setText("" + Constant.loginModel.getDesc());
        sex = sexCode(personal_sex.getText().toString());
    }

    /**
     * Maps a label to a code: 男 1, 女 0, 神秘 -1. Any other text, including empty, gives 0.
     */
    private int sexCode(String sex) {
        int index = 0;
        if (sex.equals("男")) {
            index = 1;
        } else if (sex.equals("女")) {
            index = 0;
        } else if (sex.equals("神秘")) {
            index = -1;
        }
        return index;
    }

    /**
     * Inverse of sexCode for the codes -1, 0 and 1; any other code gives an empty string.
     */
    private String sexLabel(int index) {
        String result = "";
        if (index == -1) {
            result = "神秘";
        } else if (index == 0) {
            result = "女";
        } else if (index == 1) {
            result = "男";
        }
        return result;
    }

    /**
     * 图片压缩
     */
    private void picCompress(final String path) {
        // Decoding and saving run off the main thread, and the result comes back to the UI as
        // handler message 1002.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The EXIF rotation is read from the source file, since the saved copy is written
                // by saveBitmap from the decoded pixels.
                int degree = FileHelper.readPictureDegree(path);
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                //只读取图片尺寸，此时把options.inJustDecodeBounds 设为true
                newOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, newOpts);//此时返回bitmap为空
                newOpts.inJustDecodeBounds = false;
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;

                // 缩放
                float hh = 1920;  // 最大高度
                float ww = 1920;    // 最大宽度

                // Worked example: 4000x3000 is not a long image (3000 < 12000), and 4000 > 1920
                // with w > h, so be = (int)(4000/1920) = 2. A 1080x5000 long image gives be =
                // 1080/440 = 2. Images within the limits keep be = 1.
                int be = 1;

                // A long image has a height of at least three times its width and is scaled by
                // width alone, so its height can stay above 1920.
                if (h >= w * 3) {
                    if (w > 440) {// 长图按宽度440缩放
                        be = w / 440;
                    }
                } else {
                    if (w > ww || h > hh) {// 按较长的一边缩放
                        if (w > h) {
                            be = (int) (w / ww);
                        } else {
                            be = (int) (h / hh);
                        }
                    }
                }
                // A sample size of 2 decodes every second pixel on each side, so a 4000x3000 image
                // is read as 2000x1500.
                newOpts.inSampleSize = be;// 设置缩放比例
                // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
                bitmap = BitmapFactory.decodeFile(path, newOpts);
                // 按拍摄角度旋转图片
                bitmap = FileHelper.rotaingImageView(degree, bitmap, 1920);
                // The copy gets a file name based on the current time in milliseconds, so each
                // pick writes a new file and the gallery original is left as it was.
                picPath = FileHelper.saveBitmap(bitmap, Environment.getExternalStorageDirectory() + getString(R.string.sd_path) + System.currentTimeMillis() + ".jpg");
                // Recycled right after saving to free pixel memory on this thread. A file that
                // can't be decoded leaves bitmap and picPath null.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = null;
                // obtainMessage sends 1002 to the handler, which runs on the main thread, because
                // the crop has to start from there.
                handler.obtainMessage(1002).sendToTarget();
            }
        }).start();
    }

    /**
     * Runs on the main thread for two messages: 1001 from the sex wheel and 1002 when compression
     * is done.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1001 carries the wheel label; 神秘 stores -1 here, matching sexLabel.
            if (msg.what == 1001) {
                String result = (String) msg.obj;
                personal_sex.setText(result);
                if (result.equals("男")) {
                    sex = 1;
                } else if (result.equals("女")) {
                    sex = 0;
                } else if (result.equals("神秘")) {
                    sex = -1;
                }
            } else if (msg.what == 1002) {
                // 1002 arrives after compression. The crop runs on the file at picPath, and only
                // if that file still exists.
                File file = picPath == null ? null : new File(picPath);
                if (file == null || !file.exists()) {
                    toast("无法加载图片");
                } else {
                    startPhotoZoom(Uri.fromFile(file));
                }
            }
        }
    };

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(Uri uri) {
        // Starts the system crop action with a 1:1 ratio and a 720x720 output, saved as JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY 是裁剪图片宽高
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("scale", true).putExtra("scaleUpIfNeeded", true);

        // The output URI is the input file, so the crop overwrites the compressed copy in place,
        // and a cancelled crop deletes it.
        uriTempFile = uri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                uriTempFile);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_USER_PHOTO_FINISH);
    }
}
