// Stands in for cn.trinea.android.common.service.FileNameRule (Trinea android-common, not served by any registry):
// the file name under which an image is stored in the cache folder.
package cn.trinea.android.common.service;

public interface FileNameRule {

    String getFileName(String imageUrl);
}
