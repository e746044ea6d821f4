package com.torrazo.variationfactory;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IElementValidateWithParent;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a single child module built from the element class and exposes it as a system with no
 * connections, forwarding the child's connection points through proxies.
 */
public class VariationModule implements IModule, IModuleSystem2
{
   private VariationElementClass ec;
   private String name;

   // A list of IView class objects for the views we can return.
   private static Class<?>[] viewClasses = new Class<?>[] {
      VariationGenerator.class                                               
   };
   private Map<Class<?>, WeakReference<Object>> views;
   
   // The child instances themselves.
   private IModule child;

   // Messages issued by VWP.
   private List<IMessage> vwpMessages = null;

   
   
   public VariationModule (VariationElementClass ec)
   {
      this.ec = ec;
      // Fallback name when the element class has no child class; replaced below once a child
      // exists.
      this.name = "my_instance";
      
      // Preallocate the hash map big enough to fit all views plus this module itself.
      views = new HashMap<Class<?>, WeakReference<Object>>(viewClasses.length+1);
      // The module registers itself in the view cache; getExtension returns this directly for its
      // own interfaces, so the entry is not looked up there.
      views.put(VariationModule.class, new WeakReference<Object> (this));
      // Create child instances and parameters.
      if (ec.childElementClass == null)
         return;
      this.name = "my_" + ec.childElementClass.getName();
      // The child is a fresh instance per variation module; its name comes from the element class,
      // not from this module's name.
      this.child = ec.childElementClass.newInstance();
      child.setName (ec.getName());

      // Apply generics
      applyGenerics (ec);
      
      
      // Perform vwp... Any exception during vwp means we don't apply it.
      IElementValidateWithParent vwp = child.getExtension (IElementValidateWithParent.class);
      // Validation with parent runs once, at construction; its messages are replayed by every
      // later validate call rather than recomputed.
      if (vwp != null)
      {
         try
         {
            Collection<IElement> deps = vwp.getDependencies (this);
            // Reset before validating; if an exception occurs partway, vwpMessages keeps what was
            // collected so far.
            vwpMessages = new ArrayList<IMessage>();
            IMessageLogger vwpLogger = new IMessageLogger ()
            {
               public void receiveMessage (IMessage message)
               {
                  // Only keep messages of Info severity or above.
                  if (message.getLevel().getSeverity() >= EMessageLevel.Info.getSeverity())
                     vwpMessages.add (message);
               }
            };
            // Note: ignore exit status -- it will be present in vwpMessages.
            vwp.validateWithParent (deps, vwpLogger);
            // Null instead of an empty list so validate can skip replay with a single null check.
            if (vwpMessages.isEmpty()) vwpMessages = null;
         }
         catch (Exception e)
         {
            // VWP not performed.
         }
         
      }
   }
   

   
   /**
    * Copies each generic into the child as a string parameter; a null generics map leaves the
    * child's defaults unchanged.
    */
   void applyGenerics (VariationElementClass ec)
   {
      if (ec.generics != null)
      {
         for (String key: ec.generics.keySet())
         {
            String value = ec.generics.get(key);
            child.setValueString(key, value);
         }
      }
   }
   
   // IModule
   
   public IElementClass getElementClass ()
   {
      return ec;
   }

   public void setName (String name)
   {
      this.name = name;
   }
   
   public String getName ()
   {
      return name;
   }
   
   public Collection<IParameterDescriptor> getParameterDescriptors ()
   {
      // No parameters.
      return Collections.emptyList();
   }
   
   /**
    * This module has no parameters of its own, so every parameter accessor rejects any name.
    */
   public <T> T getValue (String parameterName, Class<T> clazz)
   {
      throw new IllegalArgumentException();
   }
   
   public String getValueString (String parameterName)
   {
      throw new IllegalArgumentException();
   }

   public void setValue (String parameterName, Object parameterValue)
   {
      throw new IllegalArgumentException();
   }
   
   public void setValueString (String parameterName, String parameterValue)
   {
      throw new IllegalArgumentException();
   }
   
   /**
    * Class elaboration messages are reported before the missing-child check, so they reach the
    * logger even when validation fails.
    */
   public boolean validate (IMessageLogger logger)
   {
      // Create any messages issued from class elaboration.
      if (ec.createMessages != null)
      {
         for (IMessage createMessage: ec.createMessages)
         {
            logger.receiveMessage(createMessage);
         }
      }
      
      if (child == null)
      {
         StringBuffer sb = new StringBuffer();
         sb.append("Unable to find " + ec.childName);
         if (ec.version != null)
            sb.append(" version " + ec.version.getShortString());
         sb.append(" (please check search paths match)");
         IMessage message = new Message(EMessageLevel.Error, sb.toString(), 
                                             null, null, null, 0);
         logger.receiveMessage(message);
         // Nothing left to do here.
         return false;
      }
      
      if (vwpMessages != null)
      {
         for (IMessage vwpMessage: vwpMessages)
         {
            logger.receiveMessage (vwpMessage);
         }
      }
      
      return true;
   }

