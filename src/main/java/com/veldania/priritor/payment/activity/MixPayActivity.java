/*
 * Runs a checkout screen that splits one order's total among account balance, points and one
 * third-party channel, Alipay or WeChat Pay. Start-up reads the order from the launching Intent
 * and sends a pay-info request; its response sets the usable balance, the points rate and the
 * enabled channels. Two text watchers then keep balanceUsed, integralDeduct and remainPay
 * consistent, and rewrite the other field when the two deductions together would exceed the total.
 * Confirming submits the order; the response finishes at once when nothing is left to pay, or
 * hands the remainder to WeChat or to an Alipay task on a worker thread whose result comes back
 * through payHandler and is verified by a further request. The order number is kept in the static
 * CheckPayActivity.out_trade_no and, when balance or points were used, in PayCacheStore; leaving
 * the screen cancels an order that has a number but is not marked finished.
 */
package com.veldania.priritor.payment.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.veldania.priritor.R;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.bases.RightSwipeActivity;
import com.veldania.priritor.module.User;
import com.veldania.priritor.net.HttpResponse;
import com.veldania.priritor.net.UrlConfig;
import com.veldania.priritor.ui.DialogUtil;
import com.veldania.priritor.utils.ActivityRouter;
import com.veldania.priritor.utils.PayCacheStore;
import com.veldania.priritor.utils.ToastUtil;
import com.veldania.priritor.utils.UserManager;
import com.veldania.priritor.ydypt.activity.CheckPayActivity;
import com.veldania.priritor.ydypt.utils.TitleStyleUtil;

import login.LoginUtil;

import network.HttpRequest;
import network.RequestManager;

import payrequest.PayInfoRequest;
import payrequest.PayOrderRequest;
import payrequest.VerifyPayRequest;

import payresult.PayResult;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registered as the click listener for the channel rows, the buttons and several tap areas, and as
 * the layout listener of the root view, which it uses to notice the soft keyboard closing.
 */
