package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN part: the script engine of the stand-in queue server (MAKE, RUN, KILL). An interpreter
 * for the language the library's scripts use: variables (unset ones read 0), assignment,
 * + - * /, parentheses, LT LE GT GE EQ NE, AND OR, WHILE/IF/ELSE with BEGIN ... END, string
 * literals with \n, output of every bare expression, {...} comments, and calls NAME(arg arg ...)
 * whose functions the server supplies.
 */
public class ScriptEngine {

	/** The server's functions; a name it does not know is a run-time error. */
	public interface Functions {
		Object call(String name, List<Object> args);
		boolean has(String name);
	}

	interface Expr {
		Object eval(Run r);
	}

	interface Stmt {
		void exec(Run r);
	}

	static class ScriptError extends RuntimeException {
		ScriptError(String m) {
			super(m);
		}
	}

	/** One run: its own variables and output. */
	class Run {
		final Map<String, Object> vars = new HashMap<>();
		final StringBuilder out = new StringBuilder();
		long steps;
	}

	private final Functions functions;
	private final Map<Integer, List<Stmt>> scripts = new HashMap<>();
	private int nextId = 1;

	public ScriptEngine(Functions functions) {
		this.functions = functions;
	}

	public synchronized String make(String source) {
		try {
			List<Stmt> program = new Parser(source).program();
			int id = nextId++;
			scripts.put(id, program);
			return "Y " + id;
		} catch (ScriptError e) {
			return "N Syntax error: " + e.getMessage();
		}
	}

	public synchronized String run(int id) {
		List<Stmt> program = scripts.get(id);
		if (program == null)
			return "Error";
		Run r = new Run();
		try {
			for (Stmt s : program)
				s.exec(r);
			return r.out.toString();
		} catch (RuntimeException e) {
			return "Error";
		}
	}

	public synchronized boolean kill(int id) {
		return scripts.remove(id) != null;
	}

	// ---- values

	static long num(Object o) {
		if (o instanceof Long)
			return (Long)o;
		try {
			return Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean truth(Object o) {
		return num(o) != 0;
	}

	static String str(Object o) {
		return o.toString();
	}

	static Object binary(String op, Object a, Object b) {
		switch (op) {
		case "+": return num(a) + num(b);
		case "-": return num(a) - num(b);
		case "*": return num(a) * num(b);
		case "/":
			if (num(b) == 0)
				throw new ScriptError("division by zero");
			return num(a) / num(b);
		case "AND": return truth(a) && truth(b) ? 1L : 0L;
		case "OR": return truth(a) || truth(b) ? 1L : 0L;
		}
		int c;
		if ((op.equals("EQ") || op.equals("NE")) && !(isNumeric(a) && isNumeric(b)))
			c = str(a).compareTo(str(b));
		else
			c = Long.compare(num(a), num(b));
		switch (op) {
		case "LT": return c < 0 ? 1L : 0L;
		case "LE": return c <= 0 ? 1L : 0L;
		case "GT": return c > 0 ? 1L : 0L;
		case "GE": return c >= 0 ? 1L : 0L;
		case "EQ": return c == 0 ? 1L : 0L;
		default: return c != 0 ? 1L : 0L;
		}
	}

	static boolean isNumeric(Object o) {
		return o instanceof Long || o.toString().trim().matches("-?\\d+");
	}

	// ---- lexer and parser

	static class Tok {
		final String kind; // num, str, id, op, end
		final String text;
		final boolean spaceBefore;
		boolean spaceAfter;

		Tok(String kind, String text, boolean spaceBefore) {
			this.kind = kind;
			this.text = text;
			this.spaceBefore = spaceBefore;
		}

		boolean is(String t) {
			return !kind.equals("str") && text.equals(t);
		}
	}

	static final List<String> KEYWORDS = List.of("WHILE", "IF", "ELSE", "BEGIN", "END");
	static final List<String> BINARY = List.of("+", "-", "*", "/", "LT", "LE", "GT", "GE", "EQ", "NE", "AND", "OR");
	static final List<List<String>> LEVELS = List.of(List.of("AND", "OR"),
		List.of("LT", "LE", "GT", "GE", "EQ", "NE"), List.of("+", "-"), List.of("*", "/"));

	static List<Tok> lex(String s) {
		List<Tok> toks = new ArrayList<>();
		int i = 0;
		boolean space = true;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				space = true;
				i++;
			} else if (c == '{') {
				int e = s.indexOf('}', i);
				if (e < 0)
					throw new ScriptError("unclosed {");
				i = e + 1;
				space = true;
			} else if (c == '"') {
				StringBuilder b = new StringBuilder();
				int j = i + 1;
				while (j < s.length() && s.charAt(j) != '"') {
					if (s.charAt(j) == '\\' && j + 1 < s.length()) {
						char n = s.charAt(++j);
						b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
					} else
						b.append(s.charAt(j));
					j++;
				}
				if (j >= s.length())
					throw new ScriptError("unclosed string");
				toks.add(new Tok("str", b.toString(), space));
				i = j + 1;
				space = false;
			} else if (Character.isDigit(c)) {
				int j = i;
				while (j < s.length() && Character.isDigit(s.charAt(j)))
					j++;
				toks.add(new Tok("num", s.substring(i, j), space));
				i = j;
				space = false;
			} else if (Character.isLetter(c) || c == '_') {
				int j = i;
				while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'))
					j++;
				toks.add(new Tok("id", s.substring(i, j).toUpperCase(), space));
				i = j;
				space = false;
			} else if ("+-*/()=".indexOf(c) >= 0) {
				toks.add(new Tok("op", String.valueOf(c), space));
				i++;
				space = false;
			} else
				throw new ScriptError("unexpected " + c);
		}
		for (int k = 0; k + 1 < toks.size(); k++)
			if (toks.get(k + 1).spaceBefore)
				toks.get(k).spaceAfter = true;
		toks.add(new Tok("end", "", true));
		return toks;
	}

