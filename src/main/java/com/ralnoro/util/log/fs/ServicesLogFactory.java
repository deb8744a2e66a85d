package com.ralnoro.util.log.fs;

/**
 * The factory of the services' loggers that a caller names when it asks LoggerRepository2 for a
 * logger; the loggers it stands for write through log4j like the others.
 */
public class ServicesLogFactory {
}
