/*
 * Prints each received message as its level followed by its problem description, one line per
 * message, to a PrintStream. Messages below a minimum level are skipped; that level starts at
 * Info.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.PrintStream;

/** A logger that just prints messages to a stream as text */
@Deprecated
public class PrintStreamMessageLogger implements IMessageLogger
{
  private PrintStream stream;
  private EMessageLevel level = EMessageLevel.Info;
  
  public PrintStreamMessageLogger( PrintStream output )
  {
    this( output, false );
  }

  public PrintStreamMessageLogger( PrintStream output, boolean flush )
  {
    this.stream = output;
  }
  
  public void setMessageLevel( EMessageLevel level )
  {
      this.level = level;
  }
  
  @Override
  public void receiveMessage( IMessage message )
  {
    // Uses the enum's declaration order: a message is printed when its level is the same as or
    // declared after the threshold level, so an Info message passes the default threshold.
    if( level.compareTo(message.getLevel()) <= 0 )
    {
      stream.println( message.getLevel().toString() + ": " + message.getProblemDescription() );
      // The stream is flushed after every printed line.
      stream.flush();
    }
  }
}
