package com.ralnoro.util.log;

/**
 * The logging calls the platform's classes make, whatever logging system is behind them.
 */
public interface CommonLoggerInterface {
	boolean isDebugEnabled();

	void debug(String message);

	void info(String message);

	void warn(String message);

	void warn(String message, Throwable t);

	void error(String message);

	void error(String message, Throwable t);
}
