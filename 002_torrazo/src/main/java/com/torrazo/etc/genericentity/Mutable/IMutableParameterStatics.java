package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

import java.text.ParseException;
import java.util.List;

/**
 * Parameter statics that are set up after creation and create the per-instance descriptors.
 *
 * @param <T> the value class
 */
public interface IMutableParameterStatics<T> extends IParameterStatics<T> {

    /**
     * Elements compare parameter names ignoring case, so two names differing only in case replace
     * each other in addParameter.
     */
    public void setName(String name);

    public void setDisplayName(String displayName);

    /**
     * Should match the class the factory produces, as setDefaultValueString parses through the
     * factory.
     */
    public void setType(Class<T> type);

    public void setDefaultValue(T defaultValue);

    /** Parses defaultValue with the factory and sets it. */
    public void setDefaultValueString(String defaultValue) throws ParseException;

    /** Converts values of this parameter from and to text. */
    public IStringableFactory<T> getFactory();

    /** Legal ranges; null means every value is legal. */
    public List<IParameterDescriptor.Range<T>> getLegalRanges();

    /**
     * Pass null to make every value legal.
     */
    public void setLegalRanges(List<IParameterDescriptor.Range<T>> ranges);

    /** Whether the parameter is a generic of the generated child entity. */
    public void setExistsOnChildHdl(boolean exists);

    /** Whether a change of the parameter requires the files to be generated again. */
    public void setAffectsGeneratedFiles(boolean affectsHdl);

    /** A new descriptor of this parameter, with its value at the default. */
    public IMutableParameterDescriptor<T> createParameterDescriptor();
}
