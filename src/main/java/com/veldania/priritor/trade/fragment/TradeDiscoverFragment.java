/*
 * Builds the discover tab: a title, an entry that opens ScaningActivity, and a list of link items
 * fetched with one request. A response carrying JSON is saved to shared preferences and parsed
 * into data; when the request fails or has no JSON, the saved copy is parsed instead, so the list
 * can still fill without a response. The list is sized to its rows inside a scroll view, and a tap
 * chooses a web page, a search screen, a detail page or the team screen by the item's type code.
 */
package com.veldania.priritor.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.activity.NewHomeActivity;
import com.veldania.priritor.activity.SRPActivity;
import com.veldania.priritor.activity.ScaningActivity;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.ent.util.DensityUtil;
import com.veldania.priritor.fragment.BaseTabFragment;
import com.veldania.priritor.module.SearchResultItem;
import com.veldania.priritor.module.User;
import com.veldania.priritor.net.HttpJsonResponse;
import com.veldania.priritor.net.UrlConfig;
import com.veldania.priritor.net.volley.CRequestProcess;
import com.veldania.priritor.net.volley.CVolleyRequest;
import com.veldania.priritor.trade.model.CarouselAdItem;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.pedometer.activity.MyTeamActivity;
import com.veldania.priritor.trade.ui.helper.IntentHelper;
import com.veldania.priritor.utils.IntentUtil;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDiscoverFragment extends BaseTabFragment implements
		View.OnClickListener, View.OnTouchListener {

	private NewHomeActivity mActivity;

	/**
	 * This is static, so the double-click window is shared by every instance of this fragment.
	 */
	private static long lastClickTime;
	private View root;
	protected CRequestProcess mVolley;

	private ListView discover_list;
	private View discover_event;
	private TextView txtTitle;

	private TradeDiscoverAdapter tradeDiscoverAdapter;
	/**
	 * Filled by parseCircleImage and read by position in both the adapter and the item click
	 * listener, so their indexes line up.
	 */
	private List<CarouselAdItem> data;

	public TradeDiscoverFragment() {

	}

	public TradeDiscoverFragment(NewHomeActivity activity) {
		super();
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.trade_discover_layout, container,
				false);
		mVolley = new CRequestProcess(getActivity(), "TradeDiscover");
		initView(root);
		initData();
		return root;
	}

	private void initData() {
		// data and the adapter are created before the request is sent, because the response
		// callback writes into them.
		data = new ArrayList<CarouselAdItem>();
		tradeDiscoverAdapter = new TradeDiscoverAdapter();

		CVolleyRequest request = new CVolleyRequest();
		request.addParams("flag", "3");
		request.setmMethod(1);
		request.setUrl(TradeUrlConfig.LEAGUE_HOME_CIRCLE_IMAGE);
		request.setCallBack(this);
		// Results arrive in onHttpResponse, or in onHttpError, which forwards to it with an empty
		// response.
		mVolley.doRequest(request);
	}

	@Override
	public void onHttpResponse(CVolleyRequest request) {
		super.onHttpResponse(request);
		HttpJsonResponse response = (HttpJsonResponse) request.getResponse();
		JsonObject json = response.json;
		// Every response that carries JSON overwrites the saved copy before parsing, even when its
		// state is not 200.
		if (json != null) {
			String jsonString = json.toString();
			// 请求到数据 保存 并展示
			try {
				SYSharedPreferences.getInstance().putString(
						"LEAGUE_DISCOVER_IMAGE", jsonString);
				parseCircleImage(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 请求失败
			String jsonString = SYSharedPreferences.getInstance().getString(
					"LEAGUE_DISCOVER_IMAGE", "");
			// A saved string of ten characters or fewer, including the empty default, counts as
			// nothing saved and is skipped.
			if (jsonString.length() > 10) {
				try {
					// 展示保存的图片
					parseCircleImage(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onHttpError(CVolleyRequest request) {
		// 请求失败：应答没有 JSON，同样展示保存的数据
		request.setResponse(new HttpJsonResponse(null));
		// Passing through onHttpResponse gives both kinds of failure a single fallback path.
		onHttpResponse(request);
	}

	/**
	 * Only a state of 200 with a non-empty data.list fills the list; items are appended to data
	 * without clearing it first, and JSON errors propagate to the callers, which print them.
	 */
	private void parseCircleImage(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		if (root.getInt("state") == 200) {
			JSONArray array = root.getJSONObject("data").getJSONArray("list");
			int size = array.length();
			if (array.length() > 0) {
				for (int i = 0; i < size; i++) {
					CarouselAdItem item = CarouselAdItem
							.newInstanceWithStr(array.getJSONObject(i));
					try {
						// data holds a nested JSON string whose keyword and srpid replace the
						// outer ones; if it fails to parse, the outer values stay and the item is
						// still added.
						if (item.data != null) {
							CarouselAdItem tempItem = CarouselAdItem
									.newInstanceWithStr(new JSONObject(
											item.data));
							item.keyword = tempItem.keyword;
							item.srpid = tempItem.srpid;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					data.add(item);
				}
				initViewParam(data.size());
				discover_list.setAdapter(tradeDiscoverAdapter);
				tradeDiscoverAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	private void initViewParam(int itemNum) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) discover_list
				.getLayoutParams();
		// Each row gets dip2px(context, 51), so three items make the list three times that tall;
		// this fixed height lets every row show inside the surrounding scroll view.
		params.height = (DensityUtil.dip2px(context, 51)) * itemNum;
		discover_list.setLayoutParams(params);

		ScrollView scrollView = (ScrollView) root
				.findViewById(R.id.discover_scrollview);
		// Scrolls to x 10, y 0, which brings the scroll view back to the top after the list has
		// grown.
		scrollView.smoothScrollTo(10, 0);
	}

	private void initView(View root) {
		// onTouch returns true, so touches that reach the root are consumed there.
		root.setOnTouchListener(this);

		txtTitle = (TextView) root.findViewById(R.id.trade_txttitle);
		txtTitle.setText("发现");

		discover_event = root.findViewById(R.id.discover_event);
		discover_event.setOnClickListener(this);

		discover_list = (ListView) root.findViewById(R.id.discover_list);

		discover_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes data directly; a null type or any unlisted code, including 2,
				// does nothing.
				CarouselAdItem item = data.get(position);

				if (item.type != null) {

					// 网页链接（3）
					if (item.type.equals("3")) {
						IntentUtil.gotoWeb(context, item.url, "interactWeb");
					}
					// 内部链接 （2，不用管）
					else if (item.type.equals("2")) {
						// 搜索关键字链接（4）
					} else if (item.type.equals("4")) {
						IntentUtil.gotoSrp(context, item.keyword, item.srpid);
					} else if (item.type.equals("5")) { // 进入另外一个srp
						Intent intent = new Intent(context, SRPActivity.class);
						intent.putExtra("keyword", item.keyword);
						intent.putExtra("srpId", item.srpid);
						intent.putExtra("md5", item.md5);
						IntentHelper.startActivityWithAnim(context, intent);

					} else if (item.type.equals("6")) {
						Intent webIntent = new Intent(context,
								WebSrcViewActivity.class);
						String sourceUrl = null;// 为详情页赋值
						try {
							// Type 6 encodes the item URL in UTF-8 and wraps it into a content URL
							// with the fixed keyword and srp id; the catch falls back to the raw
							// URL, though every Java platform supports UTF-8.
							String tmpurl = "&keyword=" + TradeUrlConfig.SRP_KW
									+ "&srpId=" + TradeUrlConfig.SRP_ID
									+ "&url="
									+ URLEncoder.encode(item.url, "UTF-8");
							sourceUrl = UrlConfig.urlContent + tmpurl;

							Bundle bundle = new Bundle();
							SearchResultItem sr = new SearchResultItem();
							sr.setKeyword(TradeUrlConfig.SRP_KW);
							sr.setSrpId(TradeUrlConfig.SRP_ID);
							sr.setUrl(item.url);
							sr.setTitle(item.title);
							bundle.putSerializable("searchResultItem", sr);
							webIntent.putExtras(bundle);
							webIntent.putExtra("isFromTradeHome", true);
							webIntent.putExtra("sourceUrl", sourceUrl);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							webIntent.putExtra("sourceUrl", item.url);
						}
						IntentHelper.startActivityWithAnim(context, webIntent);
					} else if (item.type.equals("11")) {
						User user = SYUserManager.getInstance().getUser();
						String name = null;
						// Type 11 needs a user of type 1 with a non-empty name; any other case
						// goes to login instead of the team screen.
						if (user != null
								&& "1".equals(user.userType())) {
							name = user.name();
						}
						if (TextUtils.isEmpty(name)) {
							IntentUtil.gotoLogin(context, "act_my_team",
									"", "天天万步", "");
						} else {
							Intent intent = new Intent(context,
									MyTeamActivity.class);
							IntentHelper.startActivityWithAnim(context, intent);
						}

					}
				}

			}
		});
	}

	/**
	 * Returns true for a second tap less than 800 ms after the last accepted one, without moving
	 * lastClickTime: taps at 1000, 1500 and 1900 ms give false, true, false, because 1900 is 900
	 * ms after 1000. A zero or negative gap counts as a new tap.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	class TradeDiscoverAdapter extends BaseAdapter {

		/**
		 * Shared by all rows; images are cached in memory and on disc so that recycled rows can
		 * reuse them.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public CarouselAdItem getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0, so taps are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.trade_discover_list_item, null);
				holder.img_icon = (ImageView) convertView
						.findViewById(R.id.img_discover_icon);
				holder.txt_title = (TextView) convertView
						.findViewById(R.id.txt_discover_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row loses its old background before the image for the new position is
			// loaded into it.
			holder.img_icon.setBackgroundResource(0);
			imageLoader.displayImage(data.get(position).picurl, holder.img_icon,
					options);
			 
			holder.txt_title.setText(data.get(position).title);
			return convertView;
		}

	}

	public static class ViewHolder {
		ImageView img_icon;
		TextView txt_title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_event:
			if (!isFastDoubleClick()) {
				Intent intent = new Intent(context, ScaningActivity.class);
				context.startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}
}
