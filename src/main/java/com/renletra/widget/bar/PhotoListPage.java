/*
 * Shows the photos chosen for upload as a horizontal strip, backed by the shared
 * PhotoSelectListMgr from MainApp, and adds a trailing add tile while fewer than nine photos are
 * selected. The adapter reads the selection afresh on each call, so callers must invoke
 * notifyDataSetChanged after changing it elsewhere; the delete icon removes an item and refreshes
 * the strip by itself. Tapping the add tile opens PhotoChannelMenu, and tapping a photo opens the
 * preview at that position. Holder.setData picks the image source by platform level: file paths or
 * picker URIs below API 29, MediaStore content URIs from 29 on.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.renletra.R;
import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoPreviewActivity;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.CCLog;
import com.renletra.obj.ImageItem;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.PhotoChannelMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Hashtable;

/**
 * 选取完图片后，准备上传的页面
 */
public class PhotoListPage {
  private static DisplayImageOptions m_imageOption = null;
  private static ImageLoaderConfiguration m_imageConfig = null;
  private Activity m_act = null;
  private View m_view = null;
  private HorizontalListView m_listView = null;
  private HorizontalListViewAdapter m_adapter = null;
  private PhotoSelectListMgr m_selectPhotoMgr = null;
  /**
   * Filled only on the pre-API-29 thumbnail path. The load-failure handler reads it to tell
   * whether a failed URL was a thumbnail and, if so, to fall back to the original.
   */
  private Hashtable<String,String> m_imageToThumTable = null;	//原图路径作为key, 缩略图路径作为value
  private ImageLoader m_loader = null;
  /**
   * Handed to PhotoChannelMenu when the add tile is tapped.
   */
  private PhotoChannelMenu.PhotoPath mPhotoPath;

