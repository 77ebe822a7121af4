/*
 * Shows the picture whose file path arrives in the fragment arguments inside a ClipImageLayout,
 * and on confirm crops it on a worker thread and writes it as a PNG to a fixed file, on external
 * storage when mounted and under the app cache directory otherwise. The saved file is then
 * uploaded in two chained requests: ComHttpApi sends the file and returns an "fid", and
 * StuHttpApi.uploadImage links that fid to the student uid. Both requests need "student_uid" and
 * "access_token" in GlobalMap. Every completed response path posts message 1 to the handler, which
 * clears the ImageLoader caches and pops back to PersonalInfoHomeFragment. savefilePath and suid
 * are the state the steps share.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.net.model.NewFormByPath;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.ImageTools;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.view.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalClipImageFragment extends ContainerHeadFragment implements View.OnClickListener {
  private View view;
  private FragmentActivity mActivity;
  private ClipImageLayout mClipImageLayout;
  private String path;
  private ProgressDialog loadingDialog;
  private LorraRaSApplication context;
  private String savefilePath;
  private final String TAG = "PersonalClipImageFragment";
  /**
   * Holds the student uid from uploadImage so the first upload callback can pass it to
   * uploadImageInternal.
   */
  private String suid = "";
  @Override
  public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstancate){
    // With attachToRoot true, inflate returns the container itself, so later findViewById calls
    // search the container, which now holds the inflated layout.
    view = inflater.inflate(R.layout.personal_clipimagefragment, container, true);
    // init must run first because it sets path and mClipImageLayout, which setBitmapForView reads.
    init();
    setBitmapForView();
    rigisterListener();
    return view;
  }
  
  private void init(){
    context = LorraRaSApplication.getInstance();
    
    mActivity = getActivity();
    // An empty path or one naming no existing file is not rejected here; setBitmapForView shows
    // the load-failure toast for it.
    path = getArguments().getString("path");
    
    loadingDialog = new ProgressDialog(getActivity());
    
    mClipImageLayout = (ClipImageLayout) view.findViewById(R.id.id_clipImageLayout);
    loadingDialog.setTitle("请稍后...");
    middleText.setText("剪切");
    
    leftText.setVisibility(View.GONE);
    rightImage.setVisibility(View.GONE);
    rightText.setText("确认");
  }
  
  private void setBitmapForView(){
    Bitmap bitmap;
    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
      // The file is decoded through ImageTools.convertToBitmap with 600 and 600 as arguments; a
      // null result leaves the clip view without a bitmap.
      bitmap = ImageTools.convertToBitmap(path, 600, 600);
      if (bitmap == null) {
        Toast.makeText(mActivity, "图片加载失败", Toast.LENGTH_SHORT).show();
      } else
        mClipImageLayout.setBitmap(bitmap);
    } else {
      Toast.makeText(mActivity, "图片加载失败", Toast.LENGTH_SHORT).show();
    }
  }
  
  private void rigisterListener(){
    leftView.setOnClickListener(this);
    rightView.setOnClickListener(this);
  }
  
  @Override
  public void onClick(View v){
    switch (v.getId()){
    case R.id.HeadLeftView:
      popBackStackByNameContain("PersonalInfoHomeFragment");
      break;
    
    case R.id.HeadRightView:
      // The dialog is shown before the worker starts and dismissed only after saving and starting
      // the upload, so it covers the crop and the file write.
      loadingDialog.show();
      new Thread(new Runnable() {
        public void run() {
          Bitmap bitmap = mClipImageLayout.clip();// 获得剪切图片
          savePhotoToSDCard(bitmap);// 保存图片
          loadingDialog.dismiss(); // 关闭Dialog
        }
      }).start();
      break;
    default:
      break;
    }
  }
  
  /**
   * 将bitmap保存到SD卡上
   * 
   * @param photoBitmap
   */
  private void savePhotoToSDCard(Bitmap photoBitmap) {
    // The relative directory is appended either to the external storage root or to the app cache
    // directory, so the same subpath is used in both cases.
    String dirPath = "/CustomHeadPictrue/cache";
    if (checkSDCardAvailable()) {
      dirPath = Environment.getExternalStorageDirectory() + dirPath;
    }
    else{
      dirPath=LorraRaSApplication.getInstance().getCacheDir()+dirPath;
    }
    LogUtils.info(TAG, "getCacheDir: "+LorraRaSApplication.getInstance().getCacheDir(), Toast.LENGTH_SHORT);
    File dirFile = new File(dirPath);
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }

    // The file name is fixed, so each confirm overwrites the previous crop instead of adding
    // files.
    savefilePath = dirPath + "/headimage.png";
    LogUtils.info(TAG, "savePhotoToSDCard： filePath: "+dirPath, Toast.LENGTH_SHORT);
    LogUtils.info(TAG, "savePhotoToSDCard： savefilePath: "+savefilePath, Toast.LENGTH_SHORT);
    
    File photoPath=new File(savefilePath);
    FileOutputStream fileOutputStream = null;
    LogUtils.info(TAG, "savePhotoToSDCard： photoPath: "+photoPath, Toast.LENGTH_SHORT);
    LogUtils.info(TAG, "savePhotoToSDCard: photoFile.getAbsolutePath: "+dirFile.getAbsolutePath(), Toast.LENGTH_SHORT);
    try {
      if(!photoPath.isDirectory()){
        photoPath.createNewFile();
      }
      fileOutputStream = new FileOutputStream(savefilePath);
      LogUtils.info(TAG, "savePhotoToSDCard: photoBitmap.compress :try ", Toast.LENGTH_SHORT);
      if (photoBitmap != null) {
        // The quality value 100 has no effect for PNG, which is lossless; if compress returns
        // false, nothing is flushed but the upload below still runs.
        if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
          fileOutputStream.flush();
          LogUtils.info(TAG, "savePhotoToSDCard: photoBitmap.compress :compress ", Toast.LENGTH_SHORT);
        }
      }
