/*
 * Logs messages for the thread that installed this logger. Each message is written as a formatted
 * line to an optional output stream and forwarded to an optional entity message logger when it
 * meets a threshold, while errors and warnings are counted. getLogger returns the calling thread's
 * logger, or a shared null logger with neither target that still counts but writes nothing. The
 * level-named methods find their caller from a reused Throwable and pass through logp to
 * sendMessage, which converts between Level and EMessageLevel. die and upset log and then throw
 * CuspError and CuspInternalError respectively.
 */
package com.torrazo.etc.cusp.common.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.logging.Level;

public final class CuspLogger implements IMessageLogger
{

//each thread installs its own logger, e.g.:
//CuspLogger log = new CuspLogger(null, System.out, EMessageLevel.Info);
//setLogger(log);
//threads without one get the null logger. Logging to the given output stream is done through a PrintStream called logStream


	  private static final CuspLogger nullLogger = new CuspLogger(null, null, EMessageLevel.Debug);
	
	  /**
	   * A per-thread slot: a logger set on one thread is invisible to other threads, which fall
	   * back to nullLogger.
	   */
	  private static ThreadLocal<CuspLogger> currentLogger = new ThreadLocal<com.torrazo.etc.cusp.common.logging.CuspLogger>();
	
	  public static CuspLogger getLogger()
	  {
	    CuspLogger log = currentLogger.get();
	    return ((log != null) ? (log) : (nullLogger));
	  }
	
	  public static CuspLogger nullLogger()
	  {
	    return nullLogger;
	  }
	
	  public static void setLogger(CuspLogger log)
	  {
	    currentLogger.set(log);
	  }
	  
	  
	  
	  //#########################################################################
		  
	  private IMessageLogger entityLogger; //logger for EI
	  private PrintStream logStream; //output stream for the log
	  /**
	   * The forwarding threshold on the java.util.logging integer scale, compared against the raw
	   * Level in sendMessage. A null level in the constructor gives INFO (800).
	   */
	  private int entityLevel; //local filter level
	  
	  
	  
	  /**
	   * Incremented in sendMessage for every Error or Warning message, whether or not it is
	   * written or forwarded. Only warningCount can be reset.
	   */
	  private int errorCount;
	  private int warningCount;

	  public CuspLogger(IMessageLogger logger, OutputStream logStream, EMessageLevel level)
	  {
	    this.entityLogger = logger;
	    // Wrapping the stream in a PrintStream lets sendMessage append a StringBuffer to it. A
	    // null stream turns off stream output.
	    this.logStream = logStream != null ? new PrintStream(logStream) : null;
	    this.entityLevel = level != null ? convertMessageLevel(level).intValue() : Level.INFO.intValue();
	    this.errorCount = 0;
	    this.warningCount = 0;
	    // One Throwable is reused by every level method; fillInStackTrace refreshes it to the
	    // current stack instead of allocating a new object per message.
	    _e = new Throwable();
	  }
	  
	  public void clearWarningCount()
	  {
	    this.warningCount = 0;
	  }

	  public static String getExceptionDetails(Throwable e)
	  {
	    StringWriter sw = new StringWriter();
	    sw.write("Exception Details:\n");
	    e.printStackTrace(new PrintWriter(sw));
	    return sw.toString();
	  }
	  
	  //#########################################################################
	  //level conversions
	  
	  private static final int errorLevel = Level.SEVERE.intValue();
	  private static final int warningLevel = Level.WARNING.intValue();
	  private static final int infoLevel = Level.INFO.intValue();
	
	  /**
	   * Maps by lower bound. SEVERE and above give Error, WARNING (900) up to 999 gives Warning,
	   * INFO (800) up to 899 gives Info, and anything lower, such as CONFIG (700) or FINE (500),
	   * gives Debug.
	   */
	  static EMessageLevel convertMessageLevel(Level level)
	  {
	    if (level.intValue() >= errorLevel)
	      return EMessageLevel.Error;
	    if (level.intValue() >= warningLevel)
	      return EMessageLevel.Warning;
	    if (level.intValue() >= infoLevel)
	      return EMessageLevel.Info;
	    else
	      return EMessageLevel.Debug;
	  }

	  private static final int errorSeverity = EMessageLevel.Error.getSeverity();
	  private static final int warningSeverity = EMessageLevel.Warning.getSeverity();
	  private static final int infoSeverity = EMessageLevel.Info.getSeverity();
	
	  /**
	   * The reverse mapping by severity. Any severity below Info, Debug included, becomes FINE,
	   * which is then the level compared with the forwarding threshold.
	   */
	  private static Level convertMessageLevel(EMessageLevel level)
	  {
	    if (level.getSeverity() >= errorSeverity)
	      return Level.SEVERE;
	    if (level.getSeverity() >= warningSeverity)
	      return Level.WARNING;
	    if (level.getSeverity() >= infoSeverity)
	      return Level.INFO;
	    else
	      return Level.FINE;
	  }
	  
