/*
 * Measures EntSideIndicator views built from Robolectric attribute sets with a given show type and
 * optional text. Types "0" and "1" are expected to measure as a 30-pixel square. Type "2" takes
 * its height from the vertical spec, falling back to 60 when that spec is unspecified. Text adds
 * its measured bounds plus the 10px padding to the width. The text test measures with a Paint at
 * size 13, so that size must match the one the view draws with.
 */
package com.veldania.jlqnzs.ent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.veldania.jlqnzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntSideIndicatorTest {

	/**
	 * Each call builds a fresh activity, so every view gets its own themed context; the padding is
	 * given in raw pixels and the line color as a color resource reference.
	 */
	private EntSideIndicator build(String showType, String text) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.ent_showType, showType)
				.addAttribute(R.attr.ent_textPadding, "10px")
				.addAttribute(R.attr.ent_lineColor, "@color/ent_goodsdetail_line");
		if (text != null) {
			attrs.addAttribute(R.attr.ent_text, text);
		}
		AttributeSet set = attrs.build();
		return new EntSideIndicator(activity, set);
	}

	@Test
	public void measuresTheIconSquareForCollapsedAndExpanded() {
		// Both types ignore the spec sizes: even with an AT_MOST 500 width and an EXACTLY 500
		// height, they still measure 30x30.
		for (String type : new String[] {"0", "1"}) {
			EntSideIndicator view = build(type, null);
			view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
			assertEquals(30, view.getMeasuredWidth());
			assertEquals(30, view.getMeasuredHeight());
		}
	}

	@Test
	public void crownStateTakesItsHeightFromTheSpec() {
		EntSideIndicator view = build("2", null);
		// Three specs, three results: UNSPECIFIED gives the 60 default, AT_MOST 45 caps it at 45,
		// and EXACTLY 200 forces 200, even above the default.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(60, view.getMeasuredHeight());
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(45, MeasureSpec.AT_MOST));
		assertEquals(45, view.getMeasuredHeight());
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		assertEquals(200, view.getMeasuredHeight());
	}

	@Test
	public void textWidensTheViewByItsWidthAndPadding() {
		EntSideIndicator plain = build("1", null);
		EntSideIndicator withText = build("1", "消费记录");
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		plain.measure(spec, spec);
		withText.measure(spec, spec);
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(13);
		android.graphics.Rect bounds = new android.graphics.Rect();
		paint.getTextBounds("消费记录", 0, 4, bounds);
		// Expected width is 30 for the icon, plus the text bounds width, plus the 10px padding,
		// plus one extra pixel.
		assertEquals(30 + bounds.width() + 10 + 1, withText.getMeasuredWidth());
		assertEquals(30, plain.getMeasuredWidth());

		// 之后设置的文字同样量宽，并重新布局
		plain.layout(0, 0, 30, 30);
		plain.setText("消费记录");
		assertTrue(plain.isLayoutRequested());
		plain.measure(spec, spec);
		assertEquals(withText.getMeasuredWidth(), plain.getMeasuredWidth());
	}
}
