package com.ralnoro.util.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands out named loggers; each one writes through log4j 2. The same name gives the same logger.
 */
public class LoggerRepository2 {
	private static final Map<String, CommonLoggerInterface> loggers = new ConcurrentHashMap<>();

	private LoggerRepository2() {
	}

	/**
	 * @param name the logger's name, usually a class or package name
	 * @param factory the factory the caller prefers; loggers are always made over log4j here
	 */
	public static CommonLoggerInterface getLogger(String name, Object factory) {
		return loggers.computeIfAbsent(name, n -> new Log4jLogger(LogManager.getLogger(n)));
	}

	private static class Log4jLogger implements CommonLoggerInterface {
		private final Logger log;

		Log4jLogger(Logger log) {
			this.log = log;
		}

		public boolean isDebugEnabled() {
			return log.isDebugEnabled();
		}

		public void debug(String message) {
			log.debug(message);
		}

		public void info(String message) {
			log.info(message);
		}

		public void warn(String message) {
			log.warn(message);
		}

		public void warn(String message, Throwable t) {
			log.warn(message, t);
		}

		public void error(String message) {
			log.error(message);
		}

		public void error(String message, Throwable t) {
			log.error(message, t);
		}
	}
}
