package com.torrazo.etc.cusp.test.common;

import com.torrazo.etc.cusp.common.EnvironmentReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestListener;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Extend TestSuite to include logging information.
 * Information is always appended to the Test log named "tta_testing_log.txt" 
 * in the directory named by the TMP environment variable
 * @see RecordingListener
 */
public class RecordedTestSuite extends TestSuite {

	Test 			currentTest = null;
	int 			failed = 0;
	int 			errored = 0;
	int 			ended ;

	String 			_name; 
	StringBuffer 	report ;

	public RecordedTestSuite(String name) {
		super(name);
		_name = name;
		report = new StringBuffer();
	}

	/**
	 * see RecordingListener
	 */
	public void run( TestResult result )   {
		// The listener is attached only for the duration of this suite's run, so results of other
		// suites sharing the same TestResult are not counted here.
		TestListener 	listener = new RecordingListener();
		result.addListener(listener) ;
		super.run( result ) ;
		// Removing the listener keeps later runs on the same TestResult from adding to this
		// suite's counters and report.
		result.removeListener(listener) ;
	}

	public void startTesting() {
		report.append("START TEST SUITE " + DateFormat.getDateTimeInstance().format(new Date()) + "\n") ;
	}

	public void finishTesting() {
		report.append("END TEST SUITE " + DateFormat.getDateTimeInstance().format(new Date()) + "\n") ;

		report.append("Test Run Ended ("+ _name +")" + "\n") ;

		// ended counts every test that finished, including failed ones and the two ReportGenerator
		// cases, since countTestCases does not affect endTest.
		report.append("Total Tests: "+ ended+ "\n");
		report.append("Failures: " + failed + "\n");
		report.append("Errors: "  + errored + "\n");

		// The report is built once and written to both the console and the files, so they always
		// carry the same text.
		String reportString = report.toString();
		System.out.print(reportString);

		try {
			File f = new File(base_tmpDirRoot(), "tta_testing_log.txt");
			// Appending keeps the report of every earlier run in the shared log.
			PrintWriter pw = new PrintWriter(new FileWriter(f, true));
			pw.print(reportString);
			pw.close();
			f = new File(base_tmpDirRoot(), "tta_last_test-" +_name +".txt");
			// Overwriting leaves only the latest run for this suite name in this file.
			pw = new PrintWriter(new FileWriter(f, false));
			pw.print(reportString);
			pw.close();
		} catch (IOException ioe) {
			// ignore
		}
	}
	
	/** The default location for the test logging and other temp files */
	public File base_tmpDirRoot() {
		String tmpDirName;
		// Having no TMP variable is treated as a hard error rather than falling back to another
		// directory.
		if ((tmpDirName = EnvironmentReader.getEnvVar("TMP")) == null)
			throw new RuntimeException("TMP environment variable was not set");
		File tmpDir = new File(tmpDirName);
		// mkdir creates only the last directory level, and its result is ignored, so an existing
		// directory is fine.
		tmpDir.mkdir();
		return tmpDir;
	}
	
	/** use this to call {@link ReportGenerator#startTest()}
	 *  @see ReportGenerator
	 */
	public TestCase getStartTest() {
		return new ReportGenerator("startTest");
	}
	
	/** use this to call {@link ReportGenerator#lastTest()}
	 *  @see ReportGenerator
	 */
	public TestCase getLastTest() {
		return new ReportGenerator("lastTest");
	}
	
	/** Every test result is logged. At the end of a test run a summary is provided
	 *  that includes the total number of tests and the results.
	 *
	 */
	public class RecordingListener implements TestListener {
		/**
		 * Flag that is set if the current test encounters an Error or Failure
		 */
		boolean failOrError ;

		public void addError(Test test, Throwable error) {
			errored++;
			// This flag stops endTest from also logging a PASS line for this test.
			failOrError = true;
			report.append("ERROR: "
					+ test.toString()
					+ " - " 
					+ error.toString()
					+ "\n");
		}

		public void addFailure(Test test, AssertionFailedError failure) {
			failed++;
			failOrError = true;
			report.append("FAIL: "
					+ test.toString()
					+ " - "
					+ failure.toString()
					+ "\n");
		}

		public void endTest(Test test) {
			/*
			 * The previous TestCase execution has terminated 
			 */
			ended++;
			// A test that reported any error or failure gets no PASS line, so each test appears at
			// most once as PASS.
			if (!failOrError) {
				report.append("PASS: "
						+ test.toString()
						+ " \n");
			}
		}

		public void startTest(Test test) {
			currentTest = test;

			/* set the flag to assume that the Test will succeed */
			failOrError = false;
		}
	}
	
	/**
	 *  These are pseudo/empty test cases that cause result 
	 *  reporting to start and stop
	 */
	public class ReportGenerator extends TestCase {
		public ReportGenerator(String name) {
			super(name);
		}
		/**
		 * This acts as the startTest block and is expected to be the first TestCase executed 
		 */
		public void startTest() {
			startTesting();
		}
		
		/**
		 * This acts as the lastTest block and is expected to be the last TestCase executed 
		 */
		public void lastTest() {
			finishTesting();
		}
		
		/** Reports zero test cases.
		 */
		public int countTestCases() {
			// Returning zero keeps these bookkeeping cases out of the suite's counted test total.
			return 0;
		}
	}
	
}