	  //#########################################################################
	  // receiving messages
	  
	  public void logp(Level level, String className, String methodName, String message)
	  {
	    logp(level, className, methodName, message, null);
	  }
	  
	  public void logp(Level level, String className, String methodName, String msg, Location loc)
	  {
	    EMessageLevel lev = convertMessageLevel(level);
	    sendMessage(lev, level, className, methodName, msg, loc); 
	  }
	  
	  
	//#########################################################################
	  //formatting and sending the message to the stream
  
	  private static final MessageFormat fileFormat = new MessageFormat("{1,date} {1,time} {0} {2}");
	 

	  /**
	   * Takes both levels: level decides the counters and the text shown, and rawLevel decides
	   * forwarding. So FINE and FINEST both appear as Debug but are each filtered by their own
	   * value.
	   */
	  private void sendMessage(EMessageLevel level, Level rawLevel, String className, String methodName, String msg, Location loc)
	  {
	    if (level.getSeverity() >= errorSeverity)
	      errorCount++;
	    else if (level.getSeverity() >= warningSeverity)
	      warningCount++;
	    
	    // With a known file the message becomes, for example, "model.xml:12:4: bad tag". A
	    // location without a file name adds nothing.
	    if (loc!=null && loc.fileName!=null){
	    	msg = loc.fileName+":"+loc.line+":"+loc.column+": "+msg;
	    }
	    long timestamp = System.currentTimeMillis();

	    if (logStream != null){
	    	// Pattern indices are {0} for the level name, {1} for the timestamp shown as date and
	    	// time, and {2} for the message. The pattern does not use className or methodName;
	    	// they are appended after the padding.
	    	Object[] base = {level.toString(), timestamp, msg, className, methodName};
		      StringBuffer fileBuffer = new StringBuffer();
		      // fileFormat is static and shared by every logger on every thread, and MessageFormat
		      // is not synchronized, so formatting holds its lock.
		      synchronized (fileFormat) {
		        fileFormat.format(base, fileBuffer, new FieldPosition(0));
		      }
		      // Pads the line to 120 characters so that class.method starts in one column. A
		      // longer line gets no padding, and the source follows it directly.
		      while(fileBuffer.length()<120)
		      {
		        fileBuffer.append(' ');
		      }
		      
		      fileBuffer.append(className).append('.').append(methodName).append('\n');
		      logStream.append(fileBuffer);
	    }

	    // For example, with the default threshold INFO (800), a FINE (500) message is still
	    // written to the stream but is not forwarded.
	    if (entityLogger != null && rawLevel.intValue() >= entityLevel){
	    	IMessage eiMessage = new EntityLinkMessage(level, timestamp, msg);
	        entityLogger.receiveMessage(eiMessage);
	    }    
	      
	  }
	  
	//#########################################################################
	  //check incoming message level and send to log
	  
	  @Override
	  public void receiveMessage(IMessage message)
	  {
	    if (message == null)
	      return;
	    // Anything below Warning severity, Debug included, is logged as INFO. Because log looks
	    // one frame up, the recorded source is CuspLogger.receiveMessage, not the sender.
	    int eiLevel = message.getLevel().getSeverity();
	    Level level;
	    if (eiLevel >= EMessageLevel.Error.getSeverity())
	      level = Level.SEVERE;
	    else if (eiLevel >= EMessageLevel.Warning.getSeverity())
	      level = Level.WARNING;
	    else
	      level = Level.INFO;
	    log(level, message.getProblemDescription());
	  }
	  
	  //#########################################################################
	  // methods for writing to log
	  
	  //keeping track of errors and warnings
	  public int getErrorCount()
	  {
	    return errorCount;
	  }
	
	  public int getWarningCount()
	  {
	    return warningCount;
	  }
	
	
	  public void die(String message)
	  {
	    // Trim level 2 drops the frames of the three-argument die and of this overload, so the
	    // error's trace starts at the caller of die.
	    die(message,2,null);
	  }

	  /**
	   * trimLevel is the number of frames dropped from the new error's trace and must be smaller
	   * than the trace length. The message is logged twice, once by severe (attributed to this die
	   * method) and once by logp (with the caller's class and method), so each call adds two to
	   * the error count.
	   */
	  public void die(String message, int trimLevel,Location loc)
	  {
	    this.severe(message);
	    CuspError error = new CuspError(message);
	    StackTraceElement[] trace = error.getStackTrace();
	    //remove reference to die() method, otherwise log classname and methodname would be die
	    StackTraceElement[] cuttrace = new StackTraceElement[ trace.length - trimLevel ];
	    System.arraycopy( trace, trimLevel, cuttrace, 0, trace.length - trimLevel );
	    error.setStackTrace( cuttrace );
	    
	    String className = cuttrace[ 0 ].getClassName();
	    String methodName = cuttrace[ 0 ].getMethodName();
	    
	    if (loc == null)
	    	logp(Level.SEVERE, className, methodName, message); 
	    else
	    	logp(Level.SEVERE, className, methodName, message, loc); 
	    
	    throw error;
	  }
	  
