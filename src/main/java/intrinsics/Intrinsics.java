package intrinsics;

import java.util.Arrays;

public class Intrinsics {
	private Intrinsics() {}
	
	public static void checkNotNullParameter(Object param, String paramName) {
		if (param == null) {
			throwNullParameter(paramName);
		}
	}
	
	private static String createNullParameterMessage(String paramName) {
		// Index 4 skips Thread.getStackTrace, this method, throwNullParameter and
		// checkNotNullParameter to reach the method whose parameter was null. Adding a helper
		// frame in between shifts the index.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		return "Parameter specified as non-null is null: " +
				"method " + caller.getClassName() + "." + caller.getMethodName() +
				", parameter " + paramName;
	}
	
	/**
	 * Removes the stack frames of this class from the top of the trace.
	 */
	private static <T extends Throwable> T sanitizeThrowable(T exception) {
		return sanitizeStackTrace(exception, Intrinsics.class.getName());
	}
	
	/**
	 * Drops every stack frame up to and including the last one of the given class.
	 */
	static <T extends Throwable> T sanitizeStackTrace(T throwable, String classNamePrefix) {
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		int size = stackTrace.length;
		
		// The whole class name must match exactly. If nothing matches, this stays -1, start is 0,
		// and the trace is kept whole.
		int lastIntrinsic = -1;
		for (int i = 0; i < size; i++) {
			String className = stackTrace[i].getClassName();
			if (classNamePrefix.equals(className)) {
				lastIntrinsic = i;
			}
		}
		
		int start = lastIntrinsic + 1;
		throwable.setStackTrace(Arrays.copyOfRange(stackTrace, start, size));
		return throwable;
	}
	
	private static void throwNullParameter(String paramName) {
		throw sanitizeThrowable(new NullPointerException(createNullParameterMessage(paramName)));
	}
}
