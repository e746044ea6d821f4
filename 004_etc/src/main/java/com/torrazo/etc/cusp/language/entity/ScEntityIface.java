/*
 * Describes one interface of an instance: its connection point name, bus type, clock and reset
 * port names, associated interface, evaluated properties and, once set, its ports and clock
 * domain. One factory builds it from an FUInterface evaluated against a name map. The other copies
 * the parameters of an internal connection point. Ports and domain are not known at construction;
 * package code fills them in later through setPorts and setDomain. Interfaces sort by connection
 * point name.
 */
package com.torrazo.etc.cusp.language.entity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.cusp.functionunit.FUIfProperty;
import com.torrazo.etc.cusp.functionunit.FUInterface;
import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScEntityIface implements Comparable<Object> {
    /**
     * Key under which the data type is kept in the name map; the connection-point constructor
     * stores the SC type there so getDataType serves both kinds.
     */
    private static final String DATATYPE_NAMEMAP = "DATATYPE";
    private Map<String, String> _nameMap;
    private String cpName;
    private String _arrayName;
    private String _busType;
    private boolean _busIsStart;
    private ScEntityDomain domain;
    private String _clock;
    private String _reset;
    private String associateWith;
    private String syscName;
    private ScEntityPort[] _ports;
    private Map<String, String> properties;

    static ScEntityIface create(FUInterface fuIface, String cpName, String scName, String arrayName,
                                Map<String, String> nameMap, boolean superset, boolean shareClock) {
        String condition = fuIface.getCondition();
        // A non-empty condition evaluating to "0" drops the interface and returns null, so callers
        // must check for null. In superset mode the condition is ignored and the interface is
        // kept.
        if ((condition != null) && (condition.length() > 0) && !superset) {
            if (CuspMiniEval.eval(condition, nameMap).equals("0"))
                return null;
        }
        return new ScEntityIface(fuIface, cpName, scName, arrayName, nameMap, superset, shareClock);
    }

    static ScEntityIface create(IConnectionPoint internalCp, String cpName, String scName, String arrayName, String scType) {
        return new ScEntityIface(internalCp, cpName, scName, arrayName, scType);
    }

    private ScEntityIface(FUInterface fuIface, String cpName, String scName, String arrayName, Map<String, String> nameMap,
                          boolean superset, boolean shareClock) {
        _nameMap = nameMap;
        // Appends the interface name unless it is main: cp "uart_0" with interface "rx" gives
        // "uart_0_rx", with "main" just "uart_0".
        this.cpName = makeIfaceName(cpName, fuIface.getName());
        _arrayName = arrayName;
        _busType = fuIface.getBusType();
        _busIsStart = fuIface.isStart();

        // The port prefix uses the raw cpName argument, not the suffixed interface name, so every
        // interface of one declaration prefixes its clock and reset the same way.
        String prefix = cpName + "_";
        String clockName = fuIface.getClock();
        String resetName = fuIface.getReset();

        // Interfaces whose clock and reset are literally named clock and reset are forced onto the
        // shared global names, whatever the caller passed.
        if (clockName.equals("clock") && resetName.equals("reset"))
            shareClock = true;

        _clock = _specialPort(clockName, prefix, "clock", shareClock);
        _reset = _specialPort(resetName, prefix, "reset", shareClock);

        associateWith = fuIface.getAssociateWith();
        // The associated interface name is prefixed the same way as this interface's own name, so
        // the two can be matched by getConnPointName.
        if (associateWith != null)
            associateWith = makeIfaceName(cpName, associateWith);

        syscName = scName;

        properties = new LinkedHashMap<String, String>();
        FUIfProperty[] fuProps = fuIface.getProperties();
        for (int i = 0; i < fuProps.length; i++) {
            FUIfProperty prop = fuProps[i];
            String cond = prop.getCondition();
            // Properties with a non-empty condition evaluating to "0" are left out; unlike the
            // interface condition, this holds in superset mode too.
            if ((cond != null) && (cond.length() > 0)) {
                if (CuspMiniEval.eval(cond, nameMap).equals("0"))
                    continue;
            }
            String value = CuspMiniEval.eval(prop.getValue(), nameMap);
            properties.put(prop.getName(), value);
        }
    }

    public ScEntityIface(IConnectionPoint internalCp, String cpName, String scName, String arrayName, String scType) {
        this.cpName = cpName;
        _arrayName = arrayName;
        _busType = internalCp.getType();
        _busIsStart = internalCp.isStart();

        _nameMap = Collections.emptyMap();
        // The name map holds only the data type, so getDataType returns the scType passed by the
        // caller.
        _nameMap = Collections.singletonMap(DATATYPE_NAMEMAP, scType);

        String prefix = cpName + "_";
        boolean shareClock = false;
        // With a null name, _specialPort falls back to the plain names clock and reset.
        _clock = _specialPort(null, prefix, "clock", shareClock);
        _reset = _specialPort(null, prefix, "reset", shareClock);

        associateWith = null;

        syscName = scName;

        properties = new LinkedHashMap<String, String>();
        Collection<IParameterDescriptor> params = internalCp.getParameterDescriptors();
        // Each parameter's value string is copied under its name; the LinkedHashMap keeps the
        // descriptors' iteration order.
        for (IParameterDescriptor param : params) {
            String value = internalCp.getValueString(param.getName());
            properties.put(param.getName(), value);
        }
    }

    private static String makeIfaceName(String cpName, String suffix) {
        if (suffix.equals("main"))
            return cpName;
        return cpName + "_" + suffix;
    }

    /**
     * Returns the default name when no name is given or the clock is shared, otherwise prefix plus
     * name: clock "clk2" with prefix "dma_" gives "dma_clk2", shared gives "clock".
     */
    private String _specialPort(String portName, String prefix, String defaultName, boolean shareClock) {
        if ((portName == null) || (portName.length() == 0) || shareClock) {
            portName = defaultName;
        } else {
            portName = prefix + portName;
        }
        return portName;
    }

    /**
     * Get the connection point name for this instance
     *
     * @return the connection point name
     */
    public String getConnPointName() {
        return cpName;
    }

    public String getArrayName() {
        return _arrayName;
    }

    public String getBusType() {
        return _busType;
    }

    public boolean isStart() {
        return _busIsStart;
    }

    void setDomain(ScEntityDomain domain) {
        this.domain = domain;
    }

    public ScEntityDomain getDomain() {
        return domain;
    }

    public String getClock() {
        return _clock;
    }

    public String getReset() {
        return _reset;
    }

    public String getAssociateWith() {
        return associateWith;
    }

    public String getDataType() {
        return _nameMap.get(DATATYPE_NAMEMAP);
    }

    /**
     * Get the SC name. This is the name used within SC to
     * refer to the instance.
     *
     * @return SC name
     */
    public String getScName() {
        return syscName;
    }

    void setPorts(ScEntityPort[] ports) {
        _ports = ports;
    }

    public ScEntityPort[] getPorts() {
        return _ports;
    }

    @Override
    public int compareTo(Object o) {
        ScEntityIface other = (ScEntityIface) o;
        return cpName.compareTo(other.cpName);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(cpName);

        // start marks the position of the opening bracket. If nothing followed it, the bracket is
        // cut and only the name remains; otherwise the trailing comma becomes ")", so ports a and
        // b give "cp(a,b)".
        int start = sb.length();
        sb.append("(");
        if (_ports.length > 0) {
            for (ScEntityPort port : _ports) {
                sb.append(port.toString());
                sb.append(",");
            }
        }
        if (sb.length() > start + 1) {
            sb.setLength(sb.length() - 1);
            sb.append(")");
        } else {
            sb.setLength(start);
        }
        return sb.toString();
    }
}
