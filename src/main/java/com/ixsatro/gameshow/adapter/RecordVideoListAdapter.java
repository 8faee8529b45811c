/*
 * Binds a list of recorded video files to rows. Each row shows the file's name, a thumbnail from
 * an SD-card image cache and a duration read on a background thread, along with play, rename,
 * delete and share buttons. The MD5 of each file from MD5Utils is the key ShareManager uses to
 * report an upload status and whether an upload is running, and together these pick the share
 * button's text and colours and whether rename shows. Rename and delete open a CommonDialog that
 * carries the row position and the caller's callback, and deleteFile removes the file, its
 * matching .jpg and the list entry. Share goes to an optional ShareCallback, and play goes to an
 * ACTION_VIEW intent.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.ImageSDCardCache;

import com.dordero.core.LYCore;
import com.dordero.core.ShareManager;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.MD5Utils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordVideoListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Thumbnail cache supplied by the caller; getView calls it for every row without a null check,
     * so it must be set.
     */
    private ImageSDCardCache IMAGE_CACHE;

    /**
     * The caller's list is kept by reference, not copied, so the removal in deleteFile also shows
     * in the caller's list; getCount treats null as empty, but getView and deleteFile do not.
     */
    private List<File> mVideoList = new ArrayList<File>();

    private LayoutInflater mLayoutInflater;

    private ShareManager shareManager;
    private CommonDialog dialog;
    private CommonDialog.Callback mCallback;
    /**
     * The five-argument constructor leaves this null, and then a share click only logs the
     * analytics event.
     */
    private ShareCallback mShareCallback;

    /**
     * Static, so cached durations are shared by every instance and outlive the adapter; keys are
     * absolute paths, and all access synchronizes on the map itself because background threads
     * write while the UI thread reads.
     */
    public static HashMap<String, String> durationMap = new HashMap<>();

    /**
     * Same as the six-argument constructor except that no share callback is set.
     */
    public RecordVideoListAdapter(Context context, String title, List<File> fileArray, ImageSDCardCache image_cache,
            CommonDialog.Callback callback) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        mVideoList = fileArray;
        IMAGE_CACHE = image_cache;
        mCallback = callback;
        shareManager = LYCore.getShareManager();
    }

    public RecordVideoListAdapter(Context context, String title, List<File> fileArray, ImageSDCardCache image_cache,
            CommonDialog.Callback callback, ShareCallback shareCallback) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        mVideoList = fileArray;
        IMAGE_CACHE = image_cache;
        mCallback = callback;
        mShareCallback = shareCallback;
        shareManager = LYCore.getShareManager();
    }

    @Override
    public int getCount() {
        return mVideoList != null ? mVideoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when deleteFile removes an earlier entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        File file = mVideoList.get(position);

        // A row is inflated and its holder filled only when no view is offered for reuse; the
        // holder is attached as the tag near the end of the method, which is where a recycled
        // view's holder comes from.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.record_video_list_item, null);
            holder = new ViewHolder();
            holder.mVideoDuration = (TextView) view.findViewById(R.id.video_duration);
            holder.mPlayerBtn = (ImageButton) view.findViewById(R.id.play_btn);
            holder.mVideoIcon = (ImageView) view.findViewById(R.id.video_image);
            holder.mVideoNameText = (TextView) view.findViewById(R.id.video_name);
            holder.mRenameBtn = (Button) view.findViewById(R.id.rename_btn);
            holder.mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
            holder.mShareBtn = (Button) view.findViewById(R.id.share_btn);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The hash is the key for both ShareManager queries and is captured final, so the delete
        // listener checks the hash computed when this row was bound.
        final String md5 = MD5Utils.getFileMd5(file);
        LogUtils.d("upload_test", "adapter filename = " + file.getName() + " ,md5 =" + md5);
        int status = shareManager.getVideoStatus(md5);
        holder.mRenameBtn.setVisibility(View.GONE);
        LogUtils.d("upload_test", "upload_test status  = " + status);

        // share button look depends on the upload status of the video
        switch (status) {
            // Statuses 1 to 4 split on whether an upload is running: a running upload gives a blue
            // share button, and a stopped one gives a red continue-upload button. For example,
            // status 3 with isUploading false gives the red button.
            case 1:
            case 2:
            case 3:
            case 4:
                if (shareManager.isUploading(md5)) {
                    holder.mRenameBtn.setVisibility(View.GONE);
                    holder.mShareBtn.setText(R.string.list_share_text);
                    holder.mShareBtn.setBackgroundResource(R.drawable.list_blue_btn);
                    holder.mShareBtn.setTextColor(Color.WHITE);
                } else {
                    holder.mRenameBtn.setVisibility(View.GONE);
                    holder.mShareBtn.setText(R.string.list_continue_upload);
                    holder.mShareBtn.setBackgroundResource(R.drawable.list_red_btn);
                    holder.mShareBtn.setTextColor(Color.WHITE);
                }
                break;
            // Status 5 is the only case with the normal background and black text; every other
            // case uses white text.
            case 5:
                holder.mRenameBtn.setVisibility(View.GONE);
                holder.mShareBtn.setText(R.string.list_share_text);
                holder.mShareBtn.setBackgroundResource(R.drawable.list_normal_btn);
                holder.mShareBtn.setTextColor(Color.BLACK);
                break;
            // Statuses 6 and 7 get the same red continue-upload look as a stopped upload in 1 to
            // 4.
            case 6:
                holder.mRenameBtn.setVisibility(View.GONE);
                holder.mShareBtn.setText(R.string.list_continue_upload);
                holder.mShareBtn.setBackgroundResource(R.drawable.list_red_btn);
                holder.mShareBtn.setTextColor(Color.WHITE);
                break;
            case 7:
                holder.mRenameBtn.setVisibility(View.GONE);
                holder.mShareBtn.setText(R.string.list_continue_upload);
                holder.mShareBtn.setBackgroundResource(R.drawable.list_red_btn);
                holder.mShareBtn.setTextColor(Color.WHITE);
                break;
            // Any other status, including values outside 1 to 7, is the only case that shows
            // rename; each branch resets visibility and colours because a recycled row keeps the
            // previous file's settings.
            default:
                holder.mRenameBtn.setVisibility(View.VISIBLE);
                holder.mShareBtn.setText(R.string.list_share_text);
                holder.mShareBtn.setBackgroundResource(R.drawable.list_blue_btn);
                holder.mShareBtn.setTextColor(Color.WHITE);
                break;
        }

        holder.mVideoNameText.setText(file.getName());
        // The path is tagged on the icon before the cache call, which receives the same view; when
        // get returns true, the default icon is set as the background.
        holder.mVideoIcon.setTag(file.getPath());
        if (IMAGE_CACHE.get(file.getPath(), holder.mVideoIcon)) {
            holder.mVideoIcon.setBackgroundResource(R.drawable.default_icon);
        }
        holder.initMediaDuration(file);

        holder.mRenameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(context, "click_record_vodeo_list_rename");
                // The dialog receives the row position and the file's current name, and mCallback
                // gets the outcome; the true flag marks this as the rename dialog, while the
                // delete dialog passes false.
                dialog = new CommonDialog(context, true, position, mCallback,
                        mVideoList.get(position).getName());
                dialog.show();
            }
        });

        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deletion is refused while ShareManager reports a running upload for this hash; a
                // toast appears and no dialog opens.
                if (shareManager.isUploading(md5)) {
                    LogUtils.d("VideoListAdapter", mVideoList.get(position).getName()
                            + " is Uploading and delete failed!");
                    ToastUtil.showToast(context, "当前文件正在上传，请在上传完毕后删除！", Toast.LENGTH_SHORT);
                } else {
                    dialog = new CommonDialog(context, false, position, mCallback,
                            mVideoList.get(position).getName());
                    dialog.show();
                }
            }
        });

        // Each bind creates a new listener that holds this row's position and path.
        holder.mShareBtn.setOnClickListener(new ShareOnclickListener(position, file.getPath()));

        // 播放按钮
        holder.mPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playVideo(position);

            }
        });
        view.setTag(holder);

        return view;
    }

    /**
     * Deletes the file at a position, then its thumbnail, then the list entry, and shows a toast
     * for each outcome. The list changes and the adapter refreshes only when File.delete succeeds;
     * a failed delete or a missing file leaves the list as it was. The position must be within the
     * list, because get throws otherwise.
     */
    public void deleteFile(int position) {
        File file = mVideoList.get(position);

        if (file != null && file.exists()) {
            if (file.delete()) {
                // The thumbnail path swaps .mp4 for .jpg, so /videos/a.mp4 becomes /videos/a.jpg;
                // the result of its delete does not affect the outcome.
                File fileimg = new File(file.getAbsolutePath().replace(".mp4", ".jpg"));
                if (fileimg.exists())
                    fileimg.delete();
                MobclickAgent.onEvent(context, "click_record_vodeo_list_delete");
                // After removal, notifyDataSetChanged rebinds the rows, so rows after the deleted
                // one get listeners with their new positions.
                mVideoList.remove(position);
                notifyDataSetChanged();
                ToastUtil.showToast(context, R.string.delete_successful, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(context, R.string.delete_failed, Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtil.showToast(context, R.string.file_not_exist, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Holds the position and path fixed at bind time and passes them to mShareCallback after
     * logging the share event; with no callback, the click only logs.
     */
    private class ShareOnclickListener implements View.OnClickListener {

        private int positon;
        private String path;

        public ShareOnclickListener(int positon, String path) {
            super();
            this.positon = positon;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "click_record_vodeo_list_share");
            if (mShareCallback != null) {
                mShareCallback.jumpToShareActivity(positon, path);
            }
        }
    }

    /**
     * Implemented by the host to open sharing for the given row position and file path.
     */
    public interface ShareCallback {
        public void jumpToShareActivity(int position, String path);
    }

    public static class ViewHolder {

        private Button mRenameBtn;

        private Button mDeleteBtn;

        private Button mShareBtn;

        private ImageButton mPlayerBtn;

        private ImageView mVideoIcon;

        private TextView mVideoNameText;
        TextView mVideoDuration;

        /**
         * Fills the duration label from the static cache. On a miss, a background thread reads the
         * duration, stores it and posts it back to the UI thread. A null file leaves the label
         * unchanged.
         */
        void initMediaDuration(File file) {

            if (file != null) {
                final String key = file.getAbsolutePath();
                // The path tag is set, and the posted result is shown only while the tag still
                // matches, so a recycled row keeps the duration of its current file.
                mVideoDuration.setTag(file.getAbsolutePath());
                // A cache hit returns at once, so no thread starts for a path that has been read
                // before.
                synchronized (durationMap) {
                    if (durationMap.containsKey(key)) {
                        mVideoDuration.setText(durationMap.get(key));
                        return;
                    }
                }
                // Each cache miss starts its own thread, so the duration read stays off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String videoDuration = AndroidUtils.getMediaDuration(key);
                        synchronized (durationMap) {
                            durationMap.put(key, videoDuration);
                        }
                        // post runs the text update on the UI thread, the only thread allowed to
                        // touch views.
                        mVideoDuration.post(new Runnable() {
                            @Override
                            public void run() {
                                if (key.equals(mVideoDuration.getTag())) {
                                    mVideoDuration.setText(videoDuration);
                                }
                            }
                        });
                    }
                }).start();
            }

        }
    }

    /**
     * Opens the file at the position through an ACTION_VIEW intent with a file Uri and the
     * video/mp4 type, so whichever app handles that type plays it.
     */
    private void playVideo(int position) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.fromFile(mVideoList.get(position)), "video/mp4");
        context.startActivity(it);
    }

}
