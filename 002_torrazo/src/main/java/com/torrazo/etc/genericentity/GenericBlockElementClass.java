package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Element class whose behaviour is made up of named groups of entity extensions.
 */
public class GenericBlockElementClass extends ElementClassImpl<IModule> {

    /**
     * Groups are kept sorted by the priority of their group name.
     */
    private List<Map.Entry<String, Collection<IEntityExtension>>> extensions;

    public GenericBlockElementClass() {
        setSubtype(IModule.class);
    }

    /**
     * Stores the extensions ordered by priority, names this element class
     * and lets each extension initialise it.
     */
    public void init(String name, Map<String, Collection<IEntityExtension>> entityextensions, ILibrarian librarian, final List<IMiniEval2Library> miniEvalLibraries) {
        super.init(librarian, miniEvalLibraries);
        // order the extension groups by priority
        extensions = new ArrayList<Map.Entry<String, Collection<IEntityExtension>>>(entityextensions.entrySet());
        Collections.sort(extensions, ExtensionPriority.getComparator());
        setName(name);
        setDisplayName(name);
        // let every extension initialise this element class
        for (Map.Entry<String, Collection<IEntityExtension>> entry : extensions) {
            for (IEntityExtension extension : entry.getValue()) {
                // This runs after the name is set, so extensions can read getName().
                extension.initElementClass(this);
            }
        }
    }

    protected IMutableModule createBaseMutableModule() {
        return new ModuleImpl();
    }

    @Override
    public IModule newInstance() {

        IMutableModule module = createBaseMutableModule();
        module.setElementClass(this);
        // The name is set explicitly, so it does not depend on ElementImpl's fallback default.
        module.setName("my_"+getName());
        // link module to type, initially passing on it on into
        // extensions that may need this
        module.setElementClass(this);

        // let every extension initialise the new module
        for (Map.Entry<String, Collection<IEntityExtension>> entry : extensions) {
            for (IEntityExtension extension : entry.getValue()) {
                // Each module gets a fresh instance extension from every extension in every group.
                IEntityModuleInstanceExtension module_ext = extension.createModuleInstanceExtension();
                module_ext.initModule(module);
            }
        }
        return module;
    }

    private static class ExtensionPriority implements Comparator<Map.Entry<String, Collection<IEntityExtension>>>, Serializable {

        private static final long serialVersionUID = 1L;
        private static ExtensionPriority comparator = null;

        private static Comparator<Map.Entry<String, Collection<IEntityExtension>>> getComparator() {
            // Creation is lazy and unsynchronized, so concurrent first calls may build more than
            // one comparator. They are stateless and therefore interchangeable.
            if(comparator == null) {
                comparator = new ExtensionPriority();
            }
            return comparator;
        }

        private static enum ExtensionPriorityEnum { GENERIC, INTERFACE, OTHER; 
            
            private static ExtensionPriorityEnum createFromString(String name) {
                ExtensionPriorityEnum priority;
                try {
                    // Group names are matched ignoring case. Any name that is not GENERIC or
                    // INTERFACE sorts as OTHER, e.g. "foo" ranks after "interface". A null name
                    // throws NullPointerException.
                    priority = valueOf(name.toUpperCase());
                } catch(IllegalArgumentException e) {
                    priority = OTHER;
                }
                return priority;
            }
        };

        @Override
        public int compare(Map.Entry<String, Collection<IEntityExtension>> o1, Map.Entry<String, Collection<IEntityExtension>> o2) {
            ExtensionPriorityEnum p1 = ExtensionPriorityEnum.createFromString(o1.getKey());
            ExtensionPriorityEnum p2 = ExtensionPriorityEnum.createFromString(o2.getKey());
            return p1.compareTo(p2);
        }
    }
}
