/*
 * Builds lists of integer theme identifiers in three separate groups. Each method creates a fresh
 * ArrayList on every call, so a caller can change the list it gets without affecting later calls.
 * The lists share no numbers: the first holds values in 1..77, the gradient list values in
 * 101..135, and the standard list values in 201..235.
 */
package Sign;

import java.util.ArrayList;

public class ThemesList 
{
	/**
	 * Returns 72 identifiers in ascending order: 1 through 53, then 57, then 59 through 64, then
	 * 66 through 77. The values 54, 55, 56, 58 and 65 are left out, so code that picks an entry
	 * must use the returned values rather than assume every number up to 77 exists.
	 */
	public static ArrayList<Integer> createThemesList()
	{
		ArrayList<Integer> themesList = new ArrayList<Integer>();

		themesList.add(1);
		themesList.add(2);
		themesList.add(3);
		themesList.add(4);
		themesList.add(5);
		themesList.add(6);
		themesList.add(7);
		themesList.add(8);
		themesList.add(9);
		themesList.add(10);
		themesList.add(11);
		themesList.add(12);
		themesList.add(13);
		themesList.add(14);
		themesList.add(15);
		themesList.add(16);
		themesList.add(17);
		themesList.add(18);
		themesList.add(19);
		themesList.add(20);
		themesList.add(21);
		themesList.add(22);
		themesList.add(23);
		themesList.add(24);
		themesList.add(25);
		themesList.add(26);
		themesList.add(27);
		themesList.add(28);
		themesList.add(29);
		themesList.add(30);
		themesList.add(31);
		themesList.add(32);
		themesList.add(33);
		themesList.add(34);
		themesList.add(35);
		themesList.add(36);
		themesList.add(37);
		themesList.add(38);
		themesList.add(39);
		themesList.add(40);
		themesList.add(41);
		themesList.add(42);
		themesList.add(43);
		themesList.add(44);
		themesList.add(45);
		themesList.add(46);
		themesList.add(47);
		themesList.add(48);
		themesList.add(49);
		themesList.add(50);
		themesList.add(51);
		themesList.add(52);
		themesList.add(53);
		themesList.add(57);
		themesList.add(59);
		themesList.add(60);
		themesList.add(61);
		themesList.add(62);
		themesList.add(63);
		themesList.add(64);
		themesList.add(66);
		themesList.add(67);
		themesList.add(68);
		themesList.add(69);
		themesList.add(70);
		themesList.add(71);
		themesList.add(72);
		themesList.add(73);
		themesList.add(74);
		themesList.add(75);
		themesList.add(76);
		themesList.add(77);

		return themesList;
	}
	
	/**
	 * Returns the 35 consecutive identifiers 201 through 235 in ascending order, with no gaps.
	 */
	public static ArrayList<Integer> createStandardThemesList()
	{
		ArrayList<Integer> themesList = new ArrayList<Integer>();

		themesList.add(201);
		themesList.add(202);
		themesList.add(203);
		themesList.add(204);
		themesList.add(205);
		themesList.add(206);
		themesList.add(207);
		themesList.add(208);
		themesList.add(209);
		themesList.add(210);
		themesList.add(211);
		themesList.add(212);
		themesList.add(213);
		themesList.add(214);
		themesList.add(215);
		themesList.add(216);
		themesList.add(217);
		themesList.add(218);
		themesList.add(219);
		themesList.add(220);
		themesList.add(221);
		themesList.add(222);
		themesList.add(223);
		themesList.add(224);
		themesList.add(225);
		themesList.add(226);
		themesList.add(227);
		themesList.add(228);
		themesList.add(229);
		themesList.add(230);
		themesList.add(231);
		themesList.add(232);
		themesList.add(233);
		themesList.add(234);
		themesList.add(235);


		return themesList;
	}
	
	/**
	 * Returns all 35 identifiers from 101 to 135, each once, but not in sorted order. 135 comes
	 * first, 105 comes before 104, 122 comes before 121, and 131 comes last. An ArrayList keeps
	 * insertion order, so any code that shows or indexes these entries by position sees this
	 * order. Reordering these lines changes which identifier sits at each index.
	 */
	public static ArrayList<Integer> createGradientThemesList()
	{
		ArrayList<Integer> themesList = new ArrayList<Integer>();

		themesList.add(135);
		themesList.add(101);
		themesList.add(102);
		themesList.add(103);
		themesList.add(105);
		themesList.add(104);
		themesList.add(106);
		themesList.add(107);
		themesList.add(108);
		themesList.add(109);
		themesList.add(110);
		themesList.add(111);
		themesList.add(112);
		themesList.add(113);
		themesList.add(114);
		themesList.add(115);
		themesList.add(116);
		themesList.add(117);
		themesList.add(118);
		themesList.add(119);
		themesList.add(120);
		themesList.add(122);
		themesList.add(121);
		themesList.add(123);
		themesList.add(124);
		themesList.add(125);
		themesList.add(126);
		themesList.add(127);
		themesList.add(128);
		themesList.add(129);
		themesList.add(130);
		themesList.add(132);
		themesList.add(133);
		themesList.add(134);
		themesList.add(131);

		return themesList;
	}
}
