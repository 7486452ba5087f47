/*
 * Collects a phone number, an address, a pick-up time and up to two camera photos, and submits
 * them as a quick order. onCreateView inflates the layout, initParam binds the views to this
 * fragment's click handling, and setParam fills phone and address from the "UserInfo" preferences;
 * onResume repeats setParam. Photos are written by the camera app into files, with
 * b_camera1/b_camera2 and mPhotoPath1/mPhotoPath2 recording which of the two slots hold a picture.
 * fastOrder validates the form, then PostUpdateMsg sends either a plain request or a multipart
 * upload on a worker thread that reports back through ImgUploadHandler. Both paths end in
 * startNewActivityByJSONObject, which opens the success screen or shows the server's message.
 */
package com.sd.soundapp.home_tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.ToastShow;
import com.sd.soundapp.R;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.activity.OrderSuccessActivity;
import com.sd.widget.time.ScreenInfo;
import com.sd.widget.time.ZDataWheelMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; every bound view is routed through the single switch in
 * onClick.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class MallFragment extends Fragment implements View.OnClickListener {
	private static String TAG = "MallFragment";
	// The "UserInfo" store supplies phone, address, memberId and the coordinates, and receives the
	// address back after a successful order.
	private SharedPreferences sharedPreferences;

	View view = null;

	EditText et_phone; // 手机号码
	EditText et_address; // 地址
	EditText et_time; // 回收时间
	Button btn_fast_order;

	ImageView iv_camera1;
	ImageView iv_camera2;
	
	ImageView iv_camera_del1;
	ImageView iv_camera_del2;

	boolean b_phone = false;
	boolean b_address = false;
	boolean b_time = false;

	/*
	 * DatePicker
	 */
	ZDataWheelMain zwheelMain;
	TimePicker tp = null;
	DatePicker dp = null;

	String memberId = "";
	int i_year = 0;
	int i_month = 0;
	int i_day = 0;
	int i_hour = 0;
	int i_minute = 0;
	
	// Request codes for the two photo slots; onActivityResult uses them to decide which slot and
	// path the camera result belongs to.
	public final static int CAMERA_RESULT1 = 1111;
	public final static int CAMERA_RESULT2 = 2222;
	public final static int CHECK_LOGIN = 3333;
	
	// A slot flag turns true only after onActivityResult accepts a photo, and while it is true,
	// taps on that slot do not start the camera again.
	boolean b_camera1 = false;
	boolean b_camera2 = false;


	// An empty path means the slot holds no photo; PostUpdateMsg skips empty paths when building
	// the upload.
	private String mPhotoPath1 = "";
	private String mPhotoPath2 = "";
	// Set while the time picker dialog is open so repeated taps on the time field do not stack
	// dialogs.
	private boolean bShowDialog = false;
	private File mPhotoFile;

	private String PHOTO_PATH = "mnt/sdcard/DCIM/Camera/";
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	// 选择/拍摄照片大小
	private static int IMAGE_MAX_WIDTH = 180;
	// Bounds used by getImageScale to shrink previews; the image is halved until both sides fall
	// below them.
	private static int IMAGE_MAX_HEIGHT = 360;
	// 图片上传进度条界面
	private ProgressDialog mUploadProgress = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view must be inflated first, because initParam looks up every widget in it and
		// setParam then writes into those widgets.
		view = inflater.inflate(R.layout.tab_mall, container, false);
		Log.i(TAG, "onCreateView");
		sharedPreferences = getActivity().getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		initParam();
		setParam();
		return view;
	}

	public void setParam() {
		String phone = sharedPreferences.getString("phone", "");
		String address = sharedPreferences.getString("address", "");
		memberId = sharedPreferences.getString("memberId", "");

		// With nothing cached the field becomes editable at once; otherwise it stays non-focusable
		// until tapped, so the cached value is shown but not edited by accident.
		if (phone.equals("")) {
			et_phone.setFocusableInTouchMode(true);
		} else {
			if (et_phone.getText().length() == 0) // 如果当前没有内容，则显示缓存中的内容
				et_phone.setText(phone);
		}

		if (address.equals("")) {
			et_address.setFocusableInTouchMode(true);
		} else {
			if (et_address.getText().length() == 0) // 如果当前没有内容，则显示缓存中的内容
				et_address.setText(address);
		}

	}

	public void initParam() {
		b_camera1 = false;
		b_camera2 = false;
		bShowDialog = false;

		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_address = (EditText) view.findViewById(R.id.et_address);
		et_time = (EditText) view.findViewById(R.id.et_time);
		btn_fast_order = (Button) view.findViewById(R.id.btn_fast_order);
		iv_camera1 = (ImageView) view.findViewById(R.id.iv_camera1);
		iv_camera2 = (ImageView) view.findViewById(R.id.iv_camera2);
		iv_camera_del1 = (ImageView) view.findViewById(R.id.iv_camera_del1);
		iv_camera_del2 = (ImageView) view.findViewById(R.id.iv_camera_del2);
		
		et_phone.setOnClickListener(this);
		et_address.setOnClickListener(this);
		et_time.setOnClickListener(this);
		btn_fast_order.setOnClickListener(this);
		iv_camera1.setOnClickListener(this);
		iv_camera2.setOnClickListener(this);
		iv_camera_del1.setOnClickListener(this);
		iv_camera_del2.setOnClickListener(this);

		// The fields start non-focusable so the first tap reaches onClick, which then enables
		// touch-mode focus and puts the cursor at the end.
		et_phone.setFocusable(false);
		et_address.setFocusable(false);
		et_time.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_camera1:
			// The path is fixed before the camera starts, because onActivityResult reads the same
			// field to find the file the camera wrote.
			if (Common.isEffectiveClick() && !b_camera1) {
				mPhotoPath1 = PHOTO_PATH + getPhotoFileName();
				takePhoto(CAMERA_RESULT1, mPhotoPath1);
			}

			break;
		case R.id.iv_camera2:
			if (Common.isEffectiveClick() && !b_camera2) {
				mPhotoPath2 = PHOTO_PATH + getPhotoFileName();
				takePhoto(CAMERA_RESULT2, mPhotoPath2);
			}

			break;
		case R.id.et_phone:
			Log.i(TAG, "onClick   et_phone   手机号");
			et_phone.setFocusableInTouchMode(true); // 点击EditText是，设置EditText可以编辑
			et_phone.setSelection(et_phone.getText().length()); 
			break;
		case R.id.et_address:
			Log.i(TAG, "onClick   et_address   地址");
			et_address.setFocusableInTouchMode(true);
			et_address.setSelection(et_address.getText().length());
			break;
		case R.id.et_time:
			Log.i(TAG, "onClick   et_time   回收时间");
			if (Common.isEffectiveClick()) {
				showTimePickerDialog();

			}
			break;
		case R.id.iv_camera_del1:
			Log.i(TAG, "iv_camera_del1   删除第一个图片");
			if (Common.isEffectiveClick()) {
				// When both slots are filled, deleting the first moves the second photo into slot
				// one and empties slot two, so slot two is never filled while slot one is empty.
				if (b_camera2) {
					mPhotoPath1 = mPhotoPath2;
					setImageSrc(iv_camera1, mPhotoPath1);
					iv_camera2.setVisibility(View.VISIBLE);
					iv_camera_del1.setVisibility(View.VISIBLE);
					iv_camera2.setImageResource(R.drawable.camera); // 第二张照片设为拍照照片
					iv_camera_del2.setVisibility(View.GONE); // 第二张照片设为不显示
					b_camera2 = false; // 第二张状态设为没有
					mPhotoPath2 = ""; // 第二张照片地址初始化为空
				} else {
					// With only one photo, slot one goes back to the camera icon and the second
					// slot is hidden again.
					iv_camera1.setImageResource(R.drawable.camera);
					iv_camera_del1.setVisibility(View.GONE);
					iv_camera2.setVisibility(View.GONE);
					b_camera1 = false;
					mPhotoPath1 = ""; // 第一张照片地址初始化为空

				}
			}
			break;
		case R.id.iv_camera_del2:
			if (Common.isEffectiveClick()) {
				iv_camera2.setImageResource(R.drawable.camera);
				iv_camera_del2.setVisibility(View.GONE);
				b_camera2 = false;
				mPhotoPath2 = "";
			}

			break;

		case R.id.btn_fast_order:
			Log.i(TAG, "btn_fast_order   马上预约");

			if (Common.isEffectiveClick()) {
				fastOrder();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 生成照片文件名
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name has one-second resolution and a ".jpg" suffix; takePhoto only creates the file
		// if no file by that name exists yet.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public void takePhoto(int result, String photoPath) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The directory and an empty target file are created before launch; the camera writes
			// into the file given as EXTRA_OUTPUT, so the returned intent data is never read.
			File file = new File(PHOTO_PATH); // 判断是否有这个文件夹 没有这个文件夹则创建
			if (!file.exists()) {
				file.mkdirs();
			}
			mPhotoFile = new File(photoPath);
			if(!mPhotoFile.exists()) {
				mPhotoFile.createNewFile();				
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));

			startActivityForResult(intent, result);
		} catch (Exception e) {
			// Any failure while preparing the file or starting the camera clears that slot's path,
			// so no file is later sent for it.
			ToastShow.showShortToast(getActivity(), "无法拍照");
			if (result == CAMERA_RESULT1)
				mPhotoPath1 = "";
			else
				mPhotoPath2 = "";
		}
	}

	/**
	 * 按缩放倍率和方向显示照片
	 * 
	 * @param imageView
	 * @param imagePath
	 */
	public static void setImageSrc(ImageView imageView, String imagePath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// The sample size is worked out from the header alone, so the full-size photo is never
		// decoded into memory.
		option.inSampleSize = getImageScale(imagePath);
		int degree = getBitmapDegree(imagePath);

		Bitmap bm = BitmapFactory.decodeFile(imagePath, option);
		bm = rotateBitmapByDegree(bm, degree);
		imageView.setImageBitmap(bm);
	}

	/**
	 * 获得图片压缩倍率
	 * @param imagePath
	 * @return
	 */
	private static int getImageScale(String imagePath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, option);

		int scale = 1;
		// Example: a 1080x1920 photo gives 540x960 at 2, 270x480 at 4 and 135x240 at 8, the first
		// step where both sides are below 180 and 360, so the scale is 8. An undecodable file
		// leaves the size non-positive and the scale stays 1.
		while (option.outWidth / scale >= IMAGE_MAX_WIDTH
				|| option.outHeight / scale >= IMAGE_MAX_HEIGHT) {
			scale <<= 1;
		}

		return scale;
	}

	/**
	 * 获得照片方向
	 * @param path
	 * @return
	 */
	private static int getBitmapDegree(String path) {
		int degree = 0;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		// Orientation is judged only by shape: a decoded header taller than wide (say 1080x1920)
		// gives 90, and a wide or square one gives 0.
		degree = option.outHeight > option.outWidth ? 90 : 0;
		return degree;
	}

	/**
	 * 根据角度纠正照片
	 * 
	 * @param bm
	 * @param degree
	 * @return
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// With a 0 degree matrix the platform may hand back the same bitmap; if memory runs
			// out the original is kept instead of a rotated copy.
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The source is recycled only when a separate copy was made, so the bitmap that is
		// returned is never recycled.
		if (bm != returnBm) {
			bm.recycle();
		}

		return returnBm;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "requestCode = " + requestCode + "   resultCode = "
				+ resultCode);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Only the image header is read, to check that a photo really exists; any request code
		// other than CAMERA_RESULT2 reads slot one's path.
		BitmapFactory.decodeFile(requestCode == CAMERA_RESULT2 ? mPhotoPath2 : mPhotoPath1, bounds);
		// A camera that reports success but leaves the photo empty or undecodable took no photo.
		if (Activity.RESULT_OK == resultCode && bounds.outWidth > 0) {
			switch (requestCode) {
			case CAMERA_RESULT1: {
				Log.i(TAG, "111 旋转角度 = " + getBitmapDegree(mPhotoPath1));
				setImageSrc(iv_camera1, mPhotoPath1);
				// A first photo reveals the second slot and the delete button for slot one.
				iv_camera2.setVisibility(View.VISIBLE);
				iv_camera_del1.setVisibility(View.VISIBLE);
				b_camera1 = true;

			}
				break;
			case CAMERA_RESULT2: {
				Log.i(TAG, "222 旋转角度 = " + getBitmapDegree(mPhotoPath2));
				setImageSrc(iv_camera2, mPhotoPath2);
				iv_camera_del2.setVisibility(View.VISIBLE);
				b_camera2 = true;
			}
				break;

			default:
				break;
			}
		} else {
			// On cancel, or a success with no decodable file, the path is cleared; the slot flag
			// is left as it was, which is false because the camera only starts for empty slots.
			switch (requestCode) {
			case CAMERA_RESULT1: {
				mPhotoPath1 = "";
			}
				break;
			case CAMERA_RESULT2: {
				mPhotoPath2 = "";
			}
				break;
			default:
				break;
			}
		}

	}

	public void showNonInfo() {
		// Switches the main pager to its first page before showing the notice.
		MainActivity.instance.getViewPager().setCurrentItem(0);
		final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog); // 创建自定义样式
		dlg.setContentView(R.layout.dialog_show_non_info);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		Window dialogWindow = dlg.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog takes 20% of screen height and 86% of width, with at least 120 px of height;
		// on a 480 px tall screen 96 becomes 120.
		p.height = (int) (d.getHeight() * 0.2);
		p.width = (int) (d.getWidth() * 0.86);
		if(p.height<120) {
			p.height = 120;
		}
		dialogWindow.setAttributes(p);
		dlg.show();
	}

	@SuppressLint("ShowToast")
	public void showTimePickerDialog() {
		if (!bShowDialog) {
			bShowDialog = true;
			final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog); // 创建自定义样式
			dlg.setContentView(R.layout.dialog_date_time_picker);
			// 设置几个空间位置大小

			WindowManager m = getActivity().getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			Window dialogWindow = dlg.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			p.height = (int) (d.getHeight() * 0.4);
			p.width = (int) (d.getWidth() * 0.9);
			// The height floor is 270 dp converted to pixels, so on short screens the wheels still
			// fit even when 40% of the height is less.
			int pxHeight = Common.dip2px(getActivity(), 270.0F);
			if(p.height<pxHeight) {
				p.height = pxHeight;
			}
			dialogWindow.setAttributes(p);
			ScreenInfo screenInfo = new ScreenInfo(getActivity());

			zwheelMain = new ZDataWheelMain(dlg, true);
			zwheelMain.m_screenheight = screenInfo.getHeight();
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			Date date = calendar.getTime();
			zwheelMain.initDateTimePicker(calendar.getTime(), hour, min);

			Button btn_dialog_ok = (Button) dlg.findViewById(R.id.btn_dialog_ok);
			Button btn_dialog_cancle = (Button) dlg.findViewById(R.id.btn_dialog_cancle);

			btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean bCheck = false;
					// Only a date equal to today's date string is checked, and only by hour: at
					// 14:30, today 13:xx is rejected while today 14:00 is accepted, as is any
					// other date.
					if (Common.getDateStr().equals(zwheelMain.getDate())) {
						if (calendar.get(Calendar.HOUR_OF_DAY) > zwheelMain.getHour()) {
							bCheck = true;
						}
					}
					if (bCheck) {
						ToastShow.showShortToast(getActivity(),"请选择当前时间之后的时间!!!");
					} else {
						// The guard flag is released only when a time is accepted or the dialog is
						// cancelled.
						bShowDialog = false;
						et_time.setText(zwheelMain.getTime());
						dlg.cancel();
					}
				}
			});

			btn_dialog_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "tv_dialog_cancle  click");
					bShowDialog = false;
					dlg.cancel();
				}
			});

			// Not cancelable, so the dialog closes only through its two buttons, which are the
			// only places that clear bShowDialog.
			dlg.setCancelable(false);
			dlg.show();
		}

	}

	public void setTime() {
		i_year = dp.getYear();
		i_month = dp.getMonth();
		i_day = dp.getDayOfMonth();
		i_hour = tp.getCurrentHour();
		i_minute = tp.getCurrentMinute();
		// The month is shifted by one because DatePicker months count from zero; the result reads
		// like "2000-01-31 08:05".
		String time = String.format("%04d-%02d-%02d %02d:%02d", i_year, i_month + 1, i_day, i_hour, i_minute);
		et_time.setText(time);
	}

	// 效验手机号码
	public static boolean isTel(String testTel) {
		// Accepts exactly eleven digits starting with 1; spaces, dashes or a leading "+" make the
		// match fail.
		String MOBILE = "^1\\d{10}$";
		Pattern pTel = Pattern.compile(MOBILE);
		Matcher m = pTel.matcher(testTel);
		return m.matches();
	}

	public void fastOrder() {
		// 分别取出手机号码、地址、回收时间
		String phone = et_phone.getText().toString();
		String address = et_address.getText().toString();
		String time = et_time.getText().toString();

		// Checks run in order phone, address, time, and only the first failing one is reported;
		// the request is sent only when all three pass.
		if ((phone.trim().equals("")) || !(isTel(phone))) {
			ToastShow.showShortToast(getActivity(),"请输入正确的电话号码");
		} else if (address.trim().equals("")) {
			ToastShow.showShortToast(getActivity(),"请输入地址");
		} else if (time.trim().equals("")) {
			ToastShow.showShortToast(getActivity(),"请选择上门回收时间");
		}else {
			// When CheckNeedLogin returns true nothing is posted here, and the user must press the
			// button again afterwards.
			if(MainActivity.CheckNeedLogin(1)){
				Log.i(TAG, "fastOrder   CheckNeedLogin is true");
			} else {
				PostUpdateMsg();	
			}
		}
	}
	  @Override
	    public void onResume() {
		  
		  	// Cached values are written only into empty fields, so text typed before the fragment
		  	// was paused survives.
		  	setParam();

	        getActivity().findViewById(R.id.btn_fast_order).setEnabled(true);
	        super.onResume();
	    }
	 // Clears the time and both photo slots back to their starting state, but leaves phone and
	 // address as they are.
	 public void resetUI() {
		 et_time.setText("");
		 b_camera1 = false;
		 b_camera2 = false;
		 iv_camera1.setImageResource(R.drawable.camera);
		 iv_camera2.setImageResource(R.drawable.camera);
		 iv_camera2.setVisibility(View.GONE);
		 iv_camera_del1.setVisibility(View.GONE);
		 iv_camera_del2.setVisibility(View.GONE);
		 mPhotoPath1 = "";
		 mPhotoPath2 = "";
	 }

	void PostUpdateMsg() {
		String phone = et_phone.getText().toString(); // 手机号
		String address = et_address.getText().toString();
		String time = et_time.getText().toString();
		final String longitude = sharedPreferences.getString("bdloc_longitude", "0"); // 经度
		String latitude = sharedPreferences.getString("bdloc_latitude", "0"); // 纬度
		// Coordinates default to "0"; a missing one only raises a toast, and the request is still
		// sent carrying "0".
		if(longitude.equals(String.valueOf(0)) || latitude.equals(String.valueOf(0))){
			Toast.makeText(getActivity(), "坐标信息定位失败", Toast.LENGTH_SHORT).show();
		}
		HashMap<String, Object> requestMap = new HashMap<String, Object>();

		// 参数绑定
		requestMap.put("memberId", memberId);
		requestMap.put("phone", phone);
		requestMap.put("address", address);
		requestMap.put("appointmentDate", time);
		requestMap.put("longitude", longitude);
		requestMap.put("latitude", latitude);

		Log.i(TAG, "login begin   memberId=" + memberId + "   phone=" + phone
				+ "   address=" + address + "   time=" + time + "   longitude="
				+ longitude + "   latitude" + latitude);

		// 发送HTTP的POST请求
		
		Map<String, InputStream> isMap = new HashMap<String, InputStream>();

		String[] chooseFiles = new String[] { mPhotoPath1,
				mPhotoPath2 };
		for (String chooseFile : chooseFiles) {
			if (chooseFile.length() != 0) {
				// Keys are taken from the current map size, so photos are named file0 and file1 in
				// slot order.
				String chooseKey = "file" + isMap.size();

				// 缩放图片
				Bitmap uploadImg = Common.ImgCompress(chooseFile, 100f,
						200f, 102400);
				// A portrait bitmap is turned 90 degrees before encoding, so uploaded images are
				// landscape or square.
				if(uploadImg.getHeight() > uploadImg.getWidth()) {
					Matrix matrix = new Matrix(); 
					matrix.postRotate(90); /*翻转90度*/ 
					uploadImg =Bitmap.createBitmap(uploadImg, 0, 0,uploadImg.getWidth(), uploadImg.getHeight(), matrix, true);
				}
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				uploadImg.compress(Bitmap.CompressFormat.JPEG, 100, ostream);

				// 生成Stream
				Http.uploadImgInputStream instream = new Http.uploadImgInputStream(
						ostream.toByteArray());
				instream.setToStringName(chooseKey + System.currentTimeMillis()
						+ ".jpg");
				isMap.put(chooseKey, instream);
			}
		}
		
		// Without photos the plain request is used; otherwise the multipart upload carries the
		// same fields plus the files.
		if (isMap.size() == 0) {
			postQuickOrderWithoutImg(requestMap);
		} else {
			postQuickOrderWithImg(requestMap, isMap);
		}

	}

	public void postQuickOrderWithoutImg(HashMap<String, Object> requestMap) {
		String url = "http://203.0.113.50:8888/soundrecycle/appworker/orderApp.action";
		Http.request( url
				, requestMap, new Http.ProgressableJsonHttpEventHandler(getActivity(),
						R.string.fast_order, R.string.order_progress,
						R.string.order_faile, true) {
					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						
						Log.i(TAG, "login...................."
								+ "data:" + data.toString());

						((EditText) view.findViewById(R.id.et_time)).setText("");

						startNewActivityByJSONObject(data);
					}

					@Override
					public void onFail(Exception ex) {
						super.onFail(ex);
						Log.i(TAG, "HTTP  failed....");
						Toast.makeText(GetContext(), "信息提交失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void postQuickOrderWithImg(
			final Map<String, Object> requestMap,
			final Map<String, InputStream> fileMap) {

		// The progress dialog is shown before the worker starts and is dismissed by
		// ImgUploadHandler when the result message arrives.
		mUploadProgress = ProgressDialog
				.show(getActivity(), "", "图片正在上传.");

		// Field values are turned into strings with toString, and both maps are copied so the
		// worker thread keeps its own maps.
		final Map<String, String> finalRequestMap = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : requestMap.entrySet()) {
			finalRequestMap.put(entry.getKey(), entry.getValue().toString());
		}
		final Map<String, InputStream> finalFileMap = new HashMap<String, InputStream>();
		for (Map.Entry<String, InputStream> fileEntry : fileMap
				.entrySet()) {
			finalFileMap.put(fileEntry.getKey(), fileEntry.getValue());
		}

		// The network call runs off the UI thread; view changes happen only in ImgUploadHandler,
		// after the result is posted to it.
		new Thread() {
			@Override
			public void run() {
				
				String url = "http://203.0.113.50:8888/soundrecycle/app/orderApp!quickAppointment.action";
				String resultString;
				try {
					resultString = Http.imagePost(url, finalRequestMap,
							finalFileMap);
				} catch (Exception e) {
					e.printStackTrace();
					Message uploadImgResult = new Message();
					// A failure is flagged with arg1 = -1; the success message leaves arg1 at its
					// default of 0, which is what the handler tests.
					uploadImgResult.what = 1026; // 图片上传结果
					uploadImgResult.arg1 = -1;
					uploadImgResult.obj = "";
					ImgUploadHandler.sendMessage(uploadImgResult);
					return;
				}

				Message uploadImgResult = new Message();
				uploadImgResult.what = 1026; // 图片上传结果
				uploadImgResult.obj = resultString;
				ImgUploadHandler.sendMessage(uploadImgResult);
			}
		}.start();

	}

	private Handler ImgUploadHandler = new Handler() {

		@Override
		public void handleMessage(Message Msg) {
			super.handleMessage(Msg);
			if (Msg.what == 1026) { // 图片上传结果
				if (mUploadProgress != null) {
					mUploadProgress.dismiss();
				}
				
				if (Msg.arg1 == 0) { // 成功
					// 服务器返回值
					// 整理服务器返回值
					((EditText) view.findViewById(R.id.et_time)).setText("");
					try {
						startNewActivityByJSONObject(new JSONObject(Msg.obj
								.toString()));
						// resetUI runs after the success screen's intent has been built, so both
						// photo paths reach that screen before the fields are cleared.
						resetUI();
					} catch (JSONException e) {

						e.printStackTrace();
						Log.e("MallFragment",
								"上传图片时的返回有误:" + Msg.obj.toString());
						Toast.makeText(getActivity(), "信息提交失败",
								Toast.LENGTH_SHORT).show();
					}

				} else { // 超时或服务器异常

					Toast.makeText(getActivity(),
							"信息提交超时", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/**
	 * 根据服务器返回值启动新Activity
	 * 
	 * @param jsonObj
	 */
	private void startNewActivityByJSONObject(JSONObject jsonObj) {
		// A missing infoCode defaults to 0 and so counts as success; any other code shows the
		// server's infoText as a toast.
		JSONObject content = jsonObj.optJSONObject("resp");
		String infoText = content.optString("infoText", "");
		int infoCode = content.optInt("infoCode", 0);

		if (infoCode == 0) { // 正常提交
			Log.i(TAG, infoText);

			JSONObject dataInfo = content.optJSONObject("dataInfo");
			String orderSn = dataInfo.optString("orderSn", "");
			String phone = dataInfo.optString("phone", "");
			String address = dataInfo.optString("address", "");
			String appointmentDate = dataInfo.optString("appointmentDate", "");
			String recycleUserName = dataInfo.optString("recycleUserName", "");
			String recycleUserPhone = dataInfo.optString("recyclePhone", "");

			// The saved address is what setParam puts into an empty address field next time.
			sharedPreferences.edit().putString("address", address).commit();

			Intent intent = new Intent(getActivity(),
					OrderSuccessActivity.class);
			intent.putExtra("orderSn", orderSn);
			intent.putExtra("phone", phone);
			intent.putExtra("address", address);
			intent.putExtra("appointmentDate", appointmentDate);
			intent.putExtra("recycleUserName", recycleUserName);
			intent.putExtra("recycleUserPhone", recycleUserPhone);

			// The local photo file paths are passed along with the order details so the success
			// screen receives them.
			intent.putExtra("mPhotoPath1", mPhotoPath1);
			intent.putExtra("mPhotoPath2", mPhotoPath2);

			startActivity(intent);
		} else { // 有错误发生
			Toast.makeText(getActivity(), infoText, Toast.LENGTH_SHORT)
					.show();

		}

	}
}
