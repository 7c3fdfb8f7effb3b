/*
 * Stand-in for the runtime's query engine: evaluates a find query string against a record of
 * standin.Model. It understands the language as far as the query editor writes it (the
 * QueryCondition*.toQueryString forms joined by QueryConverter): parentheses, && and ||,
 * comparisons "ref:name" OP value with OP one of * !* ? !? == != ^ !^ < <= > >=, values in
 * double quotes (strings, "yyyy-MM-dd HH:mm:ss"), bare numbers, dates (yyyy-MM-dd), true/false,
 * and date expressions in single quotes (now(), startofhour/day/week/month/year() plus or minus
 * hours/days/weeks/months/years(n)).
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.norridex.cumulus.GUID;

public class QueryEvaluator {
	private static final Pattern TOKEN = Pattern.compile(
		"\\s*(\"(?:\\\\.|[^\"\\\\])*\"|'[^']*'|&&|\\|\\||!\\*|!\\?|!\\^|==|!=|<=|>=|[()*?^<>]|[^\\s()\"']+)");
	private static final Pattern DATE_TERM = Pattern.compile("\\s*([+-]?)\\s*(\\w+)\\((\\d*)\\)");

	private final List<String> tokens = new ArrayList<String>();
	private int pos;
	private Model.Record record;

	private QueryEvaluator(String query) {
		Matcher m = TOKEN.matcher(query);
		int end = 0;
		while (m.find() && m.start() == end) {
			tokens.add(m.group(1));
			end = m.end();
		}
		if (query.substring(end).trim().length() > 0) {
			throw new IllegalArgumentException("query syntax error at " + end + ": " + query);
		}
	}

	/** Whether the record matches the query; throws IllegalArgumentException on a syntax error. */
	public static boolean matches(String query, Model.Record record) {
		QueryEvaluator q = new QueryEvaluator(query);
		q.record = record;
		boolean result = q.or();
		if (q.pos != q.tokens.size()) {
			throw new IllegalArgumentException("unexpected '" + q.tokens.get(q.pos) + "' in query: " + query);
		}
		return result;
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private String next() {
		if (pos >= tokens.size()) {
			throw new IllegalArgumentException("query ends too early");
		}
		return tokens.get(pos++);
	}

	private boolean or() {
		boolean result = and();
		while ("||".equals(peek())) {
			pos++;
			result |= and();
		}
		return result;
	}

	private boolean and() {
		boolean result = unary();
		while ("&&".equals(peek())) {
			pos++;
			result &= unary();
		}
		return result;
	}

	private boolean unary() {
		String t = next();
		if ("(".equals(t)) {
			boolean result = or();
			if (!")".equals(next())) {
				throw new IllegalArgumentException("')' expected");
			}
			return result;
		}
		if (!t.startsWith("\"")) {
			throw new IllegalArgumentException("field reference expected, found '" + t + "'");
		}
		Object value = record.fields.get(fieldOf(unquote(t)));
		String op = next();
		if ("*".equals(op) || "!*".equals(op)) {
			boolean has = value != null && value.toString().length() > 0;
			return "*".equals(op) ? has : !has;
		}
		String operand = next();
		boolean negated = op.startsWith("!");
		if (value == null) {
			return negated;
		}
		if (value instanceof Date) {
			return compare(op, ((Date) value).compareTo(dateOf(operand, (Date) value)));
		}
		if (value instanceof Number) {
			return compare(op, Double.compare(((Number) value).doubleValue(), Double.parseDouble(literal(operand))));
		}
		if (value instanceof Boolean) {
			return compare(op, ((Boolean) value).compareTo(Boolean.valueOf(literal(operand))));
		}
		String s = value.toString(), v = literal(operand);
		String lower = s.toLowerCase(Locale.ROOT), vLower = v.toLowerCase(Locale.ROOT);
		if (op.endsWith("?")) {
			return lower.contains(vLower) != negated;
		}
		if (op.endsWith("^")) {
			return lower.startsWith(vLower) != negated;
		}
		return compare(op, s.compareTo(v));
	}

	private static boolean compare(String op, int c) {
		if ("==".equals(op)) return c == 0;
		if ("!=".equals(op)) return c != 0;
		if ("<".equals(op)) return c < 0;
		if ("<=".equals(op)) return c <= 0;
		if (">".equals(op)) return c > 0;
		if (">=".equals(op)) return c >= 0;
		throw new IllegalArgumentException("operator '" + op + "' does not apply to this field");
	}

	/** "{guid}:Name" or "Table/{guid}:Name" */
	private static GUID fieldOf(String reference) {
		int open = reference.indexOf('{'), close = reference.indexOf('}', open);
		if (open < 0 || close < 0) {
			throw new IllegalArgumentException("no field UID in '" + reference + "'");
		}
		return new GUID(reference.substring(open, close + 1));
	}

	private static String unquote(String token) {
		return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
	}

	private static String literal(String token) {
		return token.startsWith("\"") ? unquote(token) : token;
	}

	/**
	 * The date an operand names; a bare yyyy-MM-dd compares by day, so it is taken as the field
	 * value's time of day on that day.
	 */
	private static Date dateOf(String operand, Date fieldValue) {
		if (operand.startsWith("'")) {
			return dateExpression(operand.substring(1, operand.length() - 1));
		}
		String s = literal(operand);
		try {
			if (s.length() > 10) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
			}
			Calendar day = Calendar.getInstance(), time = Calendar.getInstance();
			day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(s));
			time.setTime(fieldValue);
			for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
				day.set(field, time.get(field));
			}
			return day.getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + s);
		}
	}

	private static Date dateExpression(String expression) {
		Matcher m = DATE_TERM.matcher(expression);
		Calendar c = Calendar.getInstance();
		int end = 0;
		boolean first = true;
		while (m.find() && m.start() == end) {
			String name = m.group(2);
			int sign = "-".equals(m.group(1)) ? -1 : 1;
			if (first) {
				startOf(c, name);
			} else {
				int amount = sign * Integer.parseInt(m.group(3));
				int unit = "hours".equals(name) ? Calendar.HOUR_OF_DAY : "days".equals(name) ? Calendar.DAY_OF_MONTH
					: "weeks".equals(name) ? Calendar.WEEK_OF_YEAR : "months".equals(name) ? Calendar.MONTH
					: "years".equals(name) ? Calendar.YEAR : -1;
				if (unit < 0) {
					throw new IllegalArgumentException("unknown date unit " + name + " in '" + expression + "'");
				}
				c.add(unit, amount);
			}
			first = false;
			end = m.end();
		}
		if (first || expression.substring(end).trim().length() > 0) {
			throw new IllegalArgumentException("not a date expression: '" + expression + "'");
		}
		return c.getTime();
	}

	private static void startOf(Calendar c, String function) {
		if ("now".equals(function)) {
			return;
		}
		String unit = function.startsWith("startof") ? function.substring(7) : "";
		if (!unit.matches("hour|day|week|month|year")) {
			throw new IllegalArgumentException("unknown date function " + function + "()");
		}
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		if (!"hour".equals(unit)) {
			c.set(Calendar.HOUR_OF_DAY, 0);
		}
		if ("week".equals(unit)) {
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		} else if ("month".equals(unit)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else if ("year".equals(unit)) {
			c.set(Calendar.DAY_OF_YEAR, 1);
		}
	}
}
