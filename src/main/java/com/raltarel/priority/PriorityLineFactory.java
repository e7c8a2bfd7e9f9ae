/*
 * Turns one comma-separated settings line into a Line object. Its class is chosen by reflection
 * from the type code in the first field, and UnsupportedLine is the fallback.
 */
package com.raltarel.priority;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class PriorityLineFactory {

	private static PriorityLineFactory plf;

	public static void main(String[] args) {
		try {
			Line line = PriorityLineFactory.getInstance().createLine(1, "113,0,0,12,2,11,1,12,2");
			if (line instanceof Type10Line) {
				Type10Line l = (Type10Line) line;
				System.out.println(l.getCategory());
				System.out.println(l.getFirstButton());
				System.out.println(l.getLastButton());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PriorityLineFactory getInstance() {
		if (plf == null) plf = new PriorityLineFactory();
		return plf;
	}

	protected PriorityLineFactory() {}

	public Line createLine(int lineNo, String line) {

		// The line needs at least one comma or substring throws. The first field is padded to four
		// digits and its last two are kept: 113 gives "0113" and type "13", so Type13Line.
		String stype = line.substring(0, line.indexOf(','));
		DecimalFormat format = new DecimalFormat("0000");
		String ftype = format.format(Integer.parseInt(stype));
		String type = ftype.substring(2);

		StringTokenizer lTok = new StringTokenizer(line, ",");
		Object[] params = new Object[2];
		int[] lineItems = new int[lTok.countTokens()];
		int i = 0;
		while (lTok.hasMoreTokens())
			lineItems[i++] = Integer.parseInt(lTok.nextToken());
		params[0] = new Integer(lineNo);
		params[1] = lineItems;

		try {
			String clazzName = "com.raltarel.priority.Type" + type + "Line";
			Class lineClazz = Class.forName(clazzName);
			// The class must have a public (int, int[]) constructor; a missing class, a missing
			// constructor or a failing constructor all end in the catch.
			Constructor constr = lineClazz.getConstructor(new Class[]{int.class, int[].class});

			return (Line) constr.newInstance(params);
		} catch (Exception e) {
			// no line class for this type, fall back to an unsupported line
		}
		return new UnsupportedLine(lineNo, lineItems);
	}
}
