/*
 * Pins the contents and order of the three theme id lists that ThemesList builds, and checks that
 * each call returns a new list.
 */
package Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ThemesListTest {

	private static List<Integer> range(int from, int to) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = from; id <= to; id++)
			ids.add(id);
		return ids;
	}

	@Test
	public void listsHoldTheIdsTheirCommentsPromise() {
		// 1 to 77 less five ids leaves 72.
		List<Integer> themes = range(1, 77);
		themes.removeAll(List.of(54, 55, 56, 58, 65));
		assertEquals(72, themes.size());
		assertEquals(themes, ThemesList.createThemesList());
		assertEquals(range(201, 235), ThemesList.createStandardThemesList());

		List<Integer> gradient = ThemesList.createGradientThemesList();
		assertEquals(35, gradient.size());
		// The gradient list is a reordering of 101 to 135: it starts 135, 101, 102, 103, 105, 104,
		// has 122 before 121, and ends with 131. Sorted, it must give the full range.
		assertEquals(List.of(135, 101, 102, 103, 105, 104), gradient.subList(0, 6));
		assertEquals(List.of(120, 122, 121, 123), gradient.subList(20, 24));
		assertEquals(131, (int) gradient.get(34));
		assertEquals(range(101, 135), gradient.stream().sorted().toList());

		// Clearing a returned list must not empty the lists that later calls return.
		ArrayList<Integer> copy = ThemesList.createThemesList();
		copy.clear();
		assertNotSame(copy, ThemesList.createThemesList());
		assertFalse(ThemesList.createThemesList().isEmpty());
	}
}
