package com.dalbelio.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The native engine's stand-in: the shadows of GameService's and OFAndroidApp's native methods
 * record here each call that reaches the engine, in order, and print it on one line. Nothing is
 * called back.
 */
public class Engine {
	public static final class Call {
		public final String name;
		public final Object[] args;
		public final String line;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; ++i) {
				if (i > 0)
					text.append(", ");
				text.append(args[i] instanceof byte[] ? "byte[" + ((byte[]) args[i]).length + "]" : String.valueOf(args[i]));
			}
			line = text.append(')').toString();
		}
	}

	private static final List<Call> sCalls = new ArrayList<Call>();

	static synchronized void record(String name, Object... args) {
		Call call = new Call(name, args);
		System.out.println("engine: " + call.line);
		sCalls.add(call);
		Engine.class.notifyAll();
	}

	public static synchronized void clear() {
		sCalls.clear();
	}

	/**
	 * Every call so far, one line each, as printed.
	 */
	public static synchronized List<String> lines() {
		List<String> lines = new ArrayList<String>();
		for (Call call : sCalls)
			lines.add(call.line);
		return lines;
	}

	/**
	 * Waits up to ten seconds for a call by that name (calls may come from the GL thread or a
	 * worker thread) and gives the latest one, or null.
	 */
	public static synchronized Call await(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (;;) {
			for (int i = sCalls.size() - 1; i >= 0; --i) {
				if (sCalls.get(i).name.equals(name))
					return sCalls.get(i);
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			Engine.class.wait(left);
		}
	}
}
