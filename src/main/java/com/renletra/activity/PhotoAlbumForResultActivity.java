/*
 * Shows the same permission-gated album list as the plain album screen, but acts as one step of a
 * result-returning flow. A tapped album's newest-first image list goes into the shared
 * PhotoSelectListMgr, and PhotoSelectForResultActivity is started for a result, using the request
 * code from this screen's own "code" extra. When that screen returns anything other than a cancel
 * under code 3 or 4, the result code is passed back and this screen closes. Every way out through
 * back or a denied permission sets RESULT_CANCELED first, so the caller can tell an aborted pick
 * from a finished one.
 */
package com.renletra.activity;

import android.Manifest;
import android.content.Intent;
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
import com.renletra.view.ForumView;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PhotoAlbumForResultActivity extends BaseActivity {

	private final static String TAG = PhotoAlbumForResultActivity.class.getSimpleName();

	private PageHeadBar m_header = null;
	private ListView m_lv = null;
	private ImageBucketAdapter m_adapter;
	private AlbumHelper m_helper;

	private PhotoSelectListMgr m_selectPhotoMgr = null;
	/**
	 * Static and replaced on each onCreate, so getDefaultBitmap returns null before the first
	 * instance exists.
	 */
	private static Bitmap defaultBitmap = null;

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
		// Literal keys match the plain album screen; the defaults are 9 and false.
		m_maxNum = getIntent().getIntExtra("max_num", 9);
		m_isFromMain = getIntent().getBooleanExtra("from", false);
		initView();

		permissionController = new PermissionController();
		getPicList();
	}

	private void getPicList(){

		String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
		// The device and the target SDK must both be API 33 or higher to use READ_MEDIA_IMAGES
		// instead of READ_EXTERNAL_STORAGE.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.TIRAMISU){
			permission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
		}
		boolean hasRPermission = PermissionController.hasPermissions(this,permission);
		boolean isReadPartialAccess =  PermissionController.isReadPermissionPartial(this);
		// The tip dialog appears only when there is neither full nor partial access; otherwise the
		// request runs at once.
		if(!hasRPermission&&!isReadPartialAccess){
			if(PermissionConfigMgr.getInstance().getShowAbleTipBeforeRequestPermission()){

				// A final copy lets the anonymous Runnable capture the array that permission may
				// have been reassigned to.
				final String[] finalPermission = permission;
				PermissionConfigMgr.getInstance().showReadPermissionTipDialog(this, new Runnable() {
					@Override
					public void run() {
						requestReadPermission(finalPermission);
					}
				},new Runnable() {
					@Override
					public void run() {
						// Declining the tip dialog ends the screen the same way a denial does,
						// through onBackKeyDown, which sets RESULT_CANCELED.
						Toast.makeText(PhotoAlbumForResultActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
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
				// The adapter has to exist before initListener attaches its item listener to it.
				initData();
				initListener();

				showableSelectMoreBt(permissionList);
			}

			@Override
			public void onDenied() {
				Toast.makeText(PhotoAlbumForResultActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
				onBackKeyDown();
			}

			@Override
			public void onWait() {

			}
		});
	}

	private void showableSelectMoreBt(String[] permissionList){

		// Hidden by default; on API 34+ with a target of 33+ it appears when either permission
		// check fails, so the user can widen access.
		tvSelectMorePic.setVisibility(View.GONE);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.TIRAMISU){
			boolean hasReadImagesPer = PermissionController.hasPermissions(this,permissionList);
			CCLog.d(TAG,"hasReadImagesPer:"+hasReadImagesPer,true);
			if(!hasReadImagesPer){
				tvSelectMorePic.setVisibility(View.VISIBLE);
			}else {
				boolean perm = PermissionController.hasPermissionsFromPermissionChecker(PhotoAlbumForResultActivity.this,permissionList);
				CCLog.d(TAG,"permissionChecker hasReadImagesPer:"+perm,true);
				if(!perm){
					tvSelectMorePic.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initListener() {
		m_header.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the result as cancelled before leaving, so the caller sees a cancel and
				// not a stale code.
				setResult(RESULT_CANCELED);
				onBackActivity();
			}
		});

		m_adapter.setOnItemClickListener(new ImageBucketAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				ImageBucket bucket = m_adapter.getItemByPosition(position);
				LinkedList<ImageItem> list = bucket.getImageList();
				// newest images first
				Collections.sort(list, new Comparator<ImageItem>() {
					@Override
					public int compare(ImageItem o1, ImageItem o2) {
						return -o1.getDateAdded().compareTo(o2.getDateAdded());
					}
				});

				// The selection screen reads the list and album name from the shared manager, so
				// they must be set before it starts.
				m_selectPhotoMgr.setCurrentImageList(list);
				m_selectPhotoMgr.setCurrentAlbumName(bucket.getBucketName());

				Intent intent = new Intent(PhotoAlbumForResultActivity.this, PhotoSelectForResultActivity.class);
				intent.putExtra("max_num", m_maxNum);
				intent.putExtra("from", m_isFromMain);

				// The request code comes from this screen's own "code" extra, defaulting to 3;
				// onActivityResult reacts only to 3 or 4, so a result under any other code is
				// ignored.
				startActivityForResult(intent, getIntent().getIntExtra("code",ForumView.FILE_CHOOSE_INNER_CODE));
			}
		});

		tvSelectMorePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps rejected by AntiShakeHelper do nothing, which keeps bursts of taps from
				// stacking permission requests.
				if(!AntiShakeHelper.isValidClick(v)){
					return;
				}

				getMorePic();
			}
		});
	}

	/**
	 * Uses the same permission choice as getPicList, but goes straight to the request without the
	 * tip dialog or the partial-access check.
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
				// After a grant the album list is rebuilt into a new adapter, so listeners are
				// attached again to that new adapter before the button is rechecked.
				initData();
				initListener();
				showableSelectMoreBt(permissionList);
			}

			@Override
			public void onDenied() {
				Toast.makeText(PhotoAlbumForResultActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
				onBackKeyDown();
			}

			@Override
			public void onWait() {

			}
		});
	}

	private void initData() {
		m_helper = AlbumHelper.getHelper();
		m_helper.init(getApplicationContext());

		// Each call replaces the ListView's adapter with freshly loaded buckets.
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
		// Back always reports a cancel to the caller before closing.
		setResult(RESULT_CANCELED);
		onBackActivity();
		return super.onBackKeyDown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the app's activity manager once teardown has run.
		MainApp.getInstance(this).getActMgr().removeActivity(this);
	}

	public static Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==ForumView.FILE_CHOOSE_INNER_CODE||requestCode==ForumView.FILE_CHOOSE_REPLY_CODE){
			CCLog.i(TAG,"onActivityResult: "+resultCode);
			// A cancel from the selection screen keeps this album list open so another album can
			// be picked.
			if (resultCode == RESULT_CANCELED) {
				return ;
			}else {
				// Any other result is passed through unchanged, and this screen closes so the
				// result reaches the original caller.
				setResult(resultCode);
				onBackActivity();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Forwards results to the controller, which holds the pending callback.
		if(permissionController!=null){
			permissionController.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
