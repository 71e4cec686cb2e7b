// 替身：品果图片编辑 SDK 的 us.pinguo.edit.sdk.base.PGEditResult（编辑结果）。只含应用调用的成员。
package us.pinguo.edit.sdk.base;

public class PGEditResult {
    private final String returnPhotoPath;

    PGEditResult(String returnPhotoPath) {
        this.returnPhotoPath = returnPhotoPath;
    }

    public String getReturnPhotoPath() {
        return returnPhotoPath;
    }
}
