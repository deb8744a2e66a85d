package com.ralnoro.svcs.metadata.mgmt.impl;

import java.io.StringWriter;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Copies one logger's output into a string, keeping only events from the thread that called
 * startLogging, until endLogging is called.
 */
public class LogCapture {
    WriterAppender appender;
    StringWriter writer;
    Logger logger;

    public LogCapture(Logger logger){
        startLogging(logger);
    }

    public void startLogging(Logger logger){
        this.logger=logger;
        //Create a string writer which is where the server side log info is sent to
        writer = new java.io.StringWriter();
    
        // log4j2, create a new appender that will be added to the server side logger
        org.apache.logging.log4j.core.LoggerContext lc = (org.apache.logging.log4j.core.LoggerContext)org.apache.logging.log4j.LogManager.getContext(false);
        org.apache.logging.log4j.core.config.Configuration logconfig = lc.getConfiguration();
        // Each captured line is the level padded to five characters, a space, then the message,
        // e.g. "INFO  Done" or "ERROR Done".
        PatternLayout layout = PatternLayout.newBuilder()
            .withConfiguration(logconfig) 
            .withPattern("%-5p %m%n")
            .build();
        appender=WriterAppender.newBuilder()
            .setName("LogCapture appender " + Thread.currentThread().getId())
            .setTarget(writer)
            .setLayout(layout)
            .setFilter(new ThreadFilter())
            .setConfiguration(logconfig)
            .build();
        // The appender is started before it is registered with the configuration and attached to
        // the logger.
        appender.start();
        logconfig.addAppender(appender);
        lc.getLogger(logger.getName()).addAppender(appender);
    
    }
    
    /**
     * Returns null only when no appender exists. Otherwise it detaches the appender by name from
     * the logger's config and the configuration, stops it and returns all text captured since
     * startLogging.
     */
    public String endLogging(){
        if (appender==null)
            return null;
        
        org.apache.logging.log4j.core.LoggerContext lc = (org.apache.logging.log4j.core.LoggerContext)org.apache.logging.log4j.LogManager.getContext(false);
        org.apache.logging.log4j.core.config.Configuration config = lc.getConfiguration();
        org.apache.logging.log4j.core.config.LoggerConfig loggerConfig = config.getLoggerConfig(logger.getName());
        loggerConfig.removeAppender(appender.getName());
        if (config instanceof org.apache.logging.log4j.core.config.AbstractConfiguration)
            ((org.apache.logging.log4j.core.config.AbstractConfiguration)config).removeAppender(appender.getName());
        appender.stop();
        
        return writer.toString();
    }
    
    
    /** We want to rule out other threads sneaking in and writing to our appender, so we have a thread filter to prevent that. */
    @Plugin(name="ThreadFilter",category = "Core",elementType = "filter",printObject = true)
    public final class ThreadFilter extends AbstractFilter {
        /**
         * The thread is fixed when the filter is built, which is inside startLogging, so events
         * from every other thread are denied.
         */
        Thread loggingThread=Thread.currentThread();

        ThreadFilter(){}
        @Override
        public Result filter(LogEvent event) {
            return loggingThread==Thread.currentThread()?Result.NEUTRAL:Result.DENY;
        }
        @PluginFactory
        public ThreadFilter createFilter() {
            return new ThreadFilter();
        }
    }

}
