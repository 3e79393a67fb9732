/*
 * Checks how the team ranking and report adapters turn parsed rows into list items. Rows are
 * parsed from JSON literals with Gson and attached to a ListView that is set as a plain Activity's
 * content. The main looper is then idled so the list lays out its children before child views are
 * inspected. TeamLevelAdapter is driven through its ranking, praiser and report modes. Its praise
 * clicks land in the praised list through the listener given to the constructor.
 */
package com.veldania.priritor.trade.pedometer.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.pedometer.model.TeamLevelModel;
import com.veldania.priritor.trade.pedometer.model.TeamPraiseBean;
import com.veldania.priritor.trade.pedometer.model.TeamReportBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamListsTest {

	private Activity activity;
	/**
	 * Collects each model the adapter hands to the praise listener, in click order.
	 */
	private final List<TeamLevelModel> praised = new ArrayList<TeamLevelModel>();

	private <T> List<T> parse(String json, TypeToken<List<T>> type) {
		// The TypeToken keeps the element type for Gson. Gson's string parsing accepts the
		// unquoted keys and single quotes used in these literals.
		return new Gson().fromJson(json, type.getType());
	}

	private ListView show(BaseAdapter adapter) {
		
		ListView list = new ListView(activity);
		// The list must be the content view to be measured and laid out. After idling, getChildAt
		// returns rows only because all of them fit on screen.
		activity.setContentView(list);
		list.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private TextView text(ListView list, int row, int id) {
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	private int color(int res) {
		return activity.getResources().getColor(res);
	}

	private TeamLevelAdapter ranking(String json) {
		// A new activity is built on every call, so a qualifier change made between calls applies
		// to the next adapter.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TeamLevelAdapter adapter = new TeamLevelAdapter(activity, new TeamLevelAdapter.OnPraiseClickListener() {
			@Override
			public void onPraiseClick(TeamLevelModel model) {
				praised.add(model);
			}
		}, new ArrayList<TeamLevelModel>());
		// The mode is set before the data, and the rows are then shown through the ranking layout.
		adapter.setType(TeamLevelAdapter.TeamAdapterType.normalType);
		adapter.setData(parse(json, new TypeToken<List<TeamLevelModel>>() {}));
		return adapter;
	}

	@Test
	public void rankingShowsStepsPraiseAndRankColoursThenPraisers() {
		TeamLevelAdapter adapter = ranking("[{level:'1',is_start:1,is_praise:1,stepNumber:'12000',praiseNum:3,nickname:'Ann'},"
				+ "{level:'2',is_start:0,nickname:'Bob'},{level:'4',is_start:1,stepNumber:'800',praiseNum:0,nickname:'Cy'}]");
		ListView list = show(adapter);
		assertEquals(3, list.getChildCount());

		assertEquals("12000", text(list, 0, R.id.count).getText().toString());
		assertEquals("3", text(list, 0, R.id.dianzan_count).getText().toString());
		ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.dianzan_img);
		// A praised row shows the filled praise icon, while Cy's unpraised row shows the other
		// drawable.
		assertEquals(R.drawable.ped_team_level_dianzan, shadowOf(img.getDrawable()).getCreatedFromResId());
		img = (ImageView) list.getChildAt(2).findViewById(R.id.dianzan_img);
		assertEquals(R.drawable.ped_team_level_wdz, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals("尚未开始", text(list, 1, R.id.count).getText().toString());
		// A row that has not started shows a placeholder instead of steps and hides its praise
		// area.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.dianzan_layout).getVisibility());
		// The divider line is hidden on the last row only.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.line).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.line).getVisibility());

		// 前三名橙色；之后名次黑色、步数蓝色
		assertEquals(color(R.color.ped_team_orange), text(list, 1, R.id.level).getCurrentTextColor());
		// Rank 1's step count is orange as well, while Cy at rank 4 gets a black rank and blue
		// steps.
		assertEquals(color(R.color.ped_team_orange), text(list, 0, R.id.count).getCurrentTextColor());
		assertEquals(color(R.color.ped_team_black), text(list, 2, R.id.level).getCurrentTextColor());
		assertEquals(color(R.color.ped_team_blue), text(list, 2, R.id.count).getCurrentTextColor());

		list.getChildAt(2).findViewById(R.id.dianzan_layout).performClick();
		// Clicking Cy's praise area passes Cy's own model to the listener.
		assertEquals("Cy", praised.get(0).getNickname());

		adapter.setType(TeamLevelAdapter.TeamAdapterType.praiseType);
		// Switching to praise mode with new data re-renders the same list: two rows named from
		// nickName, with the rank and praise views hidden.
		adapter.setPraiseData(parse("[{imageUrl:'',nickName:'Dan'},{nickName:'Eve'}]", new TypeToken<List<TeamPraiseBean>>() {}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		assertEquals("Dan", text(list, 0, R.id.name).getText().toString());
		assertEquals(View.GONE, text(list, 0, R.id.level).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.dianzan_layout).getVisibility());
	}

	@Test
	public void withTypeUnsetOrInReportModeTheListShowsNoRows() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TeamLevelAdapter adapter = new TeamLevelAdapter(activity, null, new ArrayList<TeamLevelModel>());
		ListView list = show(adapter);
		adapter.setType(TeamLevelAdapter.TeamAdapterType.reportType);
		// Neither an unset mode nor report mode produces rows from this adapter, even after a
		// refresh.
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void namesAreCutByDisplayWidthAndScreenWidth() {
		String json = "[{level:'1',is_start:1,nickname:'abcdefgh'},{level:'2',is_start:1,nickname:'abcdefghij'},"
				+ "{level:'3',is_start:1,nickname:'张三李四王五'},{level:'4',is_start:1,nickname:'abcdefghijklmn'}]";
		ListView list = show(ranking(json));// 320px 宽：超过 8 截到 7
		assertEquals("abcdefgh", text(list, 0, R.id.name).getText().toString());
		assertEquals("abcdefg...", text(list, 1, R.id.name).getText().toString());
		// Each CJK character counts as two units. Six of them make 12 units, over 8, so the name
		// keeps 3 characters (6 units); a fourth would need 8, above the 7 allowed.
		assertEquals("张三李...", text(list, 2, R.id.name).getText().toString());

		// Qualifiers affect activities built afterwards, which is why ranking() is called again.
		RuntimeEnvironment.setQualifiers("w800dp-mdpi");// 宽屏：超过 12 截到 11
		list = show(ranking(json));
		assertEquals("abcdefghij", text(list, 1, R.id.name).getText().toString());
		// At the wide limit the six CJK characters are exactly 12 units, not over it, so the name
		// is kept whole.
		assertEquals("张三李四王五", text(list, 2, R.id.name).getText().toString());
		assertEquals("abcdefghijk...", text(list, 3, R.id.name).getText().toString());
	}

	@Test
	public void reportShowsDaysStepsAndRankColours() {
		// num is shown as days, stepNum in the praise-count slot and sort as the rank.
		List<TeamReportBean> rows = parse("[{num:6,stepNum:'9000',nickname:'Ann',sort:'3'},{num:2,stepNum:'100',nickname:'Bob',sort:'4'}]",
				new TypeToken<List<TeamReportBean>>() {});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TeamReportAdapter adapter = new TeamReportAdapter(activity);
		adapter.setData(rows);
		ListView list = show(adapter);
		assertEquals("6天", text(list, 0, R.id.count).getText().toString());
		assertEquals("9000", text(list, 0, R.id.dianzan_count).getText().toString());
		assertEquals("3", text(list, 0, R.id.level).getText().toString());
		// Rank 3 is still within the orange top three; rank 4 gets blue and black, and its
		// last-row divider is hidden.
		assertEquals(color(R.color.ped_team_orange), text(list, 0, R.id.dianzan_count).getCurrentTextColor());
		assertEquals(color(R.color.ped_team_blue), text(list, 1, R.id.count).getCurrentTextColor());
		assertEquals(color(R.color.ped_team_black), text(list, 1, R.id.level).getCurrentTextColor());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.line).getVisibility());
	}
}