//上传图片
      uploadImage(savefilePath);
    } catch (Exception e) {
      // File.delete removes a directory only when it is empty, so this call can leave the
      // directory in place.
      dirFile.delete();
      e.printStackTrace();
    } finally {
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
  
 

    /**
     * 检查是否存在SDCard
     * 
     * @return
     */
    public static boolean checkSDCardAvailable() {
        // Reports external storage as usable only when its state equals MEDIA_MOUNTED; read-only
        // or removed media fall back to the cache directory.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

//上传图片
  private void uploadImage(final String filePath){
    Object student_uid_obj=GlobalMap.getValue("student_uid", false);
    
    
    // Returning here or at the missing-token check sends no handler message, so the screen stays
    // open and no toast is shown.
    if(student_uid_obj==null||filePath==null){
      
      return;
    }
    final String  imageNameReal;
    final String  imageName;
    imageNameReal="Icon-"+(String)student_uid_obj+".jpg";
    // The name sent with the file is the current time in milliseconds plus ".jpg", e.g. 12345.jpg
    // when the clock reads 12345.
    imageName=System.currentTimeMillis()+".jpg";
    suid=(String)student_uid_obj;
    Object access_token_obj= GlobalMap.getValue("access_token", false);
    final String  access_token;
    if(access_token_obj!=null)
      access_token=(String)access_token_obj;
    else
      return;
    
    NewFormByPath newFormByPath=new NewFormByPath(imageName,filePath);
    
    LogUtils.info("上传图片：", "imageName: " + imageNameReal, Toast.LENGTH_SHORT);
    ComHttpApi.uploadeFileByPathNew(context, access_token,newFormByPath, new HttpUtils.OnConnectionListerner() {
      
      @Override
      public void onSuccessConnection(String result) {
        LogUtils.info("上传图片：", "连接成功的返回: " + result, Toast.LENGTH_SHORT);
        JSONObject jsonObject;
        try {
          jsonObject = new JSONObject(result);
          String fid = jsonObject.optString("fid");
          // A response with no "fid" ends the flow as a failure, like one that does not parse.
          if (!TextUtils.isEmpty(fid)) {
            
           // Only a non-empty fid moves on to the second request; its own callbacks send the
           // completion message, so this path returns before the failure toast below.
           uploadImageInternal(suid,fid); 
           return;
          }
          
        } catch (JSONException e) {
          e.printStackTrace();
        }
        ToastUtil.showMsgShort("上传失败");
        handler.sendEmptyMessage(1);
      }
      
      @Override
      public void onFailConnection(String result, int statusCode) {
        LogUtils.info("上传图片：", "连接错误: " + result + "连接错误状态码： " + statusCode, Toast.LENGTH_SHORT);
        ToastUtil.showMsgShort("上传失败");
        handler.sendEmptyMessage(1);
      }
      
      @Override
      public void isConnection(boolean isConnection, String connectionType) {
        LogUtils.info("上传图片：", "是否连接: " + isConnection + "连接类型： " + connectionType, Toast.LENGTH_SHORT);
    
      }
    });
  } 
 
  private void uploadImageInternal(String student_uid,String uuid_str){

    final String suid=student_uid;
    final String uuid=uuid_str;
    
    Object access_token_obj= GlobalMap.getValue("access_token", false);
    final String  access_token;
    if(access_token_obj!=null)
      access_token=(String)access_token_obj;
    else
      return;
    // Links the uploaded file id to the student; the response is expected to echo an "fid" that
    // becomes the cached head icon.
    StuHttpApi.uploadImage(context, access_token, suid, uuid, new HttpUtils.OnConnectionListerner() {
      
      @Override
      public void onSuccessConnection(String result) {
        LogUtils.info(TAG, "uploadImageInternal 连接成功的返回: " + result,  Toast.LENGTH_SHORT);
        JSONObject jsonObject;
        try {
          jsonObject = new JSONObject(result);
          String head_icon = jsonObject.optString("fid");
          if(!TextUtils.isEmpty(head_icon)){
            ToastUtil.showMsgShort("上传成功");
            // Storing the returned fid in CacheObject lets other screens read the new head icon
            // without another request.
            CacheObject.stu_fid=head_icon;
          }
          else{
            ToastUtil.showMsgShort("上传失败");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Sent after success, empty fid and parse errors alike, so the screen closes once the
        // second request has answered.
        handler.sendEmptyMessage(1);
      }
      
      @Override
      public void onFailConnection(String result, int statusCode) {
        LogUtils.info(TAG, "uploadImageInternal 连接错误: " + result + "连接错误状态码： " + statusCode,  Toast.LENGTH_SHORT);
        // The failure branch shows no toast, unlike the first request's failure path, but still
        // ends the flow.
        handler.sendEmptyMessage(1);
      }
      
      @Override
      public void isConnection(boolean isConnection, String connectionType) {
        LogUtils.info(TAG, "uploadImageInternal 是否连接: " + isConnection + "连接类型： " + connectionType, Toast.LENGTH_SHORT);
      }
    });
    
  }
  
  /**
   * Handler() binds to the looper of the thread that builds the fragment, so handleMessage runs
   * there even when an upload callback sends the message.
   */
  private Handler handler=new Handler(){
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      switch(msg.what){
      case 1://上传流程结束
        // savefilePath is assigned before any upload starts, so in this flow the check passes
        // whenever message 1 arrives.
        if(savefilePath!=null)
        {
          clearImageChace();
          popBackStackByNameContain("PersonalInfoHomeFragment");
        }
        break;
      }
    };
  };
  /**
   * 清除缓存
   */
  private void clearImageChace(){
    // Both ImageLoader caches are cleared so that later loads of the head image do not reuse an
    // entry cached before this upload.
    ImageLoader.getInstance().clearDiskCache();
    ImageLoader.getInstance().clearMemoryCache();
  }
}
