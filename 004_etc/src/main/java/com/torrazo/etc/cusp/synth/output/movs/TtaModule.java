/*
 * Stores one parsed program as instances, transports and threads. It also keeps machine and file
 * details, the set of completed processing stages and one attached object per Info kind. Instances
 * are also indexed by name, so a socket lookup by "instance.sock" resolves through the owning
 * TtaInstance, which creates sockets on demand. Collections start as immutable empty lists until a
 * setter replaces them. equals compares two modules field by field, matching instances, transports
 * and threads by name rather than by position.
 */
package com.torrazo.etc.cusp.synth.output.movs;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A container for storing parsed TTA program information.
 * When reading in a TTA program, this class is used to
 * store most of the information.  After reading and
 * parsing a TTA program, the information is available
 * here.
 */
public class TtaModule {
    private File sourceFile;
    private String testEntity;
    private String machineName;
    public enum Stage { BOUND, SPLIT }
    public enum Info { MACHINE, SOCKMAP, PROGRAM }
    /**
     * Stage flags are independent: setStage adds one, clearStage removes one and completedStage
     * tests membership.
     */
    private Set<Stage> stages = EnumSet.noneOf(Stage.class);
    /**
     * One slot per Info kind. Attaching again replaces the earlier object, and getAttachment
     * returns null for a kind never attached.
     */
    private Map<Info, Object> attached = new EnumMap<Info, Object>(Info.class);

    private Collection<TtaInstance> instances = Collections.emptyList();
    private Map<String, TtaInstance> instanceMap = new HashMap<String, TtaInstance>();

    private Collection<TtaTransport> transports = Collections.emptyList();

    private Collection<TtaThread> threads = Collections.emptyList();

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }
    public File getSourceFile() {
        return sourceFile;
    }

    public void setTestEntity(String testEntity) {
        this.testEntity = testEntity;
    }
    public String getTestEntity() { return testEntity; }

    public void setMachineName(String name) {
        machineName = name;
    }
    public String getMachineName() {
        return machineName;
    }

    public void setStage(Stage stage) {
        stages.add(stage);
    }

    public void clearStage(Stage stage) {
        stages.remove(stage);
    }

    public boolean completedStage(Stage stage) {
        return stages.contains(stage);
    }

    /**
     * Returns the live set, so changes made through it alter this module's stages.
     */
    public Collection<Stage> getStages() {
        return stages;
    }

    public void attachObject(Info type, Object value) {
        attached.put(type, value);
    }

    public Object getAttachment(Info type) { return attached.get(type); }

    public void setInstances(Collection<TtaInstance> instances) {
        // Stores the given collection and rebuilds the name index from it. With duplicate names,
        // the later instance wins in the index while the collection keeps both.
        this.instances = instances;
        instanceMap.clear();
        for(TtaInstance instance: instances) {
            instanceMap.put(instance.getName(), instance);
        }
    }
    public Collection<TtaInstance> getInstances() { return instances; }
    public TtaInstance findInstance(String name) { return instanceMap.get(name); }


    public void setTransports(Collection<TtaTransport> transports) {
        this.transports = transports;
    }
    public Collection<TtaTransport> getTransports() { return transports; }

    public void setThreads(Collection<TtaThread> threads) {
        this.threads = threads;
    }
    public Collection<TtaThread> getThreads() { return threads; }

    public TtaThread findThread(String name) {
        // Linear scan that returns the first thread with the name, or null if none has it.
        for(TtaThread thread: threads) {
            if(thread.getThreadName().equals(name)) 
                return thread;
        }
        return null;
    }

    /**
     * Get a socket from the instance.sock form of the name.
     */
    TtaSocket getSocket(String name) {
        // Splits at the first dot: "alu.in.x" gives instance "alu" and socket "in.x". A name
        // without a dot makes substring throw StringIndexOutOfBoundsException.
        int dotIndex = name.indexOf('.');
        String instanceName = name.substring(0, dotIndex);
        String sockName = name.substring(dotIndex+1);
        return getSocket(instanceName, sockName);
    }

    public TtaSocket getSocket(String instanceName, String sockName) {
        // Returns null only for an unknown instance; for a known one, the socket is created if
        // needed.
        TtaInstance instance = instanceMap.get(instanceName);
        if(instance == null)
            return null;
        return instance.getSocket(sockName);
    }

    public boolean equals(TtaModule other) {
        // File, test entity and machine name each match when both are null or both are equal.
        if((sourceFile != null) != (other.sourceFile != null))
            return false;
        if(sourceFile != null && !sourceFile.equals(other.sourceFile))
            return false;
        if((testEntity != null) != (other.testEntity != null))
            return false;
        if(testEntity != null && !testEntity.equals(other.testEntity))
            return false;
        if((machineName != null) != (other.machineName != null))
            return false;
        if(machineName != null && !machineName.equals(other.machineName))
            return false;
        if(!stages.equals(other.stages))
            return false;
        if(instances.size() != other.instances.size())
            return false;
        // Each of the other module's instances is found by name in this module's index, so order
        // does not matter.
        for(TtaInstance otherInstance: other.instances) {
            TtaInstance instance = instanceMap.get(otherInstance.getName());
            if(instance == null) 
                return false;
            if(!instance.equals(otherInstance))
                return false;
        }
        if(transports.size() != other.transports.size())
            return false;
        // Transports are keyed by destination socket name; if two share a destination, only the
        // later one stays in the map.
        Map<String, TtaTransport> transportMap = new HashMap<String, TtaTransport>();
        for(TtaTransport transport: transports)
            transportMap.put(transport.getDest().getName(), transport);
        for(TtaTransport otherTransport: other.transports) {
            TtaTransport transport = transportMap.get(otherTransport.getDest().getName());
            if(transport == null)
                return false;
            if(!transport.equals(otherTransport))
                return false;
        }
        if(threads.size() != other.threads.size())
            return false;
        // Threads are matched by name in the same way.
        Map<String, TtaThread> sortedThreads = new HashMap<String, TtaThread>();
        for(TtaThread thread: threads) 
            sortedThreads.put(thread.getThreadName(), thread);
        for(TtaThread otherThread: other.threads) {
            TtaThread thread = sortedThreads.get(otherThread.getThreadName());
            if(thread == null)
                return false;
            if(!thread.equals(otherThread))
                return false;
        }
        return true;
    }
}
