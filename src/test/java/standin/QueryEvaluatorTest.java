package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The stand-in query engine on the forms the query editor writes. */
public class QueryEvaluatorTest {
	private static final String NAME = "\"" + Model.NAME + ":Record Name\"", SIZE = "\"" + Model.SIZE + ":File Data Size\"",
			CREATED = "\"" + Model.CREATED + ":Asset Creation Date\"";

	private static Model.Record record(String name, long size, Date created) {
		Model.Record r = new Model.Catalog(99, "test").newRecord();
		r.fields.put(Model.NAME, name);
		r.fields.put(Model.SIZE, Long.valueOf(size));
		r.fields.put(Model.CREATED, created);
		return r;
	}

	@Test
	public void stringsNumbersAndCombinations() {
		Model.Record r = record("Red \"Apple\".jpg", 2048, new Date());
		assertTrue(QueryEvaluator.matches("(" + NAME + " ? \"red\" && " + NAME + " ? \"\\\"apple\\\"\")", r));
		assertFalse(QueryEvaluator.matches("(" + NAME + " ? \"red\" && " + NAME + " ? \"blue\")", r));
		assertTrue(QueryEvaluator.matches("(" + NAME + " !? \"blue\" || " + NAME + " ? \"x\")", r));
		assertTrue(QueryEvaluator.matches("(" + NAME + " ^ \"re\") && (" + NAME + " !^ \"apple\")", r));
		assertFalse(QueryEvaluator.matches("(" + NAME + " == \"red\")", r));
		assertTrue(QueryEvaluator.matches("(" + SIZE + " >= 1000 && " + SIZE + " <= 4096)", r));
		assertTrue(QueryEvaluator.matches("(" + SIZE + " < 10 || " + SIZE + " > 2000)", r));
		assertTrue(QueryEvaluator.matches("(" + SIZE + " *) && (\"{00000000-0000-0000-0000-000000000001}:None\" !*)", r));
		try {
			QueryEvaluator.matches("(" + NAME + " ? \"red\"", r);
			fail("unbalanced query accepted");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void dates() throws Exception {
		Date created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-10 15:30:00");
		Model.Record r = record("a", 1, created);
		assertTrue(QueryEvaluator.matches("(" + CREATED + " >= 2024-03-10 && " + CREATED + " <= 2024-03-10)", r));
		assertFalse(QueryEvaluator.matches("(" + CREATED + " >= 2024-03-11)", r));
		assertTrue(QueryEvaluator.matches("(" + CREATED + " >= \"2024-03-10 15:00:00\" && " + CREATED + " <= \"2024-03-10 16:00:00\")", r));
		r.fields.put(Model.CREATED, new Date());
		assertTrue(QueryEvaluator.matches("(" + CREATED + " >= 'startofday()' && " + CREATED + " < 'startofday() + days(1)')", r));
		assertFalse(QueryEvaluator.matches("(" + CREATED + " >= 'startofday() - days(2)' && " + CREATED + " < 'startofday() - days(1)')", r));
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		r.fields.put(Model.CREATED, lastYear.getTime());
		assertEquals(true, QueryEvaluator.matches("(" + CREATED + " >= 'startofyear() - years(1)' && " + CREATED + " < 'startofyear()')", r));
	}
}