public class MixPayActivity extends RightSwipeActivity implements
		View.OnClickListener, View.OnLayoutChangeListener {
	private IWXAPI wxApi;
	private String body;
	private String subject;
	private String emptyText = "";
	private String maxIntegrate;
	private String outTradeNo;
	private String mallName;
	private String category;
	private String imageUrl;
	private String payGoodsId;
	private String memberType;

	private ProgressDialog progressDialog;
	/**
	 * Points at the last created instance; onCreate assigns it and nothing here clears it.
	 */
	public static MixPayActivity _instance = null;
	private TextView orderPriceView;// 订单金额
	private TextView hasPriceView;// 可用余额
	private TextView intelNumView;// 剩余积分数
	private TextView intelUseNumView;// 可用积分数

	/**
	 * Read from the PayMoney extra, 0 when absent; a non-zero value replaces totalFee, and after a
	 * successful submit it is set to remainPay.
	 */
	private float payMoney;// 需要支付的金额
	String usableBalance;// 可用余额
	int usableIntegrate;// 可用积分额
	String payInfo;
	float totalFee;// 订单总金额
	/**
	 * Always totalFee minus integralDeduct minus balanceUsed, truncated to cents by getTwoPoint; 0
	 * means no channel is needed, and a negative value makes the watchers shrink the other
	 * deduction.
	 */
	float remainPay;// 需要另行支付的金额（剩余支付金额）
	/**
	 * Points per yuan, taken from the pay-info response; while it is still -1, or otherwise not
	 * positive, the points field rejects any input. With a rate of 100, 250 points deduct 2.50
	 * yuan.
	 */
	float integralRate = -1;// 积分兑换人民币比例
	float integralDeduct = 0;// 积分抵扣金额
	float balanceUsed = 0;// 余额使用金额

	EditText hasPriceEdit;// 使用的余额金额
	EditText intelNumEdit;// 使用的积分数
	TextView changeView;// 可抵扣金额
	EditText pswEdit;// 支付密码
	/**
	 * Put back into the balance field when a second decimal point is typed.
	 */
	String lastInputText;// 最后输入的有效金额
	private ImageView pswImage;// 密码输入是否正确提示

	private Button forgetPswButton;// 忘记密码
	private Button setPswButton;// 设置密码
	Button confirmButton;// 确认支付按钮
	ImageView zfbRadio;// 支付宝单选状态
	ImageView wxRadio;// 微信单选状态
	private RelativeLayout zfbLayout;// 支付宝布局
	private RelativeLayout wxLayout;// 微信布局

	/**
	 * Both flags come from the pay-info response; submitPay refuses a non-zero remainder when both
	 * are false.
	 */
	boolean wxEnabled;// 微信支付方式是否可用
	boolean aliEnabled;// 支付宝支付方式是否可用

	/**
	 * setWeixinZhifubaoShow picks a default whenever this is 0 and a channel is enabled; the
	 * watchers reset it to 0 when nothing, or less than nothing, remains.
	 */
	int payType = 0;// 默认为不选，1为支付宝，2为微信
	private int payGoodsType; // 支付商品类型
	/**
	 * Result code that finish sets only after setPaySuccess, together with the extra paySuccess =
	 * true.
	 */
	public static final int RESULT_CODE_PAY = 10001;
	private boolean paySucceeded;

	// 密码输入框是否处于输入状态
	boolean pswInputPending;

	/**
	 * Runs on the main thread and receives the Alipay result string that the worker thread posts
	 * with what = 1. Status 9000 sends the signed result for server verification (request 250005),
	 * 8000 only reports that the result is pending and leaves the order open, and any other status
	 * cancels the order.
	 */
	@SuppressLint("HandlerLeak")
	Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返给客户的已签名待验签数据
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MixPayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// The reply, handled under 250005 in onHttpResponse, routes the user on and
					// marks the order finished.
					VerifyPayRequest	verifyPayRequest = new VerifyPayRequest(
							250005, MixPayActivity.this);
					verifyPayRequest.setPayResult(resultInfo);
					RequestManager.getInstance().sendRequest(verifyPayRequest);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MixPayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(MixPayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						// Cancels the submitted order through request 250009.
						cancelOrder();
					}
				}
				break;
			}
			}
		};
	};

	/**
	 * The views must be looked up before getFromIntent, because that method writes into the price
	 * label and the balance field and so runs the balance watcher, which touches the button and
	 * radio views.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ydy_mix_pay);
		// The flag is static and outlives earlier instances, so it is reset here; otherwise
		// cancelOrder would skip this screen's orders.
		ifOrderFinish = false;
		titleBar = findViewById(R.id.checkpay_title);
		TextView title = (TextView) findViewById(R.id.activity_bar_title);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		title.setText("支付");
		TitleStyleUtil.styleBar(titleBar);
		TitleStyleUtil.styleTitle(title);

		orderPriceView = (TextView) findViewById(R.id.tv_order_price);// 订单金额
		hasPriceView = (TextView) findViewById(R.id.tv_has_price);// 可用余额
		hasPriceEdit = (EditText) findViewById(R.id.et_select_has_price);

		// 选择使用的余额金额
		hasPriceEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Parses the balance amount, caps it at the smaller of the usable balance and
			// totalFee, and recomputes remainPay. Every setText on this field calls this method
			// again at once, so each rewrite below is followed by a nested run with the new text.
			public void afterTextChanged(Editable s) {
				try {
					double pay_has_money = 0;
					String pay_has_money_usedStr = s.toString().trim();
					// Example: for "1.2.3" the text after the first point is "2.3", which still
					// holds a point, so the last valid input is put back and nothing is
					// recomputed.
					if (pay_has_money_usedStr.contains(".")) {
						// 输入多个小数点时恢复上次的有效输入
						String otherStr = "";
						int num = pay_has_money_usedStr.indexOf(".");
						if (pay_has_money_usedStr.length() > num) {
							otherStr = pay_has_money_usedStr.substring(num + 1);
						}
						if (otherStr.contains(".")) {
							hasPriceEdit.setText(lastInputText);
							hasPriceEdit.setSelection(lastInputText.length());
							return;
						}
					}
					// An empty field or a lone decimal point counts as 0.
					pay_has_money = Double
							.parseDouble(pay_has_money_usedStr.length() == 0 || pay_has_money_usedStr.equals(".") ? "0"
									: pay_has_money_usedStr);
					// A null usableBalance, as before the pay-info response arrives, counts as 0.
					// Example: with balance "50" and total 30, typing 40 gives a cap of 30, so the
					// field becomes "30.00".
					float canUseAllMoney = Math.min(
							Float.parseFloat(usableBalance == null ? "0"
									: usableBalance.trim()), totalFee);
					if (canUseAllMoney < (float) pay_has_money) {
						balanceUsed = canUseAllMoney;
						hasPriceEdit.setText(getTwoO(balanceUsed));
						hasPriceEdit
								.setSelection(getTwoO(balanceUsed).length());
						// Example: total 100, a points deduction of 20 and a balance of 50 give
						// remainPay 30, and the button reads "还需支付 ¥30.00".
						double haxUse = add(integralDeduct, balanceUsed);
						remainPay = getTwoPoint(subtract(totalFee, haxUse));
						if (remainPay == 0) {// 还差0元不可以第三方支付
							payType = 0;
							confirmButton.setText("确认支付");
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
						} else if (remainPay < 0) {
							// Example with rate 100: total 100, balance 90 and a points deduction
							// of 20 give -10. The deduction becomes 10 and the points field 1000,
							// and the points watcher run that this triggers brings remainPay to 0.
							payType = 0;
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							// 超出订单金额时调整积分抵扣金额
							integralDeduct = getTwoPoint(subtract(
									totalFee, balanceUsed));
							// The cast drops any fraction of a point.
							int useIntelNum = (int) (integralDeduct * integralRate);
							intelNumEdit
									.setText(String.valueOf(useIntelNum));
						} else {
							setWeixinZhifubaoShow(wxEnabled, aliEnabled);
							confirmButton.setText("还需支付 ¥"+getTwoO(remainPay));
						}
						lastInputText = pay_has_money_usedStr;
					} else {
						// Example: "12.345" has three digits after the point, so the field is
						// rewritten to "12.34".
						if (pay_has_money_usedStr.contains(".")) {// 至多两位小数
							int num = pay_has_money_usedStr.indexOf(".");
							if ((pay_has_money_usedStr.length() - num) - 1 > 2) {
								hasPriceEdit.setText(""
										+ (getTwoPoint(pay_has_money)));
								hasPriceEdit
										.setSelection((""
												+ (getTwoPoint(pay_has_money)))
												.length());
							}
						}
						balanceUsed = (float) (pay_has_money);
						lastInputText = pay_has_money_usedStr;
						double haxUse = add(integralDeduct, balanceUsed);
						remainPay = getTwoPoint(subtract(totalFee, haxUse));
						if (remainPay == 0) {// 还差0元不可以第三方支付
							payType = 0;
							confirmButton.setText("确认支付");
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
						} else if (remainPay < 0) {
							payType = 0;
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							// 超出订单金额时调整积分抵扣金额
							integralDeduct = getTwoPoint(subtract(
									totalFee, balanceUsed));
							int useIntelNum = (int) (integralDeduct * integralRate);
							intelNumEdit
									.setText(String.valueOf(useIntelNum));
						} else {
							setWeixinZhifubaoShow(wxEnabled, aliEnabled);
							confirmButton.setText("还需支付 ¥"+getTwoO(remainPay));
						}
					}

				} catch (Exception e) {
					// Text that does not parse is only logged; the fields keep their previous
					// values.
					e.printStackTrace();
				}

			}
		});

		changeView = (TextView) findViewById(R.id.tv_change);// 可抵扣金额
		intelNumView = (TextView) findViewById(R.id.tv_intel_num);
		intelUseNumView = (TextView) findViewById(R.id.tv_intel_use_num);
		intelNumEdit = (EditText) findViewById(R.id.et_select_intel_num);

		// 选择使用的积分数
		intelNumEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Turns the number of points into integralDeduct and recomputes remainPay; when the
			// total is exceeded it rewrites the balance field, whose watcher then runs.
			public void afterTextChanged(Editable s) {
				if (integralRate <= 0) {
					// Clearing the field calls this method again with empty text, and the length
					// check ends that second run without another toast.
					if (s.length() > 0) {// 清空输入会再次触发本监听
						intelNumEdit.setText("");
						ToastUtil.show(MixPayActivity.this, "不能使用积分支付");
					}
				} else {
					// An entry that does not parse leaves useIntel at 0 and is handled like an
					// empty field.
					float useIntel = 0;
					int canUseIntel = usableIntegrate;
					try {
						useIntel = getTwoPoint(Float.parseFloat(s.toString()
								.trim().length() == 0 ? "0" : s.toString()
								.trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (useIntel == 0) {
						integralDeduct = 0;
						changeView.setText("可抵扣" + integralDeduct + "元");
						// 计算还差多少
						double haxUse = add(integralDeduct, balanceUsed);
						remainPay = getTwoPoint(subtract(totalFee, haxUse));
						if (remainPay == 0) {// 还差0元不可以第三方支付
							payType = 0;
							confirmButton.setText("确认支付");
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
						} else if (remainPay < 0) {
							payType = 0;
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							// 超出订单金额时调整余额使用金额
							balanceUsed = getTwoPoint(subtract(totalFee,
									integralDeduct));
							hasPriceEdit.setText("" + getTwoO(balanceUsed));
						} else {
							setWeixinZhifubaoShow(wxEnabled, aliEnabled);
							confirmButton.setText("还需支付 ¥"+getTwoO(remainPay));
						}

					} else if (canUseIntel < useIntel) {
						// More points than are usable: the field is clamped to usableIntegrate,
						// and the nested watcher run sets integralDeduct from that value before
						// the recomputation below.
						intelNumEdit.setText(String.valueOf(canUseIntel));
						intelNumEdit.setSelection(String.valueOf(canUseIntel)
								.length());
						// 计算还差多少
						double haxUse = add(integralDeduct, balanceUsed);
						remainPay = getTwoPoint(subtract(totalFee, haxUse));
						if (remainPay == 0) {// 还差0元不可以第三方支付
							payType = 0;
							confirmButton.setText("确认支付");
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
						} else if (remainPay < 0) {
							payType = 0;
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							// 超出订单金额时调整余额使用金额
							balanceUsed = getTwoPoint(subtract(totalFee,
									integralDeduct));
							hasPriceEdit.setText("" + getTwoO(balanceUsed));
						} else {
							setWeixinZhifubaoShow(wxEnabled, aliEnabled);
							confirmButton.setText("还需支付 ¥"+getTwoO(remainPay));
						}
					} else {
						try {
							// div rounds half up to two places and getTwoPoint then truncates;
							// with rate 100, 250 points give 2.5 and the label shows "可抵扣2.5元".
							integralDeduct = getTwoPoint(div(useIntel,
									integralRate));
						} catch (Exception e) {
							e.printStackTrace();
						}
						changeView.setText("可抵扣" + integralDeduct + "元");
						// 计算还差多少
						double haxUse = add(integralDeduct, balanceUsed);
						remainPay = getTwoPoint(subtract(totalFee, haxUse));
						if (remainPay == 0) {// 还差0元不可以第三方支付
							payType = 0;
							confirmButton.setText("确认支付");
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
						} else if (remainPay < 0) {
							payType = 0;
							zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
							// 超出订单金额时调整余额使用金额
							balanceUsed = getTwoPoint(subtract(totalFee,
									integralDeduct));
							// Example: total 100, balance 100 and 3000 points at rate 100 (a
							// deduction of 30) give remainPay -30, so the balance field becomes
							// "70.00".
							hasPriceEdit.setText("" + getTwoO(balanceUsed));
						} else {
							setWeixinZhifubaoShow(wxEnabled, aliEnabled);
							confirmButton.setText("还需支付 ¥"+getTwoO(remainPay));
						}
					}

				}
			}
		});
		pswEdit = (EditText) findViewById(R.id.et_total_psw);
		pswImage = (ImageView) findViewById(R.id.checkpay_psw);
		// While a finger is down the parent is told not to intercept, so a drag inside the
		// password field moves the field's text rather than the enclosing scroll view; ACTION_UP
		// hands control back. Returning false keeps the field's own touch handling.
		pswEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == pswEdit.getId()) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP: {
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					default:
						break;

					}
				}
				return false;
			}
		});
		pswEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Gaining focus marks the password as being typed; losing focus clears the mark only
			// once the field holds more than four characters.
			public void onFocusChange(View v, boolean hasFocus) {// 在textview中输入时，由于会切换按钮状态，中间状态时用变量标识
				if (hasFocus) {
					pswInputPending = true;
				} else {
					if (pswInputPending) {
						String newPayPsw = pswEdit.getText().toString();
						if (newPayPsw.length() > 4) {
							pswInputPending = false;
						}

					}
				}
			}
		});

		setPswButton = (Button) findViewById(R.id.btn_set_psd);// 设置密码
		forgetPswButton = (Button) findViewById(R.id.btn_forget_psd);// 忘记密码
		confirmButton = (Button) findViewById(R.id.confirm_pay_btn);
		forgetPswButton.setOnClickListener(this);
		setPswButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		wxRadio = (ImageView) findViewById(R.id.checkpay_rb_wx);
		zfbRadio = (ImageView) findViewById(R.id.checkpay_rb_zfb);

		wxLayout = (RelativeLayout) findViewById(R.id.rl_mode_wx);
		zfbLayout = (RelativeLayout) findViewById(R.id.rl_mode_zfb);
		wxLayout.setOnClickListener(this);
		zfbLayout.setOnClickListener(this);
		// onLayoutChange uses changes of this view's bottom edge to tell when the keyboard closes.
		findViewById(R.id.ydy_mix_pay_layout).addOnLayoutChangeListener(this);

		getFromIntent();
		_instance = this;

		// Clearing the shared number before anything is submitted means cancelOrder acts only on
		// an order created from this screen.
		CheckPayActivity.out_trade_no = "";
		PayCacheStore.clear();
		PayCacheStore.put("YDYPT_MALL_ORDER", emptyText);
		// A rise of the layout's bottom edge by more than a fifth of the screen counts as the
		// keyboard closing; on a 1920-pixel display that is 384 pixels.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		keyboardThreshold = screenHeight / 5;

		// Taps on these areas only hide the keyboard.
		findViewById(R.id.has_price_layout).setOnClickListener(this);
		findViewById(R.id.psw_layout).setOnClickListener(this);
		findViewById(R.id.set_psw_layout).setOnClickListener(this);
		findViewById(R.id.has_intel_layout).setOnClickListener(this);
		findViewById(R.id.ll_orderinfo).setOnClickListener(this);
	}

	/**
	 * Reads the order from the Intent and asks the server for payment options (request 250006). A
	 * missing or non-numeric total_fee throws here, as Float.parseFloat does for null or bad text.
	 */
	public void getFromIntent() {
		Intent in = getIntent();
		mallName = in.getStringExtra("mall_name");
		subject = in.getStringExtra("subject");
		category = in.getStringExtra("category");
		body = in.getStringExtra("body");
		imageUrl = in.getStringExtra("image");
		totalFee = Float.parseFloat(in.getStringExtra("total_fee"));
		orderPriceView.setText(getTwoO(totalFee) + "元");
		// usableBalance is still null, so the balance watcher clamps this field to 0.00 and hides
		// both channel rows. The next line sets balanceUsed back to the total, and the pay-info
		// response later rewrites the field once the real balance is known.
		hasPriceEdit.setText("" + getTwoO(totalFee));

		balanceUsed = totalFee;
		payMoney = Float.parseFloat(in.getStringExtra("PayMoney") == null ? "0"
				: in.getStringExtra("PayMoney").trim());// 需要支付的金额
		maxIntegrate = in.getStringExtra("max_integrate");
		outTradeNo = in.getStringExtra("out_trade_no");
		payGoodsType = in.getIntExtra("pay_goods_type", 0);
		memberType = in.getStringExtra("member_type");
		payGoodsId = in.getStringExtra("pay_goods_id");
		PayCacheStore.clear();
		PayCacheStore.put("PayMoney", emptyText);
		// A non-zero PayMoney becomes the amount used in all later arithmetic and in the request
		// below, while the price label and the balance field already show total_fee.
		if (payMoney != 0) {
			totalFee = payMoney;
		}
		
		User user = UserManager.getInstance().getUser();
		String userId=user.userName();
		float remain = totalFee;
		// An absent max_integrate is sent as an empty string.
		String integral  = maxIntegrate == null ? "" : maxIntegrate;

		PayInfoRequest payInforRequest = new PayInfoRequest(250006, MixPayActivity.this);
		payInforRequest.setParams(userId, String.valueOf(remain), integral);
		RequestManager.getInstance().sendRequest(payInforRequest);
	}

	/** 硬件返回键点击回调 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back cancels an open order before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelOrder();
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Runs even after an earlier cancelOrder from the back key; the guard on the stored number
		// and ifOrderFinish decides whether another cancel request goes out.
		cancelOrder();
	}

	@Override
	public void onBackPressClick(View v) {
		super.onBackPressClick(v);
		cancelOrder();
	};

	// 关闭页面时取消订单
	private void cancelOrder() {
		// Sends the cancel request (250009) only while an order number is stored and the order is
		// not marked finished; the reply clears the number and the cache.
		if (null != CheckPayActivity.out_trade_no  && 0 !=CheckPayActivity.out_trade_no.length() && !ifOrderFinish) {
			PayOrderRequest payOrderRequest = new PayOrderRequest(250009, MixPayActivity.this);
			payOrderRequest.setOutTradeNo(CheckPayActivity.out_trade_no);
			RequestManager.getInstance().sendRequest(payOrderRequest);
		}
	}

	/**
	 * Quotient rounded half up to two places, e.g. div(250, 100) is 2.5; a zero divisor makes
	 * BigDecimal.divide throw ArithmeticException.
	 */
	public double div(double v1, double v2) {
		return div(v1, v2, 2);
	}

	/**
	 * 提供（相对）精确的除法运算。
	 * 当发生除不尽的情况时，由scale参数指
	 * 定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public double div(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		// Double.toString gives the shortest decimal text, so the operands carry no binary noise.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */
	public double add(double v1, double v2) {
		// Unlike div and subtract, this builds from the exact binary value of each double; a float
		// such as 12.34f enters as 12.34000015..., and rounding the sum half up to cents brings it
		// back to 12.34.
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.add(b2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 提供精确的减法运算。
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */
	public double subtract(double v1, double v2) {
		// A widened float such as 12.34f becomes the text 12.34000015..., which the half-up scale
		// to cents trims back to 12.34.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	/**
	 * Set in onCreate to a fifth of the screen height; 0 until then.
	 */
	int keyboardThreshold = 0;
	int screenHeight = 0;

	/**
	 * A growth of the root view's bottom edge by more than keyboardThreshold is read as the
	 * keyboard closing; a zero old or new bottom is ignored. At that point a password entry longer
	 * than four characters, in an enabled field, stops counting as in progress.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 判断软键盘的弹起消失
		if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold) {// 软键盘收起
			// 有效的密码才进行键盘切换
			if (pswInputPending) {
				String newPayPsw = pswEdit.getText().toString();
				if (newPayPsw.length() > 4 && pswEdit.isEnabled()) {
					pswInputPending = false;

				}
			}
		}
	}

	/** 重写keydown事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also ends a pending password entry under the same length rule, and the key is
		// consumed while the progress dialog is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pswInputPending) {
				String newPayPsw = pswEdit.getText().toString();
				if (newPayPsw.length() > 4 && pswEdit.isEnabled()) {
					pswInputPending = false;
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public float getTwoPoint(double canUase) {
		// Truncates toward zero rather than rounding, on the decimal text of the value so that
		// 0.29 stays 0.29. For example 12.349 becomes 12.34, and -0.004 becomes 0. Differences
		// of less than a cent in either direction therefore end up as 0.
		return new BigDecimal(Double.toString(canUase)).setScale(2, BigDecimal.ROUND_DOWN)
				.floatValue();
	}

	/**
	 * Formats a float for display: String.valueOf gives "30.0" for 30, which gains a second zero
	 * to become "30.00", while "12.5" and "12.34" are left as they are.
	 */
	public String getTwoO(float str) {
		return String.valueOf(str).endsWith(".0") ? str + "0" : String
				.valueOf(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_orderinfo:
		case R.id.has_price_layout:
		case R.id.has_intel_layout:
		case R.id.psw_layout:
		case R.id.set_psw_layout:
			hideKeyboard();
			break;
		case R.id.rl_mode_wx:
			hideKeyboard();
			// Switching rows ends a pending password entry longer than four characters, as the
			// keyboard handlers do.
			String newText = pswEdit.getText().toString();
			if (newText.length() > 4 && pswEdit.isEnabled()) {
				pswInputPending = false;
			}
			// With nothing left to pay, a channel cannot be chosen; a negative remainder still
			// allows the choice.
			if (remainPay == 0) {
				return;
			}
			zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
			wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_selected_icon);
			payType = 2;
			break;
		case R.id.rl_mode_zfb:
			hideKeyboard();
			String newText1 = pswEdit.getText().toString();
			if (newText1.length() > 4 && pswEdit.isEnabled()) {
				pswInputPending = false;
			}
			if (remainPay == 0) {
				return;
			}
			zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_selected_icon);
			wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
			payType = 1;
			break;
		case R.id.confirm_pay_btn:
			hideKeyboard();
			PayCacheStore.clear();
			String payMallOrder = PayCacheStore.get("YDYPT_MALL_ORDER",
					"");
			// A stored order number means an earlier submit is still open: the dialog is shown,
			// payInProgress is set and the order is cancelled, and the 250009 reply then calls
			// submitPay.
			if (payMallOrder.length() > 0) {
				progressDialog.show();
				payInProgress = true;
				cancelOrder();
				return;
			}
			submitPay();

			break;
		case R.id.btn_set_psd:
		case R.id.btn_forget_psd:
			// Both password buttons open the security-center web page when logged in, and the
			// login screen otherwise.
			if (LoginUtil.isLoggedIn()) {
				ActivityRouter
						.openWeb(this,UrlConfig.SecurityCenter,
								"interactWeb", 1);
				
			} else {
				ActivityRouter
						.openLogin(this);
			}
			
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * Set when a confirm must first cancel an open order; the cancel reply clears it and
	 * resubmits.
	 */
	boolean payInProgress;

	// 兑换积分支付
	private void submitPay() {
		// With no channel enabled, any remainder, positive or negative, blocks submission.
		if (!aliEnabled && !wxEnabled && remainPay != 0) {
			ToastUtil.show(MixPayActivity.this, "填写金额不足，请修改后再提交");
			return;
		} else {
			// Using balance or points needs a password of at least six characters; an empty field
			// and one of one to five characters get different messages.
			if (balanceUsed != 0 || integralDeduct != 0) {// 使用余额或者积分
				if (pswEdit.getText().toString().length() > 5) {
				} else {
					if (pswEdit.getText().toString().length() == 0) {
						ToastUtil.show(MixPayActivity.this, "请输入支付密码");
						return;
					} else {
						ToastUtil.show(MixPayActivity.this, "支付密码错误，请重新输入");
						return;
					}

				}
			}

		}
		// orderRequesting blocks a second submit until the 250008 reply or error resets it.
		if (!orderRequesting) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			orderRequesting = true;

			PayOrderRequest submitPayRequest = new PayOrderRequest(250008, MixPayActivity.this);

			// The remainder is sent in yuan for Alipay and multiplied by 100 for any other
			// payType, e.g. 30.5 becomes "3050.0"; the points count goes exactly as typed.
			submitPayRequest.setParams("" + totalFee, "" + payType , body, balanceUsed == 0 ? "0" : "" + balanceUsed, intelNumEdit.getText().toString(), ""
					+ usableIntegrate, outTradeNo, payType == 1 ? ("" + remainPay) : ("" + remainPay * 100), subject,
					"",pswEdit.getText().toString(),imageUrl, payGoodsType, payGoodsId, memberType);
	
			RequestManager.getInstance().sendRequest(submitPayRequest);

		}
	}

	@Override
	public void onHttpError(HttpRequest request) {
		super.onHttpError(request);
		// Only a failed submit is handled: the flag and the dialog are reset so confirm works
		// again; other failed requests leave the state as it was.
		switch (request.getRequestId()) {
		case 250008:// 提交支付
			orderRequesting = false;
			progressDialog.dismiss();
			break;

		default:
			break;
		}
	}

	boolean orderRequesting = false;

	// 隐藏软键盘
	private void hideKeyboard() {

		// Hides the keyboard for whichever view in the window holds it, using the decor view's
		// token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onHttpResponse(HttpRequest request) {
		super.onHttpResponse(request);
		
		HttpResponse response = (HttpResponse) request.getResponse();
		JsonObject json = response.json;
		switch (request.getRequestId()) {
		case 250006:// 支付信息
			if (!json.get("code").getAsString().equals("1")) {
				Toast.makeText(MixPayActivity.this,
						json.get("msg").getAsString(),
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JsonObject datas = json.get("data").getAsJsonObject();
					aliEnabled = datas.get("ali_status").getAsBoolean();// 支付宝

					wxEnabled = datas.get("wx_status").getAsBoolean();// 微信

					// Shows the enabled channel rows and, if no channel is selected yet, selects a
					// default.
					setWeixinZhifubaoShow(wxEnabled, aliEnabled);
					usableBalance = datas.get("usable_balance").getAsString(); // 可用余额
					String left_integrate = datas.get("left_integrate")
							.getAsString(); // 剩余积分

					boolean banance_status = datas.get("banance_status") // 是否可以余额+第三方方式支付
							.getAsBoolean();

					// Only the whole-yuan part is kept: "0.80" gives 0, so with balance payment
					// off the field is disabled when less than one yuan is available.
					int bananceNum = 0;
					try {
						bananceNum = (int) Float.parseFloat(usableBalance
								.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!banance_status) {
						findViewById(R.id.has_price_layout).setVisibility(
								View.GONE);
						if (bananceNum == 0) {
							hasPriceEdit.setEnabled(false);
						}
						// The field is zeroed before usableBalance is, so the watcher run caused
						// here still uses the server balance as its cap; 0 is within any cap, so
						// balanceUsed becomes 0 either way.
						hasPriceEdit.setText("0");
						usableBalance = "0";
						balanceUsed = 0;
					} else {
						// Rewriting the total runs the watcher again, now with the real balance:
						// balance "50" and total 80 give a field of "50.00" and "还需支付 ¥30.00" on
						// the button.
						hasPriceEdit.setText(getTwoO(totalFee));
						hasPriceView.setText(usableBalance + "元");// 可用余额
					}

					boolean integral_status = datas.get("integral_status") // 是否可以积分+第三方方式支付
							.getAsBoolean();

					if (!integral_status) {
						intelNumEdit.setEnabled(false);
						findViewById(R.id.has_intel_layout).setVisibility(
								View.GONE);
					} else {
						// Points become usable only here; until then integralRate stays -1 and the
						// points field rejects input.
						integralRate = datas.get("integral_convert").getAsInt();
						usableIntegrate = datas.get("usable_integrate").getAsInt();
						intelUseNumView.setText("" + usableIntegrate);// 可用积分
						this.intelNumView.setText(left_integrate);// 剩余积分

					}

					// With neither balance nor points possible no password is asked for, so its
					// rows are hidden.
					if (!integral_status && !banance_status) {
						findViewById(R.id.psw_layout).setVisibility(View.GONE);
						findViewById(R.id.set_psw_layout).setVisibility(
								View.GONE);
					}

					// The form appears only after a successful parse; on an exception the toast
					// shows its message, and fields set before the failure keep their new values.
					findViewById(R.id.ydy_scroll).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.e("PAY_GET", "异常：" + e.getMessage());
					Toast.makeText(MixPayActivity.this,
							"异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case 250007:// 支付密码校验
			if (!json.get("code").getAsString().equals("1")) {
				pswImage
						.setBackgroundResource(R.drawable.pay_pw_error);
				Toast.makeText(MixPayActivity.this,
						json.get("msg").getAsString(),
						Toast.LENGTH_SHORT).show();
			} else {

				// A correct password locks the field, which the keyboard and row handlers check
				// through isEnabled.
				pswImage
						.setBackgroundResource(R.drawable.pay_pw_right);
				pswEdit.setEnabled(false);
			}
			break;
		case 250008:// 提交支付
			orderRequesting = false;
			progressDialog.dismiss();
			if (json.get("code").getAsString().equals("1")) {
				// The returned order number is what cancelOrder later cancels if the user leaves.
				CheckPayActivity.out_trade_no = json.get("out_trade_no") == null ? ""
						: json.get("out_trade_no").getAsString();
				// Balance and points covered the whole amount, so no channel is opened.
				if (payType == 0) {// 不用第三方支付

					if (payGoodsType == 0) {

						Intent orderIntent = new Intent(MixPayActivity.this,
								WebSrcViewActivity.class);
						orderIntent
								.putExtra(
										"sourceUrl",
										UrlConfig.orderDetail
												+ "?flag=1&out_trade_no="
												+ CheckPayActivity.out_trade_no);
						orderIntent.putExtra("page_type", "interactWeb");
						startActivity(orderIntent);
						PayCacheStore.clear();
						PayCacheStore.put("YDYPT_MALL_ORDER",
								emptyText);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
								
					} else {
						setPaySuccess();
						finish();
					}
					// Marking the order finished before onDestroy runs keeps cancelOrder from
					// cancelling an order that is already paid.
					ifOrderFinish = true;
					finish();
					return;
				}
				// With balance or points already spent, the number is cached so that a later
				// confirm cancels this order before submitting again.
				if (balanceUsed != 0 || integralDeduct != 0) {
					PayCacheStore.clear();
					PayCacheStore.put("YDYPT_MALL_ORDER",
							CheckPayActivity.out_trade_no);
				}
				payMoney = remainPay;
				if (payType == 2) {
					if (response.json.get("out_trade_no") == null) {
						Toast.makeText(MixPayActivity.this,
						json.get("msg").getAsString(),
						Toast.LENGTH_SHORT).show();
					} else {
						CheckPayActivity.out_trade_no = response.json
								.get("out_trade_no").getAsString();
						if (balanceUsed != 0 || integralDeduct != 0) {
							PayCacheStore.clear();
							PayCacheStore
									.put("YDYPT_MALL_ORDER",
											CheckPayActivity.out_trade_no);
						}
						JsonObject responseJson = response.json;

						try {
							// The signed fields come from the reply's body object; packageValue is
							// a fixed value rather than one read from the reply.
							PayReq req = new PayReq();
							JsonObject jsonObject = responseJson
									.getAsJsonObject("body");
							req.appId = jsonObject.get("appid").getAsString();
							req.nonceStr = jsonObject.get("noncestr")
									.getAsString();
							req.packageValue = "Sign=WXPay";
							req.partnerId = jsonObject.get("partnerid")
									.getAsString();
							req.prepayId = jsonObject.get("prepayid")
									.getAsString();
							req.timeStamp = jsonObject.get("timestamp")
									.getAsString();
							req.sign = jsonObject.get("sign").getAsString();
							wxApi = WXAPIFactory.createWXAPI(MixPayActivity.this, req.appId);
							wxApi.registerApp(req.appId);
							// Without WeChat installed, the order is cancelled and the stored
							// number and cache are cleared.
							if (!wxApi.isWXAppInstalled()) {
								cancelOrder();
								CheckPayActivity.out_trade_no = "";
								PayCacheStore.clear();
								PayCacheStore.put("YDYPT_MALL_ORDER",
										emptyText);
								DialogUtil.show(MixPayActivity.this, "支付失败，您还没有安装微信！",
										1);
								DialogUtil.dismiss();
								return;
							} else {
								wxApi.sendReq(req);
							}
						} catch (Exception e) {
							Log.e("PAY_GET", "异常：" + e.getMessage());
							Toast.makeText(MixPayActivity.this,
									"异常：" + e.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else if (payType == 1) {
					CheckPayActivity.out_trade_no = response.json.get("out_trade_no") == null ? ""
							: response.json.get("out_trade_no").getAsString();
					if (balanceUsed != 0 || integralDeduct != 0) {
						PayCacheStore.clear();
						PayCacheStore.put("YDYPT_MALL_ORDER",
								CheckPayActivity.out_trade_no);
					}

					payInfo = response.getOrderString();
					// Restores "&notify_url" in the order string, where the leading "&not" has
					// come back as the single "¬" character (the HTML entity for that sign).
					// Without it the notify_url parameter reaches Alipay with the wrong name.
					payInfo = payInfo.replace("¬ify_url", "&notify_url");

					// PayTask.pay blocks until the user is done in Alipay, so it runs on a new
					// thread, and its result string goes back to the main thread through
					// payHandler with what = 1.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(MixPayActivity.this);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(payInfo, true);

							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							payHandler.sendMessage(msg);
						}
					};
					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			} else {
				Toast.makeText(MixPayActivity.this, json.get("msg")
						.getAsString(), Toast.LENGTH_SHORT).show();
			}
			break;
		case 250005:// 支付结果校验
			// Goods type 0 opens the order detail page; types 1 and 2 show the success dialog so
			// that finish returns RESULT_CODE_PAY; any other type only finishes.
			switch (payGoodsType) {
			case 0:

				Intent orderIntent = new Intent(MixPayActivity.this,
						WebSrcViewActivity.class);
				orderIntent
						.putExtra(
								"sourceUrl",
								UrlConfig.orderDetail
										+ "?flag=1&out_trade_no="
										+ CheckPayActivity.out_trade_no);
				orderIntent.putExtra("page_type", "interactWeb");
				startActivity(orderIntent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);

				break;
			case 1:
			case 2:
				setPaySuccess();
				break;
			}
			// The order is marked finished and the stored number cleared, so the cancel in
			// onDestroy sends nothing.
			ifOrderFinish = true;
			finish();
			PayCacheStore.clear();
			PayCacheStore.put("YDYPT_MALL_ORDER",
					emptyText);
			CheckPayActivity.out_trade_no = "";
			
			break;
		case 250009:// 取消订单
			// The cancel reply clears the stored number and the cache whatever its code; a pending
			// confirm is then resubmitted.
			PayCacheStore.clear();
			PayCacheStore.put("YDYPT_MALL_ORDER",
					emptyText);
			CheckPayActivity.out_trade_no = "";
			
			if (payInProgress) {
				payInProgress = false;
				submitPay();
			}
			break;
		}

	}

	/**
	 * Shows or hides each channel row. When payType is 0 the WeChat row is selected first, and the
	 * Alipay check then sees payType 2, so with both enabled WeChat is the default; the watchers
	 * call this each time a remainder reappears, which after a reset to 0 selects the default
	 * again.
	 */
	public void setWeixinZhifubaoShow(boolean showWeixin, boolean showZhifubao) {
		if (showWeixin) {
			wxLayout.setVisibility(View.VISIBLE);
			if (payType == 0) {
				zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
				wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_selected_icon);
				payType = 2;
			}
		} else {
			wxLayout.setVisibility(View.GONE);
		}
		if (showZhifubao) {
			zfbLayout.setVisibility(View.VISIBLE);
			if (payType == 0) {
				zfbRadio.setBackgroundResource(R.drawable.ydypt_checkpay_selected_icon);
				wxRadio.setBackgroundResource(R.drawable.ydypt_checkpay_normal_icon);
				payType = 1;
			}
		} else {
			zfbLayout.setVisibility(View.GONE);
		}
	}

	public int getPayGoodsType() {
		return payGoodsType;
	}

	/**
	 * The flag makes finish return RESULT_CODE_PAY to the caller.
	 */
	public void setPaySuccess() {
		DialogUtil.show(MixPayActivity.this, "支付成功");
		paySucceeded = true;
	}

	@Override
	public void finish() {
		// Without a successful payment no result is set here.
		if(paySucceeded) {
			Intent intent = new Intent();
			intent.putExtra("paySuccess", true);
			setResult(RESULT_CODE_PAY, intent);
		}
		super.finish();
	}

	/**
	 * Builds "ydy_" followed by a 17-digit local timestamp down to milliseconds; two calls within
	 * the same millisecond give the same number.
	 */
	public static String createOrderNum() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String str = sdf.format(date);
		String out_trade_no = "ydy_" + str;
		return out_trade_no;
	}
	
	/**
	 * Static, so one value is shared by all instances: onCreate resets it, the success paths set
	 * it, and cancelOrder does nothing while it is true.
	 */
	public static boolean ifOrderFinish;
	
}
