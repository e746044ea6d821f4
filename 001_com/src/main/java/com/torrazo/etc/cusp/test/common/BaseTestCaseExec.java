/*
 * Runs external commands for tests under a time limit, reading stdout and stderr on their own
 * threads. It fails the test through Tfail when the process times out, exits with an unexpected
 * code, or never prints a watched-for string. The overloads of base_exec, base_runVHDLTB and
 * base_testMSimRun each fill in defaults and lead to one worker method. A VHDL testbench run
 * writes a do-file into a temporary directory, extracts its sources there, and then drives the
 * vsim simulator through a script fed on stdin. The simulator's exit code is not checked, so the
 * expected result is matched as text in its output instead.
 */
package com.torrazo.etc.cusp.test.common;

import com.torrazo.etc.cusp.test.common.spawner.ProcessFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

public abstract class BaseTestCaseExec extends BaseTestCaseUtils
{

    /**
     * Boxes the int, so the return code is always checked here; pass a null Integer to the
     * five-argument form to skip the check.
     */
    public void base_exec(Object command, 
            File workingDir,
            long timeout, 
            String watchFor, 
            int expectedReturnCode) 
    throws TestException
    {    
        base_exec(command, workingDir, timeout, watchFor, new Integer(expectedReturnCode));
    }

    /**
     * Defaults the expected return code to 0, so any nonzero exit fails the test.
     */
    public void base_exec(Object command, 
            File workingDir,
            long timeout, 
            String watchFor) 
    throws TestException
    {    
        base_exec(command, workingDir, timeout, watchFor, new Integer(0));
    }

    /**
     * Passes no stdin text, so no writer thread is started and nothing is written to the process's
     * stdin.
     */
    public void base_exec(Object command, 
            File workingDir,
            long timeout, 
            String watchFor, 
            Integer expectedReturnCode) 
    throws TestException
    {
        base_exec(command, workingDir, timeout, watchFor, 
                expectedReturnCode, null);
    }

