/*
 * Holds the definition shared by every instance of a parameter: name, display name, Java type,
 * default value, legal ranges and two HDL flags. String conversion goes through the
 * IStringableFactory given to the constructor. The constructor also takes the type from that
 * factory and registers this object as its own IParameterHDLType and IParameterHDLPresence
 * extension. createParameterDescriptor copies the settings into a new ParameterDescriptorImpl for
 * one instance. getParameterHDLType chooses a VHDL generic type from the Java type and the ranges.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterRange;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/** A class that provides default implementations of the methods in IParameterStatics and also implements IMutableParameterStatics, allowing the parameter interface to change.
 * 
 *  Changes made through the IMutableParameterStatics interface are not reported to anyone. Extensions to IParameterStatics should be added with the addExtension method */
public class ParameterStaticsImpl <T extends Comparable<T>> extends ExtensibleImpl 
                               implements IParameterStatics<T>, IMutableParameterStatics<T>, IParameterHDLType, IParameterHDLPresence {

  private Class<T> type = null;
  private String displayName = null;
  private String name = null;
  private T defaultValue = null;
  /**
   * Both HDL flags start true, so a parameter counts as present on child HDL and affecting
   * generated files until told otherwise.
   */
  private boolean existsOnChildHdl = true;
  private boolean affectsGeneratedHdl = true;
  /**
   * Stays null until setLegalRanges or addLegalRange is called; null means no range restriction
   * when values are checked.
   */
  private List<IParameterDescriptor.Range<T>> range;
  private IStringableFactory<T> factory;

  /**
   * The factory must be non-null because it is used at once to fetch the type.
   */
  public ParameterStaticsImpl( IStringableFactory<T> factory )
  {
    this.factory = factory;
    setType(factory.getType());
    // Registering itself means an extension lookup for either HDL interface returns this same
    // object.
    addExtension( IParameterHDLType.class,     this );
    addExtension( IParameterHDLPresence.class, this );
  }

  public void setLegalRanges( List<IParameterDescriptor.Range<T>> range )
  {
    // The list is stored by reference, and createParameterDescriptor passes it on the same way, so
    // descriptors made from these statics share one list object.
    this.range = range;
  }

  public List<IParameterDescriptor.Range<T>> getLegalRanges()
  {
    return range;
  }

  /**
   * A null bound leaves that side open, so addLegalRange("0", null) gives a range from 0 with no
   * upper limit. If either string fails to parse, ParseException propagates before the range is
   * added, though the empty list may already have been created.
   */
  public void addLegalRange( String low, String high ) throws ParseException
  {
    if( range == null )
      range = new ArrayList<IParameterDescriptor.Range<T>>();

    IMutableParameterRange<T> r = new ParameterRangeImpl<T>();
    IStringableFactory<T> factory = getFactory();
    if( high != null ) r.setHigh( factory.createFromString(high) );
    if( low  != null ) r.setLow( factory.createFromString(low) );
    range.add( r );
  }

  public IStringableFactory<T> getFactory() {
      return factory;
  }

  /* (non-Javadoc)
   * @see com.torrazo.entityinterfaces.IParameterStatics#getName()
   */
  @Override
  public String getName() {
      return name;
  }

  /* (non-Javadoc)
   * @see com.torrazo.entityinterfaces.IParameterStatics#setName(java.lang.String)
   */
  @Override
  public void setName( String name ) {
      this.name = name;
  }

  /* (non-Javadoc)
   * @see com.torrazo.entityinterfaces.IParameterStatics#getDisplayName()
   */
  @Override
  public String getDisplayName() {
      // Falls back to the plain name when no display name was set.
      if( displayName == null )
          return name;
      return displayName;
  }

  /* (non-Javadoc)
   * @see com.torrazo.entityinterfaces.IParameterStatics#setDisplayName(java.lang.String)
   */
  @Override
  public void setDisplayName( String displayName ) {
      this.displayName = displayName;
  }

  /* (non-Javadoc)
   * @see com.torrazo.entityinterfaces.IParameterStatics#getType()
   */
  @Override
  public Class<T> getType() {
      return type;
  }

  /* (non-Javadoc)
   * @see com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics#setType(java.lang.Class)
   */
  @Override
  public void setType( Class<T> type ) {
    this.type = type;
  }

  /* (non-Javadoc)
  * @see com.torrazo.entityinterfaces.IParameterStatics#getDefaultValue()
  */
  @Override
  public T getDefaultValue() {
      return defaultValue;
  }

  /* (non-Javadoc)
  * @see com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics#setDefaultValue(T)
  */
  @Override
   public void setDefaultValue( T defaultValue )
   {
     this.defaultValue = defaultValue;
   }

  /* (non-Javadoc)
  * @see com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics#setDefaultValueString(String)
  */
  @Override
   public void setDefaultValueString( String defaultValue ) throws ParseException 
   {
     // A ParseException from the factory propagates and leaves the default unchanged.
     setDefaultValue(factory.createFromString(defaultValue));
   }

   public String getDefaultValueString()
   {
     return getFactory().toString(defaultValue);
   }

  /* (non-Javadoc)
   * @see com.torrazo.entityinterfaces.IParameterStatics#createParameterDescriptor()
   */
  @Override
  public IMutableParameterDescriptor<T> createParameterDescriptor() {
      // The default is set first; the descriptor's override of setDefaultValue also makes it the
      // current value. The new descriptor starts not derived, enabled, not related to an error and
      // visible.
      IMutableParameterDescriptor<T> param = new ParameterDescriptorImpl <T>(getFactory());
      param.setDefaultValue( getDefaultValue() );
      param.setDisplayName( getDisplayName() );
      param.setName( getName() );
      param.setLegalRanges( getLegalRanges() );
      param.setExistsOnChildHdl( isExistsOnChildHdl() );
      param.setAffectsGeneratedFiles( isAffectsGeneratedFiles() );
      param.setIsDerived(false);
      param.setIsEnabled(true);
      param.setIsRelatedToError(false);
      param.setIsVisible(true);
      return param;
  }

  @Override
  public VHDLGenericType getParameterHDLType()
  {
    // integer parameters whose single range starts at 0 or 1 map to NATURAL or POSITIVE; everything non-integer is a string
    if( type.equals(Integer.class) )
    {
      List<IParameterDescriptor.Range<T>> ranges = getLegalRanges();
      if( ranges != null && ranges.size() == 1 )
      {
        IParameterDescriptor.Range<T> range = ranges.iterator().next();
        // A null low bound never equals 0 or 1, so a single range open below yields INTEGER. For
        // example low 0 gives NATURAL, low 1 gives POSITIVE, and low 5 or two ranges give INTEGER.
        if( Integer.valueOf(0).equals(range.getLow()) )
          return VHDLGenericType.NATURAL;
        else if( Integer.valueOf(1).equals(range.getLow()) )
          return VHDLGenericType.POSITIVE;
      }
      return VHDLGenericType.INTEGER;
    }
    return VHDLGenericType.STRING;
  }

  @Override
  public void setExistsOnChildHdl( boolean exists )
  {
    this.existsOnChildHdl = exists;
  }

  @Override
  public boolean isExistsOnChildHdl()
  {
    return existsOnChildHdl;
  }

  @Override
  public void setAffectsGeneratedFiles( boolean affectsHdl )
  {
    this.affectsGeneratedHdl = affectsHdl;
  }

  @Override
  public boolean isAffectsGeneratedFiles()
  {
    return affectsGeneratedHdl;
  }

  public String toString() 
  {
    // The default is shown through the factory's string form and the type through Class.toString,
    // after the "P:" prefix and the name.
    return "P:" + getName() + " (default='" + getDefaultValueString() + "', " + getType().toString() + ")";
  }
}
