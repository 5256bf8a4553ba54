/*
 * Gets an image from the camera or the gallery and hands a Bitmap to the subclass through
 * onBitmapPicked. Each start method launches another activity with a request code, and
 * onActivityResult routes by that code. Codes 1 and 5 are gallery picks and 2 is a camera shot,
 * all sent to CropImageUI under code 3; code 4 is a camera shot decoded and rotated here without
 * cropping. Camera shots go to tempPhotoFile, which initData chooses, so the start methods need
 * initData to have run. The cropped bitmap is read from the public static cachedBitmap, which this
 * class only reads and clears.
 */
package com.tencent.qt.sns.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.tencent.qt.sns.activity.photopicker.CPhotoAlbumActivity;
import com.tencent.qt.sns.activity.photopicker.CropImageUI;
import com.tencent.qt.sns.activity.photopicker.InternalStorageContentProvider;
import com.tencent.qt.sns.utils.BitmapUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.ImageCompressUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseImagePickActivity
  extends TitleBarActivity
{
  public static final String[] optionLabels = { "拍照", "从相册选择", "取消" };
  private File tempPhotoFile;
  public static Bitmap cachedBitmap;
  
  protected void initData()
  {
    super.initData();
    
    // The location is chosen once: the external image directory when storage is mounted, otherwise
    // the app's files directory. Every capture reuses the same name and overwrites the previous
    // shot.
    this.tempPhotoFile = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? new File(CDirectoryUtil.imageDir, "temp_photo.jpg") : new File(getFilesDir(), "temp_photo.jpg"));
  }
  
  protected void takePhotoWithCamera()
  {
    // The bitmap is cleared before each new pick, so one left over from an earlier crop is not
    // delivered under code 3.
    cachedBitmap = null;
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    try
    {
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(this.tempPhotoFile) : InternalStorageContentProvider.CONTENT_URI);
      intent.putExtra("return-data", false);
      
      startActivityForResult(intent, 2);
    }
    catch (ActivityNotFoundException e)
    {
      Log.d(BaseImagePickActivity.class.getSimpleName(), "cannot take picture", e);
    }
  }
  
  protected void takePhotoReturnData()
  {
    cachedBitmap = null;
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    try
    {
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(this.tempPhotoFile) : InternalStorageContentProvider.CONTENT_URI);
      intent.putExtra("return-data", true);
      
      startActivityForResult(intent, 4);
    }
    catch (ActivityNotFoundException e)
    {
      Log.d(BaseImagePickActivity.class.getSimpleName(), "cannot take picture", e);
    }
  }
  
  protected void pickFromAlbum()
  {
    cachedBitmap = null;
    try
    {
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      // If no activity handles the pick, the exception sends the user to the in-app album instead,
      // whose result arrives as code 5.
      startActivityForResult(intent, 1);
    }
    catch (Exception e)
    {
      CPhotoAlbumActivity.startAlbum(this, 5, "确定", true);
    }
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only RESULT_OK results are handled. Any other result code also skips
    // super.onActivityResult.
    if (resultCode == RESULT_OK) {
      switch (requestCode)
      {
      case 1: 
        try
        {
          Uri selectedImageUri = data.getData();
          if (selectedImageUri != null) {
            CropImageUI.launch(this, 3, data.getData(), null, getImageRotation(selectedImageUri), getCropType());
          }
        }
        catch (Exception e)
        {
          Log.e(BaseImagePickActivity.class.getSimpleName(), "Error while creating temp file", e);
        }
        break;
      case 2: 
        if (this.tempPhotoFile.exists()) {
          CropImageUI.launch(this, 3, Uri.fromFile(this.tempPhotoFile), this.tempPhotoFile, -1, getCropType());
        }
        break;
      case 3: 
        if (cachedBitmap != null)
        {
          onBitmapPicked(cachedBitmap);
          // The bitmap is cleared only when deleting the temp file succeeds. After a gallery pick
          // with no temp file it stays set until the next pick clears it.
          if (this.tempPhotoFile.delete()) {
            cachedBitmap = null;
          }
        }
        break;
      case 4: 
        if (this.tempPhotoFile.exists())
        {
          int rotateType = BitmapUtil.getRotateDegress(this.tempPhotoFile.getAbsolutePath());
          // The file is decoded with a requested size of 1280 by 1280, then rotated by the value
          // read from the same file.
          Bitmap bitmap = ImageCompressUtil.decodeSampledBitmap(this.tempPhotoFile.getAbsolutePath(), 1280, 1280);
          Bitmap result = BitmapUtil.rotateImage(rotateType, bitmap);
          // rotateImage may hand back the same bitmap. The source is recycled only when a new one
          // was made, so the delivered bitmap stays usable.
          if (bitmap != result) {
            bitmap.recycle();
          }
          onBitmapPicked(result);
        }
        break;
      case 5: 
        List<String> photos = data.getStringArrayListExtra("photos");
        // A missing list counts as empty, and only the first path is cropped.
        if (photos == null) {
          photos = new ArrayList();
        }
        if (!photos.isEmpty())
        {
          String firstPhoto = photos.get(0);
          try
          {
            Uri uri = Uri.fromFile(new File(firstPhoto));
            if (uri != null) {
              CropImageUI.launch(this, 3, uri, null, getImageRotation(uri), getCropType());
            }
          }
          catch (Exception e)
          {
            Log.e(BaseImagePickActivity.class.getSimpleName(), "Error while creating temp file", e);
          }
        }
        else
        {
          // An empty selection returns before super.onActivityResult runs.
          return;
        }
        break;
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  // Reads the image's orientation from the content provider; 0 when unknown.
  public int getImageRotation(Uri aUri)
  {
    Cursor ca = null;
    try
    {
      String[] orientationColumn = { "orientation" };
      ca = getContentResolver().query(aUri, orientationColumn, null, null, null);
      // A null or empty cursor falls through to 0, as does any exception, and finally closes the
      // cursor on each path.
      if ((ca != null) && (ca.getCount() > 0))
      {
        ca.moveToFirst();
        int i = ca.getInt(0);
        return i;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return 0;
    }
    finally
    {
      if (ca != null) {
        ca.close();
      }
    }
    return 0;
  }
  
  protected abstract void onBitmapPicked(Bitmap bitmap);
  
  protected int getCropType()
  {
    // This default is passed to every CropImageUI.launch here; subclasses override it to change
    // the crop.
    return 1;
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
}