   /**
    * Cached result; replaced only when the new list differs in size or in any element by identity,
    * so callers can compare successive results with ==.
    */
   private List<IConnectionPoint> connPoints = Collections.emptyList();           // Previous list of cps we returned.
   private Map<IConnectionPoint, IConnectionPoint> borderMap = Collections.emptyMap();
   
   /**
    * Reuses the border cp already mapped for each child cp, so repeated calls hand back the same
    * proxy objects and only new child cps get new proxies.
    */
   public List<IConnectionPoint> getConnectionPoints()
   {
      if (child == null)
         return Collections.emptyList();
      List<IConnectionPoint> childCps = child.getConnectionPoints();
      if (childCps == null)
         childCps = Collections.emptyList();
      
      /* Compute a border map which either maps cps of the inner module to the cps at
       * the border, or when there is no border cp, to a proxy cp.
       */
      Map<IConnectionPoint, IConnectionPoint> bcps = new LinkedHashMap<IConnectionPoint, IConnectionPoint> (childCps.size());
      for (IConnectionPoint childCp: childCps)
      {
         IConnectionPoint borderCp = borderMap.get(childCp);
         if (borderCp == null)
         {
            // No border cp yet; create a proxy for the child's cp.
            borderCp = getProxyConnectionPoint (childCp);
         }
         bcps.put(childCp, borderCp);
      }
      List<IConnectionPoint> cps = new ArrayList<IConnectionPoint>(bcps.values());

      // Compare against the previously returned list by identity.
      boolean changed = (connPoints.size() != cps.size());
      for (int i = 0; !changed && i < cps.size(); i++)
      {
         changed = (connPoints.get(i) != cps.get(i));
      }
      if (changed)
      {
         // To avoid accidental modification, return unmodifiable lists.
         connPoints = Collections.unmodifiableList(cps);
         borderMap = Collections.unmodifiableMap(bcps);
      }
      return connPoints;
   }
   
   IConnectionPoint getProxyConnectionPoint (IConnectionPoint childCp)
   {
      return new ProxyConnectionPoint(this, childCp);
   }
   
   public Collection<IModule> getModules()
   {
      if (child == null)
         return Collections.emptyList();
      else
         return Collections.singletonList(child);
   }

   public Collection<IConnection> getConnections()
   {
      // Look, ma, no connections!
      return Collections.emptyList();
   }

   /**
    * Refreshes the map first because it is only rebuilt inside getConnectionPoints.
    */
   public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap ()
   {
      // Ensure connection points are set up (meaning border map is up to date).
      getConnectionPoints();
      return borderMap;
   }
   
   public void addChangeListener (PropertyChangeListener listener)
   {
      // We don't expect any changes to occur...
   }
   
   public void removeChangeListener (PropertyChangeListener listener)
   {
      // We don't expect any changes to occur...
   }

   public boolean hasExtension (Class clazz)
   {
      return hasExtensionInternal (ec, clazz);
   }
   
   /**
    * Checks the classes rather than instances, so no view is built; used with the element class
    * before a module exists.
    */
   static boolean hasExtensionInternal (VariationElementClass ec, Class<?> clazz)
   {
      if (clazz.isAssignableFrom(VariationModule.class))
         return true;
      for (Class<?> viewClazz: viewClasses)
      {
         if (clazz.isAssignableFrom(viewClazz))
            return true;
      }
      return false;
   }

   public <T> T getExtension (Class<T> clazz)
   {
      // Check if it matches an interface we support directly.
      if (clazz.isInstance(this))
         return clazz.cast(this);
      // Check if we can return a view.
      for (Class<?> viewClazz: viewClasses)
      {
         // If we find this view...
         if (clazz.isAssignableFrom(viewClazz))
         {
            // Views are held weakly and rebuilt through their VariationModule constructor when
            // collected, so a view class must declare a public constructor of that form.
            WeakReference<Object> ref = views.get(viewClazz);
            Object view = (ref != null) ? ref.get() : null;
            if (view == null)
            {
               try
               {
                  Constructor<?> constr = viewClazz.getConstructor(VariationModule.class);
                  view = constr.newInstance(this);
               }
               catch (Exception e)
               {
                  // Constructor missing or threw an exception.
                  return null;
               }
               // A view that fails to construct is not cached, so the next request tries again.
               views.put(viewClazz, new WeakReference<Object> (view));
            }
            return clazz.cast(view);
         }
      }
      return null;
   }
   
   // IModuleSystem2
   public IModuleGenerateHDL getGenerator ()
   {
      return null;
   }
   
   // Accessed by the view classes.
   IModule getChild() { return child; }
   
}
