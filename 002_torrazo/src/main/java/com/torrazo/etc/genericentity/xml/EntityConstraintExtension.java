/*
 * Checks a module against a boolean expression taken from a constraint element. initModule
 * registers this object as a validator on the module and builds an evaluator over that module.
 * validate evaluates the expression. When the result is false or evaluation fails, it marks
 * parameters whose names occur in the expression and logs an error. initModule must run before
 * validate, because eval is null until then.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.minieval2.MiniEvalEntity;
import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;
import com.torrazo.etc.minieval2.visitors.ContainsVariables;

import java.util.Collection;

/**
 * @see EntityConstraintParser
 */
class EntityConstraintExtension implements IEntityExtension, IModuleValidator,
                                           IEntityModuleInstanceExtension, Cloneable
{
	/**
	 * Expression source text; it is turned into a MiniEvalExpression anew on each validate call.
	 */
	private String expression;
	private String error_message;
	/**
	 * Bound to one module by initModule; null before that.
	 */
	private MiniEvalEntity eval;

	public EntityConstraintExtension(String expression,
	                                 String error_message)
	{
		this.expression = expression;
		this.error_message = error_message;
	}


	public void initElementClass(IMutableElementClass<IModule> elementClass) {

	}
	public void init(IMutableModule module)
	{
	}
	public void initModule(IMutableModule module)
	{
		module.addValidator(this);
		eval = MiniEval2Factory.createEntityEval(module);

	}

	public boolean validate(IMutableElement element,
	                        IMessageLogger logger)
    {
		// A local copy, so appending evaluation errors never alters the stored message.
		String error_desc = this.error_message;		
		MiniEvalExpression expr = MiniEvalExpression.create(expression);
		try
        {
	        MiniEvalValue v = eval.eval(expr);
	        // Only a true result passes; false falls through to the error reporting below.
	        if (v.getBoolean()) return true;
        }
        catch (MiniEvalException e)
        {
        	// E.g. "Value too high" plus the exception message becomes "Value too high <message>".
        	error_desc += " " + e.getMessage();
        }
        try
        {
	        // If the variables cannot be extracted, no parameter is marked but the error message
	        // is still logged.
	        Collection<String> vars = ContainsVariables.getVariables(expr);
	        for (IMutableParameterDescriptor<?> param : element
	                .getMutableParameterDescriptors())
	        {
	        	// Matching is by exact name string against the variables named in the expression.
	        	if (vars.contains(param.getName()))
	        	{
	        		param.setIsRelatedToError(true);
	        	}
	        }
        }
        catch (MiniEvalParseException e)
        {
        	// The parse failure is otherwise dropped so the message below still gets logged.
        	e.fillInStackTrace();
        }
        IMutableMessage message = new MessageImpl();
        message.setProblemDescription(error_desc);
        message.setLevel(EMessageLevel.Error);
        logger.receiveMessage(message);
	    return false;
    }

	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			return null;
		}
	}

	public IEntityModuleInstanceExtension createModuleInstanceExtension()
    {
	    // Each module gets its own copy, so initModule on one module sets that copy's eval without
	    // overwriting another module's evaluator.
	    return (IEntityModuleInstanceExtension)clone();
    }
}
