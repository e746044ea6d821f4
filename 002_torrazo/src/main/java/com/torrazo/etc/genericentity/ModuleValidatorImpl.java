/*
 * Abstract base for module validators that lets subclass checks report messages without passing a
 * logger around. validate(element, logger) keeps the logger in a field while the abstract
 * no-argument validate() runs, then clears it. The info, warning, error and sendComplexMessage
 * helpers build messages through MessageFactory and hand them to that field. They silently drop
 * the message when no logger is held. init stores the module, which subclasses read back through
 * getModule.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.logging.MessageFactory;

public abstract class ModuleValidatorImpl
   implements IModuleValidator  {

  private IModule module;
  private IMessageLogger temporary_logger;

  @Override
  public boolean validate( IMutableElement element, IMessageLogger logger )
  {
      // Holding the logger in a field is what lets the helper methods called from inside
      // validate() reach it.
      temporary_logger = logger;
      boolean r = validate();
      // Clearing the field after the check means helper calls made later, outside a validation
      // pass, are discarded rather than sent to a stale logger.
      temporary_logger = null;
      return r;
  }

  /**
   * Subclasses put the actual check here; its result is returned unchanged by validate(element,
   * logger).
   */
  public abstract boolean validate();

  public void init( IMutableModule module ) 
  {
    setModule(module);
  }

  /**  Return the module */  
  protected IModule getModule() 
  {
    return module;
  }
  
  /**  Set the module */
  protected void setModule( IModule module )
  {
    this.module = module;
  }

  /** Send an info message to the logger */
  protected void info( String message )
  {
      // A null field means no validation pass is running, so the message is dropped.
      if( temporary_logger == null )
          return;
      IMessage msg = MessageFactory.createMessage( EMessageLevel.Info, message, "" );
      temporary_logger.receiveMessage(msg);
  }
  
  /** Send a warning message to the logger */
  protected void warning( String message )
  {
      // Delegates with an empty suggestion string.
      warning( message, "" );
  }
  
  /** Send a warning message to the logger */
  protected void warning( String message, String suggestion )
  {
      if( temporary_logger == null )
          return;
      IMessage msg = MessageFactory.createWarningMessage( message, suggestion );
      temporary_logger.receiveMessage(msg);
  }

  protected void error( String message )
  {
      error( message, "" );
  }

  protected void error( String message, String suggestion )
  {
      if( temporary_logger == null )
          return;
      IMessage msg = MessageFactory.createErrorMessage( message, suggestion );
      temporary_logger.receiveMessage(msg);
  }

  /**
   * For messages that need more than text: it carries a message id, the object concerned and its
   * name, and a stamp alongside the problem and suggestion.
   */
  protected void sendComplexMessage( EMessageLevel level, 
                                     EMessageID id, 
                                     Object object, 
                                     String objectName,
                                     String problem, 
                                     String suggestion,
                                     long stamp )
  {
      if( temporary_logger == null )
          return;
      IMessage msg = MessageFactory.createMessage( level, id, object, objectName, problem, suggestion, stamp );
      temporary_logger.receiveMessage(msg); 
  }
}
