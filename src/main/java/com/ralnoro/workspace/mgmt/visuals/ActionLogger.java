package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.workspace.WAdminResource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * A logger class for use with the log4j framework. Log events for the specified collection of loggers
 * get logged to a file and optionally to the console.
 * 
 * @see #open open()
 * @see #close close()
 * @see #getLogFileName getLogFileName()
 * @see #getDefaultLogDirectory getDefaultLogDirectory(String,String)
 *
 */
public class ActionLogger {

	protected static WAdminResource bundle = new WAdminResource(ActionLogger.class);
	
	private String			prefix;
	private Collection<Logger>	loggers;
	
	private boolean consoleEnabled 		= false;
	private boolean timestampsEnabled 	= false;
	private boolean debug				= false;
	private Level	level				= Level.INFO;

	private Appender fileAppender;
	private Appender consoleAppender;

	private String  logFileName;
	private String	logFileOption;

	private final Set<String>			addedLoggerConfigs	= new HashSet<String>();
	private final Map<String, Level>	savedLevels			= new HashMap<String, Level>();
	private final Map<String, Boolean>	savedAdditivity		= new HashMap<String, Boolean>();

	/**
	 * Constructs an ActionLogger with the specified <code>prefix</code> and the
	 * specified <code>loggers</code>.
	 * 
	 * @param prefix	a prefix to be used as the prefix of the log file name
	 * @param loggers	a collection of loggers 
	 */
	public ActionLogger(String prefix, Collection<Logger> loggers) {
		this.prefix		= prefix;
		this.loggers	= loggers;
	}
	
	/**
	 * Set whether to enable console logging. 
	 * 
	 * @param consoleEnabled <code>true</code> to enable console logging, otherwise
	 * <code>false</code>
	 */
	public void setConsoleEnabled(boolean consoleEnabled) {
		this.consoleEnabled = consoleEnabled;
	}
	
	/**
	 * Set whether to enable timestamps on the log entries. 
	 * 
	 * @param timestampsEnabled <code>true</code> to enable timestamps, 
	 * otherwise <code>false</code>
	 */
	public void setTimestampsEnabled(boolean timestampsEnabled) {
		this.timestampsEnabled = timestampsEnabled;
	}

	/**
	 * Set the log level. 
	 * 
	 * @param level The new log level
	 */
	public void setLogLevel(Level level) {
		this.level = level;
		// Only DEBUG switches open() to the debug layout pattern; this is the only place the flag
		// is set.
		debug = Level.DEBUG.equals(level);
	}

	/**
	 * Used to retrieve the name of the log file for the current session.
	 * 
	 * @return the name of the log file name
	 */
	public String getLogFileName() {
		return logFileName;
	}

	/**
	 * Sets up the current logging environment based on the set configurations.
	 * 
	 * @throws IOException if the log file name is specified but turns out to be
	 * invalid (i.e. not a valid filename) or the log file name is not specified 
	 * and it tries to be generated according to standards dictated by the 
	 * <code>getDefaultLogDirectory</code> method, but every step is thwarted.
	 * 
	 * @see #getDefaultLogDirectory(String,String) getDefaultLogDirectory(String,String)
	 */
	public void open() throws IOException {
		
		// With no loggers nothing is set up, no file is chosen and getLogFileName() stays as it
		// was.
		if(loggers==null || loggers.isEmpty())
			return;
		
		// The cast relies on log4j-core being the active implementation; the configuration fetched
		// here is the one that open() changes and close() reverts.
		LoggerContext lc = (LoggerContext)LogManager.getContext(false);
		Configuration config = lc.getConfiguration();
		PatternLayout layout =
				PatternLayout.newBuilder().withConfiguration(config)
						.withPattern(((timestampsEnabled) ? (bundle.getString("ActionLogger.LogPatternTimePrefix.txt") + " ") : "")
								+ ((debug) ? bundle.getString("ActionLogger.LogPatternDebug.txt") : bundle.getString("ActionLogger.LogPattern.txt")))
						.build();

		// Setup the console. Cleared first so an open() without the console adds none from an
		// earlier open().
		consoleAppender = null;
		if(consoleEnabled) {
			consoleAppender = ConsoleAppender.newBuilder().setName("SASConsoleAppender").setLayout(layout).setConfiguration(config).build();
			consoleAppender.start();
			config.addAppender(consoleAppender);
		}

		// If the default directory cannot be created, fileAppender stays null and only the
		// console, if enabled, receives events.
		makeLogFileAppender(layout, config);

		for(Logger logger : loggers) {
			String name = logger.getName();
			LoggerConfig loggerConfig = config.getLoggers().get(name);
			if(loggerConfig == null) {
				loggerConfig = new LoggerConfig(name, level, false);
				config.addLogger(name, loggerConfig);
				addedLoggerConfigs.add(name);
			}
			else if(!addedLoggerConfigs.contains(name) && !savedLevels.containsKey(name)) {
				savedLevels.put(name, loggerConfig.getExplicitLevel());
				savedAdditivity.put(name, loggerConfig.isAdditive());
			}
			loggerConfig.setLevel(level);
			// Non-additive, so these events are not passed on to the parent loggers' appenders as
			// well.
			loggerConfig.setAdditive(false);
			if(consoleAppender!=null)
				lc.getLogger(logger.getName()).addAppender(config.getAppender(consoleAppender.getName()));
			if(fileAppender!=null)
				lc.getLogger(logger.getName()).addAppender(config.getAppender(fileAppender.getName()));
		}
		// Loggers pick up the changed levels and appenders only after this call.
		lc.updateLoggers();
	}

