package com.torrazo.etc.cusp.common.logging;

import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

// A simple class for maintaining a set of key,value pairs and timing information.
// We dump the timing information straight to the resource testing log.
// We dump the key, value pairs to a separate log when finishing.
// If the key, value pairs are large or complex, consider disabling some or all
// of them.
public final class CuspInstrumentation
{
    public static final String PAIRS_LOG = "inst_pairs.log";
    public static final String RESOURCE_LOG = "inst_resource_usage.log";

    private CuspLogger _log = CuspLogger.getLogger();

    private boolean _enabled = false;

    private OutputStreamFactory _osf;
    private PrintWriter _resourceLog;
    private TreeMap<String, Object> _values = new TreeMap<String, Object>();
    private Stack<ResourceMeasurement> _activeMeasurements = new Stack<ResourceMeasurement>();
    ThreadMXBean _threadBean = ManagementFactory.getThreadMXBean();
    MemoryMXBean _memoryBean = ManagementFactory.getMemoryMXBean();

    private class ResourceMeasurement
    {
        public String key;
        public long startTime;
        public long startUsedMemory;
        // sum of measured times of measurements immediately nested under this one
        public long childrenTime;
        public long childrenMemory;
        // Characters to print before printing the current measurement
        public String previousColumns;
        // Characters to print before printing the current measurement's child
        // measurements
        public String otherColumns;
        // Character to print before printing name of child measurement in this
        // context
        public String lastColumn;

    }

    public class ResourceMeasurementSummary
    {
        public long totalTime;

    }

    /**
     * Returns the instance held by the flow state, not a new instance.
     */
    public static CuspInstrumentation getInstrumentation()
    {
        return CuspFlowState.getInstrumentation();
    }

    public static CuspInstrumentation newInstrumentation()
    {
        return new CuspInstrumentation();
    }

    // params:
    // osf: an OutputStreamFactory to use to create the output file.
    // resFile: the name of the output file in which to store resource testing
    // info
    public void enable(OutputStreamFactory osf, String resFile)
    {
        // A second enable is ignored, so the first output factory and resource log stay in use.
        if (_enabled)
        {
            return;
        }
        _enabled = true;
        _osf = osf;
        _resourceLog = _createFile(resFile);
    }

    public void put(String key, Object value)
    {
        if (!_enabled)
        {
            return;
        }
        _values.put(key, value);
    }

    /**
     * Pushes a nested measurement. The column strings are derived from the enclosing measurement
     * so the log prints as an indented tree.
     */
    public void start(String key)
    {
        if (!_enabled)
        {
            return;
        }

        ResourceMeasurement m = new ResourceMeasurement();
        m.key = key;
        m.childrenTime = 0;
        m.childrenMemory = 0;
        if (_activeMeasurements.empty())
        {
            m.previousColumns = "  ";
        }
        else
        {
            m.previousColumns = _activeMeasurements.peek().otherColumns;
        }
        // For example, with previousColumns "  " this gives lastColumn "  /-" and otherColumns "
        // ". The first child printed at the level after this one uses "/-".
        m.lastColumn = m.previousColumns + "/-";
        m.otherColumns = m.previousColumns + "  ";
        _activeMeasurements.push(m);
        // take the starting readings last so the bookkeeping above is not measured
        m.startUsedMemory = _memoryBean.getHeapMemoryUsage().getUsed();
        m.startTime = _threadBean.getCurrentThreadCpuTime();

    }

    // Returns a ResourceMeasurementSummary for your own use, still prints its
    // own information to the logfile
    public ResourceMeasurementSummary end(String key)
    {
        if (!_enabled)
        {
            return null;
        }

        // Readings are taken first so that the bookkeeping below is not counted. Times are thread
        // CPU nanoseconds, and memory is used heap, which can decrease after a GC.
        long endTime = _threadBean.getCurrentThreadCpuTime();
        long endUsedMemory = _memoryBean.getHeapMemoryUsage().getUsed();
        // Measurements must end in LIFO order. A key mismatch dies, and ending with nothing
        // started throws EmptyStackException.
        ResourceMeasurement m = _activeMeasurements.pop();
        if (!m.key.equals(key))
        {
            _log.die("Mismatch in instrumentation keys; expected: " + m.key + "; got: " + key);
        }
        long spentTime = (endTime - m.startTime);
        long spentMemory = (endUsedMemory - m.startUsedMemory);

        // Subtract off the contribution from sub-measurements
        String unaccountedTime = "";
        String unaccountedMemory = "";
        // The self-time figure is shown only when children account for more than 1 ms. For
        // example, spent 2.5e9 ns with children 1.0e9 ns prints " (1.500s)".
        if (m.childrenTime > 1000000)
        {
            unaccountedTime = String.format(" (%.3fs)", (spentTime - m.childrenTime) / 1000000000.0);
        }
        if (m.childrenMemory > 0)
        {
            // Integer division truncates to whole MiB, so 3,145,727 bytes prints as 2M.
            unaccountedMemory = String.format(" (%dM)", (spentMemory - m.childrenMemory) / (1024 * 1024));
        }

        // Add our values to parent measurement (if there is one)
        String prefix = "";
        if (!_activeMeasurements.empty())
        {
            ResourceMeasurement parent = _activeMeasurements.peek();
            parent.childrenTime += spentTime;
            parent.childrenMemory += spentMemory;
            prefix = parent.lastColumn;
            // After a child is printed, the parent's later children use "+-" and their descendants
            // get a "| " rail. Children therefore print before their parent, and the first child
            // printed, which ends last in time, keeps "/-".
            parent.lastColumn = parent.previousColumns + "+-";
            parent.otherColumns = parent.previousColumns + "| ";
        }

        // print this measurement to log file.
        _resourceLog.printf("%s%s: %.3fs%s, %dM%s\n", prefix, key, spentTime / 1000000000.0, unaccountedTime,
                spentMemory / (1024 * 1024), unaccountedMemory);
        _resourceLog.flush();

        ResourceMeasurementSummary summ = new ResourceMeasurementSummary();
        summ.totalTime = spentTime;
        return summ;
    }

    // write out our arbitrary key, value pairs
    public void finish()
    {
        if (!_enabled)
        {
            return;
        }

        // Pairs are written in key order because _values is a TreeMap. Finishing disables the
        // instance, so later put calls are dropped until enable is called again.
        PrintWriter pairsLog = _createFile(PAIRS_LOG);

        for (Map.Entry<String, Object> e : _values.entrySet())
        {
            Object value = e.getValue();
            String stringValue = (value != null) ? value.toString() : "null";
            pairsLog.println(e.getKey() + "=" + stringValue);
        }

        pairsLog.close();

        _enabled = false;
    }

    private PrintWriter _createFile(String filename)
    {
        try
        {
            Writer w = _osf.getDumpWriter(filename);
            return new PrintWriter(w);
        }
        catch (IOException exc)
        {
            CuspLogger log = CuspLogger.getLogger();
            // die always throws, so the return statement after it exists only for the compiler.
            log.die("Can't create instrumentation file at " + filename);
            // never reached
            return null;
        }
    }
}
