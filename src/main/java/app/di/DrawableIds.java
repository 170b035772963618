/*
 * Holds twenty-three public static int fields with fixed numeric identifiers, looked up by field
 * name. None is final, so any other code can reassign them at run time.
 */
package app.di;

public abstract class DrawableIds {
	/**
	 * Values rise with the field number but are not contiguous. For example, drawable1 to
	 * drawable2 jumps from 2131230832 to 2131230868, so no value can be computed from its
	 * neighbour.
	 */
	public static int drawable1 = 2131230832;
	public static int drawable2 = 2131230868;
	public static int drawable3 = 2131230869;
	public static int drawable4 = 2131230873;
	public static int drawable5 = 2131230948;
	public static int drawable6 = 2131230949;
	public static int drawable7 = 2131231058;
	public static int drawable8 = 2131231059;
	public static int drawable9 = 2131231108;
	public static int drawable10 = 2131231117;
	public static int drawable11 = 2131231118;
	public static int drawable12 = 2131231119;
	public static int drawable13 = 2131231120;
	public static int drawable14 = 2131231121;
	public static int drawable15 = 2131231122;
	public static int drawable16 = 2131231123;
	public static int drawable17 = 2131231172;
	public static int drawable18 = 2131231173;
	public static int drawable19 = 2131231174;
	public static int drawable20 = 2131231175;
	public static int drawable21 = 2131231176;
	public static int drawable22 = 2131231177;
	public static int drawable23 = 2131231201;
}
