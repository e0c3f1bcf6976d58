package com.melsaro.ws.jms;

/**
 * Remote java logger
 */
public class NativeLogger {
	/***********************************************************************
	 * ENUMs, the order must match both in Java and C++
	 ***********************************************************************/
	private static int allLevel = 0;
	/**
	 * Levels ascend by severity. A message passes when the configured level is at or below its
	 * own, so offLevel (6) blocks everything because the highest message level, fatal, is 5.
	 */
	private static int debugLevel = 1;
	private static int infoLevel = 2;
	private static int warnLevel = 3;
	private static int errorLevel = 4;
	private static int fatalLevel = 5;
	private static int offLevel = 6;

	// here we don't want to write to jvm log
	private static int internalLogType = 0;
	// here we want to write to jvm log
	private static int userLogType = 1;

	/**
	 * Both thresholds start at off, so every gated call logs nothing until
	 * initNativeLoggerLogLevel runs.
	 */
	private static int logLevel = offLevel;
	private static int logLevelInternal = offLevel;

	private static native void native_log(String msg, int level, int logtype);

	private static native int native_get_log_level(int logtype);

	/**
	 * This should be called by the super class so that it has access to the
	 * proper native libraries loaded
	 */
	public static void initNativeLoggerLogLevel() {
		// Nothing is caught here. If the first native call throws, the second never runs and both
		// thresholds stay at off.
		logLevel = native_get_log_level(userLogType);
		logLevelInternal = native_get_log_level(internalLogType);
	}

	/***********************************************************************
	 * Code called from Java
	 ***********************************************************************/
	/**
	 * Log a message at the 'all' level
	 * 
	 * @param msg
	 */
	public static void log(String msg) {
		// There is no level check here, so the message goes to the native side even when logLevel
		// is off. Every Throwable, including UnsatisfiedLinkError when the native library is not
		// loaded, is swallowed so logging never throws.
		try {
			native_log(msg, allLevel, userLogType);
		} catch (Throwable t) {
		}
	}

	/**
	 * Log a message at the 'debug' level
	 * 
	 * @param msg
	 */
	public static void logDebug(String msg) {
		// With logLevel at infoLevel (2), 2 <= 1 fails and the debug message is dropped before any
		// native call.
		if (logLevel <= debugLevel) {
			try {
				native_log(msg, debugLevel, userLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'info' level
	 * 
	 * @param msg
	 */
	public static void logInfo(String msg) {
		if (logLevel <= infoLevel) {
			try {
				native_log(msg, infoLevel, userLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'warn' level
	 * 
	 * @param msg
	 */
	public static void logWarn(String msg) {
		if (logLevel <= warnLevel) {
			try {
				native_log(msg, warnLevel, userLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'error' level
	 * 
	 * @param msg
	 */
	public static void logError(String msg) {
		if (logLevel <= errorLevel) {
			try {
				native_log(msg, errorLevel, userLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'fatal' level
	 * 
	 * @param msg
	 */
	public static void logFatal(String msg) {
		if (logLevel <= fatalLevel) {
			try {
				native_log(msg, fatalLevel, userLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'all' level to the internal log
	 * 
	 * @param msg
	 */
	public static void logInternal(String msg) {
		try {
			native_log(msg, allLevel, internalLogType);
		} catch (Throwable t) {
		}
	}

	/**
	 * Log a message at the 'debug' level to the internal log
	 * 
	 * @param msg
	 */
	public static void logDebugInternal(String msg) {
		// Internal calls are gated by logLevelInternal alone, independent of the user threshold.
		if (logLevelInternal <= debugLevel) {
			try {
				native_log(msg, debugLevel, internalLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'info' level to the internal log
	 * 
	 * @param msg
	 */
	public static void logInfoInternal(String msg) {
		if (logLevelInternal <= infoLevel) {
			try {
				native_log(msg, infoLevel, internalLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'warn' level to the internal log
	 * 
	 * @param msg
	 */
	public static void logWarnInternal(String msg) {
		if (logLevelInternal <= warnLevel) {
			try {
				native_log(msg, warnLevel, internalLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'error' level to the internal log
	 * 
	 * @param msg
	 */
	public static void logErrorInternal(String msg) {
		if (logLevelInternal <= errorLevel) {
			try {
				native_log(msg, errorLevel, internalLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'fatal' level to the internal log
	 * 
	 * @param msg
	 */
	public static void logFatalInternal(String msg) {
		if (logLevelInternal <= fatalLevel) {
			try {
				native_log(msg, fatalLevel, internalLogType);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Log a message at the 'all' level to both the internal and user log
	 * 
	 * @param msg
	 */
	public static void logBoth(String msg) {
		// One try covers both writes, so if the internal write throws, the user write is skipped.
		try {
			native_log(msg, allLevel, internalLogType);
			native_log(msg, allLevel, userLogType);
		} catch (Throwable t) {
		}
	}

	/**
	 * Log a message at the 'debug' level to both the internal and user log
	 * 
	 * @param msg
	 */
	public static void logDebugBoth(String msg) {
		// Each destination uses its own threshold. With internal at debug (1) and user at warn
		// (3), only the internal log gets this message.
		try {
			if (logLevelInternal <= debugLevel) {
				native_log(msg, debugLevel, internalLogType);
			}
			if (logLevel <= debugLevel) {
				native_log(msg, debugLevel, userLogType);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Log a message at the 'info' level to both the internal and user log
	 * 
	 * @param msg
	 */
	public static void logInfoBoth(String msg) {
		try {
			if (logLevelInternal <= infoLevel) {
				native_log(msg, infoLevel, internalLogType);
			}
			if (logLevel <= infoLevel) {
				native_log(msg, infoLevel, userLogType);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Log a message at the 'warn' level to both the internal and user log
	 * 
	 * @param msg
	 */
	public static void logWarnBoth(String msg) {
		try {
			if (logLevelInternal <= warnLevel) {
				native_log(msg, warnLevel, internalLogType);
			}
			if (logLevel <= warnLevel) {
				native_log(msg, warnLevel, userLogType);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Log a message at the 'error' level to both the internal and user log
	 * 
	 * @param msg
	 */
	public static void logErrorBoth(String msg) {
		try {
			if (logLevelInternal <= errorLevel) {
				native_log(msg, errorLevel, internalLogType);
			}
			if (logLevel <= errorLevel) {
				native_log(msg, errorLevel, userLogType);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Log a message at the 'fatal' level to both the internal and user log
	 * 
	 * @param msg
	 */
	public static void logFatalBoth(String msg) {
		try {
			if (logLevelInternal <= fatalLevel) {
				native_log(msg, fatalLevel, internalLogType);
			}
			if (logLevel <= fatalLevel) {
				native_log(msg, fatalLevel, userLogType);
			}
		} catch (Throwable t) {
		}
	}
}
