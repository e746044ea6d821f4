/*
 * Module element that keeps its connection points in its own list, or, when an
 * IConnectionPointManager extension is present, fetches them from that manager and refetches
 * whenever the inherited change counter has moved. Each added generator is wrapped in a
 * FileSetProxy that passes the module's current device family on before generating and tidies up
 * display name and purpose. The first generator also registers the module as its
 * IModuleGenerateFileSets extension and creates the GeneratorV1 returned by getGenerator.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.etc.genericentity.Mutable.IConnectionPointManager;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ModuleImpl extends ElementImpl implements IModule, IMutableModule, IModuleGenerateFileSets, ISetDeviceFamily {

    private List<IConnectionPoint> connPoints;
    /**
     * Starts at -1, which never equals the counter's starting value of 0, so the first call with a
     * manager always fetches.
     */
    private int lastConnectionPointChangeCount = -1;
    private List<FileSetProxy> generators = new ArrayList<FileSetProxy>();
    private GeneratorV1 generateLegacy;
    private IDeviceFamily deviceFamily = null;

    public ModuleImpl() {
        addExtension(ISetDeviceFamily.class, this);
        connPoints = new ArrayList<IConnectionPoint>();
    }

    @Override
    public boolean addConnectionPoint(IConnectionPoint point) {
        boolean result = false;
        // Points equal to one already held are rejected and false is returned.
        if (!connPoints.contains(point)) {
            result = connPoints.add(point);
        }
        return result;
    }

    @Override
    public synchronized List<IConnectionPoint> getConnectionPoints() {
        // with a connection point manager, refresh the cached list whenever the element has changed
        if (hasExtension(IConnectionPointManager.class)) {
            // Example: counter 3 and last fetch at 3 returns the cached list; after a parameter
            // change fires, the counter reads 4 and the list is fetched again. Points added
            // directly are lost at that refetch.
            if (getChangeCount() != lastConnectionPointChangeCount) {
                IConnectionPointManager interfaceManager = getExtension(IConnectionPointManager.class);
                connPoints = interfaceManager.getConnectionPoints();
                lastConnectionPointChangeCount = getChangeCount();
            }
            return connPoints;
        } else {
            return connPoints;
        }
    }

    @Override
    public void addGenerator(IMutableModuleGenerateHDL generator) {
        generators.add(new FileSetProxy(generator));
        // The generator is initialised only after it has been wrapped and stored.
        generator.init(this);
        // Only the first generator registers the extension and creates the legacy generator; later
        // ones just join the list.
        if (generateLegacy == null) {
            addExtension(IModuleGenerateFileSets.class, this);
            generateLegacy = new GeneratorV1(this);
        }
    }

    /*
     * Proxy class to deal with empty display names and null purposes
     */
    public class FileSetProxy implements IModuleGenerateFileSets.IFileSet {

        private IMutableModuleGenerateHDL generator;

        private FileSetProxy(IMutableModuleGenerateHDL gen) {
            generator = gen;

        }

        @Override
        public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks link) {
            // The family is read when generate runs, so a family set after addGenerator still
            // reaches the generator.
            generator.setDeviceFamily(deviceFamily);
            generator.generate(outputName, logger, link);
        }

        @Override
        public String getDisplayName() {
            String displayName = generator.getDisplayName();
            // An empty name becomes null, so later code has only null to check for.
            if (displayName != null && displayName.length() == 0) {
                displayName = null;
            }
            return displayName;
        }

        @Override
        public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
            Collection<IModuleGenerateFileSets.EFilesetPurpose> purpose = generator.getPurpose();
            if (purpose == null) {
                purpose = Collections.emptyList();
            }
            // Example: purpose null with display name "" gives SYNTH_VHDL; empty purpose with
            // display name "Sim" stays empty.
            if (purpose.size() == 0 && getDisplayName() == null) {
                purpose = Collections.singleton(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
            }
            return purpose;
        }
    }

    @Override
    public IModuleGenerateHDL getGenerator() {
        // Null until the first addGenerator call.
        return generateLegacy;
    }

    @Override
    public boolean removeConnectionPoint(IConnectionPoint point) {
        // With a connection point manager, this edits only the cached list, which the next refetch
        // replaces.
        return connPoints.remove(point);
    }

    @Override
    public void setDeviceFamily(IDeviceFamily family) {
        deviceFamily = family;
    }

    @Override
    public IDeviceFamily getDeviceFamily() {
        return deviceFamily;
    }

    @Override
    public List<IModuleGenerateFileSets.IFileSet> getAvailableFilesets() {
        return Collections.unmodifiableList(generators);
    }
}
