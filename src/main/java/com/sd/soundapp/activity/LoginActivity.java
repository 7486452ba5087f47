/*
 * Runs a phone-number login screen: it requests an SMS verification code, can fill that code in
 * from an incoming SMS, sends phone and code to the server, and on success saves the member data
 * in the "UserInfo" preferences before finishing. onCreate wires the title bar, pre-fills the last
 * phone number and registers the SMS receiver, which onDestroy unregisters. btnClick, bound from
 * the layout, leads to getCode (at most one call per second) and to login (after a connectivity
 * check). Both send through Http.request, and their JSON handlers run later, reading the "resp"
 * object and the tab state set in onCreate. The back key, both title-bar buttons and those buttons
 * gaining focus in touch mode all switch the main pager to item 0 and finish.
 */
package com.sd.soundapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.common.Common;
import com.sd.common.Http;
import com.sd.common.TimeCount;
import com.sd.common.ToastShow;
import com.sd.soundapp.R;
import com.sd.soundapp.RecycleApplication;
import com.sd.soundapp.home_tab.MallFragment;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private static String TAG = "LoginActivity";

	private SharedPreferences sharedPreferences;

	// 短信接收监听器
	private SMSMessageReceiver smsReceiver;

	/**
	 * Built and registered in onCreate; the same receiver instance must be unregistered in
	 * onDestroy.
	 */
	private IntentFilter smsReceiverFilter = null;

	/**
	 * Passed to TimeCount once a code request succeeds, together with the countdown length and
	 * tick.
	 */
	TextView tv_btn_get_Code;

	// 电话
	EditText et_user_phone = null;
	// 验证码
	EditText et_login_code = null;

	EditText login_edit_name = null;

	// 按钮
	ImageButton ib_left = null;
	ImageButton ib_right = null;

	RadioGroup login_radiobtn;

	TextView tv_agreement;

	/**
	 * Countdown length in seconds: 60 * 1000 gives 60000 ms, which with a 1000 ms tick makes 60
	 * ticks.
	 */
	int iDelyCnt = 60;

	/**
	 * Pager item to show after login; it stays -1 when the launching intent has extras but no
	 * "tab" key.
	 */
	int tab = 0; // fragment item

	/**
	 * True only when the launching intent carries a "tab" extra other than -1; it decides whether
	 * a successful login moves the main screen to that item.
	 */
	boolean mbRebackFragment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.login);

		// 自定义标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		// 获取Intent中的Bundle对象
		Bundle bundle = this.getIntent().getExtras();
		// 获取Bundle中的数据，注意类型和key
		if (bundle == null) {
			mbRebackFragment = false;
		} else {
			tab = bundle.getInt("tab", -1);
			if (tab == -1) {
				mbRebackFragment = false;
			} else {
				mbRebackFragment = true;
			}
		}

		// 更改常规标题
		TextView mainbar = (TextView) findViewById(R.id.top_main_bar);
		mainbar.setText("手机验证");

		// 左右按钮
		ib_left = (ImageButton) this.findViewById(R.id.top_btn_left);
		ib_right = (ImageButton) this.findViewById(R.id.top_btn_right);

		ib_left.setVisibility(View.VISIBLE);
		ib_right.setVisibility(View.VISIBLE);

		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);

		ib_left.setOnFocusChangeListener(this);
		ib_right.setOnFocusChangeListener(this);

		// 获取控件
		TextView tv_main_right = (TextView) this
				.findViewById(R.id.top_main_right);
		tv_main_right.setVisibility(View.GONE);

		// 输入手机号和验证码
		this.et_user_phone = (EditText) this.findViewById(R.id.login_edit_account);
		this.et_login_code = (EditText) this.findViewById(R.id.login_edit_verfy);

		tv_btn_get_Code = (TextView) this.findViewById(R.id.re_getcode_button);

		// The same private preferences file that a successful login writes to, so the next launch
		// can pre-fill the phone number.
		sharedPreferences = this.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);

		// 默认显示上次登录的账号
		String oldLoginPhone = sharedPreferences.getString("phone", "");
		this.et_user_phone.setText(oldLoginPhone);

		// 协议
		tv_agreement = (TextView) this.findViewById(R.id.tv_agreement);
		SpannableStringBuilder style = new SpannableStringBuilder(
				tv_agreement.getText().toString());
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff1fbba6);
		// Colours characters 12 up to 22 (end exclusive) of the agreement text, so that text must
		// be at least 22 characters long or setSpan throws.
		style.setSpan(colorSpan, 12, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_agreement.setText(style);

		// 配置短信接收监听器
		smsReceiverFilter = new IntentFilter();
		smsReceiverFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority places this receiver first for the ordered SMS broadcast, which is what
		// lets abortBroadcast in onReceive keep the message from lower-priority receivers.
		smsReceiverFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new SMSMessageReceiver(this);
		registerReceiver(smsReceiver, smsReceiverFilter);
	}

	// 监听,,监听到的是 title bar 的左右按钮
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.top_btn_left: // 左

			MainActivity.instance.getViewPager().setCurrentItem(0);
			finish();

			break;

		case R.id.top_btn_right: // 右

			MainActivity.instance.getViewPager().setCurrentItem(0);
			finish();

			break;
		}
	}

	/**
	 * Time of the last code request that was actually sent, used to throttle btnClick.
	 */
	long lastClick = 0; // 上次点击回调时间

	public void btnClick(View v) {
		switch (v.getId()) {
		
			case R.id.re_getcode_button:
				Log.i(TAG, "re_getcode_button 获取验证码");
				// 距上次点击大于 1000ms 才执行, 否则不执行
				if ((System.currentTimeMillis() - lastClick) > 1000) {
					lastClick = System.currentTimeMillis(); // 记录下上次点击回调时间
					getCode();
				}

				break;

			case R.id.button_text_start:
				Log.i(TAG, "button_text_start 开始");

				// Only login is gated on connectivity; getCode goes straight to the network and
				// reports problems in its onFail.
				if (isNetworkAvailable(this)) {
					login();
				} else {
					Toast.makeText(this, "请检查您的网络是否连接", Toast.LENGTH_LONG)
							.show();
				}
				break;

			case R.id.tv_agreement:
				Log.i(TAG, "tv_agreement 需要跳转到 服务协议 页面");

				break;
		}
	}

	// 安卓机上后退键相应事件, 点击返回键时结束自身activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// 捕获返回事件 , 跳回首页
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			MainActivity.instance.getViewPager().setCurrentItem(0);
			finish();
			bRet = true;

		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	// 登陆
	public void login() {
		// 手机号和验证码
		String phone = this.et_user_phone.getText().toString();
		String code = this.et_login_code.getText().toString();

		// 先验证不能为空
		if (phone.trim().equals("") || !MallFragment.isTel(phone)) {
			ToastShow.showShortToast(LoginActivity.this,"请输入正确的电话号码");
			return;
		}
		if (code.trim().equals("")) {
			ToastShow.showShortToast(LoginActivity.this,"请输入验证码");
			return;
		}


		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("phone", phone);
		msg.put("verifyCode", code);

		Log.i(TAG, "login begin   phone=" + phone);

		String URL = "http://203.0.113.50:8888/soundrecycle/app/loginApp.action";
		// The handler gets title, progress and failure string resources; onSuccess and onFail run
		// after login has already returned.
		Http.request(URL, msg, new Http.ProgressableJsonHttpEventHandler(this,
				R.string.login_titile, R.string.login_progress,
				R.string.login_faile) {
			@Override
			public void onSuccess(JSONObject resp) {

				super.onSuccess(resp);

				Log.i(TAG, "login....................data:" + resp.toString());

				// A missing "infoCode" reads as 0 here, and 0 is the value the branch below treats
				// as success.
				JSONObject retData = resp.optJSONObject("resp");
				String infoText = retData.optString("infoText", "");
				int infoCode = retData.optInt("infoCode", 0);
				String memberId = retData.optString("memberId", ""); // 唯一标识
				String memberName = retData.optString("memberName", "");
				String photo = retData.optString("photo", "");

				Log.i(TAG, "infoText=" + infoText + "   infoCode=" + infoCode
						+ "   memberId=" + memberId + "   memberName="
						+ memberName + "   photo=" + photo);

				if (infoCode == 0) {

					Log.i(TAG, infoText);

					// commit writes synchronously, so these keys are stored before the activity
					// finishes.
					sharedPreferences.edit()
							.putString("memberId", memberId)
							.putString("phone", phone)
							.putString("last_login", Common.getDateStr())
							.putString("memberName", memberName).commit();

					Log.i("myMemberId========================", memberId);
					
					Log.i(TAG, "login onSuccess");

					// 跳转到
					if (mbRebackFragment) {
						if (MainActivity.instance == null) {
							Log.i(TAG, "login onSuccess   instance = null");
							Intent mut_intent = new Intent(LoginActivity.this,
									MainActivity.class);
							mut_intent.putExtra("tab", tab);
							startActivity(mut_intent);
						} else {
							Log.i(TAG,
									"login onSuccess   instance not null");
							// 主页面跳转到指定fragment
							MainActivity.instance.getViewPager().setCurrentItem(tab);
						}
					}
					//登录环信聊天
					String emchatId = "u" + phone;
					String emchatPsw = "psw" + phone;
					RecycleApplication.getInstance().loginEMChat(emchatId, emchatPsw, memberName);
					// 返回数据到Main
					Intent data = new Intent();
					// Sets result_return to "success" before finish; onDestroy sets the result
					// again to "failed".
					data.putExtra("result_return", "success");
					setResult(RESULT_OK, data);
					
					finish();
				} else {
					ToastShow.showShortToast(LoginActivity.this,infoText);
				}
			};

			@Override
			public void onFail(Exception cause) {
				// Unlike the handler in getCode, this onFail does not call super.
				Toast.makeText(LoginActivity.this, "提交失败：网络 超时", Toast.LENGTH_SHORT).show();

			};

		});

	}

	@SuppressLint("ResourceAsColor")
	public void getCode() {
		final String phone = this.et_user_phone.getText().toString();

		if (phone.trim().equals("") || !MallFragment.isTel(phone)) {
			ToastShow.showShortToast(LoginActivity.this,"请输入正确的电话号码");
			return;
		}

		// Sent as "codeType" next to the phone number in the SMS request.
		int codeType = 1;

		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("phone", phone);
		msg.put("codeType", codeType);

		Log.i(TAG, "login begin   phone=" + phone + "   codeType="
				+ codeType);

		String URL = "http://203.0.113.50:8888/soundrecycle/app/smsApp.action";
		Http.request(URL, msg, new Http.ProgressableJsonHttpEventHandler(this,
				R.string.login_titile, 0, R.string.login_faile) {
			@Override
			public void onSuccess(JSONObject resp) {

				super.onSuccess(resp);

				Log.i(TAG, "login....................data:" + resp.toString());

				JSONObject retData = resp.optJSONObject("resp");
				String infoText = retData.optString("infoText", "");
				int infoCode = retData.optInt("infoCode", 0);
				String memberId = retData.optString("memberId", ""); // 唯一标识
				String memberName = retData.optString("memberName", "");
				String photo = retData.optString("photo", "");

				Log.i(TAG, "infoText=" + infoText + "   infoCode=" + infoCode
						+ "   memberId=" + memberId + "   memberName="
						+ memberName + "   photo=" + photo);

				// The countdown starts only after the server reports success; on any other
				// infoCode the server's infoText is shown instead.
				if (infoCode == 0) {

					Log.i(TAG, infoText);

					
					//启动60s倒计时
					TimeCount time = new TimeCount(GetContext(),
							iDelyCnt * 1000, 1000L, tv_btn_get_Code, "验证码");
					time.start();


				} else {
					ToastShow.showShortToast(LoginActivity.this,infoText);
				}
			};

			@Override
			public void onFail(Exception cause)
			{
				ToastShow.showShortToast(LoginActivity.this,"获取验证码失败, 请检查网络是否连接!", 3);
				// Shows its own toast for three units of duration, then lets the base handler run
				// as well.
				super.onFail(cause);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// 返回数据到Main
		Intent data = new Intent();
		data.putExtra("result_return", "failed");
		setResult(RESULT_OK, data);

		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Reacts only when a view gains focus while in touch mode, so a tap that focuses a title
		// button acts like a click.
		if (!hasFocus || !v.isInTouchMode())
			return;

		switch (v.getId()) {

		case R.id.top_btn_left: // 左

			MainActivity.instance.getViewPager().setCurrentItem(0);
			finish();

			break;

		case R.id.top_btn_right: // 右

			MainActivity.instance.getViewPager().setCurrentItem(0);
			finish();

			break;

		}

	}

	/*
	 * 判断是否有网络连接
	 */
	public boolean isNetworkAvailable(Activity activity) {
		boolean inter_state = false; // 接口状态，如果没有网络返回false, 如果有网络返回true
		Context context = activity.getApplicationContext();

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true at the first network in CONNECTED state; a null manager, a null array
			// or an empty array all give false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						inter_state = true;
						break; // 只要连上一个网络, 跳出循环
					}
				}
			}
		}

		return inter_state;
	}

	// 短信广播监听器, 自动填入收到的验证码
	class SMSMessageReceiver extends BroadcastReceiver {

		private Activity mParentActivity = null;

		// 构造函数, 传入调用者activity
		public SMSMessageReceiver(Activity act) {
			mParentActivity = act;
		}

		// 接收短信回调
		@Override
		public void onReceive(Context context, Intent intent) {

			// "pdus" holds one byte array per message part, so a long SMS that arrives in several
			// parts is rebuilt below by joining the bodies in order.
			Object messages[] = (Object[]) intent.getExtras().get("pdus");
			SmsMessage smsMessages[] = new SmsMessage[messages.length];

			for (int k = 0; k < messages.length; k++) {
				smsMessages[k] = SmsMessage.createFromPdu((byte[]) messages[k]);
			}

			// The sender is taken from the first part only.
			String phoneNumber = smsMessages[0].getOriginatingAddress();
			String smsBody = "";

			for (SmsMessage message : smsMessages) {
				smsBody += message.getMessageBody();
			}
			String spHao = "10690000000000";
			String sign = "示例公司";
			// Accepts the message only when the sender equals the fixed service number, ignoring
			// case, and the body contains the signature text.
			if (phoneNumber.equalsIgnoreCase(spHao) && smsBody.indexOf(sign) != -1) {
				// 判断 尾部是否有验证码
				String key = "申请注册的验证码是";
				int index = smsBody.indexOf(key);
				if (index != -1) {
					// Takes the six characters right after the key, so the body must have at least
					// six characters after it. Example: key at index 10 with length 9 gives
					// substring(19, 25).
					String recodeString = smsBody.substring(index + key.length(),
							index + key.length() + 6);

					//通过正则匹配，验证验证码适用合规
					Pattern pattern = Pattern.compile("[0-9]*");
					if (pattern.matcher(recodeString).matches()) {
						EditText et_code = (EditText) LoginActivity.this
								.findViewById(R.id.login_edit_verfy);

						//通过EditText直接设置验证码
						et_code.setText(recodeString);
						//拦截广播
						this.abortBroadcast();
					}
				} // 判断 尾部是否有验证码 结束

			} // 判断是否是正确的号码

		}

	}

}
