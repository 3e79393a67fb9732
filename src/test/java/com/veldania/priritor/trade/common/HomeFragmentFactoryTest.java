/*
 * Checks that the tea home is the one in use rather than the jade home, and that a left-menu click
 * reaches the registered listener once, with its title unchanged.
 */
package com.veldania.priritor.trade.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentFactoryTest {

	@Test
	public void theShippedHomeIsTeaAndLeftMenuClicksReachTheListenerOnce() {
		assertTrue(HomeFragmentFactory.isTeaHome());
		assertFalse(HomeFragmentFactory.isJadeHome());

		final List<String> titles = new ArrayList<String>();
		HomeFragmentFactory factory = new HomeFragmentFactory();
		factory.setLeftMenuChangeListener(new HomeFragmentFactory.LeftMenuChangeListener() {
			@Override
			public void onLeftMenuClick(String title) {
				titles.add(title);
			}
		});
		// The factory's own onLeftMenuClick forwards the title to the listener set above.
		factory.onLeftMenuClick("茶");
		assertEquals(1, titles.size());
		assertEquals("茶", titles.get(0));
	}
}
