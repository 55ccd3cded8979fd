/*
 * Launches the main activity and checks the start state: the book list fragment is shown, and the
 * drawer rows, joined by Tag name with '|' separators, contain the first five entries of
 * R.array.home_menu. The check looks for substrings, so row order and extra rows do not matter.
 */
package com.rallavio.penhub2.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.rallavio.lib.tag.Tag;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.booklist.BookListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Penhub2ActivityTest extends AppHost {

	@Test
	public void theAppStartsOnTheBookListWithTheHomeMenuInTheDrawer() throws Exception {
		launch();

		assertTrue(fragment("FRAGMENT_TAG_BOOK_LIST") instanceof BookListFragment);
		ListView drawer = (ListView) activity.findViewById(R.id.menu_left_drawer);
		String[] home = activity.getResources().getStringArray(R.array.home_menu);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			rows.append(((Tag) drawer.getAdapter().getItem(i)).name).append('|');
		}
		// home[5] is not required: in DrawerTest it only appears once the Evernote session is
		// logged in.
		for (int i = 0; i < 5; i++) {
			assertTrue(rows + " lacks " + home[i], rows.toString().contains(home[i]));
		}
	}
}
