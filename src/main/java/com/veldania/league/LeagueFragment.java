/*
 * Shows a tab screen with a header carousel, four image tiles, a horizontal row of up to nine
 * interest circles and a list of activities. Each section is filled from a network response, and a
 * copy kept in SharedPreferences is used when there is no fresh data. initView binds the views and
 * then starts three loads: tile images return to carouHomeSuccess, circles return to
 * onHttpResponse, and activities return to requestActiveResult. The parsers refill the shared
 * lists interestLists and activeLists in place and then call the matching show method, which
 * rebuilds that section's adapter. Most actions open their target only for a logged-in user of
 * type "1" with a non-empty name, and otherwise go to login.
 */
package com.veldania.league;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tuita.sdk.im.db.module.MessageRecent;
import com.umeng.analytics.MobclickAgent;
import com.upyun.api.utils.Base64Coder;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.activity.NewHomeActivity;
import com.veldania.priritor.activity.SRPActivity;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.ent.util.DensityUtil;
import com.veldania.priritor.fragment.BaseTabFragment;
import com.veldania.priritor.im.services.ImserviceHelp;
import com.veldania.priritor.module.SearchResultItem;
import com.veldania.priritor.module.User;
import com.veldania.priritor.net.HttpJsonResponse;
import com.veldania.priritor.net.UrlConfig;
import com.veldania.priritor.net.volley.CRequestProcess;
import com.veldania.priritor.net.volley.CVolleyRequest;
import com.veldania.priritor.trade.model.CarouselAdItem;
import com.veldania.priritor.trade.net.AQueryHelper;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.pedometer.activity.CreateTeamActivity;
import com.veldania.priritor.trade.pedometer.activity.MyTeamActivity;
import com.veldania.priritor.trade.pedometer.activity.StepIndexActivity;
import com.veldania.priritor.trade.pedometer.model.PlatformActiveBean;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.trade.ui.CardLoadingHelper;
import com.veldania.priritor.trade.ui.helper.DialogHelper;
import com.veldania.priritor.trade.ui.helper.IntentHelper;
import com.veldania.priritor.trade.ui.helper.PedCarouselHelper;
import com.veldania.priritor.trade.util.TradeFileUtils;
import com.veldania.priritor.trade.util.TradeSharedPreferences;
import com.veldania.priritor.utils.IntentUtil;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;
import com.veldania.priritor.utils.StringUtils;
import com.veldania.priritor.view.MyHorizontalScrollView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LeagueFragment extends BaseTabFragment implements OnClickListener {
	/**
	 * Inflated layout, kept so the show methods can look up their views again after onCreateView
	 * returns.
	 */
	private View root;
	private AQuery aQuery;
	private SYSharedPreferences sysp;
	private LinearLayout ped_carousel_layout;
	private ImageButton msg_tab_more_imgbtn;
	private RelativeLayout league_home_layout;
	/**
	 * Volley processor; requests built with setCallBack(this) deliver their result to
	 * onHttpResponse.
	 */
	CRequestProcess mVolley;

	private MyHorizontalScrollView team_recommend_content;
	private ListView active_content;
	private View team_recommend_title;
	private View active_title;
	private GridView teamGridView;// 推荐圈子
	private LeagueTeamRecomAdapter interestAdapter;// 兴趣圈 、历史圈子
	private LeagueActvieAdapter activeAdapter;
	/**
	 * Backing list of interestAdapter, cleared and refilled in place by getInterstCircle and
	 * parseInterstJson. It also receives the two placeholder entries when there are no circles.
	 */
	private List<PlatformActiveBean> interestLists = new ArrayList<PlatformActiveBean>();// 兴趣圈子
	/**
	 * Backing list of activeAdapter; parseActive replaces its contents only when a response has at
	 * least one activity, so an empty response keeps the previous entries.
	 */
	private List<PlatformActiveBean> activeLists = new ArrayList<PlatformActiveBean>();// 活动列表
	private CardLoadingHelper progressDialog;

	/**
	 * Target of the activity section's "more" link, set by parseActive; until a response parses it
	 * stays empty.
	 */
	private String more_url = "";
	private ImageView leagueCreationService, leagueInterstCircle,
			leagueVolunteer, leagueYoungVoice;
	private PopupWindow mTabMsgPopupWindow;

	/**
	 * Alert texts used by onCreateView when step detection is on but no account is logged in.
	 */
	private String title = "友情提示";
	private String msg = "您未登录账号，我们只能按照您上次登录使用账号作为用户记录步数数据。未登录状态下无法使用绝大多数统计功能，建议您登录后使用计步功能。";
	private String loginStr = "登录";
	private String userStr = "直接使用";

	/**
	 * Prefix combined with the decoded stored user name to build a per-account key for the cached
	 * circle response.
	 */
	public static final String MYTEAMINFO = "myteam_tradeHome";
	/**
	 * Set true when the user leaves through a circle item or the circle "more" link; refresh and
	 * refreshTeam reset it to false.
	 */
	public boolean refreshView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's own layout attributes are not applied here.
		root = inflater.inflate(R.layout.league_home_layout, null);
		aQuery = new AQuery(context);
		mVolley = new CRequestProcess(getActivity(), "TradeDiscover");
		sysp = SYSharedPreferences.getInstance();
		// Must run before initCarouselView, which reads ped_carousel_layout assigned inside
		// initView.
		initView(root);
		initCarouselView(inflater);
		User user = SYUserManager.getInstance().getUser();
		// The name and id of the last account are stored Base64-encoded and are decoded before the
		// emptiness checks below.
		String username = Base64Coder.decodeString(SYSharedPreferences
				.getInstance().getString("trade_username", ""));
		String userId = Base64Coder.decodeString(SYSharedPreferences
				.getInstance().getString("trade_userid", ""));
		// The login prompt is offered only when step detection is enabled, no named user is logged
		// in, and a previous account's name and id are both still stored.
		if (sysp.getBoolean(
				PedUtils.getPerenceByName("stepDetectorState"), false)
				&& (user == null || StringUtils.isEmpty(user.userName()))
				&& StringUtils.isNotEmpty(username)
				&& StringUtils.isNotEmpty(userId)) {
			TradeSharedPreferences preferences = TradeSharedPreferences
					.getInstance();
			// The per-account flag defaults to true, so the dialog appears only after the flag has
			// been saved as false for that stored name.
			if (preferences.getBoolean(
					PedUtils.getPerenceWithUserName("is_frist_set",
							username), true) == false) {
				// The positive button goes to login with source "ped"; the negative button only
				// closes the dialog.
				DialogHelper.showAlert(getActivity(), msg, title, loginStr,
						userStr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								IntentUtil.gotoLogin(getActivity(), "ped", "",
										"计步", null);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
			}
		}

		return root;
	}

	/**
	 * Sizes the carousel to the full screen width at a 353:139 ratio. For example, a width of 1080
	 * gives a height of 139 * 1080 / 353 = 425 after integer division. Multiplying before dividing
	 * keeps that precision. The method then inflates ped_carousel into the container and starts
	 * PedCarouselHelper's leagueHomeResult load with mode 1.
	 */
	private void initCarouselView(LayoutInflater inflater) {
		LinearLayout.LayoutParams layoutParams = (LayoutParams) ped_carousel_layout
				.getLayoutParams();
		int wide = context.getWindowManager().getDefaultDisplay().getWidth();
		layoutParams.width = wide;
		layoutParams.height = 139 * wide / 353;
		ped_carousel_layout.setLayoutParams(layoutParams);

		View view = inflater.inflate(R.layout.ped_carousel, null);
		ped_carousel_layout.addView(view);

		PedCarouselHelper carouselHelper = new PedCarouselHelper(context, view,
				aQuery, inflater, 1);
		carouselHelper.leagueHomeResult();
	}

	/**
	 * Binds views and sizes the four tiles with default tags. It then creates the activity section
	 * empty, so the section stays hidden, and only then starts the tile, circle and activity
	 * requests, whose callbacks need these views.
	 */
	private void initView(View root) {
		progressDialog = new CardLoadingHelper(context,
				root.findViewById(R.id.load_root_card), true);

		ped_carousel_layout = (LinearLayout) root
				.findViewById(R.id.ped_carousel_layout);
		msg_tab_more_imgbtn = (ImageButton) root
				.findViewById(R.id.msg_tab_more_imgbtn);
		league_home_layout = (RelativeLayout) root
				.findViewById(R.id.trade_fragment_bar);
		msg_tab_more_imgbtn.setOnClickListener(this);
		root.findViewById(R.id.ped_detector_btn).setOnClickListener(this);
		// A tap anywhere on the carousel container opens StepIndexActivity.
		ped_carousel_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, StepIndexActivity.class));
			}
		});
		leagueCreationService = (ImageView) root
				.findViewById(R.id.league_creation_service);
		leagueInterstCircle = (ImageView) root
				.findViewById(R.id.league_interst_circle);
		leagueVolunteer = (ImageView) root.findViewById(R.id.league_volunteer);
		leagueYoungVoice = (ImageView) root
				.findViewById(R.id.league_young_voice);
		int screenWide = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		initImageView(leagueCreationService, screenWide);
		initImageView(leagueInterstCircle, screenWide);
		initImageView(leagueVolunteer, screenWide);
		initImageView(leagueYoungVoice, screenWide);
		active_title = root.findViewById(R.id.active_title);

		((TextView) active_title.findViewById(R.id.home_include_title))
				.setText("活动");
		// Hidden until avtiveShow is given a non-empty list.
		active_title.setVisibility(View.GONE);
		// Creates active_content and activeAdapter before any activity data arrives.
		avtiveShow(new ArrayList<PlatformActiveBean>());

		leagueHomeResult();
		getInterstCircle();
		getActives();

	}

	/**
	 * Each tile is 90/360 of the screen width with a 170:135 aspect ratio. For a width of 1080
	 * that gives 270 by 135 * 270 / 170 = 214. The tag set here is what onClick reads until
	 * parseCircleImage replaces it with the matching server item.
	 */
	private void initImageView(ImageView image, int wide) {
		int viewWidth = wide * 90 / 360;
		int viewHeight = 135 * viewWidth / 170;
		LinearLayout.LayoutParams params = (LayoutParams) image
				.getLayoutParams();
		params.width = viewWidth;
		params.height = viewHeight;
		image.setLayoutParams(params);
		CarouselAdItem carouselAdItem = new CarouselAdItem();
		carouselAdItem.keyword = "青年之声";
		carouselAdItem.srpid = "76b05d143bf282e81b5c69a50ce2033a";
		image.setTag(carouselAdItem);
		image.setOnClickListener(this);
	}

	/**
	 * Clears refreshView and reloads circles: cached data is shown first, then the network request
	 * is sent.
	 */
	@Override
	public void refresh() {
		refreshView = false;
		getInterstCircle();
	}

	/**
	 * Recomputes unread counts on the current circles in place and redraws the grid; an empty list
	 * is skipped.
	 */
	public void refreshUnreadNum() {
		if (interestLists != null && interestLists.size() > 0) {
			initCircleUnreadInfo(interestLists);
			interestAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the same team request as getInterstCircle, but without clearing the list or reading
	 * the cache. The reply still arrives in onHttpResponse, which reparses and re-caches it. Users
	 * who are not logged in get no request.
	 */
	public void refreshTeam() {
		refreshView = false;
		String name = null;
		User user = SYUserManager.getInstance().getUser();
		if (user != null && "1".equals(user.userType())) {
			name = user.name();
		}
		if (!TextUtils.isEmpty(name)) {
			CVolleyRequest request = new CVolleyRequest();
			request.addParams("userId", user.userId() + "");
			request.addParams("app_name", TradeUrlConfig.IGID);
			request.setmMethod(1);
			request.setUrl(TradeUrlConfig.TRADE_PED_MYTEAM);
			request.setCallBack(this);
			mVolley.doRequest(request);
		}
	}

	/**
	 * Rebuilds the activity list on each call. The adapter always wraps activeLists; the argument
	 * only supplies the row count. The height is fixed at (int)(num * 90.5) + 65 dp, so 3 rows
	 * give 271 + 65 = 336 dp.
	 */
	private void avtiveShow(List<PlatformActiveBean> list) {
		int num = list.size();
		// 活动列表数据
		active_content = (ListView) root.findViewById(R.id.active_content);

		active_content.setBackgroundColor(Color.parseColor("#f0f0f0"));
		activeAdapter = new LeagueActvieAdapter(context, activeLists);
		active_content.setAdapter(activeAdapter);
		LinearLayout.LayoutParams params1 = (LayoutParams) active_content
				.getLayoutParams();
		params1.height = DensityUtil.dip2px(context, (int) (num * 90.5) + 65);
		active_content.setLayoutParams(params1);

		// Taps log an analytics event and open the item's detail_url with request code 18.
		active_content.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MobclickAgent.onEvent(getActivity(), "PlatformActivityID");
				Intent intent = new Intent(context, WebSrcViewActivity.class);
				intent.putExtra("page_type", "nopara");
				intent.putExtra("sourceUrl",
						activeLists.get(position).detail_url);
				exActivityAnimation(context, intent, 18);
			}
		});

		active_title.setVisibility(View.VISIBLE);
		TextView active_icon = (TextView) active_title
				.findViewById(R.id.home_include_title_icon);
		RelativeLayout.LayoutParams acParams = (RelativeLayout.LayoutParams) active_icon
				.getLayoutParams();
		acParams.width = DensityUtil.dip2px(context, 16);
		acParams.height = DensityUtil.dip2px(context, 19);
		active_icon.setLayoutParams(acParams);
		active_icon.setBackgroundResource(R.drawable.league_home_active);
		// more_url is read when the link is clicked, so it uses the latest value set by
		// parseActive.
		active_title.findViewById(R.id.home_include_more).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								WebSrcViewActivity.class);
						intent.putExtra("sourceUrl", more_url);
						exActivityAnimation(context, intent, 18);
					}
				});
		// An empty list hides both the title and the list, overriding the VISIBLE set above.
		if (num == 0) {
			active_title.setVisibility(View.GONE);
			active_content.setVisibility(View.GONE);
		} else {
			active_title.setVisibility(View.VISIBLE);
			active_content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a new popup on each press of the menu button. Focusable, outside-touchable and a
	 * non-null background let a touch outside or the back key dismiss it. Two rows only dismiss
	 * the popup. The other two open a web page for a logged-in user and otherwise go to login.
	 */
	private void createMorePupWindow() {
		View popupView = getActivity().getLayoutInflater().inflate(
				R.layout.league_pop_more_pop, null);
		mTabMsgPopupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTabMsgPopupWindow.setFocusable(true);
		mTabMsgPopupWindow.setOutsideTouchable(true);
		mTabMsgPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupView.findViewById(R.id.im_chat_scanning_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mTabMsgPopupWindow != null)
							mTabMsgPopupWindow.dismiss();
					}
				});
		popupView.findViewById(R.id.im_chat_create_im_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mTabMsgPopupWindow != null)
							mTabMsgPopupWindow.dismiss();
						String name = null;
						User user = SYUserManager.getInstance().getUser();
						if (user != null && "1".equals(user.userType())) {
							name = user.name();
						}
						if (!TextUtils.isEmpty(name)) {
							Intent intent = new Intent(context,
									WebSrcViewActivity.class);
							intent.putExtra("sourceUrl",
									TradeUrlConfig.LEAGUE_HOME_MY_ACTIVE);
							exActivityAnimation(context, intent, 18);
						} else {
							IntentUtil.gotoLogin(context, "", "", "天天万步", "");
						}
					}
				});
		popupView.findViewById(R.id.im_chat_add_friend_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mTabMsgPopupWindow != null)
							mTabMsgPopupWindow.dismiss();
					}
				});
		popupView.findViewById(R.id.im_active_create_im_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mTabMsgPopupWindow != null)
							mTabMsgPopupWindow.dismiss();
						String name = null;
						User user = SYUserManager.getInstance().getUser();
						if (user != null && "1".equals(user.userType())) {
							name = user.name();
						}
						if (!TextUtils.isEmpty(name)) {
							Intent intent = new Intent(context,
									WebSrcViewActivity.class);
							intent.putExtra("sourceUrl",
									TradeUrlConfig.LEAGUE_HOME_MY_PREJECT);
							exActivityAnimation(context, intent, 18);
						} else {
							IntentUtil.gotoLogin(context, "", "", "", "");
						}
					}
				});

	}

	/**
	 * Starts the intent for a result with a left-slide transition, posted to the UI thread. The
	 * result goes to the host Activity's onActivityResult, not to this fragment. A context that is
	 * not an Activity makes this a no-op.
	 */
	private void exActivityAnimation(final Context context,
			final Intent intent, final int requestCode) {
		if (context != null && (context instanceof Activity)) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Activity) context).startActivityForResult(intent,
							requestCode);
					((Activity) context).overridePendingTransition(
							R.anim.left_in, R.anim.left_out);
				}
			});
		}
	}

	/**
	 * Builds the two placeholder entries marked noneTeam. The grid click handler tells them apart
	 * by comparing team_name with the "create" label.
	 */
	private List<PlatformActiveBean> initActvieInfo() {
		List<PlatformActiveBean> teamLists = new ArrayList<PlatformActiveBean>();
		PlatformActiveBean joinTeam = new PlatformActiveBean();
		joinTeam.team_name = "加入圈子";
		joinTeam.noneTeam = true;
		teamLists.add(joinTeam);

		PlatformActiveBean createTeam = new PlatformActiveBean();
		createTeam.team_name = "创建圈子";
		createTeam.noneTeam = true;
		teamLists.add(createTeam);
		return teamLists;
	}

	/**
	 * When list is empty, the two placeholders are appended to interestLists and two columns are
	 * used. Callers pass either interestLists itself or a fresh empty list.
	 */
	private void interstCircleShow(List<PlatformActiveBean> list) {
		int num = list.size();
		if (num == 0) {
			interestLists.addAll(initActvieInfo());
			num = 2;
		}

		team_recommend_content = (MyHorizontalScrollView) root
				.findViewById(R.id.team_recommend_content);
		teamGridView = team_recommend_content.getGridView();

		teamGridView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		interestAdapter = new LeagueTeamRecomAdapter(context, interestLists);
		teamGridView.setAdapter(interestAdapter);

		teamGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				String name = null;
				User user = SYUserManager.getInstance().getUser();
				refreshView = true;
				// Placeholder entries open team creation or the user's team list, or login if
				// needed. Each route uses its own login source tag. Real circles open their circle
				// page.
				if (interestLists.get(index).noneTeam) {
					if (interestLists.get(index).team_name.equals("创建圈子")) {
						if (user != null && "1".equals(user.userType())) {
							name = user.name();
						}
						if (!TextUtils.isEmpty(name)) {
							Intent intent = new Intent(context,
									CreateTeamActivity.class);
							exActivityAnimation(context, intent, 18);
						} else {
							IntentUtil.gotoLogin(context, "act_tream_join", "",
									"天天万步", "");
						}
					} else {
						if (user != null && "1".equals(user.userType())) {
							name = user.name();
						}
						if (!TextUtils.isEmpty(name)) {
							Intent intent = new Intent(context,
									MyTeamActivity.class);
							intent.putExtra(StepIndexActivity.DETAIL, "home");
							exActivityAnimation(context, intent, 18);
						} else {
							IntentUtil.gotoLogin(context, "act_my_recom", "",
									"天天万步", "");
						}

					}
				} else {
					PlatformActiveBean info = interestLists.get(index);
					IntentUtil.gotoCircleIndex(context, info.circle_srpid,
							info.team_name, info.team_name, info.interest_logo,
							info.group_id);
				}
			}
		});
		LinearLayout.LayoutParams params = (LayoutParams) teamGridView
				.getLayoutParams();
		// The grid holds all items in one row, so its width is num columns of 205 dp plus 10 dp; 3
		// circles give 625 dp. A single item fills the screen width.
		if (num > 1) {
			params.width = DensityUtil.dip2px(context, 205) * num
					+ DensityUtil.dip2px(context, 10);
		} else {
			params.width = context.getWindowManager().getDefaultDisplay()
					.getWidth();
		}

		params.height = DensityUtil.dip2px(context, 97);
		teamGridView.setLayoutParams(params);
		teamGridView.setColumnWidth(DensityUtil.dip2px(context, 205));
		// One column per item keeps every circle in a single row.
		teamGridView.setNumColumns(num);
		team_recommend_title = root
				.findViewById(R.id.team_recommend_title);

		((TextView) team_recommend_title
				.findViewById(R.id.home_include_title)).setText("我的兴趣圈");
		team_recommend_title.findViewById(R.id.home_include_more)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshView = true;
						String name = null;
						User user = SYUserManager.getInstance().getUser();
						if (user != null && "1".equals(user.userType())) {
							name = user.name();
						}
						if (!TextUtils.isEmpty(name)) {
							Intent intent = new Intent(context,
									MyTeamActivity.class);
							exActivityAnimation(context, intent, 18);
						} else {
							IntentUtil.gotoLogin(context, "act_my_team", "",
									"天天万步", "");
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		String name = null;
		User user = SYUserManager.getInstance().getUser();
		switch (v.getId()) {
		case R.id.msg_tab_more_imgbtn:
			// The menu only opens while NewHomeActivity.CURRENT_BOTTOM_INDEX is 3.
			if (NewHomeActivity.CURRENT_BOTTOM_INDEX != 3) {
				return;
			}
			createMorePupWindow();
			// Anchored at the top right, 9 px from the edge, at 1.5 times the bar's bottom. A
			// bottom of 96 gives a y offset of 144.
			mTabMsgPopupWindow.showAtLocation(league_home_layout,
					Gravity.TOP | Gravity.RIGHT,
					9,
					(int) (league_home_layout.getBottom() * 1.5));
			break;
		case R.id.league_creation_service:
		case R.id.league_volunteer:
		case R.id.league_interst_circle:
		case R.id.league_young_voice:
			// Each tile acts on the CarouselAdItem in its tag, chosen by type. A type of "2" does
			// nothing, and a null type ignores the tap. Any exception, including a missing tag, is
			// logged and the tap is dropped.
			try {
				CarouselAdItem item = (CarouselAdItem) v.getTag();
				if (item.type != null) {
					if (item.type.equals("3")) {
						IntentUtil
								.gotoWeb(context, item.url, "interactWeb");
					} else if (item.type.equals("2")) {

					} else if (item.type.equals("4")) {
						IntentUtil.gotoSrp(context, item.keyword, item.srpid);
					} else if (item.type.equals("5")) {
						Intent intent = new Intent(context, SRPActivity.class);
						intent.putExtra("keyword", item.keyword);
						intent.putExtra("srpId", item.srpid);
						intent.putExtra("md5", item.md5);
						IntentHelper.startActivityWithAnim(context, intent);
					} else if (item.type.equals("6")) {
						Intent webIntent = new Intent(context,
								WebSrcViewActivity.class);
						try {
							// The target URL is form-encoded and passed as a query parameter of
							// the content URL, so "a b&c" becomes "a+b%26c".
							String tmpurl = "&keyword="
									+ TradeUrlConfig.SRP_KW
									+ "&srpId="
									+ TradeUrlConfig.SRP_ID
									+ "&url="
									+ URLEncoder.encode(item.url,
											"UTF-8");
							String sourceUrl = UrlConfig.urlContent + tmpurl;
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
							// If encoding fails, the raw item URL is opened instead.
							webIntent.putExtra("sourceUrl", item.url);
						}

						IntentHelper.startActivityWithAnim(context, webIntent);
					} else if (item.type.equals("11")) {
						if (user != null && "1".equals(user.userType())) {
							name = user.name();
						}
						if (!TextUtils.isEmpty(name)) {
							Intent intent = new Intent(context,
									MyTeamActivity.class);
							IntentHelper.startActivityWithAnim(context, intent);
						} else {
							IntentUtil.gotoLogin(context, "act_my_team", "",
									"天天万步", "");
						}

					} // 我的团队
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ped_detector_btn:
		case R.id.ped_detector_icon:
			if (user != null && "1".equals(user.userType())) {
				name = user.name();
			}
			// Logs an analytics event with the user name before opening the pedometer home.
			if (!TextUtils.isEmpty(name)) {// 名字存在登录、否则去登陆
				MobclickAgent.onEvent(getActivity(), "IndexPedometerID",
						SYUserManager.getInstance().getName());
				IntentUtil.gotoPedHomeActivity(context, "天天万步");
			} else {
				IntentUtil.gotoLogin(context, "ped", "", "天天万步", "");
			}
			break;
		}
	}

	/**
	 * Clears the circles first. A logged-in user sees the per-account cached response, or the
	 * placeholders when there is none, and then a network request is sent whose reply replaces it.
	 * A user who is not logged in gets only the placeholders.
	 */
	private void getInterstCircle() {
		interestLists.clear();

		String name = null;
		User user = SYUserManager.getInstance().getUser();
		if (user != null && "1".equals(user.userType())) {
			name = user.name();
		}
		if (!TextUtils.isEmpty(name)) {
			String username = Base64Coder.decodeString(SYSharedPreferences
					.getInstance().getString("trade_username", ""));
			// Uses the same key that onHttpResponse writes, so both must decode the stored name
			// the same way.
			String flag = PedUtils.getPerenceWithUserName(MYTEAMINFO, username);
			String data = SYSharedPreferences.getInstance().getString(flag, "");
			if (data.length() > 0) {
				parseInterstJson(data);
			} else {
				interstCircleShow(new ArrayList<PlatformActiveBean>());
			}

			CVolleyRequest request = new CVolleyRequest();
			request.addParams("userId", user.userId() + "");
			request.addParams("app_name", TradeUrlConfig.IGID);
			request.setmMethod(1);
			request.setUrl(TradeUrlConfig.TRADE_PED_MYTEAM);
			request.setCallBack(this);
			mVolley.doRequest(request);
		} else {
			interstCircleShow(new ArrayList<PlatformActiveBean>());
		}

	}

	/**
	 * Hides the loading card, parses the reply and then stores its raw JSON under the per-account
	 * key. parseInterstJson catches its own errors, so a reply it cannot read is still stored. A
	 * failure to read the response itself skips the storage.
	 */
	@Override
	public void onHttpResponse(CVolleyRequest request) {
		super.onHttpResponse(request);
		progressDialog.goneLoading();
		try {
			HttpJsonResponse response = (HttpJsonResponse) request
					.getResponse();
			JsonObject jsonObject = response.json;
			String json = jsonObject.toString();
			parseInterstJson(json);
			String username = Base64Coder.decodeString(SYSharedPreferences
					.getInstance().getString("trade_username", ""));
			String flag = PedUtils.getPerenceWithUserName(MYTEAMINFO, username);
			SYSharedPreferences.getInstance().putString(flag, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects an object whose "data" is an array of circles. If "data" is missing, the exception
	 * happens before the list is cleared. Circles are reordered by processData, cut to the first 9
	 * (12 become 9), given unread counts and then shown. An empty array shows the placeholders.
	 */
	private void parseInterstJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object != null) {
				JSONArray array = object.getJSONArray("data");
				interestLists.clear();
				if (array != null && array.length() > 0) {
					List<PlatformActiveBean> list = processData(getJsonData(array));
					if (list.size() > 9) {
						for (int i = 0; i < 9; i++) {
							interestLists.add(list.get(i));
						}
					} else {
						interestLists.addAll(list);
					}
					initCircleUnreadInfo(interestLists);
					interstCircleShow(interestLists);
					interestAdapter.notifyDataSetChanged();
				} else {
					interstCircleShow(new ArrayList<PlatformActiveBean>());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	/** 处理json数据方法 **/
	private List<PlatformActiveBean> processData(List<PlatformActiveBean> data) {
		List<PlatformActiveBean> tempData = new ArrayList<PlatformActiveBean>();
		try {
			String json = sysp.getString(SYUserManager.getInstance().getName()
					+ "order", "");
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				List<String> info = gson.fromJson(json,
						new TypeToken<ArrayList<String>>() {
						}.getType());
				tempData.clear();
				// 取出不在info中的数据
				for (PlatformActiveBean newData : data) {
					boolean isIn = false;
					for (String oldData : info) {
						if (oldData.equals(newData.id)) {
							isIn = true;
							break;
						}
					}
					if (!isIn) {
						tempData.add(newData);
					}
				}
				// 取出在info中的数据
				for (String oldData : info) {
					for (PlatformActiveBean newData : data) {
						if (newData.id.equals(oldData)) {
							tempData.add(newData);
							break;
						}
					}
				}
				return tempData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Changes the given list in place and returns it. With no recent messages, counts keep their
	 * earlier values. Otherwise each count is reset to "0" and then set from the recent chat whose
	 * id matches group_id, if that chat's bubble count is above 0.
	 */
	private List<PlatformActiveBean> initCircleUnreadInfo(
			List<PlatformActiveBean> list) {
		List<MessageRecent> messageRecents = ImserviceHelp.getInstance()
				.db_getMessageRecent();
		if (messageRecents.size() == 0)
			return list;
		int num = list.size();
		for (int i = 0; i < num; i++) {
			list.get(i).unreadNum = "0";
			for (MessageRecent messageRecent : messageRecents) {
				if (("" + messageRecent.getChat_id())
						.equals(list.get(i).group_id)) {
					if (messageRecent.getBubble_num() > 0) {
						list.get(i).unreadNum = messageRecent.getBubble_num()
								+ "";
					}
				}
			}
		}
		return list;
	}

	/**
	 * Logged-in users add a limit of 10, their id and name, and an empty md5; publisher is always
	 * sent. The callback is named by string, so requestActiveResult must keep its name and
	 * signature.
	 */
	public void getActives() {
		Map<String, Object> params = new HashMap<String, Object>();
		String name = null;
		User user = SYUserManager.getInstance().getUser();
		if (user != null && "1".equals(user.userType())) {
			name = user.name();
		}
		if (!TextUtils.isEmpty(name)) {
			params.put("limit", "10");
			params.put("userid", user.userId());
			params.put("username", user.userName());
			params.put("md5", "");
		}
		params.put("publisher", "jlqnzs");
		AQueryHelper.loadOrHistoryData(aQuery, TradeUrlConfig.PLATFORMACTIVE,
				params, this, "requestActiveResult", true);
	}

	/**
	 * On status 200, the cached file is read, stored under LEAGUEACTIVE and parsed. Otherwise the
	 * stored copy is parsed, but only if it is longer than 10 characters.
	 */
	public void requestActiveResult(String url, final File cacheFile,
			AjaxStatus status) {

		progressDialog.goneLoading();
		if (status.getCode() == 200) {
			String json = TradeFileUtils.readDataFromFile(cacheFile);
			SYSharedPreferences.getInstance().putString("LEAGUEACTIVE", json);
			parseActive(json);
		} else {
			String json = SYSharedPreferences.getInstance().getString(
					"LEAGUEACTIVE", "");
			if (json.length() > 10) {
				parseActive(json);
			}
		}
	}

	/**
	 * Expects data.url.more_url and data.content. getString also accepts nested objects, returning
	 * their JSON text, which is parsed again here. A missing key throws and leaves the list and
	 * more_url as they were, unless more_url was already set before the failure. Circle unread
	 * counts are recomputed here without redrawing the grid.
	 */
	private void parseActive(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object != null) {
				String data = object.getString("data");
				JSONObject dataJson = new JSONObject(data);
				String urlData = dataJson.getString("url");
				more_url = new JSONObject(urlData).getString("more_url");
				JSONArray array = dataJson.getJSONArray("content");
				if (array != null && array.length() > 0) {
					activeLists.clear();
					activeLists.addAll(getJsonData(array));
					initCircleUnreadInfo(interestLists);
					avtiveShow(activeLists);
					activeAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback is found by the name "carouHomeSuccess", so that method must keep its name and
	 * signature.
	 */
	private void leagueHomeResult() {
		AQueryHelper.loadOrHistoryData(aQuery, TradeUrlConfig.LEAGUE_HOME_CIRCLE_IMAGE + "?flag=2",
				this, "carouHomeSuccess", false);
	}

	/**
	 * Uses the same fresh-or-stored pattern as requestActiveResult, with the key
	 * LEAGUE_CIRCLE_IMAGE and the same 10-character minimum.
	 */
	public void carouHomeSuccess(String url, File cacheFile, AjaxStatus status) {

		if (status.getCode() == 200) {
			String json = TradeFileUtils.readDataFromFile(cacheFile);
			try {
				SYSharedPreferences.getInstance().putString("LEAGUE_CIRCLE_IMAGE", json);
				parseCircleImage(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String json = SYSharedPreferences.getInstance().getString(
					"LEAGUE_CIRCLE_IMAGE", "");
			if (json.length() > 10) {
				try {
					parseCircleImage(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built once on first use and then reused: corners rounded to 10, cached in memory and on
	 * disk, and the same drawable shown while loading and on failure.
	 */
	DisplayImageOptions options = null;

	/**
	 * Needs state 200, then maps data.list entries by index to tiles in the order creation
	 * service, volunteer, interest circle, young voice. A fifth entry ends the method. Each
	 * entry's "data" field holds nested JSON whose keyword and srpid replace the entry's own
	 * before it becomes the tile's tag. Parse errors propagate to carouHomeSuccess.
	 */
	private void parseCircleImage(String json) throws JSONException {
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(10))
					.showImageOnFail(R.drawable.trade_home_active)
					.showImageOnLoading(R.drawable.trade_home_active).build();
		}
		JSONObject root = new JSONObject(json);

		if (root.getInt("state") == 200) {
			JSONArray array = root.getJSONObject("data").getJSONArray("list");

			int size = array.length();

			if (array.length() > 0) {
				for (int i = 0; i < size; i++) {
					CarouselAdItem item = CarouselAdItem
							.newInstanceWithStr(array.getJSONObject(i));
					ImageView view = null;

					switch (i) {
					case 0:
						view = leagueCreationService;
						break;
					case 1:
						view = leagueVolunteer;
						break;
					case 2:
						view = leagueInterstCircle;
						break;
					case 3:
						view = leagueYoungVoice;
						break;
					default:
						break;
					}
					if (null == view) {
						return;
					}
					ImageLoader.getInstance().displayImage(item.picurl, view,
							options, null);
					view.setBackgroundDrawable(null);
					CarouselAdItem tempItem = CarouselAdItem
							.newInstanceWithStr(new JSONObject(item.data));
					item.keyword = tempItem.keyword;
					item.srpid = tempItem.srpid;
					view.setTag(item);
				}
			}
		}
	}

	/**
	 * Converts each array element to a bean. A JSONException stops the loop and returns what was
	 * built so far, so an array of 5 whose third element is not an object yields 2 beans.
	 */
	public List<PlatformActiveBean> getJsonData(JSONArray array) {
		List<PlatformActiveBean> lists = new ArrayList<PlatformActiveBean>();

		PlatformActiveBean vo = null;
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonData = array.getJSONObject(i);
				vo = PlatformActiveBean.newInstanceWithStr(jsonData);
				lists.add(vo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

}