	class Parser {
		final List<Tok> toks;
		int p;

		Parser(String source) {
			toks = lex(source);
		}

		Tok peek() {
			return toks.get(p);
		}

		Tok next() {
			return toks.get(p++);
		}

		void expect(String t) {
			if (!next().is(t))
				throw new ScriptError("expected " + t);
		}

		List<Stmt> program() {
			List<Stmt> list = new ArrayList<>();
			while (!peek().kind.equals("end"))
				list.add(statement());
			return list;
		}

		List<Stmt> block() {
			expect("BEGIN");
			List<Stmt> list = new ArrayList<>();
			while (!peek().is("END")) {
				if (peek().kind.equals("end"))
					throw new ScriptError("missing END");
				list.add(statement());
			}
			next();
			return list;
		}

		Stmt statement() {
			Tok t = peek();
			if (t.is("WHILE")) {
				next();
				Expr cond = expr();
				List<Stmt> body = block();
				return r -> {
					while (truth(cond.eval(r))) {
						if (++r.steps > 5_000_000)
							throw new ScriptError("endless loop");
						for (Stmt s : body)
							s.exec(r);
					}
				};
			}
			if (t.is("IF")) {
				next();
				Expr cond = expr();
				List<Stmt> then = block();
				List<Stmt> other = new ArrayList<>();
				if (peek().is("ELSE")) {
					next();
					other = block();
				}
				List<Stmt> otherwise = other;
				return r -> {
					for (Stmt s : truth(cond.eval(r)) ? then : otherwise)
						s.exec(r);
				};
			}
			if (t.kind.equals("id") && !KEYWORDS.contains(t.text) && toks.get(p + 1).is("=")) {
				next();
				next();
				Expr value = expr();
				return r -> r.vars.put(t.text, value.eval(r));
			}
			if (t.kind.equals("end") || (t.kind.equals("id") && KEYWORDS.contains(t.text)) || t.is(")") || t.is("="))
				throw new ScriptError("unexpected " + t.text);
			Expr e = expr();
			return r -> r.out.append(str(e.eval(r)));
		}

		/** A binary operator that carries the expression on: "A -5" starts a new one. */
		boolean binaryNext() {
			Tok t = peek();
			if (!BINARY.contains(t.text) || t.kind.equals("str"))
				return false;
			return !(t.is("-") && t.spaceBefore && !t.spaceAfter);
		}

		Expr expr() {
			return level(0);
		}

		/** Binary operators, weakest first; each level binds its operands left to right. */
		Expr level(int level) {
			if (level == LEVELS.size())
				return unary();
			Expr left = level(level + 1);
			while (binaryNext() && LEVELS.get(level).contains(peek().text)) {
				String op = next().text;
				Expr a = left, b = level(level + 1);
				left = r -> binary(op, a.eval(r), b.eval(r));
			}
			return left;
		}

		Expr unary() {
			if (peek().is("-")) {
				next();
				Expr e = unary();
				return r -> -num(e.eval(r));
			}
			return primary();
		}

		Expr primary() {
			Tok t = next();
			if (t.kind.equals("num")) {
				Long v = Long.parseLong(t.text);
				return r -> v;
			}
			if (t.kind.equals("str"))
				return r -> t.text;
			if (t.is("(")) {
				Expr e = expr();
				expect(")");
				return e;
			}
			if (!t.kind.equals("id") || KEYWORDS.contains(t.text) || BINARY.contains(t.text))
				throw new ScriptError("unexpected " + t.text);
			String name = t.text;
			if (peek().is("(") && !t.spaceAfter || peek().is("(") && functions.has(name)) {
				next();
				List<Expr> args = new ArrayList<>();
				while (!peek().is(")")) {
					if (peek().kind.equals("end"))
						throw new ScriptError("missing )");
					args.add(expr());
				}
				next();
				return r -> {
					List<Object> values = new ArrayList<>();
					for (Expr a : args)
						values.add(a.eval(r));
					return functions.call(name, values);
				};
			}
			if (name.startsWith("ITEM_"))
				return r -> name;
			if (functions.has(name))
				return r -> functions.call(name, new ArrayList<>());
			return r -> r.vars.getOrDefault(name, 0L);
		}
	}
}