    /**
     * Runs an external command (a String or a String[]) in the given
     * directory, optionally feeding it stdin, and fails the test on timeout,
     * an unexpected return code or a missing watched-for output.
     */
    public void base_exec(Object command, 
            File workingDir,
            long timeout, 
            String watchFor, 
            Integer expectedReturnCode,
            String forInputToProcess) 
    throws TestException
    {
        // Called before any process is spawned; what it loads is defined by the parent class.
        _loadLibs();

        ProcessFactory processFactory = ProcessFactory.getFactory();

        String failReason = null;
        Exception failException = null;
        String commandString = null;
        Process process = null;
        StreamWatcher watcher = null;
        StreamWatcher errOutput = null;

        try
        {
            // Any command that is not a String is cast to String[], so any other type throws
            // ClassCastException before a process starts.
            if (command instanceof String)
            {
                commandString = (String) command;
                if (runTestVerbose())
                {
                    System.out.println("JAVA EXEC: " + commandString + " (in " + workingDir + " )");
                }
                process = processFactory.exec(commandString, _getEnv(),
                        workingDir);
            }
            else
            {
                String[] comdArray = (String[])command;
                // The quoted form is used only for the vsim checks below and for the failure dump;
                // the process gets the array unchanged. For example, {"a","b c"} gives "'a' 'b c'
                // ".
                commandString="";
                for(int i=0; i<comdArray.length; i++) 
                {
                    commandString+="'"+comdArray[i]+"' ";
                }
                if (runTestVerbose())
                {
                    StringBuffer sb = new StringBuffer();
                    for(int i=0; i<comdArray.length; i++) 
                    {
                        sb.append(comdArray[i]).append(' ');
                    }
                    System.out.println("JAVA EXEC: " + sb.toString() + " (in " + workingDir + " )");
                }
                process = processFactory.exec(comdArray, _getEnv(),
                        workingDir);
            }

            // The simulator's exit code cannot be relied on, so callers must pass a null expected
            // code and check output through watchFor, as base_testMSimRun does. Both checks are
            // plain substring tests on the whole command text.
            if (commandString.indexOf("vsim")>=0
                    && expectedReturnCode != null)
            {
                Tfail("You cannot rely on the return code from vsim, don't try!");
            }
            // Batch mode is meant to come from a script fed on stdin, so "-c" anywhere in a vsim
            // command line is rejected.
            if (commandString.indexOf("vsim")>=0
                    && commandString.indexOf("-c")>=0)
            {
                Tfail("Don't run ModelSim with -c argument, use stdin in batch mode (read modelsim the manual)");
            }


            StreamWriter writer = null;
            if(forInputToProcess != null) 
            {
                writer = new StreamWriter(
                        new OutputStreamWriter(process.getOutputStream()),
                        forInputToProcess);
            }

            // Stdout is echoed to the console only in verbose mode and is matched against
            // watchFor. Stderr, below, gets no watch string and is only collected for the dump.
            watcher = new StreamWatcher(
                    new InputStreamReader(process.getInputStream()),
                    runTestVerbose() ? new OutputStreamWriter(System.out)
                                   : null, 
                                   watchFor);

            errOutput = new StreamWatcher(new InputStreamReader(process.getErrorStream()),
                    runTestVerbose() ? new OutputStreamWriter(System.out)
                                   : null, 
                                   null);

            // All helper threads start before the wait, so the output pipes are drained while the
            // process runs. A process blocked on a full, undrained pipe would otherwise end only
            // through the timeout.
            WaitForProcess waitThread = new WaitForProcess(process);
            waitThread.start();

            Thread bpi = new Thread(watcher);
            bpi.start();

            Thread bpe = new Thread(errOutput);
            bpe.start();

            Thread bpo = null;
            if (writer != null)
            {
                bpo = new Thread(writer);
                bpo.start();
            }

            // Thread.join treats 0 as no limit, so a timeout of 0 waits for the process however
            // long it runs.
            waitThread.join(timeout);

            // On timeout the process is destroyed, stdout gets up to 100 ms to drain, and the
            // helper threads are interrupted. Neither the return code nor watchFor is checked in
            // this case.
            if (!waitThread.isFinished())
            {
                process.destroy();
                bpi.join(100);
                bpe.interrupt();
                bpi.interrupt();
                if (bpo!=null) bpo.interrupt();
                failReason = "External process timed out after "+timeout+"ms";
            }
            else
            {
                if (runTestVerbose())
                {
                    System.out.println("JAVA: Processs retval = "
                            + process.exitValue()
                            + " expected value = " + expectedReturnCode);
                }

                // A null expected code skips this check. If watchFor also fails below, its message
                // overwrites this one as the reported reason.
                if ((expectedReturnCode != null) &&
                        (process.exitValue() != 
                            expectedReturnCode.intValue()))
                {
                    failReason = "Process did not return expected value";
                }

                bpi.join(100);    // for end to flush but don't get stuck..
                if ((watchFor != null) && (! watcher.isWatchForMatched()))
                {
                    // we were told to watch out for a specific string in
                    // the output and never saw it, so the process failed
                    failReason = "Was watching process for output but never saw it.";
                }
            }
        }
        catch (IOException ioX)
        {
            // The exception is kept rather than rethrown, so the same dump, including the
            // exception text, is built below.
            failReason = "IOException during command";
            failException = ioX;
        }
        catch (InterruptedException dmX)
        {
            failReason = "InterruptedException during command";
            failException = dmX;
        }

        // In verbose mode the dump is built and printed even on success; otherwise it is built
        // only when a failure must be reported.
        if ((failReason != null) || runTestVerbose()/* collect output */)
        {
            String exitValueString = (process == null) ? null : Integer.toString(process.exitValue());

            String dumpString = 
                ((failReason!=null)?failReason+"\n":"") 
                + ((failException==null)
                        ? ""
                                : "Exception encountered: "+failException.toString()+"\n")
                                + "command: " + commandString + "\n"
                                + "workdir: " + workingDir.toString() + "\n"
                                + "retval: " + 
                                (process==null 
                                        ? "!!process == null, no exit value"
                                                : exitValueString)
                                + " expected retval: " + 
                                (expectedReturnCode==null
                                        ? "null"
                                                : expectedReturnCode.toString()) + "\n"
                                                + "watchFor: " + watchFor + "\n"
                                                + ((forInputToProcess==null)
                                                        ?""
                                                                : "======== STDIN ==============\n" 
                                                                  + forInputToProcess + "\n")
                                                                  + "======== STDOUT =============\n"
                                                                  + ((watcher==null) 
                                                                          ? "!!watcher == null, no output"
                                                                                  : watcher.getOutput())
                                                                                  + "\n"
                                                                                  + "======== STDERR =============\n"
                                                                                  + ((errOutput==null)
                                                                                          ? "!!errOutput == null, no output"
                                                                                                  : errOutput.getOutput())
                                                                                                  + "\n";

            if (runTestVerbose())
            {
                System.out.println((failReason!=null)?"Exec Failed:":"Exec Result:");
                System.out.println(dumpString);
            }
            
            // Tfail throws, so the method returns normally only when no failure reason was set.
            if (failReason != null)
            {
              Tfail(dumpString);
            }
        }

        return;
    }

