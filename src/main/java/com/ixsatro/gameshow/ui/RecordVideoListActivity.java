/*
 * Lists the .mp4 recordings found under the app's recording folder, shows a thumbnail for each,
 * and handles the rename, delete and share requests the list adapter sends back. onCreate sets up
 * the thumbnail cache and starts LoadDataTask. That task walks the folder off the main thread,
 * deletes leftover .jpg and .mpx files, sorts the videos by modification time and hands them to
 * onPostExecute. onPostExecute installs either RecordVideoListAdapter or an empty-state
 * NoDataAdapter. mVideos holds the loaded list that toRename checks and edits, and the static map
 * carries renamed files by position so jumpToShareActivity can pass the new name on to
 * ShareActivity.
 */
package com.ixsatro.gameshow.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import cn.trinea.android.common.entity.CacheObject;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.PreloadDataCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.StringUtils;

import com.dordero.core.LYCore;
import com.dordero.core.RecordConfig;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.StatUtils;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.NoDataAdapter;
import com.ixsatro.gameshow.adapter.RecordVideoListAdapter;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.tools.ArrayUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.CommonDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class RecordVideoListActivity extends BaseActivity implements View.OnClickListener, CommonDialog.Callback,
        RecordVideoListAdapter.ShareCallback {

    private final static String TAG = RecordVideoListActivity.class.getSimpleName();

    private ListView mVideoListView;

    private RecordVideoListAdapter mVideoListAdapter;

    /**
     * Replaced by the task's result in onPostExecute, so until loading finishes it is empty, and
     * afterwards it may be null when nothing was found.
     */
    private List<File> mVideos=new ArrayList<File>();

    private LoadDataTask mLoadDataTask;
    
    /**
     * The map is static, so renamed files keyed by list position outlive this activity; an entry
     * is only used when it matches the path of the video being shared.
     */
    private static Map<Integer, File> map=new HashMap<Integer, File>();
    
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Only fills LYCore.context when it is empty, so a context already set elsewhere is kept.
        if (LYCore.context == null) {
            LYCore.context = this;
        }
        // Must run before the list is shown so the success, miss and eviction handlers are
        // attached before any thumbnail is requested.
        initImageCache();
        setContentView(R.layout.record_video_list_activity);
        setBarTitle("视频列表");
        setLeftTitleOnClick();
        // The cache keeps its data under this name and writes its thumbnail files to the default
        // cache folder; network checks are off because every source is a local video path.
        IMAGE_CACHE.initData(this, "VideoListActivity");
        IMAGE_CACHE.setContext(this);
        IMAGE_CACHE.setCacheFolder(Constants.DEFAULT_CACHE_FOLDER);
        IMAGE_CACHE.setCheckNetwork(false);
        mVideoListView = (ListView) findViewById(R.id.video_list);
        mVideoListView.setFooterDividersEnabled(false);
        mLoadDataTask = new LoadDataTask();
        // A fresh cached pool is created on each onCreate, so the scan does not wait behind other
        // AsyncTasks on the default serial executor.
        mLoadDataTask.executeOnExecutor(Executors.newCachedThreadPool());
       
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        // The adapter is still null if the background scan has not finished, so only an existing
        // list is redrawn, for example to pick up files renamed while paused.
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
        LogUtils.d(TAG, "super.onResume");
        StatUtils.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "onPause");
        StatUtils.onPause(this);
        super.onPause();
    }

    private void initImageCache() {
        ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {

            @Override
            public void onPreGet(String imageUrl, View view) {
            }

            @Override
            public void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache) {
                // Runs when the cache has a thumbnail path; the bitmap is decoded from that file
                // and dropped if decoding returns null.
                ImageView imageView = (ImageView) view;
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                if (bm != null) {
                    Object tag = view.getTag();
                    // A row view can be reused for another video before the thumbnail arrives, so
                    // the image is set only if the view's tag still equals the url it was
                    // requested for.
                    if (tag != null && StringUtils.isEquals(imageUrl, String.valueOf(tag))) {
                        imageView.setImageBitmap(bm);
                    }
                }
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
                // On a miss, an ImageView shows the default icon until the thumbnail is built; any
                // other view is left alone.
                if (view == null || !(view instanceof ImageView)) {
                    return;
                }
                ((ImageView) view).setImageResource(R.drawable.default_icon);
            }

            @Override
            public void onGetFailed(String imageUrl, String imagePath, View view, FailedReason failedReason) {
            }
        };
        IMAGE_CACHE.setOnImageSDCallbackListener(imageCallBack);
        // When the cache is full, the entries used longest ago are removed first.
        IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
    }

    public final ImageSDCardCache IMAGE_CACHE = new ImageSDCardCache(32, 64) {
        @Override
        public PreloadDataCache.OnGetDataListener<String, String> getDefaultOnGetImageListener() {
            return new PreloadDataCache.OnGetDataListener<String, String>() {
                private static final long serialVersionUID = 7416926889951387552L;

                private Object lock = new Object();

                @Override
                public CacheObject<String> onGetData(final String imageUrl) {
                    String imagePath = null;
                    try {
                        // The lock is shared by every call through this listener, so only one
                        // thumbnail is built at a time even when several threads miss together.
                        synchronized (lock) {
                        	// 生成视频的缩略图
                        	imagePath = AndroidUtils.createVideoThumbnail(imageUrl, 0.25f);
                        }
                    } catch (Exception e) {
                        Log.e(RecordVideoListActivity.TAG, "get image exception, imageUrl is:" + imageUrl, e);
                    }

                    if (TextUtils.isEmpty(imagePath)) {
                        // Returning null when no thumbnail could be made leaves the cache without
                        // an entry for this video.
                        return null;
                    }
                    String savePath = Constants.DEFAULT_CACHE_FOLDER + File.separator + getFileNameRule().getFileName(imageUrl);
                    try {
                        FileUtils.copyFile(imagePath, savePath);
                    } catch (Exception e1) {
                        try {
                            // A copy that fails because the target folder does not exist is
                            // retried once after creating the folders; any other failure is only
                            // logged.
                            if (e1.getCause() instanceof FileNotFoundException) {
                                FileUtils.makeFolders(savePath);
                                FileUtils.copyFile(imagePath, savePath);
                            } else {
                                Log.e(RecordVideoListActivity.TAG, "get image exception while write to file, imageUrl is: " + imageUrl + ", savePath is " + savePath, e1);
                            }
                        } catch (Exception e2) {
                            Log.e(RecordVideoListActivity.TAG, "get image exception while write to file, imageUrl is: " + imageUrl + ", savePath is " + savePath, e2);
                        }
                    }
                    // savePath is built by concatenation and is never null, so the returned object
                    // always holds the cache-folder path.
                    if (savePath != null) {
                        imagePath = savePath;
                    }
                    return new CacheObject<String>(imagePath);
                }
            };
        }
    };

    
    @Override
    public void toRename(int position, String newName) {
        this.position=position;
    	boolean isSameName=false;
        for (File f:mVideos) {
        	if((newName+".mp4").equals(f.getName())){
        		ToastUtil.showToast(RecordVideoListActivity.this, newName+".mp4文件已经存在", 0);
        		isSameName=true;
        		break;//存在同名文件
        	}
		}
        if(!isSameName){
            File oldFile=mVideos.get(position);
            if(oldFile.exists()){
            	// The new file stays in the old file's folder; only the name changes.
            	File newfile=new File(oldFile.getParent()+File.separator+newName+".mp4");
            	if(oldFile.renameTo(newfile)){
            		// Removing and re-adding at the same index keeps the list order, so the row
            		// stays where it was.
            		mVideos.remove(position);
            		mVideos.add(position, newfile);
            		//存新文件到map中
            		map.put(position, newfile);
            		ToastUtil.showToast(RecordVideoListActivity.this, R.string.rename_successful, 0);
            		mVideoListAdapter.notifyDataSetChanged();
            		
            	}else{
            		// If renameTo fails, any file already at the target path is left untouched.
            		ToastUtil.showToast(RecordVideoListActivity.this, R.string.rename_failed, 0);
            	}
            }else{
            	ToastUtil.showToast(RecordVideoListActivity.this, R.string.file_not_exist, 0);
            	
            }
        }
          
    }

    @Override
    public void toDelete(int position) {
        System.out.println("todelete , postion = " + position);
        mVideoListAdapter.deleteFile(position);
        if (mVideoListAdapter.getCount() == 0) {
            mVideoListView.setDividerHeight(0);
            mVideoListView.setAdapter(new NoDataAdapter(mContext, 0));
        }
    }

    @Override
    public void jumpToShareActivity(int positon, String videoPath) {
        LogUtils.d("cmm", "positon = " + positon);
        
        String fileName=null;
        // Example: after position 2 was renamed to clip.mp4, sharing position 2 with that same
        // path sends "clip.mp4"; if position 2 now holds a different path, videoname is null.
        File file=map.get(positon);
        if(file!=null && file.getPath().equals(videoPath)){
        	//视频更名后获取名称
        	fileName=file.getName();
        }
        Bundle bundle = new Bundle();
        bundle.putString("videopath", videoPath);
        bundle.putString("videoname", fileName);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
  
  /**
   * Scans for recordings off the main thread and builds the list on the main thread in
   * onPostExecute.
   */
  class LoadDataTask extends AsyncTask<Void, Void, List<File>> {

	  @Override
	  protected void onPreExecute() {
		  super.onPreExecute();
	  }

	  @Override
	  protected List<File> doInBackground(Void... params) {
		  // Stays null when there is no SD card, when the folder is not a readable directory, or
		  // when the folder is empty.
		  List<File> videos = null;
		  if (!AndroidUtils.hasSdcard()) {
			  ToastUtil.showToast(RecordVideoListActivity.this, "没有sd卡", 0);
			  LogUtils.d(TAG, "!AndroidUtils.hasSdcard()");
		  } else {
			  // The recordings folder is RecordConfig.DEFAULT_PATH followed by this app's package
			  // name.
			  File file = new File(RecordConfig.DEFAULT_PATH + getPackageName() + "/");
			  if(file!=null && file.isDirectory() && file.canRead()){
				   // 递归查找 mp4 文件，同时删除残留的 .jpg / .mpx 文件
				   videos=listMp4Files(file);
				   if (videos != null) {
				   Collections.sort(videos, new Comparator<File>() {

			        	@Override
			        	public int compare(File lhs, File rhs) {
			           		int res = 0; 
			           		if(lhs.isDirectory() && rhs.isFile()){ 
			        			res = -1;
			        		} else if(lhs.isFile() && rhs.isDirectory()){ 
			           			res = 1; 
			        		} else { 
			           			// Orders by lastModified with rhs before lhs, compared as decimal
			           			// strings; for equal-length values such as 1700000000000 and
			           			// 1600000000000 the newer file comes first.
			           			res = String.valueOf(rhs.lastModified()).compareTo(String.valueOf(lhs.lastModified())); 
			        		} 
			        	return res; 
			           			}
					});
				  LogUtils.d(TAG, "mVideos =====" + " " + videos.size());
				   }
				}

			}
		  return videos;
	  }
	  
	  /**
	   * Returns null for a folder that is empty or cannot be listed, otherwise a flat list of .mp4
	   * files from this folder and every subfolder; .jpg and .mpx files found on the way are
	   * deleted as a side effect.
	   */
	  private List<File> listMp4Files(File file){
		  List<File> list=null;
		  File[] files=file.listFiles();
		  if(files==null || files.length==0){
			  return list;
		  }else{
			  list=new ArrayList<File>();
		  }
		  for(int i=0; i<files.length; i++){
			  File fi = files[i];
			  if (fi.isDirectory()) {
				  // A subfolder that yields null or an empty list adds nothing.
				  List<File>  listMp4Files= listMp4Files(fi);
			      if(listMp4Files != null && listMp4Files.size() > 0) {
			    	  list.addAll(listMp4Files);
			      }
			  }else{
			      String tempName = fi.getName();
			      if(!TextUtils.isEmpty(tempName)){
			    	  // endsWith is case-sensitive, so a name such as "A.MP4" is neither listed
			    	  // nor deleted.
			    	  if(tempName.endsWith(".mp4")){
			    		  list.add(fi);
			    	  }else if(tempName.endsWith(".jpg") || tempName.endsWith(".mpx")){
			    		  fi.delete();
			    	  }
			      }
			  }
			  
        }
		  return list;
	 }

	  @Override
	  protected void onPostExecute(List<File> result) {
		  super.onPostExecute(result);
		  // Runs on the main thread, so mVideos is only replaced here and not while the scan is
		  // running.
		  mVideos= result;
		  if (mVideoListView != null) {
			  // A null or empty result shows the NoDataAdapter with zero divider height; otherwise
			  // the adapter gets the same list that was stored in mVideos, together with the image
			  // cache and this activity as its callbacks.
			  if (!ArrayUtils.isEmpty(result)) {
				  mVideoListView.setDividerHeight(1);
				  mVideoListAdapter = new RecordVideoListAdapter(RecordVideoListActivity.this,getPackageName(), result, IMAGE_CACHE,
						  RecordVideoListActivity.this, RecordVideoListActivity.this);
				  mVideoListView.setAdapter(mVideoListAdapter);
				  mVideoListAdapter.notifyDataSetChanged();
			  } else {
				  mVideoListView.setDividerHeight(0);
				  mVideoListView.setAdapter(new NoDataAdapter(mContext, 0));
			  }
		  }
	  }

  }

}
