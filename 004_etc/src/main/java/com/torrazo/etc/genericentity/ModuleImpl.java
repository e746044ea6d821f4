/*
 * Implements a module whose connection points and HDL generators are managed in one place.
 * Connection points live in a local list unless an IConnectionPointManager extension is attached.
 * In that case the list is re-fetched from the manager whenever the element's change count moves.
 * Each added generator is wrapped in a FileSetProxy exposed through getAvailableFilesets, and the
 * first one also registers the file-set extension and creates the GeneratorV1 returned by
 * getGenerator. The device family set on the module is pushed into a generator right before each
 * generate call.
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

public class ModuleImpl extends ElementImpl implements IModule, IMutableModule, 
    IModuleGenerateFileSets, ISetDeviceFamily {
    private List<IConnectionPoint> connPoints;
    /**
     * Change count at the last fetch from the manager; -1 makes the first call refresh unless
     * getChangeCount itself returns -1.
     */
    private int lastConnectionPointChangeCount = -1;
    
    private List<FileSetProxy> generators = new ArrayList<FileSetProxy>();

    private GeneratorV1 generateLegacy;
    
    private IDeviceFamily deviceFamily = null;

    public ModuleImpl() {
        super();
        addExtension(ISetDeviceFamily.class, this);
        connPoints = new ArrayList<IConnectionPoint>();
    }
	
    public boolean addConnectionPoint(IConnectionPoint point) {
        boolean result = false;
        if (!connPoints.contains(point)) {
            result = connPoints.add(point);
        }
        return result;
	}

    
    /**
     * Synchronized because it swaps connPoints. While a manager is attached, addConnectionPoint
     * and removeConnectionPoint act on whichever list was last fetched, and that list is replaced
     * at the next refresh.
     */
    public synchronized List<IConnectionPoint> getConnectionPoints() {
        if (hasExtension(IConnectionPointManager.class)) {
            if (getChangeCount() != lastConnectionPointChangeCount) {
                IConnectionPointManager interfaceManager = 
                        getExtension(IConnectionPointManager.class);
                connPoints = interfaceManager.getConnectionPoints();
                lastConnectionPointChangeCount = getChangeCount();
            }
            return connPoints;
        } else {
            return connPoints;
        }
    }

    /**
     * Exposes a generator as a file set of this module.
     */
    public class FileSetProxy implements IModuleGenerateFileSets.IFileSet {
        private IMutableModuleGenerateHDL generator;

        private FileSetProxy(IMutableModuleGenerateHDL gen) {
            generator = gen;
        }
        
        public void generate(String outputName, IMessageLogger logger,
                IGenerateCallbacks link) {
            //pass the module's device family on to the generator
            generator.setDeviceFamily(deviceFamily);
            generator.generate(outputName, logger, link);
        }
        
        public String getDisplayName() {
            String displayName = generator.getDisplayName();
            if (displayName != null && displayName.length() == 0){
                displayName = null;
            }
            return displayName;
        }
        
        public Collection<EFilesetPurpose> getPurpose() {
            // For example, a generator with a null purpose and an empty display name yields
            // SYNTH_VHDL, while one with a non-empty name yields an empty collection.
            Collection<EFilesetPurpose> purpose = generator.getPurpose();
            if (purpose == null) {
                purpose = Collections.emptyList();
            }
            // Without a purpose or a display name, the file set defaults to synthesis VHDL
            if (purpose.size() == 0 && getDisplayName() == null) {
                purpose = Collections.singleton(EFilesetPurpose.SYNTH_VHDL);
            }
            return purpose;
        }
    }
    
    /**
     * init receives the module after its proxy is listed; getGenerator stays null until this is
     * first called.
     */
    public void addGenerator(IMutableModuleGenerateHDL generator) {
        generators.add(new FileSetProxy(generator));
        generator.init(this);
        if (generateLegacy == null) {
            addExtension(IModuleGenerateFileSets.class, this);
            generateLegacy = new GeneratorV1(this);
        }
    }
    
    public IModuleGenerateHDL getGenerator() {
        return generateLegacy;
    }

    public boolean removeConnectionPoint(IConnectionPoint point) {
    	return connPoints.remove(point);
	}

    /**
     * A read-only view over the live proxy list, so generators added later also appear in results
     * obtained earlier.
     */
    public List<IFileSet> getAvailableFilesets() {
        return Collections.<IFileSet>unmodifiableList(generators);
    }
    
    public void setDeviceFamily(IDeviceFamily family) {
        this.deviceFamily = family;
    }
    
    public IDeviceFamily getDeviceFamily() {
        return this.deviceFamily;
    }
}