    // for compiling and running vhdl test benches..
    public void base_runVHDLTB(String[] sourceFiles, String testBenchEntityName)
    throws TestException
    {
        base_runVHDLTB(sourceFiles, testBenchEntityName, new Integer(0));
    }

    public void base_runVHDLTB(String[] sourceFiles, String testBenchEntityName,
            final int expectedReturnCode) 
    throws TestException
    {
        base_runVHDLTB(sourceFiles, testBenchEntityName, 
                new Integer(expectedReturnCode));
    }

    /**
     * Asks base_tmpDir for a directory keyed by test class and entity; for example, class a.B and
     * entity tb give "a.B--tb". It then writes the batch file and the do-file there, extracts the
     * sources, and runs the simulation.
     */
    public void base_runVHDLTB(
            String[] sourceFiles, 
            String testBenchEntityName,
            final Integer expectedReturnCode) 
    throws TestException
    {
        File workingDir = base_tmpDir(getClass().getName()
                + "--" + testBenchEntityName);
        // The batch file changes into the directory and launches the simulator on build_msim.do;
        // the do-file holds the compile and load commands.
        File batchFile = new File(workingDir, "runtest.bat");
        File commandFile = new File(workingDir, "build_msim.do");

        FileOutputStream batFile;
        FileOutputStream cmdFile; 
        try
        {
            batFile = new FileOutputStream(batchFile.getPath());
            cmdFile = new FileOutputStream(commandFile.getPath());
        } 
        catch (FileNotFoundException fnfe)
        {
            throw new TestException("Can't create command and/or batch file", fnfe);
        }

        PrintStream batStream = new PrintStream(batFile);
        
        batStream.println("cd " + workingDir.getPath());
        batStream.println("modelsim -do build_msim.do");

        try { batFile.close(); } 
        catch (IOException e) { throw new TestException(
                "Failed to close batch file.", e); }

        PrintStream cmdStream = new PrintStream(cmdFile);

        // The two package files and every listed source are copied from the resource package into
        // the working directory, so the do-file can compile them by bare name.
        base_extract("com.torrazo.etc.tta.fulib.vhd", "ALT_CUSP_PACKAGE.vhd" , null, workingDir);
        base_extract("com.torrazo.etc.tta.fulib.vhd", "PKG_TB_TTA_X.vhd", null, workingDir);

        for (int i=0; i<sourceFiles.length; i++)
        {
            base_extract("com.torrazo.etc.tta.fulib.vhd", sourceFiles[i], null, workingDir);
        }

        // Vendor simulation libraries are compiled from paths under an environment variable.
        // Several logical library names are mapped onto work, so designs that refer to them
        // resolve there.
        cmdStream.println("vlib work");
        cmdStream.println("vmap lpm work");
        cmdStream.println("vcom -93 -work work $env(QUARTUS_ROOTDIR)/eda/sim_lib/220pack.vhd");
        cmdStream.println("vcom -93 -work work $env(QUARTUS_ROOTDIR)/eda/sim_lib/220model.vhd");
        cmdStream.println("vmap altera_mf work");
        cmdStream.println("vcom -93 -work work $env(QUARTUS_ROOTDIR)/eda/sim_lib/altera_mf_components.vhd");
        cmdStream.println("vcom -93 -work work $env(QUARTUS_ROOTDIR)/eda/sim_lib/altera_mf.vhd");
        cmdStream.println("vlib stratix");
        cmdStream.println("vmap stratix stratix");
        cmdStream.println("vcom -93 -work stratix $env(QUARTUS_ROOTDIR)/eda/sim_lib/stratix_atoms.vhd");
        cmdStream.println("vcom -93 -work stratix $env(QUARTUS_ROOTDIR)/eda/sim_lib/stratix_components.vhd");
        cmdStream.println("vmap work work");
        // The packages compile before the sources, and the sources follow in array order. Each
        // VHDL unit must therefore be listed after anything it uses.
        cmdStream.println("vcom -93 ALT_CUSP_PACKAGE.vhd");
        cmdStream.println("vcom -93 PKG_TB_TTA_X.vhd");

        // Only names ending in .vhd, in any letter case, are compiled; other listed files are
        // still extracted above but left out of the do-file.
        for (int i=0; i<sourceFiles.length; i++)
        {
            String name = sourceFiles[i].toLowerCase();
            if (name.endsWith(".vhd"))
            {
                cmdStream.println("vcom -93 "+sourceFiles[i]);
            }
        }

        // Loads the testbench entity from library work; the run command itself comes from the
        // stdin script built in base_testMSimRun.
        cmdStream.println("vsim work."+testBenchEntityName);
        
        try { cmdFile.close(); } catch (IOException e) 
        { 
            throw new TestException("Failed to close command file.", e); 
        }
        
        // The batch file is not used by this call; base_exec starts the simulator, and the stdin
        // script invokes build_msim.do.
        base_testMSimRun(workingDir, expectedReturnCode);
    }

