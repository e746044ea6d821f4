/*
 * Wraps JUnit 3 TestCase assertions in T-prefixed methods and resets logging around each test.
 * setUp stops any logging left on and sets the tool's home directory for tests, and tearDown stops
 * logging again. Failures raised through these wrappers come from JUnit's own assert and fail
 * calls.
 */
package com.torrazo.etc.cusp.test.common;

import com.torrazo.etc.cusp.common.Environment;
import com.torrazo.etc.cusp.common.logging.DefaultLogging;

public abstract class BaseTestCaseJUnit  extends BaseTestCaseOptionsAndConstants
{
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();

        // make sure no old logging turned on..
        DefaultLogging.stopLogging();
        
        Environment.setCuspHomeForTest();
    }

    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
        DefaultLogging.stopLogging();
    }

    public void TassertTrue(boolean condition) throws TestException
    {
        TassertTrue(condition, null);
    }

    public void TassertTrue(boolean condition, String message) throws TestException
    {
        assertTrue(message, condition);
    }
    
    public void TassertFalse(boolean condition, String message) throws TestException
    {
        assertFalse(message, condition);
    }
    
    public void TassertNotNull(Object object, String message) throws TestException
    {
        assertNotNull(message, object);
    }
    
    public void TassertNotNull(Object object) throws TestException
    {
        assertNotNull(null, object);
    }
    
    public void TassertNull(Object object, String message) throws TestException
    {
        assertNull(message, object);
    }

    public void Tfail(String message) throws TestException
    {
        fail(message);
    }
    
    /**
     * In verbose mode, prints the message of the exception and of each cause down the chain, then
     * its stack trace. The test always fails with the exception's toString in the message.
     */
    public void Tfail(Exception e) throws TestException
    {
        if(runTestVerbose())
        {
            System.err.println(e.getMessage());
            Throwable t = e.getCause();
            while(t != null)
            {
                System.err.println(t.getMessage());
                t = t.getCause();
            }
            e.printStackTrace();
        }
        String message = "unexpected exception: " + e;
        fail(message);
    }

    /**
     * Shared by all instances and reused; fillInStackTrace refreshes it to the current call each
     * time.
     */
    private static Throwable _e;
    public void TSTART()
    {
        if(!runTestVerbose()) return;
        
        if(_e == null)
        {
          _e = new Throwable();
        } 
        _e.fillInStackTrace();
        if(runTestVerbose())
        {
          // Frame 0 is TSTART itself, so frame 1 is its caller. Class and method are joined with
          // no separator; for example, a.FooTest and testX print "a.FooTesttestX".
          System.out.println(_e.getStackTrace()[1].getClassName()
                  + _e.getStackTrace()[1].getMethodName());
        }
    }
    
    protected void TPASS()
    {
        if(runTestVerbose())
        {
          System.out.println("pass");
        }
    }

}
