/*
 * A Robolectric test that calls both product adapters' swipe handlers directly, on empty data, and
 * checks their DELETE_POS mark.
 */
package com.calritec.idsi.adapters;

import static org.junit.Assert.assertEquals;

import com.calritec.idsi.shoppingninja.HostRunner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The swipe mark of the MyProducts lists: a right swipe clears it only on its own row. */
@RunWith(HostRunner.class)
public class SwipeMarkTest {

	@Test
	public void aRightSwipeClearsTheMarkOnlyOnItsOwnRow() {
		AlcoholItemsAdapter alcohol = new AlcoholItemsAdapter(RuntimeEnvironment.getApplication(), new JSONArray());
		// A left swipe on row 1 marks it, a right swipe on row 0 leaves the mark at 1, and a right
		// swipe on row 1 resets it to -1.
		alcohol.onSwipeItem(false, 1);
		alcohol.onSwipeItem(true, 0);
		assertEquals(1, alcohol.DELETE_POS);
		alcohol.onSwipeItem(true, 1);
		assertEquals(-1, alcohol.DELETE_POS);

		ElectronicItemsAdapter electronics = new ElectronicItemsAdapter(RuntimeEnvironment.getApplication(), new JSONArray());
		electronics.onSwipeItem(false, 2);
		electronics.onSwipeItem(true, 0);
		assertEquals(2, electronics.DELETE_POS);
		electronics.onSwipeItem(true, 2);
		assertEquals(-1, electronics.DELETE_POS);
	}
}
