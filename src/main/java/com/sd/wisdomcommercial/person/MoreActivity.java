/*
 * Builds the settings screen: rows from string arrays for clearing the cache, opening web pages
 * and checking for updates, plus a push switch and a text-size chooser. Both the switch and the
 * size are stored through SharedPreferencesUtil; the size is saved as the text of an index into
 * the text_size array. Every TextView added to the textView list is resized together by
 * changeTextSize. A Baidu location client started in onCreate writes each fix into the shared
 * Common.mBDLocation, which MapsActivity reads, and onDestroy unregisters the listener and stops
 * the client.
 */
package com.sd.wisdomcommercial.person;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.util.Common;
import com.sd.wisdomcommercial.util.SharedPreferencesUtil;
import com.sd.wisdomcommercial.util.UpdateCode;
import com.sd.wisdomcommercial.widget.SwitchButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 
 * DESCRIPTION:
 * 更多
 *
 */

public class MoreActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * One Intent is reused for every web row; its index and title extras are overwritten on each
	 * tap.
	 */
	private Intent intent = new Intent();
	private LinearLayout layout;
	private String [] itemText;
	private String [] imageName;
	/**
	 * Cache size is worked out in three steps: raw bytes in sizeLong, whole KB in size, and MB in
	 * sizeFloat. getCacheSize resets all three before counting.
	 */
	private float sizeFloat;
	private int size;
	private long sizeLong = 0;

	private android.widget.LinearLayout.LayoutParams ll;
	private Context mContext;
	private LayoutInflater mInflater;
	private SwitchButton mSwitchbtn;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * Every TextView that changeTextSize resizes; it is filled by getView and initView before the
	 * first changeTextSize call.
	 */
	private ArrayList<TextView> textView = new ArrayList<TextView>();
	private TextView mTextSizeText;
	private String [] mTextSize;
	/**
	 * Index into mTextSize; it defaults to 1 (16sp) when no size has been saved.
	 */
	int singleSelectedId = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		initView();
		// Location starts after initView. No scan span is set here; the listener only stores fixes
		// for other screens.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		InitLocation();
		mLocationClient.start();
	}
	
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 Hight_Accuracy定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	private void initView() {
		findViewById(R.id.title_back_layout).setVisibility(View.INVISIBLE);
		layout = (LinearLayout) findViewById(R.id.more_item_layout);
		((TextView)findViewById(R.id.title_other_center_texteview)).setText(getResources().getString(R.string.more));
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		findViewById(R.id.setting_word_layout).setOnClickListener(this);
		mSwitchbtn = (SwitchButton) findViewById(R.id.push_switch_button);
		mTextSizeText = (TextView) findViewById(R.id.tetx_size_textview);
		itemText = getResources().getStringArray(R.array.more_item);
		imageName = getResources().getStringArray(R.array.more_image);
		mTextSize = getResources().getStringArray(R.array.text_size);
		// The saved state is restored before the listener is attached, so restoring it sends no
		// broadcast and writes nothing.
		mSwitchbtn.setChecked(SharedPreferencesUtil.getBoolean("push_switch"));
		mSwitchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Each toggle broadcasts the "com.sd.push" action with the new state in the "push"
				// extra, then saves it.
				Intent in = new Intent("com.sd.push");
				in.putExtra("push", isChecked);
				sendBroadcast(in);
				SharedPreferencesUtil.saveBoolean("push_switch", isChecked);
			}
		});
		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.topMargin = 30;
		// One row is built per more_item entry; the row index picks both the image name and the
		// click action.
		for (int i=0,len=itemText.length;i<len;i++) {
			View v = getView(i);
			layout.addView(v);
		}
		// The title texts join the row texts so a size change reaches them too.
		textView.add(mTextSizeText);
		textView.add((TextView) findViewById(R.id.push_name_textview));
		textView.add((TextView) findViewById(R.id.textsize__name_textview));
		textView.add(mTextSizeText);
		// The saved value is the index stored as text by the dialog; an empty value keeps the
		// default 1.
		String saveValue = SharedPreferencesUtil.getString("text_size");
		if(!TextUtils.isEmpty(saveValue)){
			singleSelectedId = Integer.valueOf(saveValue);
		}
		mTextSizeText.setText(mTextSize[singleSelectedId]);
		changeTextSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_word_layout:
			simpleDialog();
			break;
		case R.id.title_back_layout:
			finish();
			break;
		}
	}
	
	
	@SuppressLint("CutPasteId")
	private View getView(final int position) {
		View v = mInflater.inflate(R.layout.person_item_layout, null);
		ImageView image = (ImageView) v.findViewById(R.id.person_item_imageview);
		TextView text = (TextView) v.findViewById(R.id.person_item_word_textview);
		final TextView showText = (TextView) v.findViewById(R.id.clear_cache_textview);
		text.setText(itemText[position]);
		textView.add(text);
		textView.add(showText);
		image.setImageResource(getResources().getIdentifier(imageName[position], "drawable", getPackageName()));
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Row 0 clears the cache, rows 1 to 3 open WebActivity with their index and title,
				// and row 4 checks for updates. Any other index does nothing.
				switch (position) {
				case 0:
					clearCache(showText);
					break;
				case 1:
				case 2:
				case 3:
					intent.putExtra("index", position);
					intent.setClass(mContext, WebActivity.class);
					intent.putExtra("title", itemText[position]);
					startActivity(intent);
					break;
				case 4:
					new UpdateCode(mContext,true).start();
					break;
				}
			}
		});
		// The cache row and the version row show plain text rather than the default background.
		if(position == 0) {
			showText.setBackgroundDrawable(null);
			getCacheSize(showText);
		} 
		if(position == 4) {
			showText.setBackgroundDrawable(null);
			showText.setText("当前版本 "+getVersionName());
		}
		// Rows 0 and 2 get the 30 top margin that separates groups; the others use their default
		// layout parameters.
		if((position == 0) || (position == 2)) {
			v.setLayoutParams(ll);
		}
		return v;
	}

	private void clearCache(final TextView showText) {
		// Only the direct files of each directory are deleted, and the size is then recounted so
		// the row shows what remains.
		deleteFilesByDirectory(mContext.getCacheDir(),"getCacheDir");
        deleteFilesByDirectory(mContext.getFilesDir(),"getFilesDir");
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	deleteFilesByDirectory(mContext.getExternalCacheDir(),"getExternalCacheDir");
        }
		getCacheSize(showText);
	}
	
	 private void getCacheSize(TextView cache_size) {
	 	// The fields are reset because the count adds onto sizeLong, which would otherwise grow
	 	// with every recount.
	 	sizeLong = 0;
	 	size = 0;
	 	sizeFloat = 0;
        countCacheSize(mContext.getCacheDir());
        countCacheSize(mContext.getFilesDir());
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            countCacheSize(mContext.getExternalCacheDir());
        }
        // Integer division truncates to whole KB. For example, 3,145,728 bytes gives 3072 KB,
        // which is 1024 or more, so 3.0 is shown as "3.0MB", while 500,000 bytes gives 488 and
        // shows "488KB".
        size = (int) (sizeLong/1024);
        if(size >= 1024) {
        	sizeFloat = (float)size/1024;
        	sizeFloat = new BigDecimal(sizeFloat).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
        	cache_size.setText(String.valueOf(sizeFloat)+"MB");
        } else {
        	cache_size.setText(String.valueOf(size)+"KB");
        }
    }
	  

    private void deleteFilesByDirectory(File directory,String tag) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Only the top-level entries are visited; File.delete does not remove a subdirectory
            // that still holds files.
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
    
    private void countCacheSize(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Only top-level entries are summed, and a subdirectory's own length is added rather
            // than its contents.
            for (File item : directory.listFiles()) {
                sizeLong += item.length();
            }
        }
    }
    
    
    private String getVersionName() {
		// Stays null if the package lookup throws, in which case the row reads "当前版本 null".
		String versionNmae = null;
		try {
			versionNmae = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionNmae;
	} 
    
    @SuppressLint("NewApi")
	private void simpleDialog() {
	    	// Below API 14 the method returns without showing any dialog.
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    	    
	    	 // 此处为android 3.0以后的新功能，使用AlertDialog.Builder的另一个构造函数  
	    	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT); 
	    	    builder.setIcon(R.drawable.ic_launcher);//设置标题前的图标  
	    	    builder.setCancelable(true);//设置该对话框是否可以被取消 
	    	    String current = SharedPreferencesUtil.getString("text_size");
	    	    int currentInt = 1;
	    	    if(!TextUtils.isEmpty(current)){
	    	    	currentInt = Integer.valueOf(current);
	    	    }
	    	    // The dialog starts from the saved size, so a tap that was cancelled is not applied later.
	    	    singleSelectedId = currentInt;
	    	  //设置一个单选的列表项
	    	    builder.setSingleChoiceItems(mTextSize, currentInt, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						singleSelectedId = which;
					}
				});
	    	    
	    	  //设置确定按钮  
	    	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
	    	  
	    	        @Override  
	    	        public void onClick(DialogInterface dialog, int which) {  
	    	            //加载对话框的监听事件  
	    	        	mTextSizeText.setText(mTextSize[singleSelectedId]);
	    	        	SharedPreferencesUtil.saveString("text_size", singleSelectedId+"");
	    	        	changeTextSize();
	    	        }  
	    	    });  
	    	  
	    	  //设置取消按钮  
	    	    builder.setNegativeButton("取消", null);  
	    	    
	    	    builder.create().show();//显示对话框
	    	}
	}
	    
	private void changeTextSize() {
		// Indices 0, 1 and 2 map to 14, 16 and 18; any other index falls back to 12.
		float tSize = 12;
		switch (singleSelectedId) {
		case 0:
			tSize = 14;
			break;
		case 1:
			tSize = 16;
			break;
			
		case 2:
			tSize = 18;
			break;
		}
		for(TextView view:textView){
			view.setTextSize(tSize);
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered and the client stopped before the activity is torn down, so
		// no later fix reaches this instance.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	// 监听接口
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Each non-null fix replaces the shared location; a null fix keeps the last one.
                Common.mBDLocation = location;
           }
        }
    }
	
}
