/*
 * Manages metadata server backups and recoveries by sending XML requests to the server and turning
 * its XML status replies into Backup, Recovery, BackupConfiguration and detail objects. Requests
 * that start or change work go through the request context's server Refresh call, and queries go
 * through getServerStatus, which wraps each reply in a Metadata root before parsing. Starting an
 * operation follows a fixed order: record the most recent backup or recovery, send the request,
 * poll history until a different entry appears, and then, in synchronous mode, poll until it
 * leaves ACTIVE. Every wait sleeps 500 ms between polls and gives up after 600000 ms. The two
 * shared SimpleDateFormat fields are used only while holding a lock on the format itself.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.backup;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.svcs.metadata.mgmt.client.Backup;
import com.ralnoro.svcs.metadata.mgmt.client.BackupConfiguration;
import com.ralnoro.svcs.metadata.mgmt.client.BackupDetails;
import com.ralnoro.svcs.metadata.mgmt.client.BackupOptions;
import com.ralnoro.svcs.metadata.mgmt.client.BackupSchedule;
import com.ralnoro.svcs.metadata.mgmt.client.CustomRepository;
import com.ralnoro.svcs.metadata.mgmt.client.FoundationRepository;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataBackupService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataMgmtException;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Recovery;
import com.ralnoro.svcs.metadata.mgmt.client.RecoveryDetails;
import com.ralnoro.svcs.metadata.mgmt.client.RecoveryOptions;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryMgr;
import com.ralnoro.svcs.metadata.mgmt.client.ServerState;
import com.ralnoro.svcs.metadata.mgmt.impl.AbstractMetadataManagementServiceImpl;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Backup service implementation.
 * 
 */
