/*
 * Holds the top-level data of one CDFG: name, generated id, state flags, its modules, symbol
 * table, dead-code locations, and extra objects keyed by the Info enum.
 */
package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgState;
import com.torrazo.etc.cusp.common.Location;
import com.torrazo.etc.cusp.language.symboltable.SymbolTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cdfg implements ICdfg {
	/**
	 * Counter shared by all instances: the first graph gets id "_cdfg_100", the next "_cdfg_101",
	 * and so on.
	 */
	private static int _cnt = 100;

	private String _name;

	private String _id;

	private Set<ICdfgState> state;

	private List<ICdfgModule> _modules;

	private Set<Location> _deadCodeLocations;

	private SymbolTable _symTab;

        /**
         * EnumMap holds at most one object per Info key, and attaching again under the same key
         * replaces the old value.
         */
        private Map<ICdfg.Info, Object> attached = new EnumMap<ICdfg.Info, Object>(ICdfg.Info.class);

        public Cdfg() {
		this._name = "No Name";
		_id = "_cdfg_" + (_cnt++);
		this.state = EnumSet.noneOf(ICdfgState.class);

		this._modules = new ArrayList<ICdfgModule>();

		_symTab = null;
		_deadCodeLocations = new HashSet<Location>();
	}

	public Set<ICdfgState> getState() {
		// Read-only view; flags can only be added through setStateFlag and never removed.
		return Collections.unmodifiableSet(state);
	}
	public void setStateFlag(ICdfgState flag) {
		this.state.add(flag);
	}

	public ICdfgModule newModule(Location location, Location endLocation) {
		// The module keeps a back-reference to this graph and is appended in creation order.
		CdfgModule thisModule = new CdfgModule(this, location, endLocation);
		_modules.add(thisModule);
		return thisModule;
	}

	public void selectModule(ICdfgModule module) {
		// Swaps in an immutable single-element list, so newModule must not be called after this,
		// because adding to a singletonList throws UnsupportedOperationException.
		this._modules = Collections.singletonList(module);
	}

	public ICdfgModule[] getModules() {
		return _modules.toArray(new CdfgModule[] {});
	}

	public String getName() {
		return _name;
	}

	public void setName(String s) {
		_name = s;
	}

	public String getId() {
		return _id;
	}

	public void setId(String string) {
		_id = string;
	}

	public SymbolTable getSymbolTable() {
		return _symTab;
	}

	public void setSymbolTable(SymbolTable table) {
		_symTab = table;
	}

	public Collection<Location> getDeadCodeList() {
		// Returns the live set, not a copy.
		return _deadCodeLocations;
	}

	public void addDeadCodeLocation(Location loc) {
		// Null locations are ignored, and duplicates collapse under Location equality.
		if (loc != null) {
			_deadCodeLocations.add(loc);
		}
	}

        public void attachObject(ICdfg.Info type, Object value) {
                attached.put(type, value);
        }

        public Object getObject(ICdfg.Info type) {
                return attached.get(type);
        }
}