    // builds and runs build_msim.do in the given working dir, failing
    // if the expected return code is not reported by the simulation.
    public void base_testMSimRun(File workingDir)
                throws TestException 
    {
        base_testMSimRun(workingDir, new Integer(0), null);
    }        
    public void base_testMSimRun(File workingDir, int expectedReturnCode)
    throws TestException 
        {
        base_testMSimRun(workingDir, new Integer(expectedReturnCode), null);
    }        
    public void base_testMSimRun(File workingDir, Integer expectedReturnCode)
    throws TestException 
    {
        base_testMSimRun(workingDir, expectedReturnCode, null);
        
    }
    public void base_testMSimRun(File workingDir, 
                                 int expectedReturnCode, 
                                 String extraTcl)
        throws TestException 
    {
        base_testMSimRun(workingDir, new Integer(expectedReturnCode), extraTcl);
        }
    /**
     * Turns an expected code into the text the simulation must print; for example, 3 becomes
     * "ALT_EXIT invoked to end simulation: return code '3'". A null code gives a null watch
     * string, so only a timeout or an I/O error fails the run.
     */
    public void base_testMSimRun(File workingDir,
            Integer expectedReturnCode,
            String extraTcl)
    throws TestException 
    {
        String returnCodeString = null;
        if (expectedReturnCode != null)
        {
            returnCodeString = returnCodePrefixString +
                               expectedReturnCode.toString() +
                               returnCodeSuffixString;
        }
        base_testMSimRun(workingDir, returnCodeString, extraTcl);
    }
        

    /**
     * The stdin script sets two simulator variables and runs build_msim.do. It then either runs to
     * completion or runs the caller's Tcl, and always ends with a forced quit.
     */
    public void base_testMSimRun (File workingDir, String watchFor, String extraTcl)
    throws TestException
    {
        String commandsToExecute =
          "set StdArithNoWarnings 1\n"+
          "set NumericStdNoWarnings 1\n"+
          "do build_msim.do\n";

        if (extraTcl == null)
        {
            commandsToExecute += "run -all";
        }
        else
        {
            commandsToExecute += extraTcl;
        }

        // Ends the last command, so quit -f starts on its own line even when extraTcl has no
        // trailing newline.
        commandsToExecute += "\n";        
        commandsToExecute += "quit -f\n";
        
       
        // The expected code is passed as null because the vsim check in base_exec rejects any
        // non-null one, so success is judged only by watchFor.
        base_exec("vsim", 
                       workingDir,
                       MSIM_TIMEOUT_MS, 
                       watchFor,
                       null, // expectedReturnCode, 
                       commandsToExecute);
    }

    /**
     * An empty extraTcl means the do-file runs with no run command before quit. With watchFor
     * null, this fails only on a timeout or an I/O error.
     */
    public void base_testMSimCompile(File workingDir)
        throws TestException
    {
        base_testMSimRun(workingDir, (String) null, "");
    }
}