	  public void die(String message, Location loc)
	  {
	    this.die(message,2,loc);
	  }
	

	  /**
	   * The error is built inside upset, so dropping one frame leaves upset's caller at index 0.
	   * Like die, upset logs through severe and again through logp.
	   */
	  public void upset(String message)
	  {
	    this.severe(message);
	    CuspInternalError error = new CuspInternalError(message);
	    StackTraceElement[] trace = error.getStackTrace();
	    //remove reference to upset() method, otherwise log classname and methodname would be upset
	    StackTraceElement[] cuttrace = new StackTraceElement[ trace.length - 1 ];
	    System.arraycopy( trace, 1, cuttrace, 0, trace.length - 1 );
	    error.setStackTrace( cuttrace );
	    
	    String className = cuttrace[ 0 ].getClassName();
	    String methodName = cuttrace[ 0 ].getMethodName();
	    logp(Level.SEVERE, className, methodName, message); 
	    
	    throw error;
	  }
	  
	  public void upset(String message,  Location loc)
	  {
	    this.severe(message,loc);
	    CuspInternalError error = new CuspInternalError(message);
	    StackTraceElement[] trace = error.getStackTrace();
	    //remove reference to upset() method, otherwise log classname and methodname would be upset
	    StackTraceElement[] cuttrace = new StackTraceElement[ trace.length - 1 ];
	    System.arraycopy( trace, 1, cuttrace, 0, trace.length - 1 );
	    error.setStackTrace( cuttrace );
	    
	    String className = cuttrace[ 0 ].getClassName();
	    String methodName = cuttrace[ 0 ].getMethodName();
	    logp(Level.SEVERE, className, methodName, message, loc); 
	    
	    throw error;
	  }

	  /**
	   * No frames are trimmed here. The error takes the given exception's stack trace, and the
	   * exception's full printed trace is logged as a second severe message.
	   */
	  public void die(String message, java.lang.Exception exception)
	  {
	    this.severe(message);
	    this.severe(CuspLogger.getExceptionDetails(exception));
	    CuspError cuspError = new CuspError(message);
	    cuspError.setStackTrace(exception.getStackTrace());
	    throw cuspError;
	  }
	
	  public void upset(String message, java.lang.Exception exception)
	  {
	    this.severe(message);
	    this.severe(CuspLogger.getExceptionDetails(exception));
	    CuspInternalError cuspError = new CuspInternalError(message);
	    cuspError.setStackTrace(exception.getStackTrace());
	    throw cuspError;
	  }
	
	  //#########################################################################
	  // methods for writing to log without throwing an error
	  
	  private Throwable _e;
	  
	  /**
	   * Index 0 of the refreshed trace is this method and index 1 is its caller, which is recorded
	   * as the source. When called from another CuspLogger method, that method becomes the source;
	   * every level method below works the same way.
	   */
	  public void severe(String message)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.SEVERE, className, methodName, message); 
	  }
	  
	  public void severe(String message, Location loc)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.SEVERE, className, methodName, message,loc); 
	  }
	

	  /**
	   * WARNING messages raise warningCount, which clearWarningCount resets.
	   */
	  public void warning(String message)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.WARNING, className, methodName, message); 
	  }
	  
	  public void warning(String message, Location loc)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.WARNING, className, methodName, message,loc); 
	  }
	  

	  public void info(String message)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.INFO, className, methodName, message); 
	  }
	  
	  public void info(String message, Location loc)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.INFO, className, methodName, message,loc); 
	  }
	  
	  
	  /**
	   * FINE, FINER and FINEST all map to Debug, and with the default INFO threshold they reach
	   * only the stream.
	   */
	  public void fine(String message)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.FINE, className, methodName, message); 
	  }
	  
	  public void fine(String message, Location loc)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.FINE, className, methodName, message,loc); 
	  }
	  

	  public void finer(String message)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.FINER, className, methodName, message); 
	  }
	  
	  public void finer(String message, Location loc)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.FINER, className, methodName, message,loc); 
	  }
	  

	  public void finest(String message)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.FINEST, className, methodName, message); 
	  }
	  
	  public void finest(String message, Location loc)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(Level.FINEST, className, methodName, message,loc); 
	  }
	  
	  /**
	   * level goes through convertMessageLevel, so any level below INFO shows as Debug in the
	   * stream line.
	   */
	  public void log(Level level, String message)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(level, className, methodName, message); 
	  }
	  
	  public void log(Level level, String msg, Location loc)
	  {
		_e.fillInStackTrace();
		String className = _e.getStackTrace()[1].getClassName();
		String methodName = _e.getStackTrace()[1].getMethodName();
	    logp(level, className, methodName, msg,loc); 
	  }

	}