  public PhotoListPage(Context context, PhotoChannelMenu.PhotoPath photoPath) {
    m_act = (Activity)context;
    mPhotoPath = photoPath;

    // Inflated without a parent; the caller attaches it through getView.
    m_view = View.inflate(m_act, R.layout.sdk_photo_prepare_view, null);
    m_listView = m_view.findViewById(R.id.content);
    m_adapter = new HorizontalListViewAdapter();
    m_listView.setAdapter(m_adapter);
    // Selection state lives in this app-wide manager, not in the page, so changes made elsewhere
    // show up here after notifyDataSetChanged.
    m_selectPhotoMgr = MainApp.getInstance().getPhotoSelectListMgr();
    m_imageToThumTable = new Hashtable<String,String>();
    // Initializes BaseApplication with the host application before its imageLoader field is read
    // on the next line.
    BaseApplication.getInstance().onCreate(m_act.getApplication());
    m_loader = BaseApplication.getInstance().imageLoader;
    m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      /**
       * 点击添加图片,点击已选的图片
       */
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
          ImageItem item = (ImageItem) m_adapter.getItem(position);
          // The add tile is recognised by its image id "empty_id". Because the add tile always
          // comes last, a photo's list position equals its index in the selection, which is the
          // index passed to the preview.
          if ("empty_id".equals(item.getImageId())) {
            //点击添加按钮
            PhotoChannelMenu.showPhysicalMenu(m_act, m_act.getWindow().getDecorView(),
              mPhotoPath);
          } else {
            //点击已选的图片
            ActivitySwitcher.switchToPhotoPreviewActivity(m_act,
              position, PhotoPreviewActivity.TYPE_SELECTED_PREVIEW, false);
          }
        } catch (ClassCastException e) {
          // A row item that is not an ImageItem is only logged, and the tap is ignored.
          e.printStackTrace();
        }
      }
    });
  }

  public View getView() {
    return m_view;
  }

  /**
   * 返回已选取图片的数量
   */
  public int getSelectedSize() {
    return m_selectPhotoMgr.getSelectedSize();
  }

  /**
   * 更新数据
   */
  public void notifyDataSetChanged() {
    if (m_adapter != null) {
      m_adapter.notifyDataSetChanged();
    }
  }

  /**
   * Each row maps to one selected ImageItem, with the add item appended after the last photo.
   */
  private class HorizontalListViewAdapter extends BaseAdapter {
    /**
     * 最后一个是添加按钮
     */
    @Override
    public int getCount() {
      final int MAX_LEN= 9;
      int count= m_selectPhotoMgr.getSelectedSize();
      // Example: 3 selected gives 4 rows, the last being the add tile; 9 or more gives exactly
      // that many rows and no add tile, which stops further adding from this strip.
      return (count>=MAX_LEN) ? count : count+1;
    }

    //add icon is the last one in ListView
    @Override
    public Object getItem(int position) {
      // Position p is a photo when p+1 ≤ size. With 3 selected, positions 0 to 2 are photos and
      // position 3 yields the add item.
      if(position+1<=m_selectPhotoMgr.getSelectedSize()) {
        return m_selectPhotoMgr.getSelectedList().getByPosition(position);
      }
      else {
        return m_selectPhotoMgr.getAddItem();
      }
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Holder holder;
      // Rows are recycled: the Holder is stored as the view tag on first inflation and reused, so
      // setData and setOnClickListener rebind a reused row to the current item each time.
      if (convertView != null) {
        holder = (Holder) convertView.getTag();
      } else {
        convertView = View.inflate(m_act, R.layout.sdk_photo_prepare_item, null);
        holder = new Holder(convertView);
        convertView.setTag(holder);
      }
      ImageItem item = (ImageItem) getItem(position);
      holder.setData(item);
      holder.setOnClickListener(item, position);
      return convertView;
    }
  }

  private class Holder {
    private ImageView m_image = null;
    private ImageView m_delete = null;

    public Holder(View v) {
      m_image = v.findViewById(R.id.imageView_photo);
      m_delete = v.findViewById(R.id.imageView_delete);
    }

    public void setOnClickListener(final ImageItem item, int position) {
      // A fresh listener is attached on every bind, so the delete icon removes the item this row
      // currently shows. The refresh that follows also brings back the add tile once the count
      // drops below nine.
      m_delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          m_selectPhotoMgr.removeSelectedItemByImageCheckBox(item);
          m_adapter.notifyDataSetChanged();
        }
      });
    }
    /**
     * 加载和显示图片，根据Url加载图片<br/>
     * 大图：image; 小图:thumbnail
     */
    public void setData(ImageItem item) {
      if (item == null) {
        return;
      }
      String image = item.getImagePath();
      String thum = item.getThumbnailPath();
      CCLog.i("test", "HorizontalListViewAdapter, loadImage, image="+image+", thum="+thum);
      // The add tile hides the delete icon, shows only the add drawable and loads nothing.
      final boolean isAdd = "empty_id".equals(item.getImageId());
      m_delete.setVisibility(isAdd ? View.GONE : View.VISIBLE);
      if(isAdd) {
        m_image.setImageBitmap(null);
        m_image.setBackgroundResource(R.drawable.sdk_add_icon);
        return;
      }
      m_image.setBackgroundResource(0);

      // With a thumbnail path, this branch loads an image and returns; without one, control falls
      // through to load the original below.
      if (thum != null && thum.length() != 0) {
        /** 尝试加载小图 */
        //Android10以前
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          String url;
          // Below API 29, a picker URI takes priority when the system picker is in use. Only the
          // file-path branch records the original-to-thumbnail mapping used by the failure
          // fallback.
          if(MainApp.mUseSysImagePicker && item.getImageUri()!=null){
            //如果有Uri，表示是通过系统选图
            url = item.getImageUri().toString();
          }
          else {
            m_imageToThumTable.put(image, thum);
            m_image.setTag(image);
            url = "file://" + thum;
          }
          m_loader.displayImage(url, m_image, m_imageOption, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
              CCLog.i("test", "ImageLoader, onLoadStarted, url="+imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              String message = null;
              switch (failReason.getType()) {
                case IO_ERROR:
                  message = "Input/Output error";
                  break;
                case DECODING_ERROR:
                  message = "Image can't be decoded";
                  break;
                case NETWORK_DENIED:
                  message = "Downloads are denied";
                  break;
                case OUT_OF_MEMORY:
                  message = "Out Of Memory error";
                  break;
                case UNKNOWN:
                  message = "Unknown error";
                  break;
              }
              CCLog.i("test", "ImageLoader, onLoadFailed, url="+imageUri+", failReason="+message);
              //尝试加载原图
              String tag = (String)view.getTag();
              if(tag != null && tag.length() != 0) {
                String url = "file://" + m_imageToThumTable.get(tag);
                if (url != null && url.equals(imageUri)) {
                  final String uri = "file://" + tag;
                  m_loader.displayImage(uri, m_image, m_imageOption);
                }
              }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              CCLog.i("test", "ImageLoader, onLoadComplete, url="+imageUri);
            }
          });
        }
        //Android10及以上
        else {
          // From API 29 on, the item's URI is used when present. Otherwise an id already holding a
          // content URI is used as is, and any other id is appended to the external MediaStore
          // images URI. The thumbnail path only selects this branch and is not loaded.
          String imgId = item.getImageId();//这里返回的是mediastore中的id
          Uri uri = item.getImageUri();
          String url;
          if (uri == null) {
            if (imgId.contains("content://")) {
              url = imgId;
            } else {
              url = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imgId).toString();
            }
          } else {
            url = uri.toString();
          }
          m_loader.displayImage(url, m_image, m_imageOption, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
              CCLog.i("test", "ImageLoader, onLoadStarted, url="+imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              // On this path a failure is only logged; there is no retry with another source.
              String message = null;
              switch (failReason.getType()) {
                case IO_ERROR:
                  message = "Input/Output error";
                  break;
                case DECODING_ERROR:
                  message = "Image can't be decoded";
                  break;
                case NETWORK_DENIED:
                  message = "Downloads are denied";
                  break;
                case OUT_OF_MEMORY:
                  message = "Out Of Memory error";
                  break;
                case UNKNOWN:
                  message = "Unknown error";
                  break;
              }
              CCLog.i("test", "ImageLoader, onLoadFailed, url="+imageUri+", failReason="+message);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              CCLog.i("test", "ImageLoader, onLoadComplete, url="+imageUri);
            }
          });
        }
        return;
      }

      /** 没有生成缩略图，使用原图 */
      String url;
      //Android10以前
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        if (MainApp.mUseSysImagePicker && item.getImageUri() != null) {
          //如果有Uri，表示是通过系统选图
          url = item.getImageUri().toString();
        } else {
          url = "file://" + image;
        }
      }
      //Android10及以上
      else {
        String imgId = item.getImageId();//这里返回的是mediastore中的id
        Uri uri = item.getImageUri();
        if (uri == null) {
          if (imgId.contains("content://")) {
            url = imgId;
          } else {
            url = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imgId).toString();
          }
        } else {
          url = uri.toString();
        }
      }
      m_loader.displayImage(url, m_image, m_imageOption, new SimpleImageLoadingListener(){
        @Override
        public void onLoadingStarted(String imageUri, View view) {
          CCLog.i("test", "ImageLoader, onLoadStarted, url="+imageUri);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          // Logs the raw failure type; nothing is retried.
          CCLog.i("test", "ImageLoader, onLoadFailed, url="+imageUri+", failReason="+failReason.getType());
        }
      });
    }
  }
}
