/*
 * Lists the device's image albums once read access to images is granted, and hands the tapped
 * album to the photo-selection screen. onCreate reads the selection limit and origin flag from the
 * intent and binds views. getPicList then picks the permission for the platform and either shows a
 * tip dialog first or requests straight away. Only the allow callback builds the album adapter
 * (initData) and wires listeners (initListener), so neither exists before access is granted. A
 * tapped album travels to the next screen through the shared PhotoSelectListMgr rather than the
 * intent.
 */
package com.renletra.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.adapter.ImageBucketAdapter;
import com.renletra.core.MainApp;
import com.renletra.mgr.PermissionConfigMgr;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.AlbumHelper;
import com.renletra.misc.AntiShakeHelper;
import com.renletra.misc.CCLog;
import com.renletra.misc.PermissionController;
import com.renletra.obj.ImageBucket;
import com.renletra.obj.ImageItem;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PhotoAlbumActivity extends BaseActivity {
	private static final String TAG = "PhotoAlbumActivity";
	private PageHeadBar m_header = null;
	private ListView m_lv = null;
	private ImageBucketAdapter m_adapter;
	private AlbumHelper m_helper;
	
	private PhotoSelectListMgr m_selectPhotoMgr = null;
	/**
	 * Shared by all instances and replaced on every onCreate, so getDefaultBitmap works without an
	 * instance but returns null until one has been created.
	 */
	private static Bitmap defaultBitmap = null;
	
	/**
	 * Intent extra keys; a missing max_num falls back to 9 and a missing from falls back to false.
	 */
	public static final String MAX_NUM = "max_num";
	public static final String FROM = "from";
	private int m_maxNum;
	private boolean m_isFromMain;
	private MainApp m_app;
	private TextView tvSelectMorePic = null;

	private PermissionController permissionController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sdk_icon_list_image);
		super.onCreate(savedInstanceState);
		m_app = MainApp.getInstance(this);
		m_selectPhotoMgr = m_app.getPhotoSelectListMgr();
		setContentView(R.layout.sdk_activity_photo_album);
		m_maxNum = getIntent().getIntExtra(MAX_NUM, 9);
		m_isFromMain = getIntent().getBooleanExtra(FROM, false);
		initView();

		permissionController = new PermissionController();
		getPicList();
	}

	private void getPicList(){

		String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
		// Both the device and the app's target must be at API 33 or higher for READ_MEDIA_IMAGES
		// to replace READ_EXTERNAL_STORAGE; otherwise the legacy permission is used.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.TIRAMISU){
			permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
		}
		boolean hasRPermission = PermissionController.hasPermissions(this,permission);
		boolean isReadPartialAccess =  PermissionController.isReadPermissionPartial(this);
		// The tip dialog is offered only when neither full nor partial access is held; in every
		// other case the request path runs directly.
		if(!hasRPermission&&!isReadPartialAccess){

			if(PermissionConfigMgr.getInstance().getShowAbleTipBeforeRequestPermission()){
				// A final copy is needed because permission may be reassigned, so the anonymous
				// Runnable cannot capture it.
				final String[] finalPermission = permission;
				PermissionConfigMgr.getInstance().showReadPermissionTipDialog(this, new Runnable() {
					@Override
					public void run() {
						requestReadPermission(finalPermission);
					}
				},new Runnable() {
					@Override
					public void run() {
						// Declining the tip dialog is handled the same as a denied permission.
						Toast.makeText(PhotoAlbumActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
						onBackKeyDown();
					}
				});
			}else {
				requestReadPermission(permission);
			}
		}else{
			requestReadPermission(permission);
		}
	}

	private void requestReadPermission(String[] permissionList){
		permissionController.checkPermissions(this, permissionList, new PermissionController.IPermissionCallback() {
			@Override
			public void onAllow() {
				// initData must run before initListener, because initListener registers on
				// m_adapter, which initData creates.
				initData();
				initListener();

				showableSelectMoreBt(permissionList);
			}

			@Override
			public void onDenied() {
				Toast.makeText(PhotoAlbumActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
				onBackKeyDown();
			}

			@Override
			public void onWait() {

			}
		});
	}

	/**
	 * The button starts hidden and is shown only on API 34+ with a target of 33+, when either the
	 * plain permission check or the PermissionChecker check fails, letting a user with less than
	 * full access grant more images.
	 */
	private void showableSelectMoreBt(String[] permissionList){
		tvSelectMorePic.setVisibility(View.GONE);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.TIRAMISU){
			boolean hasReadImagesPer = PermissionController.hasPermissions(this,permissionList);
			CCLog.d(TAG,"hasReadImagesPer:"+hasReadImagesPer,true);
			if(!hasReadImagesPer){
				tvSelectMorePic.setVisibility(View.VISIBLE);
			}else {
				boolean perm = PermissionController.hasPermissionsFromPermissionChecker(PhotoAlbumActivity.this,permissionList);
				CCLog.d(TAG,"permissionChecker hasReadImagesPer:"+perm,true);
				if(!perm){
					tvSelectMorePic.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Chooses the permission the same way as getPicList, but skips the tip dialog and the
	 * partial-access check.
	 */
	private void getMorePic(){
		String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.TIRAMISU){
			permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
		}
		if(PermissionConfigMgr.getInstance().getShowAbleTipBeforeRequestPermission()){
			requestReadPermissionWhenGetMore(permission);
		}else {
			requestReadPermissionWhenGetMore(permission);
		}
	}

	private void requestReadPermissionWhenGetMore(String[] permissionList){
		permissionController.requestReadPermissions(this, permissionList,true, new PermissionController.IPermissionCallback() {
			@Override
			public void onAllow() {
				// A grant reloads the albums into a new adapter and registers listeners again,
				// because the earlier listener belonged to the replaced adapter; then the button
				// state is rechecked.
				initData();
				initListener();
				showableSelectMoreBt(permissionList);
			}

			@Override
			public void onDenied() {
				Toast.makeText(PhotoAlbumActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
				onBackKeyDown();
			}

			@Override
			public void onWait() {

			}
		});
	}

	private void initListener() {
		m_header.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackActivity();
			}
		});

		m_adapter.setOnItemClickListener(new ImageBucketAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				ImageBucket bucket = m_adapter.getItemByPosition(position);
				// Sorting changes the bucket's own list in place.
				LinkedList<ImageItem> list = bucket.getImageList();
				// newest images first
				Collections.sort(list, new Comparator<ImageItem>() {
					@Override
					public int compare(ImageItem o1, ImageItem o2) {
						// Negating the comparison gives newest first; with dates 100 and 200,
						// compare(100, 200) returns 1, so 200 sorts first.
						return -o1.getDateAdded().compareTo(o2.getDateAdded());
					}
				});

				// The list and album name must be stored before switching, because the selection
				// screen reads them from the shared manager.
				m_selectPhotoMgr.setCurrentImageList(list);
				m_selectPhotoMgr.setCurrentAlbumName(bucket.getBucketName());
				ActivitySwitcher.switchToPhotoSelectActivity(PhotoAlbumActivity.this, m_maxNum, m_isFromMain);
			}
		});

		tvSelectMorePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that AntiShakeHelper rejects are dropped, so rapid taps do not start
				// several requests.
				if(!AntiShakeHelper.isValidClick(v)){
					return;
				}

				getMorePic();
			}
		});
	}

	private void initData() {
		m_helper = AlbumHelper.getHelper();
		m_helper.init(getApplicationContext());

		// Called after every grant, so the ListView's adapter is replaced with freshly loaded
		// buckets each time.
		m_adapter = new ImageBucketAdapter(this, m_helper.getImagesBucketList(true));
		m_lv.setAdapter(m_adapter);
	}

	private void initView() {
		m_header = findViewById(R.id.page_head_bar);
		m_lv = findViewById(R.id.album_list);
		tvSelectMorePic = findViewById(R.id.tv_select_more_pic);
	}


	@Override
	protected boolean onBackKeyDown() {
		onBackActivity();
		return super.onBackKeyDown();
	}

	public static Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this screen from the app's activity manager after the normal teardown.
		MainApp.getInstance(this).getActMgr().removeActivity(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards results so the controller's pending callback (onAllow or onDenied) can fire.
		if(permissionController!=null){
			permissionController.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
