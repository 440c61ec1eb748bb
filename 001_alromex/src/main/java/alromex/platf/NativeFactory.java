package alromex.platf;

import java.util.Locale;

/**
 * The platform layer: names the platform the program runs on and tells which platform
 * workarounds apply. The program runs on the plain Java runtime, without native code.
 */
public class NativeFactory {

	/**
	 * What the program needs to know of the platform.
	 */
	public static interface NativeUtil {
		/** Short platform name: "windows", "mac" or "unix". */
		String getName();
	}

	private static final NativeUtil nativeUtil = new JavaUtil();

	/**
	 * The platform layer of the plain Java runtime.
	 */
	private static class JavaUtil implements NativeUtil {
		private final String name;

		JavaUtil() {
			String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
			if (os.startsWith("windows")) {
				name = "windows";
			} else if (os.startsWith("mac")) {
				name = "mac";
			} else {
				name = "unix";
			}
		}

		@Override
		public String getName() {
			return name;
		}
	}

	private NativeFactory() {
	}

	public static NativeUtil getNativeUtil() {
		return nativeUtil;
	}

	/**
	 * Whether the named workaround of a native drawing layer is needed. Java's own rendering needs
	 * none, so this is false for every name.
	 */
	public static boolean useWorkaround(String name) {
		return false;
	}
}
