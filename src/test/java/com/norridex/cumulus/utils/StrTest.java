package com.norridex.cumulus.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StrTest {
	@Test
	public void escapesAndReplaces() throws Exception {
		assertEquals("a\\]b\\:c\\\\d\\/e\\[", Str.escapePathItem("a]b:c\\d/e["));
		assertEquals("a&lt;b&gt;&amp;&quot;&#10;&#1;\u00e9", Str.escapeForXML11("a<b>&\"\n\u0001\u00e9"));
		assertEquals("Caf%C3%A9%20A%2FB-_.~", Str.encode("Caf\u00e9 A/B-_.~"));
		assertEquals("\u00e9", Str.decode("\u00e9".getBytes("UTF-8")));

		Map vars = new HashMap();
		vars.put("$index", "I");
		vars.put("$indexNum", "3");
		vars.put("$title", "$index");
		// the longest key wins, and inserted values are not replaced again
		assertEquals("3 I $index $", Str.replaceAll("$indexNum $index $title $", vars));
	}
}
