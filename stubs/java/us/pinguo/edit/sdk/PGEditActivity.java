// 替身：品果图片编辑 SDK 的 us.pinguo.edit.sdk.PGEditActivity（编辑页）。不编辑：一打开就以 RESULT_OK
// 返回，结果图片就是传进来的那张（路径不变），然后关闭。
package us.pinguo.edit.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import us.pinguo.edit.sdk.base.PGEditSDK;

public class PGEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(PGEditSDK.EXTRA_RESULT_PATH, getIntent().getStringExtra(PGEditSDK.EXTRA_IN_PATH));
        setResult(RESULT_OK, result);
        finish();
    }
}
