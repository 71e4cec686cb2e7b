// 替身：品果图片编辑 SDK 的 us.pinguo.edit.sdk.base.PGEditSDK。startEdit 以请求码 50016 打开编辑页，
// handleEditResult 从编辑页返回的 Intent 取出结果图片路径。只含应用调用的成员。
package us.pinguo.edit.sdk.base;

import android.app.Activity;
import android.content.Intent;

public class PGEditSDK {
    public static final int REQUEST_CODE = 50016;
    public static final String EXTRA_IN_PATH = "pg_edit_in_path";
    public static final String EXTRA_OUT_PATH = "pg_edit_out_path";
    public static final String EXTRA_RESULT_PATH = "pg_edit_result_path";

    private static final PGEditSDK INSTANCE = new PGEditSDK();

    public static PGEditSDK instance() {
        return INSTANCE;
    }

    public void startEdit(Activity activity, Class<?> editActivity, String inPath, String outPath) {
        Intent intent = new Intent(activity, editActivity);
        intent.putExtra(EXTRA_IN_PATH, inPath);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public PGEditResult handleEditResult(Intent data) {
        return new PGEditResult(data == null ? null : data.getStringExtra(EXTRA_RESULT_PATH));
    }
}