@Service("MetadataBackupService")
@Publishable
public final class MetadataBackupServiceImpl extends AbstractMetadataManagementServiceImpl implements
  MetadataBackupService {

  // Backup polling timeouts (milliseconds)
  private final static long BACKUP_START_TIMEOUT = 10 * 60 * 1000; 

  /**
   * Upper bound for waitForBackupCompletion: 10 * 60 * 1000 = 600000 ms, which is about 1200 polls
   * at POLL_DELAY before it throws the finish-timeout error.
   */
  private final static long BACKUP_ACTIVE_TIMEOUT = 10 * 60 * 1000; 

  /**
   * Upper bound for waitForNewRecovery, checked before each sleep, so the limit allows up to 1201
   * polls: the check at 600000 still passes, and the next one sees 600500.
   */
  private final static long RECOVERY_START_TIMEOUT = 10 * 60 * 1000; 

  /**
   * Upper bound for waitForRecoveryCompletion, checked after each sleep and before the next
   * history poll.
   */
  private final static long RECOVERY_ACTIVE_TIMEOUT = 10 * 60 * 1000; 

  /**
   * Sleep between polls in every wait loop. Each loop adds this constant to its own running total
   * rather than reading a clock, so time spent inside the server calls does not count toward any
   * timeout.
   */
  private final static long POLL_DELAY = 500;

  /**
   * The logger is named after the service interface, not this implementation class.
   */
  private final Logger logger = LogManager.getLogger(MetadataBackupService.class);

  /**
   * Injected by Spring. It carries every status query, the cluster check made during recovery, and
   * the server state used to choose request channels and to resolve absolute paths.
   */
  @Autowired
  private MetadataServerService serverService;

  // Request for the running backup status.
  private final String BACKUP_STATUS = "<Backup BytesToCopy='' BytesCopied='' IsRunning=''/>";

  // Date formats; access to them is synchronized on the format.
  private final SimpleDateFormat iso8601format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ" );

  /**
   * Roll-forward timestamps use a day, a three-letter month and a four-digit year followed by the
   * time. Locale.ENGLISH keeps the month abbreviations fixed whatever the JVM's default locale is.
   */
  private final SimpleDateFormat rollForwardFormat = new SimpleDateFormat( "ddMMMyyyy:HH:mm:ss",
    Locale.ENGLISH );


  /**
   * Creates an instance of MetadataBackupServiceImpl.
   * 
   */
  public MetadataBackupServiceImpl() {
    // Fixes roll-forward formatting and parsing to GMT, so the RollForward value sent in recover
    // and the dates parsed in parseRecovery do not shift with the host zone. iso8601format keeps
    // the default zone because its pattern carries an explicit offset.
    rollForwardFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
  }


  /**
   * Starts a backup and returns the history entry for it. In asynchronous mode that is the first
   * sighting, usually ACTIVE; otherwise it is the completed entry. Timeouts and server
   * GenericErrors surface as RuntimeException.
   */
  @Override
  public Backup backup( BackupOptions backupOptions ) {

    logger.debug( "backup: begin" );

    RequestContext ctx = getRequestContext();

    // Must be read before the request is sent. waitForNewBackup tells the new backup apart by
    // comparing against this snapshot, and a snapshot taken afterwards would make the new backup
    // look old until the timeout.
    Backup previousBackup = getMostRecentBackup();

    // Request backup.
    StringBuffer request = new StringBuffer();
    // Each optional attribute is appended only when set. escapeXml turns apostrophes into
    // entities, so user text cannot close the single-quoted attribute values.
    request.append( "<Backup" );

    if ( backupOptions.getComment() != null ) {
      request.append( " Comment='" );
      request.append( StringEscapeUtils.escapeXml( backupOptions.getComment() ) );
      request.append( "'" );
    }

    if ( backupOptions.getRegressionTestingDateTimeSeed() != null ) {
      request.append( " RegressionTestingDateTime='" );
      request.append( StringEscapeUtils.escapeXml( backupOptions.getRegressionTestingDateTimeSeed() ) );
      request.append( "'" );
    }

    // Only the positive case is sent. Without Reorg='Yes' the attribute is absent rather than set
    // to No.
    if ( backupOptions.isReorganizeRepositories() ) {
      request.append( " Reorg='Yes'" );
    }

    request.append( "/>" );

    if ( logger.isDebugEnabled() ) {
      logger.debug( "backup: " + request.toString() );
    }

    try {
      // Refresh submits the request and its reply is not read. Progress is seen only by polling
      // the backup history afterwards.
      ctx.getIServer().Refresh( request.toString() );
    } catch ( GenericError e ) {
      throw new RuntimeException( e.getMessage(), e );
    }

    // Wait for new backup to show up in the history.
    Backup backup = waitForNewBackup( previousBackup );

    // Synchronous callers block until the entry leaves ACTIVE and the server reports that its
    // backup thread has stopped.
    if ( !backupOptions.isAsynchronous() ) {
      backup = waitForBackupCompletion( backup );
    }

    // CANCELLED, ERROR and UNKNOWN all fall through to the failed message. Only ACTIVE and SUCCESS
    // get their own log lines.
    if ( backup.getStatus() == Operation.Status.ACTIVE ) {
      logger.info( RB.getStringResource( "MetadataBackupService.BackupStarted.log" ) );
    } else if ( backup.getStatus() == Operation.Status.SUCCESS ) {
      logger.info( Message.format( RB.getResources(), "MetadataBackupService.BackupCompleted.fmt.log",
        backup.getName() ) );
    } else {
      logger.info( RB.getStringResource( "MetadataBackupService.BackupFailed.log" ) );
    }

    return backup;
  }


  /**
   * Starts a recovery from a backup named by directory or by history name, then returns the
   * recovery entry. That entry is complete only in synchronous mode, and it can be null if it
   * vanished from history while the method was waiting.
   */
  public Recovery recover( Backup backup, RecoveryOptions recoveryOptions ) {

    if ( backup == null ) {
      throw new IllegalArgumentException( RB.getStringResource( "MetadataBackupService.Recovery.NoBackupSpecified.txt" ) );
    }

    // Either identifier is enough here. An empty name with a null directory passes this check,
    // skips validation below, and then fails the name lookup that follows.
    if ( backup.getName() == null && backup.getDirectory() == null ) {

      throw new IllegalArgumentException( RB.getStringResource( "MetadataBackupService.Recovery.BackupSpecifiedInvalid.txt" ) );
    }

    logger.debug( "recover: begin recovery of backup " + backup.getName() );

    RequestContext ctx = getRequestContext();

    // Test to see if backup can be verified.
    if ( (backup.getName() != null) && !backup.getName().isEmpty() ) {
      // validateBackup rewrites the available, offline and verified flags on the caller's own
      // Backup object from a server verify request. The two checks below read those fresh flags.
      validateBackup( backup );

      if ( backup.isOffline() ) {
        throw new RuntimeException(
          RB.getStringResource( "MetadataBackupService.UnableToRecoverOfflineBackup.log" ) );
      }

      // An unverifiable backup is refused only when verification is requested. With isVerify false
      // the request carries IgnoreVerify='Y' instead.
      if ( (!backup.isAvailable()) && recoveryOptions.isVerify() ) {
        throw new RuntimeException(
          RB.getStringResource( "MetadataBackupService.UnableToRecoverInvalidBackup.log" ) );
      }
    }

    // Both snapshots are taken before the request. The recovery snapshot feeds waitForNewRecovery,
    // and the backup snapshot lets the synchronous path detect the new backup that appears after
    // the recovery.
    Backup previousBackup = getMostRecentBackup();
    Recovery previousRecovery = getMostRecentRecovery();

    // Request recovery.
    StringBuffer request = new StringBuffer();
    // A directory given by the caller is used as is. Otherwise the directory is read from the
    // history entry with the given name.
    String backupPath = backup.getDirectory();
    if ( backupPath == null ) {
      // getBackupByName returns null when the request fails or no entry matches, and both cases
      // are reported as an invalid backup.
      Backup namedBackup = getBackupByName( backup.getName() );
      if ( namedBackup == null || namedBackup.getDirectory() == null ) {
        throw new IllegalArgumentException( RB.getStringResource( "MetadataBackupService.Recovery.BackupSpecifiedInvalid.txt" ) );
      }
      backupPath = namedBackup.getDirectory();
    }
    request.append( "<Recover BackupPath='" );
    request.append( StringEscapeUtils.escapeXml( backupPath ) );
    request.append( "'" );

    if ( recoveryOptions.getComment() != null ) {
      request.append( " Comment='" );
      request.append( StringEscapeUtils.escapeXml( recoveryOptions.getComment() ) );
      request.append( "'" );
    }

    // Including all configuration files is not allowed on a clustered server.
    if ( recoveryOptions.isIncludeConfig() ) {
      try {
        // The IllegalArgumentException thrown inside this try is not caught by the
        // MetadataMgmtException handler, so it reaches the caller unchanged. Only a failing
        // cluster query is rewrapped, keeping its message.
        if ( serverService.isClusterConfigured() ) {
          throw new IllegalArgumentException(
            RB.getStringResource( "MetadataBackupService.Recovery.Cluster.IllegalConfigOption.txt" ) );
        }
      }
      catch ( MetadataMgmtException e ) {
        throw new RuntimeException( e.getMessage() );
      }

      request.append( " IncludeAllConfigFiles='Y'" );
    }

    if ( recoveryOptions.getPauseComment() != null ) {
      request.append( " PauseComment='" );
      request.append( StringEscapeUtils.escapeXml( recoveryOptions.getPauseComment() ) );
      request.append( "'" );
    }

    if ( recoveryOptions.isReorganizeRepositories() ) {
      request.append( " Reorg='Yes'" );
    }

    if ( recoveryOptions.getRollForward() != null ) {
      request.append( " RollForward='" );

      String rollForward;

      // SimpleDateFormat keeps mutable parse and format state, and this instance is shared by
      // every request. The lock serializes use here and in parseRecovery.
      synchronized ( rollForwardFormat ) {
        rollForward = rollForwardFormat.format( recoveryOptions.getRollForward() );
      }

      request.append( StringEscapeUtils.escapeXml( rollForward ) );
      request.append( "'" );
    }

    // The server verifies by default, so only opting out is signalled.
    if ( !recoveryOptions.isVerify() ) {
      request.append( " IgnoreVerify='Y'" );
    }

    request.append( "/>" );

    if ( logger.isDebugEnabled() ) {
      logger.debug( "recover: " + request.toString() );
    }

    try {
      // As in backup, the reply is ignored and the outcome is read from history.
      ctx.getIServer().Refresh( request.toString() );
    } catch ( GenericError e ) {
      throw new RuntimeException( e.getMessage(), e );
    }

    // Wait for new recovery to show up in the history.
    Recovery recovery = waitForNewRecovery( previousRecovery );
    // Assigned only on the synchronous path and never returned. The waits below matter only for
    // their blocking and their timeout exceptions.
    Backup recoveryBackup;

    // waitForNewRecovery never returns null, so recovery is non-null going into this block.
    if ( !recoveryOptions.isAsynchronous() ) {
      // Wait for the recovery to finish, then for the backup that follows it.
      recovery = waitForRecoveryCompletion( recovery );
      // Compares against the backup snapshot taken before the request. If no new backup shows up
      // within the start timeout, this throws even though the recovery itself finished.
      recoveryBackup = waitForNewBackup( previousBackup );
      recoveryBackup = waitForBackupCompletion( recoveryBackup );
    }

    // A null here means that waitForRecoveryCompletion polled an empty history after the recovery
    // had been seen.
    if ( recovery != null ) {
      if ( recovery.getStatus() == Operation.Status.ACTIVE ) {
        logger.info( RB.getStringResource( "MetadataBackupService.RecoveryStarted.log" ) );
      } else if ( recovery.getStatus() == Operation.Status.SUCCESS ) {
        logger.info( Message.format( RB.getResources(), "MetadataBackupService.RecoveryCompleted.fmt.log",
          recovery.getName() ) );
      } else {
        logger.warn( RB.getStringResource( "MetadataBackupService.RecoveryFailed.log" ) );
      }
    } else {
      logger.warn( RB.getStringResource( "MetadataBackupService.RecoveryNotFound.log" ) );
    }

    return recovery;
  }


  /**
   * Reads the backup location, the scheduled-backup switch, the retention days and the weekly
   * schedule. The schedule comes back sorted by time of day, with reorg entries first at equal
   * times.
   */
  public BackupConfiguration getBackupConfiguration() {

    RequestContext ctx = getRequestContext();

    // Empty attribute values ask the server to fill those attributes in. The schedule request
    // lists Weekday1 through Weekday7 in the same way.
    final String REQUEST = "<BackupConfiguration BackupLocation='' RunScheduledBackups='' DaysToRetainBackups=''/>";
    final String SCHEDULEREQUEST = "<Schedule Event='Backup' Weekday1='' Weekday2='' Weekday3='' Weekday4='' Weekday5='' Weekday6='' Weekday7=''/>";

    Document response = getServerStatus( ctx, REQUEST, "" );

    BackupConfiguration config = new BackupConfiguration();

    NodeList nodes = response.getElementsByTagName( "BackupConfiguration" );

    // Exactly one BackupConfiguration element is accepted. Zero or several raise the configuration
    // parse error.
    if ( nodes.getLength() != 1 ) {
      throw new RuntimeException(
        RB.getStringResource( "MetadataBackupService.BackupConfiguration.ParseError.txt" ) );
    }

    Element configElement = (Element) nodes.item( 0 );

    try {
      config.setBackupPath( configElement.getAttribute( "BackupLocation" ) );

      String runBackups = configElement.getAttribute( "RunScheduledBackups" );
      // An empty value counts as enabled. Any value other than Y or empty leaves
      // setScheduleEnabled uncalled.
      if ( runBackups.equalsIgnoreCase( "Y" ) || runBackups.isEmpty() ) {
        config.setScheduleEnabled( true );
      }
      // An empty or non-numeric retention value throws NumberFormatException, which the outer
      // catch turns into the configuration parse error.
      config.setDaysToRetain( Integer.parseInt( configElement.getAttribute( "DaysToRetainBackups" ) ) );

      Document response2 = null;
      // Failing to read the schedule is tolerated. The failure is logged at debug level and the
      // configuration is returned with an empty schedule array.
      try {

        response2 = getServerStatus( ctx, SCHEDULEREQUEST, "" );
      } catch ( RuntimeException e ) {
        logger.debug( "Could not retrieve backup schedule" + e.getLocalizedMessage() );
      }

      List<BackupSchedule> schedule = new ArrayList<BackupSchedule>();
      if ( response2 != null ) {
        nodes = response2.getElementsByTagName( "Schedule" );

        if ( nodes.getLength() != 1 ) {
          throw new RuntimeException(
            RB.getStringResource( "MetadataBackupService.BackupConfiguration.Schedule.ParseError.txt" ) );
        }

        Element scheduleElement = (Element) nodes.item( 0 );

        // Attribute WeekdayN is paired with the N-th DayOfWeek constant in declaration order.
        // setBackupConfiguration writes them back as ordinal() + 1, so the two methods agree only
        // while the enum order matches the server's day numbering.
        int weekday = 1;
        for ( BackupSchedule.DayOfWeek dayOfWeek : BackupSchedule.DayOfWeek.values() ) {
          String attr = scheduleElement.getAttribute( "Weekday" + Integer.toString( weekday ) );
          if ( attr.length() > 0 ) {
            // Entries are separated by semicolons, and each entry is HHMM with an optional
            // trailing R. For example, 0130;2245R yields 01:30 without reorg and 22:45 with reorg.
            String[] times = attr.split( ";" );

            for ( String eventString : times ) {
              BackupSchedule event = new BackupSchedule();

              event.setDayOfWeek( dayOfWeek );
              event.setHour( Integer.parseInt( eventString.substring( 0, 2 ) ) );
              event.setMinute( Integer.parseInt( eventString.substring( 2, 4 ) ) );

              // Only the fifth character is looked at. Anything after it is ignored.
              if ( eventString.length() > 4 ) {
                if ( eventString.charAt( 4 ) == 'R' ) {
                  event.setReorganizeRepositories( true );
                }
              }

              schedule.add( event );
            }
          }
          weekday++;
        }
      }

      // The comparator ignores the day of the week, so the list is ordered by time of day across
      // all days. Collections.sort is stable, so entries with equal times keep their
      // Weekday1-first order unless only one of them is a reorg entry.
      Collections.sort( schedule, new ScheduleComparator() );
      config.setScheduledBackups( schedule.toArray( new BackupSchedule[schedule.size()] ) );

      return config;
    } catch ( NumberFormatException e ) {
      throw new RuntimeException(
        RB.getStringResource( "MetadataBackupService.BackupConfiguration.ParseError.txt" ) );
    }
  }


  /**
   * Comparator for sorting backup schedules by time of day.
   *
   * <p>
   * Not thread safe.
   */
  class ScheduleComparator implements Comparator<Object> {

    // Sort two schedules by hour and minute, reorg schedules first.
    @Override
    public int compare( Object obj1, Object obj2 ) {

      // The same reference, or two nulls, compare equal. A null sorts before any non-null value.
      if ( obj1 == obj2 ) {
        return 0;
      }

      if ( obj1 == null ) {
        return -1;
      }

      if ( obj2 == null ) {
        return 1;
      }

      // Both arguments are non-null from here on.
      return runCompare( obj1, obj2 );
    }


    /**
     * Places each schedule's hour and minute on one fixed GMT day and compares the resulting
     * Dates, so only the time of day counts. For example, 22:45 against 01:30 returns 1. A
     * non-BackupSchedule first argument sorts first, and a non-BackupSchedule second argument
     * sorts last.
     */
    private int runCompare( Object obj1, Object obj2 ) {

      // set() does not clear the milliseconds taken from the current time. Both Dates come from
      // this one calendar, so they share that millisecond value and it cancels out of the
      // comparison.
      Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
      calendar.set( 1970, 0, 1, 0, 0, 0 );

      BackupSchedule schedule1 = null;
      Date schedule1Date = null;
      BackupSchedule schedule2 = null;
      Date schedule2Date = null;

      if ( obj1 instanceof BackupSchedule ) {
        schedule1 = (BackupSchedule) obj1;
        calendar.set( Calendar.HOUR_OF_DAY, schedule1.getHour() );
        calendar.set( Calendar.MINUTE, schedule1.getMinute() );
        schedule1Date = calendar.getTime();
      } else {
        return -1;
      }

      if ( obj2 instanceof BackupSchedule ) {
        schedule2 = (BackupSchedule) obj2;
        calendar.set( Calendar.HOUR_OF_DAY, schedule2.getHour() );
        calendar.set( Calendar.MINUTE, schedule2.getMinute() );
        schedule2Date = calendar.getTime();
      } else {
        return 1;
      }

      // At equal times a reorg entry sorts ahead of a non-reorg entry. Two entries of the same
      // kind compare as equal.
      if ( schedule1Date.compareTo( schedule2Date ) == 0 ) {
        if ( schedule1.isReorganizeRepositories() && schedule2.isReorganizeRepositories() ) {
          return 0; // schedule for reorg backups should be in front of schedule for non-reorg backups.
        } else if ( schedule1.isReorganizeRepositories() ) {
          return -1;
        } else if ( schedule2.isReorganizeRepositories() ) {
          return 1;
        } else {
          return 0;
        }
      } else if ( schedule1Date.compareTo( schedule2Date ) < 0 ) {
        return -1;
      } else if ( schedule1Date.compareTo( schedule2Date ) > 0 ) {
        return 1;
      } else {
        return -1;
      }
    }

  } // End class ScheduleComparator.


  /**
   * Sends the configuration and then the schedule as two separate Refresh requests, and returns a
   * fresh read through getBackupConfiguration. If the second request fails, the first change has
   * already been applied.
   */
  public BackupConfiguration setBackupConfiguration( BackupConfiguration backupConfiguration ) {

    RequestContext ctx = getRequestContext();

    StringBuffer request = new StringBuffer();
    request.append( "<BackupConfiguration BackupLocation='" );
    request.append( StringEscapeUtils.escapeXml( backupConfiguration.getBackupPath() ) );
    request.append( "' RunScheduledBackups='" );

    // Always sends an explicit Y or N, whereas getBackupConfiguration also accepts an empty value
    // as enabled.
    if ( backupConfiguration.isScheduleEnabled() ) {
      request.append( "Y" );
    } else {
      request.append( "N" );
    }

    request.append( "' DaysToRetainBackups='" );
    request.append( Integer.toString( backupConfiguration.getDaysToRetain() ) );
    request.append( "'/>" );

    try {
      ctx.getIServer().Refresh( request.toString() );
    } catch ( GenericError e ) {
      throw new RuntimeException( e.getMessage(), e );
    }

    StringBuffer request2 = new StringBuffer();

    // One slot per weekday index, 0 to 6, taken from the DayOfWeek ordinal. Days with no events
    // stay null and are sent as empty values.
    String [] schedule = new String[7];

    if ( backupConfiguration.getScheduledBackups() != null ) {
      for ( BackupSchedule event : backupConfiguration.getScheduledBackups() ) {
        int day = event.getDayOfWeek().ordinal();

        StringBuffer value = new StringBuffer();
        // Several events on the same day are joined with semicolons in the order the caller's
        // array lists them.
        if ( schedule[day] != null ) {
          value.append( schedule[day] );
          value.append( ";" );
        }

        // Pads hour and minute to two digits each so that getBackupConfiguration's fixed
        // substrings can read them back. For example, hour 7 and minute 5 give 0705, or 0705R for
        // a reorg backup.
        if ( event.getHour() < 10 ) {
          value.append( "0" );
        }
        value.append( Integer.toString( event.getHour() ) );

        if ( event.getMinute() < 10 ) {
          value.append( "0" );
        }
        value.append( Integer.toString( event.getMinute() ) );

        if ( event.isReorganizeRepositories() ) {
          value.append( "R" );
        }

        schedule[day] = value.toString();
      }
    }

    // The opening quote of the Event value is closed by the first loop pass, and each pass opens
    // the next WeekdayN value. The closing quote comes from the final append, giving
    // Event='Backup' Weekday1='...' through Weekday7='...'.
    request2.append( "<Schedule Event='Backup" );

    for ( int day = 0; day < 7; day++ ) {
      request2.append( "' Weekday" );
      request2.append( Integer.toString( day + 1 ) );
      request2.append( "='" );
      if ( schedule[day] != null ) {
        request2.append( schedule[day] );
      }
    }
    request2.append( "'/>" );

    try {
      ctx.getIServer().Refresh( request2.toString() );
    } catch ( GenericError e ) {
      throw new RuntimeException( e.getMessage(), e );
    }

    // Reads the stored state back, so the caller sees what the server accepted rather than the
    // object it passed in.
    return getBackupConfiguration();
  }


  /**
   * Filters the full history to backups flagged available and not offline. parseBackup treats
   * never-verified backups as available, so they are included, while failed or cancelled backups
   * are excluded.
   */
  public List<Backup> getAvailableBackups() {

    List<Backup> backups = new ArrayList<Backup>();

    for ( Operation result : getHistory() ) {
      if ( !(result instanceof Backup) ) {
        continue;
      }

      Backup backup = (Backup) result;

      if ( backup.isAvailable() && !backup.isOffline() ) {
        backups.add( backup );
      }
    }

    return backups;
  }


  /**
   * Sends the running-status request and an XPath history query for the last Backup entry
   * together. It returns null on a request failure, an empty reply or no history entry, which lets
   * the wait loops keep polling instead of failing.
   */
  public Backup getMostRecentBackup() {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS
      + "<MetadataServerBackupHistory XPath=\"MetadataServerBackupManifest/Backups/Backup[POSITION()=LAST()]\"/>";

    Document response = null;
    try {
      response = getServerStatus( ctx, REQUEST, "" );
    } catch ( RuntimeException e ) {
      logger.debug( "Could not retrieve latest backup" + e.getLocalizedMessage() );
      return null;
    }

    if ( response == null ) {
      logger.debug( "Could not retrieve latest backup" );
      return null;
    }

    // Both the running-status element and the history entry are named Backup, and parseBackup
    // takes the history entry first and the status element second.
    NodeList nodes = response.getElementsByTagName( "Backup" );

    // The first Backup node is the running status; the second is the backup itself.
    if ( nodes.getLength() <= 1 ) {
      return null;
    }

    // Only one backup should be returned.
    return parseBackup( (Element) nodes.item( 1 ), (Element) nodes.item( 0 ) );
  }


  /**
   * Builds a name-only Backup and looks it up with refreshBackup. The directory therefore comes
   * from the history entry, and the result is null when nothing matches or the request fails.
   */
  public Backup getBackupByName( String name ) {

    Backup backup = new Backup();
    backup.setName( name );
    return refreshBackup( backup );
  }


  /**
   * Reads the manifest stored at the given backup path, then runs validateBackup on the result,
   * which can cost up to three more server requests. It returns null when the request fails or the
   * reply holds no manifest Backup entry.
   */
  public Backup getBackupByDirectory( String directory ) {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS + "<MetadataServerBackupManifest BackupPath=\""
      + StringEscapeUtils.escapeXml( directory ) + "\"/>";

    Document response = null;

    try {
      response = getServerStatus( ctx, REQUEST, "" );
    } catch ( RuntimeException e ) {

      logger.debug( "Could not retrieve backup by directory" + e.getLocalizedMessage() );
      return null;
    }

    if ( response == null ) {
      logger.debug( "Could not retrieve backup by directory" );
      return null;
    }

    NodeList nodes = response.getElementsByTagName( "Backup" );

    if ( nodes.getLength() <= 1 ) {
      return null;
    }

    Backup backup = parseBackup( (Element) nodes.item( 1 ), (Element) nodes.item( 0 ) );
    // The caller's path replaces the Directory attribute, so the verify lookups in validateBackup
    // use the same path form that was passed in.
    backup.setDirectory( directory );

    validateBackup( backup );

    return backup;
  }


  /**
   * Unlike the Backup lookups, a failed request here is not caught and reaches the caller as a
   * RuntimeException.
   */
  public BackupDetails getBackupDetailsByName( String name ) {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS + "<MetadataServerBackupManifest BackupName=\""
      + StringEscapeUtils.escapeXml( name ) + "\"/>";

    return parseBackupDetails( getServerStatus( ctx, REQUEST, "" ) );
  }


  /**
   * Same as the name lookup, but it selects the manifest by its backup path.
   */
  public BackupDetails getBackupDetailsByDirectory( String directory ) {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS + "<MetadataServerBackupManifest BackupPath=\""
      + StringEscapeUtils.escapeXml( directory ) + "\"/>";

    return parseBackupDetails( getServerStatus( ctx, REQUEST, "" ) );
  }


  /**
   * Looks up the history entry whose Name equals the given backup's name. xpathLiteral quotes the
   * name, so apostrophes or double quotes in it do not break the XPath or the enclosing attribute.
   */
  public Backup refreshBackup( Backup originalBackup ) {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS
      + "<MetadataServerBackupHistory XPath=\"MetadataServerBackupManifest/Backups/Backup[@Name="
      + xpathLiteral( originalBackup.getName() ) + "]\"/>\n";

    Document response = null;

    try {
      response = getServerStatus( ctx, REQUEST, "" );
    } catch ( RuntimeException e ) {
      logger.debug( "Could not retrieve backup" + e.getLocalizedMessage() );
      return null;
    }

    if ( response == null ) {
      logger.debug( "Could not retrieve backup" );
      return null;
    }

    NodeList nodes = response.getElementsByTagName( "Backup" );

    if ( nodes.getLength() <= 1 ) {
      return null;
    }

    Backup backup = parseBackup( (Element) nodes.item( 1 ), (Element) nodes.item( 0 ) );

    // A directory set by the caller wins over the one recorded in history. When the caller set
    // none, the history value stays.
    if ( originalBackup.getDirectory() != null ) {
      backup.setDirectory( originalBackup.getDirectory() );
    }

    return backup;
  }


  /**
   * Follows the same pattern as getMostRecentBackup but selects the last Recovery entry, and it
   * returns null in the same failure cases.
   */
  public Recovery getMostRecentRecovery() {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS
      + "<MetadataServerBackupHistory XPath=\"MetadataServerBackupManifest/Backups/Recovery[POSITION()=LAST()]\"/>";

    Document response = null;

    try {
      response = getServerStatus( ctx, REQUEST, "" );
    } catch ( RuntimeException e ) {
      logger.debug( "Could not retrieve latest recovery" + e.getLocalizedMessage() );
      return null;
    }

    if ( response == null ) {
      logger.debug( "Could not retrieve latest recovery" );
      return null;
    }

    // The running-status element lets an ACTIVE recovery report byte-count progress. NodeList.item
    // returns null when there is no such element, and parseRecovery then keeps 100 percent.
    Element running = (Element) response.getElementsByTagName( "Backup" ).item( 0 );
    NodeList nodes = response.getElementsByTagName( "Recovery" );

    if ( nodes.getLength() == 0 ) {
      return null;
    }

    // Only one recovery should be returned.
    return parseRecovery( (Element) nodes.item( 0 ), running );
  }


  /**
   * Reads a recovery manifest by name. Request failures propagate, and the result is null when the
   * reply holds no Recovery entry.
   */
  public RecoveryDetails getRecoveryDetailsByName( String name ) {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS + "<MetadataServerRecoveryManifest RecoveryName=\""
      + StringEscapeUtils.escapeXml( name ) + "\"/>";

    return parseRecoveryDetails( getServerStatus( ctx, REQUEST, "" ) );
  }


  /**
   * Same as the name lookup, but it selects the recovery manifest by its path.
   */
  public RecoveryDetails getRecoveryDetailsByDirectory( String directory ) {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS + "<MetadataServerRecoveryManifest RecoveryPath=\""
      + StringEscapeUtils.escapeXml( directory ) + "\"/>";

    return parseRecoveryDetails( getServerStatus( ctx, REQUEST, "" ) );
  }


  /**
   * Builds a name-only Recovery and looks it up with refreshRecovery.
   */
  public Recovery getRecoveryByName( String name ) {

    Recovery recovery = new Recovery();
    recovery.setName( name );

    return refreshRecovery( recovery );
  }


  /**
   * Unlike refreshBackup, a failing status request is not caught here and reaches the caller as a
   * RuntimeException. It returns null only for an empty reply or when no entry matches.
   */
  public Recovery refreshRecovery( Recovery originalRecovery ) {

    RequestContext ctx = getRequestContext();

    final String REQUEST = BACKUP_STATUS
      + "<MetadataServerBackupHistory XPath=\"MetadataServerBackupManifest/Backups/Recovery[@Name="
      + xpathLiteral( originalRecovery.getName() ) + "]\"/>";

    Document response = null;

    response = getServerStatus( ctx, REQUEST, "" );

    if ( response == null ) {
      logger.debug( "Could not refresh recovery" );
      return null;
    }

    Element running = (Element) response.getElementsByTagName( "Backup" ).item( 0 );
    NodeList nodes = response.getElementsByTagName( "Recovery" );

    // There should only be one recovery returned.
    if ( nodes.getLength() == 0 ) {
      return null;
    }

    return parseRecovery( (Element) nodes.item( 0 ), running );
  }


  /**
   * Lists every Backup and Recovery entry under the single Backups element, in document order. No
   * running-status element is passed, so ACTIVE entries in this list keep 100 percent complete.
   */
  public List<Operation> getHistory() {

    RequestContext ctx = getRequestContext();

    final String REQUEST = "<MetadataServerBackupHistory/>";
    Document response = getServerStatus( ctx, REQUEST, "" );

    List<Operation> history = new ArrayList<Operation>();

    NodeList nodes = response.getElementsByTagName( "Backups" );

    // Zero or several Backups elements raise the history parse error.
    if ( nodes.getLength() != 1 ) {
      throw new RuntimeException( RB.getStringResource( "MetadataBackupService.Backups.ParseError.txt" ) );
    }

    Node historyNode = nodes.item( 0 ).getFirstChild();

    while ( historyNode != null ) {
      // Whitespace and other non-element children between entries are skipped.
      if ( historyNode.getNodeType() != Node.ELEMENT_NODE ) {
        historyNode = historyNode.getNextSibling();
        continue;
      }

      Element element = (Element) historyNode;

      // Names are matched case-insensitively. Elements with any other name are silently left out
      // of the list.
      if ( element.getNodeName().equalsIgnoreCase( "Backup" ) ) {
        history.add( parseBackup( element, null ) );
      } else if ( element.getNodeName().equalsIgnoreCase( "Recovery" ) ) {
        history.add( parseRecovery( element, null ) );
      }

      historyNode = historyNode.getNextSibling();
    }

    return history;
  }

  /**
   * Registers a backup directory in the backup history and records its verify
   * status on the backup. If the server is offline the request goes through the
   * server status call; otherwise it is sent through the OMI interface under an
   * exclusive lock.
   */
  public void addToHistory( Backup backup ) {
    // Registers the backup's directory in history and copies the server's verify result onto the
    // given Backup.
    RequestContext ctx = getRequestContext();

    // This value marks that no name has been chosen yet. The first Backup element in the reply
    // therefore always matches, its name is taken, and the loop stops, so only that first element
    // is used.
    String name = "Unregistered";

    // The online form is a complete Status request with the history entry under Metadata and
    // VerifyBackups under Options. It is sent through DoRequest inside EXCLUSIVE_LOCK.
    final String REGISTER_BACKUP =
      " <Status>\n"
      + "   <Metadata>\n"
      + "    <MetadataServerBackupHistory \n"
      + "     BackupPath=\"" + StringEscapeUtils.escapeXml( backup.getDirectory() ) + "\"/>\n"
      + "   </Metadata>\n"
      + "   <Options>\n"
      + "    <VerifyBackups/>\n"
      + "   </Options>\n"
      + "  </Status>";

    // The offline form is only the Metadata body. getServerStatus supplies VerifyBackups through
    // its separate options argument.
    final String REGISTER_BACKUP_OFFLINE =
      "    <MetadataServerBackupHistory \n"
      + "     BackupPath=\"" + StringEscapeUtils.escapeXml( backup.getDirectory() ) + "\"/>\n";

    Document doc = null;

    // The server's access state chooses which of the two channels carries the request.
    ServerState state = serverService.getServerState();

    try {
      if ( state.getAccess() == ServerState.Access.OFFLINE ) {
        doc = getServerStatus( ctx, REGISTER_BACKUP_OFFLINE, "<VerifyBackups/>" );
      } else {
        doc = ctx.getFactory().getOMIUtil().DoRequest( "<EXCLUSIVE_LOCK>" + REGISTER_BACKUP
          + "</EXCLUSIVE_LOCK>" );
      }
    } catch ( RemoteException e ) {
      throw new RuntimeException( Message.format( RB.getResources(),
        "MetadataBackupService.AddToHistory.Failure.fmt.txt", e ) );
    } catch ( MdException e ) {
      throw new RuntimeException( Message.format( RB.getResources(),
        "MetadataBackupService.AddToHistory.Failure.fmt.txt", e ) );
    }

    // On the offline path a null document comes from getServerStatus when the server returned no
    // output. That case ends in the add-to-history failure error.
    if ( doc != null ) {

      Element verifyElement = doc.getDocumentElement();
      NodeList backupElementList = verifyElement.getElementsByTagName( "Backup" );
      Element thisBackupElement = null;

      int maxIndex = backupElementList.getLength();

      for ( int index = 0; index < maxIndex; index++ ) {
        Node aNode = backupElementList.item( index );

        short nodeType = aNode.getNodeType();
        String nodeName = new String( aNode.getNodeName() );

        if ( nodeType == Node.ELEMENT_NODE && nodeName.equals( "Backup" ) ) {
          if ( name.equalsIgnoreCase( "Unregistered" )
            || getAttribute( "Name", (Element) aNode ).equals( name ) ) {
            thisBackupElement = (Element) aNode;
            name = getAttribute( "Name", thisBackupElement );
            String isValidString = getAttribute( "Verify", thisBackupElement );

            // Successful marks the backup available, Offline marks it offline, and any other
            // Verify value clears both flags. If no Backup element is present, the backup's flags
            // are left unchanged and no error is raised.
            backup.setAvailable( isValidString.equalsIgnoreCase( "Successful" ) );
            backup.setOffline( isValidString.equalsIgnoreCase( "Offline" ) );
            backup.setVerified( true );

            break;
          }
        }

      } // End for loop

    } else {
      // Something failed in the request.
      throw new RuntimeException(
        RB.getStringResource( "MetadataBackupService.AddToHistory.Failure.txt" ) );
    }

  }


  /**
   * Sends the cancel request, then blocks until the most recent backup leaves ACTIVE and the
   * server's backup thread stops. The call returns only after the cancelled backup has settled.
   */
  public void cancelBackup() {

    RequestContext ctx = getRequestContext();

    // Cancel backup.
    final String REQUEST = "<Cancel Backup=\"\"/>";

    try {
      ctx.getIServer().Refresh( REQUEST );

      // Wait for the cancelled backup to finish.
      Backup backup = getMostRecentBackup();
      // Tracks whichever backup is most recent at each poll, not one fixed name.
      backup = waitForBackupCompletion( backup );
    } catch ( GenericError e ) {
      throw new RuntimeException( e.getMessage(), e );
    }
  }


  /**
   * Sends the cancel request and then waits for the most recent recovery to leave ACTIVE.
   * waitForRecoveryCompletion accepts null, so an empty recovery history ends the wait at once.
   */
  public void cancelRecovery() {
    RequestContext ctx = getRequestContext();

    // Cancel backup.
    final String REQUEST = "<Cancel Backup=\"\"/>";

    try {
      ctx.getIServer().Refresh( REQUEST );

      Recovery recovery = getMostRecentRecovery();
      recovery = waitForRecoveryCompletion( recovery );
    } catch ( GenericError e ) {
      throw new RuntimeException( e.getMessage(), e );
    }
  }


  /**
   * Compares the GUID of the current server manifest with the given value using exact,
   * case-sensitive equality. It is false when the MetadataServer element, its GUID or the argument
   * is missing.
   */
  public boolean isBackupGuidValid(String backupGUID) {

    // Try to compare the current GUID to the GUID in the backup.
    // If compare fails, then report that the backup is invalid.
    String serverGUID = null;

    RequestContext ctx = getRequestContext();
    final String REQUEST = "<MetadataServerBackupManifest/>";
    Document response = getServerStatus( ctx, REQUEST, "" );

    NodeList serverElementsList = response.getElementsByTagName( "MetadataServer" );

    Element serverElement = serverElementsList.getLength() > 0 ? (Element) serverElementsList.item( 0) : null;

    if(serverElement != null) {
      serverGUID = getAttribute( "GUID", serverElement );

      return (serverGUID != null && backupGUID != null && serverGUID.equals(backupGUID) );
    } else {
      // The server element is not found.
      return false;
    }
  }


  /**
   * Same rule as the GUID check, applied to the ClusterGUID that getBackupManifestClusterGuid
   * reads from the current manifest.
   */
  public boolean isBackupClusterGuidValid(String backupClusterGUID) {

    String clusterGUID = getBackupManifestClusterGuid();

    return (clusterGUID != null && backupClusterGUID != null && clusterGUID.equals(backupClusterGUID));
  }


  /**
   * @return  The ClusterGUID value from the MetadataServer element of the backup manifest, or null if the element or attribute isn't present.
   */
  private String getBackupManifestClusterGuid() {

    String clusterGUID = null;

    RequestContext ctx = getRequestContext();
    final String REQUEST = "<MetadataServerBackupManifest/>";
    // A failed request is not caught here and propagates to isBackupClusterGuidValid's caller.
    Document response = getServerStatus( ctx, REQUEST, "" );

    NodeList serverElementsList = response.getElementsByTagName( "MetadataServer" );

    Element serverElement = serverElementsList.getLength() > 0 ? (Element) serverElementsList.item( 0) : null;
    if(serverElement != null) {
      clusterGUID = getAttribute("ClusterGUID", serverElement);
    }

    return clusterGUID;
  }


  /**
   * Matches by name only, against a fresh read of the latest recovery. It is false for a null
   * argument or an empty recovery history.
   */
  public boolean isMostRecentRecovery( Recovery recovery ) {

    if ( recovery != null ) {
      Recovery latestRecovery = getMostRecentRecovery();

      if (latestRecovery != null ) {
        if (recovery.getName().equals(latestRecovery.getName())) return true;
      }
    }

    return false;
  }

  /**
   * Sets the availability flags on the given backup in place. ACTIVE backups and backups with no
   * identifier are marked unavailable without any server call.
   */
  public void validateBackup( Backup backup ) {

    if ( backup.getStatus() == Operation.Status.ACTIVE ) {
      backup.setAvailable( false );
      return;
    }

    if ( backup.getDirectory() == null && backup.getName() == null ){
      backup.setAvailable( false );
      return;
    }

    // Tries up to three lookups. A null result means none of them produced a reply, and only the
    // available flag is cleared then, with the offline flag left as it was.
    Document doc = verifyBackupOnServer( backup );
    if ( doc != null ) {
      processVerification( doc, backup );
    } else {
      backup.setAvailable( false );
    }
  }


  /**
   * Return the absolute path notation for a backup location.
   */
  public String getAbsoluteBackupDirectory( Backup backup ) {

    // Offline backups and backups without a directory yield an empty string rather than null.
    if ( backup.isOffline() ) {
      return "";
    }

    String directory = backup.getDirectory();
    if ( directory == null ) {
      return "";
    }

    ServerState serverState = serverService.getServerState();
    String serverPath = serverState.getServerPath();

    // Without a server path the relative directory is returned unchanged.
    if ( serverPath != null ) {
      // Convert the directory to an absolute directory.
      directory = FilenameUtils.concat( serverPath, directory );
      String windowsSeparator = "\\";
      String unixSeparator = "/";

      // The separator is determined by which separator appears in the server path.
      if ( serverPath.indexOf(unixSeparator) < 0 && serverPath.indexOf(windowsSeparator) > 0 ) {
        // If there are no forward slashes and there is a backslash, assume it's
        // the metadata server path separator for Windows.
        directory = FilenameUtils.separatorsToWindows( directory );
      } else {
        // Otherwise assume it's a forward slash path separator for Unix or Unix-like.
        directory = FilenameUtils.separatorsToUnix( directory );
      }
    }

    return directory;
  }


  /**
   * Verify the backup and get the server manifest.
   *
   * <p>
   * First, the backup is looked up in the server backup history by directory.
   * If that finds nothing, it is looked up in the history by name. Finally, the
   * backup manifest at the backup directory is checked.
   */
  private Document verifyBackupOnServer( Backup backup ) {

    // A null request string means that lookup cannot be built from the identifiers the backup
    // carries.
    String VERIFY_BACKUP_IN_HISTORY_BY_DIRECTORY = null;
    String VERIFY_BACKUP_IN_HISTORY_BY_NAME = null;
    String VERIFY_BACKUP_BY_MANIFEST = null;

    RequestContext ctx = getRequestContext();

    if ( backup.getDirectory() == null && backup.getName() == null ) {
      return null;
    }

    // A directory enables both the history lookup by directory and the direct manifest read at
    // that path. A name enables only the history lookup by name.
    if ( backup.getDirectory() != null ) {
      VERIFY_BACKUP_IN_HISTORY_BY_DIRECTORY =
          "    <MetadataServerBackupHistory \n"
        + "         XPath=\"MetadataServerBackupManifest/Backups/Backup[@Directory=" + xpathLiteral( backup.getDirectory() ) + "]\"/>\n";

      VERIFY_BACKUP_BY_MANIFEST =
          "    <MetadataServerBackupManifest\n"
        + "     BackupPath=\"" + StringEscapeUtils.escapeXml( backup.getDirectory() ) + "\"/>\n";
    }

    if ( backup.getName() != null ) {
      VERIFY_BACKUP_IN_HISTORY_BY_NAME =
          "    <MetadataServerBackupHistory \n"
        + "         XPath=\"MetadataServerBackupManifest/Backups/Backup[@Name=" + xpathLiteral( backup.getName() ) + "]\"/>\n";
    }

    Document backupDocument = null;

    // Errors from the first two lookups are swallowed and treated as not found. An error from the
    // final manifest read propagates to the caller.
    try {
      if ( VERIFY_BACKUP_IN_HISTORY_BY_DIRECTORY != null ) {
        backupDocument = getServerStatus( ctx, VERIFY_BACKUP_IN_HISTORY_BY_DIRECTORY, "<VerifyBackups/>" );
      }
    }

    catch ( RuntimeException e) {
      backupDocument = null;
    }

    // For an ACTIVE backup only the directory lookup is tried. validateBackup never gets this far
    // for ACTIVE backups, but other callers could.
    if ( backupDocument == null && backup.getStatus() != Operation.Status.ACTIVE ) {
      try {
        if ( VERIFY_BACKUP_IN_HISTORY_BY_NAME != null ) {
          backupDocument = getServerStatus( ctx, VERIFY_BACKUP_IN_HISTORY_BY_NAME, "<VerifyBackups/>" );
        }
      }

      catch ( RuntimeException e ) {
        backupDocument = null;
      }

      if ( backupDocument == null && backup.getStatus() != Operation.Status.ACTIVE ) {
        if ( VERIFY_BACKUP_BY_MANIFEST != null ) {
          backupDocument = getServerStatus( ctx, VERIFY_BACKUP_BY_MANIFEST, "<VerifyBackups/>" );
        }
      }
    }

    return backupDocument;
  }


  /**
   * Run a backup server request and get the response.
   *
   * @param ctx  The request context.
   * @param request  The XML request string.
   * @param options  The XML options for the request.
   * @return  A document for the status response from the server.
   * @throws RuntimeException  Thrown if the request fails or gets a malformed response.
   */
  private Document getServerStatus( RequestContext ctx, String request, String options ) {

    // The options string is passed separately from the request body. Callers use it for
    // VerifyBackups or leave it empty.
    try {
      String output = serverService.getServerStatus( request, options );

      // Return null if the server returned no output.
      if ( output == null ) {
        return null;
      }

      // Wrap the output string in a "Metadata" XML element and parse it.
      String xml = "<Metadata>" + output + "</Metadata>";
      // The Metadata wrapper gives the parser a single root even when the server returns several
      // sibling elements, such as the running status next to a history entry. Callers then search
      // this document by tag name.
      return ctx.getFactory().getOMIUtil().parseXML( xml );
    } catch ( RemoteException e ) {
      // A RemoteException is wrapped whole, while an MdException keeps its message as the
      // RuntimeException text.
      throw new RuntimeException( e );
    } catch ( MdException e ) {
      throw new RuntimeException( e.getMessage(), e );
    }
  }


  /**
   * Polls getMostRecentBackup after each sleep until a new backup is seen. The loop test uses <=,
   * so it makes 1201 polls before throwing the start-timeout error. Null results simply keep it
   * polling.
   */
  private Backup waitForNewBackup( Backup previousBackup ) {

    // The placeholder name compared against when there was no earlier backup, so the first backup
    // that appears counts as new.
    String previousBackupName = "None";
    Operation.Status previousBackupStatus = null;

    if ( previousBackup != null ) {
      previousBackupName = previousBackup.getName();
      previousBackupStatus = previousBackup.getStatus();
    }

    long totalWait = 0;

    do {

      try {
        Thread.sleep( POLL_DELAY );
      } catch ( InterruptedException e ) {
        Thread.currentThread().interrupt();
        throw new RuntimeException( e );
      }

      totalWait += POLL_DELAY;

      Backup backup = getMostRecentBackup();
      if ( backup != null ) {
        // A backup whose name differs from the one seen before the request counts as the new
        // backup. An ERROR status also ends the wait even when the name is unchanged, unless the
        // previous backup had already failed before the request. "None" stands for no earlier backup.
        if ( !backup.getName().equals( previousBackupName )
            || ( backup.getStatus() == Operation.Status.ERROR && previousBackupStatus != Operation.Status.ERROR ) ) {
          return backup;
        }
      }
    } while ( totalWait <= BACKUP_START_TIMEOUT );

    throw new RuntimeException( RB.getStringResource( "MetadataBackupService.BackupStartTimeout.log" ) );
  }


  /**
   * Counterpart of waitForNewBackup for recoveries, using the same name-change and ERROR-status
   * rules against the snapshot taken before the request.
   */
  private Recovery waitForNewRecovery( Recovery previousRecovery ) {

    String previousRecoveryName = "None";
    Operation.Status previousRecoveryStatus = null;

    if ( previousRecovery != null ) {
      previousRecoveryName = previousRecovery.getName();
      previousRecoveryStatus = previousRecovery.getStatus();
    }

    long totalWait = 0;
    Recovery recovery;

    for ( ;; ) {
      // The limit is checked before each sleep. A null recovery, or the same name with a non-ERROR
      // status or an ERROR it had before the request, keeps polling, so this method never returns
      // null.
      if ( totalWait > RECOVERY_START_TIMEOUT ) {
        throw new RuntimeException( RB.getStringResource( "MetadataBackupService.RecoveryStartTimeout.log" ) );
      }

      try {
        Thread.sleep( POLL_DELAY );
      } catch ( InterruptedException e ) {
        Thread.currentThread().interrupt();
        throw new RuntimeException( e );
      }

      totalWait += POLL_DELAY;
      recovery = getMostRecentRecovery();

      if ( recovery != null ) {
        // Continue means the entry is still the pre-request one. Any other entry breaks out and is
        // returned.
        if ( recovery.getName().equals( previousRecoveryName )
            && ( recovery.getStatus() != Operation.Status.ERROR || previousRecoveryStatus == Operation.Status.ERROR ) ) {
          continue;
        }

        break;
      }
    }

    return recovery;
  }


  /**
   * Requires a non-null backup. It follows the most recent backup in history until its status
   * leaves ACTIVE, then waits for the server's backup thread to stop, so the returned entry
   * reflects the final state.
   */
  private Backup waitForBackupCompletion( Backup backup ) {

    long totalWait = 0;

    // Wait for backup to finish.
    while ( backup.getStatus() == Operation.Status.ACTIVE ) {
      try {
        Thread.sleep( POLL_DELAY );
      } catch ( InterruptedException e ) {
        Thread.currentThread().interrupt();
        throw new RuntimeException( e );
      }

      totalWait += POLL_DELAY;

      // The timeout is checked after the sleep, so up to 1200 polls are made before the
      // finish-timeout error.
      if ( totalWait > BACKUP_ACTIVE_TIMEOUT ) {
        throw new RuntimeException( RB.getStringResource( "MetadataBackupService.BackupFinishTimeout.log" ) );
      }

      // Logs the percentage from the previous poll, which is refreshed on the next line.
      logger.debug( "waiting for backup to complete - " + Float.toString( backup.getPercentComplete() ) + "%" );

      Backup latestBackup = getMostRecentBackup();
      // A failed or empty poll keeps the previous entry, which is still ACTIVE, so the loop keeps
      // waiting.
      if ( latestBackup != null ) {
        backup = latestBackup;
      }
    }

    // Wait until the server's backup thread has stopped running.
    waitForBackupThreadCompletion();

    return backup;
  }


  /**
   * A null input returns null at once. A null poll result also ends the loop, and that null is
   * returned so recover can log the recovery as not found.
   */
  private Recovery waitForRecoveryCompletion( Recovery recovery ) {

    long totalWait = 0;

    // Wait for recovery to finish.
    if ( recovery != null ) {
      while ( recovery != null && recovery.getStatus() == Operation.Status.ACTIVE ) {
        try {
          Thread.sleep( POLL_DELAY );
        } catch ( InterruptedException e ) {
          Thread.currentThread().interrupt();
          throw new RuntimeException( e );
        }

        totalWait += POLL_DELAY;

        if ( totalWait > RECOVERY_ACTIVE_TIMEOUT ) {
          throw new RuntimeException(
            RB.getStringResource( "MetadataBackupService.RecoveryFinishTimeout.log" ) );
        }

        logger.debug( "waiting for recovery to complete - " + Float.toString( recovery.getPercentComplete() )
          + "%" );
        recovery = getMostRecentRecovery();
      }
    }

    return recovery;
  }


  /**
   * Polls the running-status element until IsRunning starts with N. The check runs before each
   * sleep, so a thread that has already stopped costs one request. The wait is bounded by the same
   * 600000 ms.
   */
  private void waitForBackupThreadCompletion() {

    RequestContext ctx = getRequestContext();
    long totalWait = 0;

    // Poll the running status until the server reports the backup thread is not running.
    Document response;
    do {
      response = getServerStatus( ctx, BACKUP_STATUS, "" );

      NodeList nodes = response.getElementsByTagName( "Backup" );

      // A reply with only the status request must hold exactly one Backup element. Anything else
      // raises the history parse error.
      if ( nodes.getLength() != 1 ) {
        throw new RuntimeException( RB.getStringResource( "MetadataBackupService.Backups.ParseError.txt" ) );
      }

      if ( ((Element) nodes.item( 0 )).getAttribute( "IsRunning" ).startsWith( "N" ) ) {
        return;
      }

      try {
        Thread.sleep( POLL_DELAY );
      } catch ( InterruptedException e ) {
        Thread.currentThread().interrupt();
        throw new RuntimeException( e );
      }

      totalWait += POLL_DELAY;

    } while ( totalWait <= BACKUP_START_TIMEOUT );

    throw new RuntimeException( RB.getStringResource( "MetadataBackupService.BackupFinishTimeout.log" ) );
  }


  /**
   * Parse backup details given the backup history element and the running status element.
   *
   * <p>
   * The running element is a Backup status element used to get progress while a backup is in progress.
   */
  private Backup parseBackup( Element element, Element running ) {

    // Creates a new Backup and fills it through the overload below. The running element may be
    // null, as it is for getHistory entries.
    Backup backup = new Backup();

    parseBackup( backup, element, running );

    return backup;
  }


  /**
   * Fills the given Backup from history attributes. A malformed date or Size makes the outer
   * handlers throw the backup parse error.
   */
  private void parseBackup( Backup backup, Element element, Element running ) {

    try {
      backup.setComment( element.getAttribute( "Comment" ) );
      backup.setDirectory( element.getAttribute( "Directory" ) );

      // Missing date attributes come back as empty strings from Element.getAttribute, and
      // parseISO8601DateTime maps those to null.
      backup.setExpiredDate( parseISO8601DateTime( element.getAttribute( "Expired" ) ) );

      backup.setVerifiedDate( parseISO8601DateTime( element.getAttribute( "LastVerifyDateTime" ) ) );
      String verifiedStatus = element.getAttribute( "LastVerifyStatus" );
      // Successful gives available, Offline gives offline and unavailable, and any other non-empty
      // status gives unavailable. In each of these cases the backup is marked verified.
      if ( !verifiedStatus.isEmpty() ) {
        if ( verifiedStatus.equalsIgnoreCase( "Successful" ) ) {
          backup.setOffline( false );
          backup.setAvailable( true );
        } else if ( verifiedStatus.equalsIgnoreCase( "Offline" ) ) {
          backup.setOffline( true );
          backup.setAvailable( false );
        } else {
          backup.setOffline( false );
          backup.setAvailable( false );
        }

        backup.setVerified( true );
      } else {
        // A backup that was never verified is assumed usable and online.
        backup.setOffline( false );
        backup.setAvailable( true );
        backup.setVerified( false );
      }

      backup.setName( element.getAttribute( "Name" ) );

      // Entries that are not running report full progress. Only the ACTIVE branch below can lower
      // this value.
      backup.setPercentComplete( 100.0f );

      backup.setReorganizeRepositories( element.getAttribute( "Reorg" ).equalsIgnoreCase( "Y" ) );

      String size = element.getAttribute( "Size" );
      if ( size.length() > 0 ) {
        // Long.parseLong throws NumberFormatException on a non-numeric Size, which the outer catch
        // turns into a parse error.
        backup.setSize( Long.parseLong( size ) );
      }

      backup.setStartedDate( parseISO8601DateTime( element.getAttribute( "StartDateTime" ) ) );
      // Reads the offset from the same timestamp, in milliseconds. For example, a timestamp ending
      // in +05:30 gives 330 minutes, or 19800000 ms.
      backup.setTimeZoneOffset ( getISO8601DateTimeTimezoneOffset (element.getAttribute( "StartDateTime" ) ) );

      backup.setUser( element.getAttribute( "StartingUserID" ) );

      Operation.Status status = parseStatus( element.getAttribute( "Status" ) );
      backup.setStatus( status );

      // History entries carry no completion time, so the completed date is always cleared here.
      backup.setCompletedDate( null );

      // Failed or cancelled backups are never available, even if their last verify succeeded.
      if ( status == Operation.Status.ERROR || status == Operation.Status.CANCELLED ) {
        backup.setAvailable( false );
      }

      // If backup is in progress, use the attributes in this special element to get progress.
      if ( status == Operation.Status.ACTIVE && running != null ) {
        String isRunning = running.getAttribute( "IsRunning" );
        // Requires exactly Y here, whereas waitForBackupThreadCompletion treats any value starting
        // with N as stopped.
        if ( isRunning.equals( "Y" ) ) {
          backup.setPercentComplete( 0.0f );
          try {
            // Malformed byte counts are swallowed. Progress then stays at 0 and size keeps the
            // history value.
            long totalBytes = Long.parseLong( running.getAttribute( "BytesToCopy" ) );
            long bytesCopied = Long.parseLong( running.getAttribute( "BytesCopied" ) );

            if ( totalBytes > 0 ) {
              // For example, 250 bytes copied of 1000 gives 25.0 percent. When the total is 0 the
              // progress stays at 0 to avoid dividing by zero.
              backup.setPercentComplete( bytesCopied * 100.0f / totalBytes );
            }
            backup.setSize( totalBytes );
          } catch ( NumberFormatException e ) {
          }
        }
      }
    } catch ( ParseException e ) {
      throw new RuntimeException( Message.format( RB.getResources(),
        "MetadataBackupService.Backups.ParseError.fmt.txt", e ) );
    } catch ( NumberFormatException e ) {
      throw new RuntimeException( Message.format( RB.getResources(),
        "MetadataBackupService.Backups.ParseError.fmt.txt", e ) );
    }
  }

  /**
   * Expects the wrapped document from getServerStatus. Under Backups, the first Name and Directory
   * seen fill the details, and the last Backup element is taken as the backup. Server repositories
   * are then paired with that backup's repository sizes by Name. It returns null when no Backup
   * element exists.
   */
  private BackupDetails parseBackupDetails( Document response ) {

    Element thisBackupElement = null;
    Element manifestElement = null;
    BackupDetails backupDetails = new BackupDetails();

    // We are certain of the document hierarchy. There is only one node list, and here it is.
    manifestElement = response.getDocumentElement();

    // Search for the Backups node.
    NodeList backupsElementsList = manifestElement.getElementsByTagName("Backups");

    // There is only one Backups node.
    Element backupsElement = (Element) backupsElementsList.item(0);

    // All of the children of the Backups element are either Backup or Recovery elements.
    NodeList backupElementList = backupsElement.getChildNodes();
    // This count includes whitespace text nodes, so the directory-derived name below applies only
    // when Backups has exactly one child node.
    int maxIndex = backupElementList.getLength();

    for ( int index = 0; index < maxIndex; index++ ) {
      Node aNode = backupElementList.item( index );

      short nodeType = aNode.getNodeType();
      String nodeName = new String( aNode.getNodeName() );

      if ( nodeType == Node.ELEMENT_NODE ) {

        // getAttribute returns null for a missing attribute, unlike Element.getAttribute, which
        // returns an empty string. The null checks below therefore skip entries that lack the
        // attribute.
        String testName = getAttribute( "Name", (Element) aNode );
        String testDirectory = getAttribute( "Directory", (Element) aNode );

        if ((backupDetails.getName() == null) && (testName != null)) {
          backupDetails.setName(testName);
        }

        if ((backupDetails.getDirectory() == null) && (testDirectory != null)) {
          backupDetails.setDirectory(testDirectory);
        }

        // Without a name and with a single entry, use the last directory component as the name.
        if ( (backupDetails.getName() == null) && (maxIndex == 1) && (testDirectory != null) ) {
          // Uses the text after the last slash. For example, /data/backups/bk1 gives bk1, while a
          // path whose only slash is at index 0 gives no name.
          int ix = testDirectory.lastIndexOf('/');

          if (ix > 0 && testDirectory.length() > ix) {
            backupDetails.setName(testDirectory.substring(ix+1));
          }
        }

        // Later Backup elements overwrite earlier ones, so the last one in document order wins.
        if ( nodeName.equals( "Backup" ) ) {
          thisBackupElement = (Element) aNode;
        }
      }
    }

    if ( thisBackupElement == null ) {

      return null;
    }

  if ( manifestElement != null ) {
    // The first MetadataServer element supplies the server GUID, the cluster GUID and the full
    // repository list.
    NodeList serverElementsList = manifestElement.getElementsByTagName( "MetadataServer" );

    Element serverElement = serverElementsList.getLength() > 0 ? (Element) serverElementsList.item( 0) : null;
    if(serverElement != null) {
      String foundGuid = getAttribute( "GUID", serverElement );
      backupDetails.setGuid(foundGuid);
      backupDetails.setClusterGuid(getAttribute( "ClusterGUID", serverElement ));
    }

    NodeList serverRepositoryElementList = (serverElement == null) ? null : serverElement.getElementsByTagName( "Repository" );
    NodeList backupRepositoryElementList = (thisBackupElement == null) ? null
      : thisBackupElement.getElementsByTagName( "Repository" );

    List<Repository> allRepositories = new ArrayList<Repository>();
    int maxIndexInServer = (serverRepositoryElementList == null) ? 0 : serverRepositoryElementList.getLength();
    int maxIndexInBackup = (backupRepositoryElementList == null) ? 0 : backupRepositoryElementList.getLength();
    maxIndex = Math.max( maxIndexInServer, maxIndexInBackup );

    // Produces one Repository per server repository. Repositories present only in the backup are
    // not listed.
    for ( int serverIndex = 0; serverIndex < maxIndexInServer; serverIndex++ ) {
      Repository newRepository = null;
      Element serverRepository = null;
      Element backupRepository = null;
      Element testRepository = null;

      serverRepository = (Element) serverRepositoryElementList.item( serverIndex );
      String serverRepositoryName = getAttribute( "Name", serverRepository );

      for ( int reposIndex = 0; reposIndex < maxIndexInBackup; reposIndex++ ) {

        testRepository = (Element) backupRepositoryElementList.item( reposIndex );

        // Matches on the Name attribute, which also becomes the repository id below.
        if ( (testRepository != null)
          && getAttribute( "Name", testRepository ).equals( serverRepositoryName ) ) {

          backupRepository = testRepository;
          break;
        }
      }

      // Type names are matched exactly and case-sensitively.
      String reposType = getAttribute( "RepositoryType", serverRepository );

      if ( reposType.equals( "FOUNDATION" ) ) {

        newRepository = new FoundationRepository();
      } else if ( reposType.equals( "CUSTOM" ) ) {

        newRepository = new CustomRepository();
      } else if ( reposType.equals( "PROJECT" ) ) {

        newRepository = new ProjectRepository();
      } else {
        // Any other repository type uses RepositoryMgr.
        newRepository = new RepositoryMgr();
      }

      // Name becomes the id, while RepositoryName is the display name and also the key for the
      // size map.
      String reposId = serverRepositoryName;
      String reposName = getAttribute( "RepositoryName", serverRepository );
      String reposDesc = getAttribute( "RepositoryDesc", serverRepository );
      String reposPath = getAttribute( "Path", serverRepository );

      newRepository.setId( reposId );
      newRepository.setName( reposName );
      newRepository.setDescription( reposDesc );
      newRepository.setPath( reposPath );
      allRepositories.add( newRepository );

      if ( backupRepository != null ) {
        String reposSize = getAttribute( "Size", backupRepository );
        // A non-numeric Size throws NumberFormatException out of this method, since it is not
        // caught here.
        double repositorySize = Double.parseDouble( reposSize );
        backupDetails.setRepositoryFileSize( reposName, repositorySize );
      } else {
        // A server repository with no counterpart in the backup is recorded with size 0.0.
        backupDetails.setRepositoryFileSize( reposName, 0.0 );
      }
    }

    backupDetails.setRepositories( allRepositories );
  }

  // Repositories stay unset when no MetadataServer element was found.
  return backupDetails;
}

  /**
   * Parse recovery details following a recovery.
   *
   * The Backup is a "running" status element.
   */
  private Recovery parseRecovery( Element element, Element running ) {

    // Mirrors parseBackup but has no verify flags and adds the recovery-only attributes. Parse
    // failures become the recovery parse error.
    Recovery recovery = new Recovery();

    try {
      recovery.setDirectory( element.getAttribute( "BackupPath" ) );
      recovery.setComment( element.getAttribute( "Comment" ) );
      recovery.setIncludeConfig( element.getAttribute( "IncludeAllConfigFiles" ).equalsIgnoreCase( "Y" ) );
      recovery.setName( element.getAttribute( "Name" ) );
      recovery.setPauseComment( element.getAttribute( "PauseComment" ) );

      recovery.setPercentComplete( 100.0f );
      recovery.setReorganizeRepositories( element.getAttribute( "Reorg" ).equalsIgnoreCase( "Y" ) );

      String rollForward = element.getAttribute( "RollForward" );
      // The _ALL_ marker is mapped to the time of parsing, not to any time stored on the server.
      if ( rollForward.equalsIgnoreCase( "_ALL_" ) ) {
        recovery.setRollForward( new Date() );
      } else if ( rollForward.length() > 0 ) {
        Date rollForwardDate;

        synchronized ( rollForwardFormat ) {
          // Parsed in GMT because of the constructor setting. The result is the same instant that
          // recover formatted when sending.
          rollForwardDate = rollForwardFormat.parse( rollForward );
        }

        recovery.setRollForward( rollForwardDate );
      }

      String size = element.getAttribute( "Size" );
      if ( size.length() > 0 ) {
        recovery.setSize( Long.parseLong( size ) );
      }

      recovery.setStartedDate( parseISO8601DateTime( element.getAttribute( "StartDateTime" ) ) );
      recovery.setTimeZoneOffset ( getISO8601DateTimeTimezoneOffset (element.getAttribute( "StartDateTime" ) ) );

      recovery.setUser( element.getAttribute( "StartingUserID" ) );

      Operation.Status status = parseStatus( element.getAttribute( "Status" ) );
      recovery.setStatus( status );

      // Progress follows the same byte-count rule as in parseBackup. A null running element keeps
      // 100 percent.
      if ( status == Operation.Status.ACTIVE && running != null ) {
        String isRunning = running.getAttribute( "IsRunning" );
        if ( isRunning.equals( "Y" ) ) {
          recovery.setPercentComplete( 0.0f );
          try {
            long totalBytes = Long.parseLong( running.getAttribute( "BytesToCopy" ) );
            long bytesCopied = Long.parseLong( running.getAttribute( "BytesCopied" ) );

            if ( totalBytes > 0 ) {
              recovery.setPercentComplete( bytesCopied * 100.0f / totalBytes );
            }
            recovery.setSize( totalBytes );
          } catch ( NumberFormatException e ) {
          }
        }
      }

      return recovery;
    } catch ( ParseException e ) {
      throw new RuntimeException( Message.format( RB.getResources(),
        "MetadataBackupService.Recovery.ParseError.fmt.txt", e ) );
    } catch ( NumberFormatException e ) {
      throw new RuntimeException( Message.format( RB.getResources(),
        "MetadataBackupService.Recovery.ParseError.fmt.txt", e ) );
    }
  }


  /**
   * Same layout as parseBackupDetails, but it keys on the last Recovery element and sets no name,
   * directory or GUIDs. It returns null when no Recovery element exists.
   */
  private RecoveryDetails parseRecoveryDetails( Document response ) {

    Element thisRecoveryElement = null;
    Element manifestElement = null;
    RecoveryDetails recoveryDetails = null;

    // We are certain of the document hierarchy. There is only one node list, and here it is.
    manifestElement = response.getDocumentElement();

    // Search for the Backups node.
    NodeList backupsElementsList = manifestElement.getElementsByTagName("Backups");

    // There is only one Backups node.
    Element backupsElement = (Element) backupsElementsList.item(0);

    // All of the children of the Backups element are either Backup or Recovery elements.
    NodeList backupElementList = backupsElement.getChildNodes();
    int maxIndex = backupElementList.getLength();

    for ( int index = 0; index < maxIndex; index++ ) {
      Node aNode = backupElementList.item( index );

      short nodeType = aNode.getNodeType();
      String nodeName = new String( aNode.getNodeName() );

      // Later Recovery elements overwrite earlier ones, so the last one in document order is used.
      if ( nodeType == Node.ELEMENT_NODE && nodeName.equals( "Recovery" ) ) {

        thisRecoveryElement = (Element) aNode;
      }
    }

    if ( thisRecoveryElement == null ) {

      return null;
    }

  if ( manifestElement != null ) {
    // Created only here, so the early return above yields null rather than empty details.
    recoveryDetails = new RecoveryDetails();

    NodeList serverElementsList = manifestElement.getElementsByTagName( "MetadataServer" );

    Element serverElement = serverElementsList.getLength() > 0 ? (Element) serverElementsList.item( 0) : null;

    NodeList serverRepositoryElementList = (serverElement == null) ? null : serverElement.getElementsByTagName( "Repository" );
    NodeList restoreRepositoryElementList = (thisRecoveryElement == null) ? null : thisRecoveryElement.getElementsByTagName( "Repository" );

    List<Repository> allRepositories = new ArrayList<Repository>();
    int maxIndexInServer = (serverRepositoryElementList == null) ? 0 : serverRepositoryElementList.getLength();
    int maxIndexInRestore = (restoreRepositoryElementList == null) ? 0 : restoreRepositoryElementList.getLength();
    maxIndex = Math.max( maxIndexInServer, maxIndexInRestore );

    // Produces one Repository per server repository, with restore sizes matched by Name.
    for ( int serverIndex = 0; serverIndex < maxIndexInServer; serverIndex++ ) {
      Repository newRepository = null;
      Element serverRepository = null;
      Element restoreRepository = null;
      Element testRepository = null;

      serverRepository = (Element) serverRepositoryElementList.item( serverIndex );
      String serverRepositoryName = getAttribute( "Name", serverRepository );

      for ( int reposIndex = 0; reposIndex < maxIndexInRestore; reposIndex++ ) {

        testRepository = (Element) restoreRepositoryElementList.item( reposIndex );

        if ( (testRepository != null)
          && getAttribute( "Name", testRepository ).equals( serverRepositoryName ) ) {

          restoreRepository = testRepository;
          break;
        }
      }

      String reposType = getAttribute( "RepositoryType", serverRepository );

      if ( reposType.equals( "FOUNDATION" ) ) {

        newRepository = new FoundationRepository();
      } else if ( reposType.equals( "CUSTOM" ) ) {

        newRepository = new CustomRepository();
      } else if ( reposType.equals( "PROJECT" ) ) {

        newRepository = new ProjectRepository();
      } else {
        // Any other repository type uses RepositoryMgr.
        newRepository = new RepositoryMgr();
      }

      String reposId = serverRepositoryName;
      String reposName = getAttribute( "RepositoryName", serverRepository );
      String reposDesc = getAttribute( "RepositoryDesc", serverRepository );
      String reposPath = getAttribute( "Path", serverRepository );

      newRepository.setId( reposId );
      newRepository.setName( reposName );
      newRepository.setDescription( reposDesc );
      newRepository.setPath( reposPath );
      allRepositories.add( newRepository );

      // Sizes are keyed by display name, and repositories missing from the recovery get 0.0.
      if ( restoreRepository != null ) {
        String reposSize = getAttribute( "Size", restoreRepository );
        double repositorySize = Double.parseDouble( reposSize );
        recoveryDetails.setRepositoryFileSize( reposName, repositorySize );
      } else {
        recoveryDetails.setRepositoryFileSize( reposName, 0.0 );
      }
    }

    recoveryDetails.setRepositories( allRepositories );
  }

  return recoveryDetails;
}

  /**
   * Builds an XPath string literal for a value, encoded for use inside a double-quoted XML attribute.
   */
  private String xpathLiteral( String value ) {

    // Most values contain no apostrophe and are single-quoted. escapeXml still turns double
    // quotes, ampersands and angle brackets into entities, so x"y becomes 'x&quot;y'.
    if ( value == null || value.indexOf( '\'' ) < 0 ) {
      return "'" + StringEscapeUtils.escapeXml( value ) + "'";
    }

    if ( value.indexOf( '"' ) < 0 ) {
      // The value has an apostrophe but no double quote, so it is wrapped in double quotes.
      // Escaping the whole literal turns those quotes into &quot; so they do not close the
      // enclosing attribute. For example, it's becomes &quot;it&apos;s&quot;.
      return StringEscapeUtils.escapeXml( "\"" + value + "\"" );
    }

    // A value holding both quote kinds is split on apostrophes and rejoined with a double-quoted
    // apostrophe. For example, x'"y becomes concat('x', "'", '"y'). The -1 limit keeps trailing
    // empty parts, so a final apostrophe still produces its piece.
    StringBuilder literal = new StringBuilder( "concat(" );
    String[] parts = value.split( "'", -1 );
    for ( int i = 0; i < parts.length; i++ ) {
      if ( i > 0 ) {
        literal.append( ", \"'\", " );
      }
      literal.append( "'" ).append( parts[i] ).append( "'" );
    }
    literal.append( ")" );

    // Escaping the whole expression lets it sit inside the double-quoted XML attribute. The XML
    // parser restores the quotes before the XPath is evaluated.
    return StringEscapeUtils.escapeXml( literal.toString() );
  }


  /**
   * Matches case-insensitively. An empty or unrecognized status maps to UNKNOWN, which backup and
   * recover log as a failure.
   */
  private Operation.Status parseStatus( String status ) {

    if ( status.equalsIgnoreCase( "Started" ) ) {
      return Operation.Status.ACTIVE;
    } else if ( status.equalsIgnoreCase( "Successful" ) ) {
      return Operation.Status.SUCCESS;
    } else if ( status.equalsIgnoreCase( "Failed" ) ) {
      return Operation.Status.ERROR;
    } else if ( status.equalsIgnoreCase( "Cancelled" ) ) {
      return Operation.Status.CANCELLED;
    } else
      return Operation.Status.UNKNOWN;
  }


  /**
   * An empty string returns null. The colon is removed from an offset such as +05:30 to give
   * +0530, which the Z pattern accepts. The length test leaves short strings untouched.
   */
  private Date parseISO8601DateTime( String iso8601 ) throws ParseException {

    int len = iso8601.length();
    if ( len <= 0 ) {
      return null;
    }

    // The local time zone is captured in the string, but may have a colon in the SAS version.
    // This makes it a Java compatible representation.
    if ( (len > 22) && (iso8601.charAt( len - 3 ) == ':') ) {
      iso8601 = iso8601.substring( 0, len - 3 ) + iso8601.substring( len - 2 );
    }

    Date date;

    // Shares the lock discipline used for rollForwardFormat.
    synchronized ( iso8601format ) {
      date = iso8601format.parse( iso8601 );
    }

    return date;
  }


  /**
   * Reads the last five characters as a sign, two hour digits and two minute digits, and returns
   * the offset in milliseconds. An empty string gives 0. For example, -0800 gives -480 minutes, or
   * -28800000 ms.
   */
  private double getISO8601DateTimeTimezoneOffset( String iso8601 ) {
    String offsetString = null;

    if ( iso8601 != null ) {
      int len = iso8601.length();
      if ( len == 0 ) {
        return 0d;
      }

      // The local time zone is captured in the string, but may have a colon in the SAS version.
      // This makes it a Java compatible representation.
      if ( len > 22 ) {
        StringBuffer sb = new StringBuffer( iso8601 );
        if ( sb.charAt( len -3 ) == ':' ) {
          sb.deleteCharAt( len - 3 );

          // Convert it back to string
          iso8601 = sb.toString();
        }
      }

      // Assumes the offset is the final five characters once any colon has been removed.
      offsetString = iso8601.substring( ( iso8601.length() - 5 ) );
    }

    String hoursString = offsetString.substring( 1, 3 );
    double hours = Integer.parseInt( hoursString );

    String minutesString = offsetString.substring( 3 );
    double minutes = Integer.parseInt( minutesString );

    // The sign is applied after hours and minutes are combined, so -0330 yields -(3 * 60 + 30) =
    // -210 minutes.
    Double offset = hours * 60 + minutes;

    if ( offsetString.charAt( 0 ) == '-' ) {
      offset *= -1d;
    }

    // Return the timezone offset in milliseconds.
    return offset * 60d * 1000d;
  }


  /**
   * Finds the Backup element whose Name equals the backup's name and copies its Verify result onto
   * the backup. A missing document or no matching element marks the backup offline and
   * unavailable.
   */
  private void processVerification( Document doc, Backup backup ) {

    Element thisBackupElement = null;

    if ( doc != null ) {

      Element verifyElement = doc.getDocumentElement();
      NodeList backupElementList = verifyElement.getElementsByTagName( "Backup" );

      int maxIndex = backupElementList.getLength();

      for ( int index = 0; index < maxIndex; index++ ) {
        Node aNode = backupElementList.item( index );

        short nodeType = aNode.getNodeType();
        String nodeName = new String( aNode.getNodeName() );

        if ( nodeType == Node.ELEMENT_NODE && nodeName.equals( "Backup" ) ) {

          String name = backup.getName();

          // Matching uses the name only. A directory-only lookup finds no match here and ends in
          // the offline branch.
          if ( getAttribute( "Name", (Element) aNode ).equals( name ) ) {

            thisBackupElement = (Element) aNode;

            String isValidString = getAttribute( "Verify", thisBackupElement );

            // Successful marks the backup available, Offline marks it offline, and any other value
            // clears both flags. In each case the backup is marked verified.
            backup.setAvailable( isValidString.equalsIgnoreCase( "Successful" ) );
            backup.setOffline( isValidString.equalsIgnoreCase( "Offline" ) );
            backup.setVerified( true );

            break;
          }
        }

      } // End for loop

    } else {
      // No verify response: treat the backup as offline and unavailable.
      backup.setOffline( true );
      backup.setAvailable( false );
    }
    // Reached after the loop whenever no element matched, including when the document holds no
    // Backup elements at all.
    if ( thisBackupElement == null ) {

      // No matching backup found: treat it as offline and unavailable.
      backup.setOffline( true );
      backup.setAvailable( false );
    }

  }


  /**
   * This method is used in more than one place, so it pulls the function out into a method.
   *
   * @param attributeName     The full name of the element attribute
   * @param someElement       The element which has the attribute.
   * @return String:          The attribute value or null if the attribute is not found.
   */
  private String getAttribute( String attributeName, Element someElement ) {

    // Uses getAttributeNode so that a missing attribute gives null instead of the empty string
    // that Element.getAttribute returns. Callers rely on this to tell absent from empty.
    String valueString = null;
    Attr theAttr = someElement.getAttributeNode( attributeName );

    if ( theAttr != null ) {
      valueString = theAttr.getValue();
    }

    return valueString != null ? new String( valueString ) : null;
  }

}