	/**
	 * Resets the current log4j configuration environment to the state it was before the 
	 * open() method was invoked.
	 * 
	 * @see #open open()
	 */
	public void close() {

		if(loggers==null || loggers.isEmpty())
			return;

		LoggerContext lc = (LoggerContext)LogManager.getContext(false);
		// Takes each appender off every logger and out of the configuration, and stops it, so the
		// next open() adds its own.
		AbstractConfiguration config = (AbstractConfiguration)lc.getConfiguration();
		if(consoleAppender!=null)
			config.removeAppender(consoleAppender.getName());
		if(fileAppender!=null)
			config.removeAppender(fileAppender.getName());
		for(String name : addedLoggerConfigs)
			config.removeLogger(name);
		addedLoggerConfigs.clear();
		for(Map.Entry<String, Level> entry : savedLevels.entrySet()) {
			LoggerConfig loggerConfig = config.getLoggers().get(entry.getKey());
			if(loggerConfig != null) {
				loggerConfig.setLevel(entry.getValue());
				loggerConfig.setAdditive(savedAdditivity.get(entry.getKey()));
			}
		}
		savedLevels.clear();
		savedAdditivity.clear();
		lc.updateLoggers();
	}

	/**
	 * Sets up the file logging environment based on the set configurations.
	 *
	 * @throws IOException if the log file name is specified but turns out to be
	 * invalid (i.e. not a valid filename) or the log file name is not specified
	 * and it tries to be generated according to standards dictated by the
	 * <code>getDefaultLogDirectory</code> method, but every step is thwarted.
	 *
	 * @see #getDefaultLogDirectory(String,String) getDefaultLogDirectory(String,String)
	 */
	protected void makeLogFileAppender(PatternLayout layout, Configuration config) throws IOException {
		// Cleared first so a run without a file appender never reports a file name from an earlier
		// open().
		fileAppender = null;
		String logDirectory = null;
		logFileName = null;
		if(logFileOption == null) {
			logDirectory = getDefaultLogDirectory(null, null);
			if(logDirectory==null)
				return;  // The err message has been written previously
		}
		else { // the log file specification is some sort of non-null string
			File testLogFile = new File(logFileOption);
			// Only an existing directory is treated as a directory; any other path, including one
			// that does not exist yet, is used as the file name.
			if(testLogFile.isDirectory()) {
				logDirectory = logFileOption;
			}
			else {
				logFileName = logFileOption;
			}
		}

		if(logFileName == null) {
			String fileSep = File.separator;
			// Avoids a doubled separator when the directory already ends with one.
			if(logDirectory.endsWith(fileSep))
				fileSep = "";

			// With prefix "act" the name is "act_" followed by twelve digits (year to seconds) and
			// ".log", so two opens within the same second pick the same file.
			SimpleDateFormat sdf = new SimpleDateFormat("_yyMMddHHmmss'.log'");
			String suffix = sdf.format(new Date());
			logFileName = logDirectory + fileSep + prefix + suffix;
		}

		// a layout is required for the Appender
		fileAppender = FileAppender.newBuilder().setName("SASFileAppender").withFileName(logFileName).setLayout(layout).setConfiguration(config).build();
		fileAppender.start();
		config.addAppender(fileAppender);
	}

	/**
	 * Retrieves the default file directory where log files are to be saved based on a
	 * predetermined configuration standard.
	 *
	 * @param application  name of application where the file will be saved
	 * @param version      version of the application
	 *
	 * @return the name of the directory into which this class will write
	 * its log file
	 */
	public static String getDefaultLogDirectory(String application, String version) {

		// Determine where the logging should go (no file name was specified)
		String appData = getAppDataPath();

		String separator = File.separator;
		String dirPath = appData + separator + "SAS";    // NON-NLS

		// Null arguments drop their segment: (null, null) gives appData/SAS/Logs, ("A", "B") gives
		// appData/SAS/A/B/Logs.
		if(application != null)
			dirPath += separator + application;

		if(version != null)
			dirPath += separator + version;

		dirPath += separator + "Logs";                   // NON-NLS

		File dirFile = new File(dirPath);
		if(!dirFile.exists()) {
			// On failure the message goes to stderr and null is returned, which
			// makeLogFileAppender treats as "no file log".
			if(!dirFile.mkdirs()) {
				System.err.println(bundle.formatString("ActionLogger.UnableToCreateLogDir.fmt.txt", dirPath));
				dirPath = null;
			}
		}
		return dirPath;
	}

	/**
	 * Determine the base path to Application Data stuff.
	 *
	 * @return a String containing the base path to Application Data stuff
	 */
	public static String getAppDataPath() {
		String appData = null;

		// First, check for a System Property override (a special way to specify the log location).
		appData = System.getProperty("sas.appdatapath");                 // NON-NLS
		if(appData != null) {
			File appDataFile = new File(appData);
			// A property naming a missing path or a plain file is ignored and the lookup falls
			// through.
			if(!appDataFile.exists() || !appDataFile.isDirectory())
				appData = null;
			else
				return appData;
		}

		// Otherwise, see if we can get it from the APPDATA environment variable.
		try {
			appData = System.getenv("APPDATA");         // NON-NLS
		}
		catch(SecurityException ex) {
			System.err.println(ex.getMessage());
		}
		// APPDATA is usually set only on Windows; elsewhere the user's home directory is the base.
		if(appData == null) {
			// No luck here.  Try this on as a last resort.
			appData = System.getProperty("user.home");  // NON-NLS
		}

		return appData;
	}

	/**
	 * Delete the current log file.
	 * 
	 * @return boolean (true means log file was successfully deleted)
	 */
	public boolean deleteLogFile() {
		// Requires a log file name from open(); with a null name the File constructor throws
		// NullPointerException.
		File tempFile = new File(logFileName);
		return tempFile.delete();
	}
}
