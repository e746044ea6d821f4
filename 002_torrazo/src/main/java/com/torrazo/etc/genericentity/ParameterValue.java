/*
 * Holds the current value of one parameter descriptor and asks that descriptor for the type, the
 * string factory and the legal ranges. setValue reports whether the stored value changed. isValid
 * needs a non-null value that lies inside at least one legal range, or any non-null value when
 * there is no range list.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;

import java.text.ParseException;
import java.util.List;

/** An IMutableParameterValue + IParameterValue implementation */
class ParameterValue<T extends Comparable<T>> implements IMutableParameterDescriptor.IMutableParameterValue<T> 
{
  private T value;
  private IMutableParameterDescriptor<T> description;
  
  public ParameterValue( IMutableParameterDescriptor<T> description )
  {
    this.description = description;
  }
  
  @SuppressWarnings("unchecked")
  /** Return true if the value changes */
  public boolean setValue( Object value ) 
  {
    // Class.cast throws ClassCastException for an object of another type; null passes through
    // unchanged.
    T newValue = description.getType().cast(value);
    // The equality test is skipped for null, so setting null always reports a change, even when
    // the value was already null.
    if( newValue != null && newValue.equals(this.value) )
    {
      return false;
    }
    this.value = newValue;
    return true;
  }
    
  public boolean setValueString( String str ) 
  {
    T value = null;
    try {
      // Text the factory cannot parse becomes null, clearing the value instead of throwing.
      value = description.getFactory().createFromString(str);
    } catch( ParseException e ) {
      value = null;
    }
    return setValue( value );
  }

  public T getValue() 
  {
    return value;
  }

  public String getValueString()
  {
    return description.getFactory().toString( value );
  }

  public boolean isValid()
  {
    if( value == null )
      return false;
    return checkRanges(value);
  }

  private boolean checkRanges(T value)
  {
    List<IParameterDescriptor.Range<T>> ranges = description.getLegalRanges();
    if( ranges != null )
    {
      for( IParameterDescriptor.Range<T> range : ranges )
      {
        Comparable<T> high = range.getHigh();
        Comparable<T> low  = range.getLow();

        // Both bounds are inclusive and a null bound is open: with range 1..10, value 10 passes
        // and 11 fails. With ranges 1..5 and 8..10, value 7 fails both.
        if( ! ( ( high != null && high.compareTo( value ) < 0) ||
                ( low  != null && low.compareTo( value )  > 0) ) ) {
          return true;
        }
      }
      // A non-null but empty list rejects every value.
      return false;
    }
    return true;
  }
}
