/*
 * Holds the child modules, connections and border point map of a CuspModule seen as a system, all
 * stored through the setters. The plain getters first ask the owning module to re-run its analysis
 * when its change count has moved since the last one, and then return whatever was stored. The
 * NoAnalysis variants return the stored values without triggering that analysis. initialise must
 * run before any analysing getter, or the null module reference throws.
 */
package com.torrazo.etc.cusp.entity;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class CuspModuleSystem implements IModuleSystem2, ICuspModuleView
   {
   /**
    * Until a setter runs, the getters return empty immutable collections rather than null.
    */
   private Collection<IModule> children = Collections.emptyList();
   private Collection<IConnection> connections = Collections.emptyList();
   private Map<IConnectionPoint, IConnectionPoint> border = Collections.emptyMap();
   private CuspModule module;

   public void initialise(CuspModule module)
      { this.module = module; }

   /**
    * Returning true makes CuspModule keep a strong reference, so this view and its stored results
    * outlive the weak reference cache.
    */
   public boolean isPersistent()
      { return true; }
   
   public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap()
      {
      module.generateEntityInformationIfNeeded();
      return getBorderConnectionPointMapNoAnalysis();
      }

   public Collection<IConnection> getConnections()
      {
      module.generateEntityInformationIfNeeded();
      return getConnectionsNoAnalysis();
      }

   public Collection<IModule> getModules()
      {
      module.generateEntityInformationIfNeeded();
      return getModulesNoAnalysis();
      }

   public Collection<IModule> getModulesNoAnalysis()
      { return children; }

   public Collection<IConnection> getConnectionsNoAnalysis()
      { return connections; }

   public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMapNoAnalysis()
      { return border; }

   public void setChildModules( Collection<IModule> children)
      { this.children = children; }
   
   public void setConnections( Collection<IConnection> connections)
      { this.connections = connections; }
   
   public void setBorderConnectionMap( Map<IConnectionPoint, IConnectionPoint> border)
      { this.border = border; }
   
   }
