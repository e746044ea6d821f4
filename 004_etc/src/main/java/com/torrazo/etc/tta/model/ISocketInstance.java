package com.torrazo.etc.tta.model;

import com.torrazo.etc.tta.base.IAdaptable;

import java.math.BigInteger;

/**
 * The <CODE>ISocketInstance</CODE>  holds the information about specific socket.
 * For every socket defined, there should be one instance of this interface within a given hierarchy.
 *  
 */
public interface ISocketInstance extends IAdaptable {

    /**
     * Returns the name of the socket instance.
     * <br>
     * This name has to be unique within one machine.
     *
     * @return name of the socket instance. Cannot be <CODE>null</CODE>  or empty.
     */
    public String getName();
    
    /**
     * Sets the name of the socket instance.
     * <br>
     * This name has to be unique within one machine. Implementors may validate the call and throw an exception
     *
     * @param name of the socket instance. Cannot be <CODE>null</CODE>  or empty.
     */
    public void setName(String name);
    
    /**
     * Returns the function unit instance this socket is defined for
     *
     * @return the function unit instance this socket is defined for. Cannot be <CODE>null</CODE>.
     */
    public IFUInstance getFU();
    
    /**
     * set the function unit instance this socket is defined for.
     * Implementors may choose to validate the argument and throw an exception if it is invalid.
     *
     * @param fu the function unit instance this socket is defined for. Cannot be <CODE>null</CODE>.
     */
    public void setFU(IFUInstance fu);
    
    /**
     * Returns the suffix of this socket instance.
     *
     * @return the name of the suffix of this socket. Cannot be <CODE>null</CODE>  or empty.
     */
    public String getSuffix();
    
    /**
     * Return a string of '1's, '0's, and '-'s corresponding
     * to the trigger bit values of the socket.  A '1'
     * means that the corresponding opcode will trigger the fu when
     * sent to the socket. If the socket is not a trigger, this returns null.
     *
     * @return <CODE>null</CODE>  if this socket is not a trigger
     */
    public IBits getTriggerBits();
    
    /**
     * For non-trigger sockets, this gets the set of coded op bits which enable transports over this socket.
     * @param opCode the associated opcode for this coded op
     * @return the set of codeop bit values which will enable the socket
     */
    public IBits getCodedFieldBits(Object opCode);
    
    /**
     * Return the set of bits which idles the socket.
     *
     * @return the set of bits which idles the socket
     */
    public IBits getIdleFieldBits();
    
    /**
     * Returns <CODE>true</CODE>  if this is an input socket.
     *
     * @return <CODE>true</CODE>  if this is an input socket
     */
    public boolean isInput();
    
    /**
     * Returns <CODE>true</CODE>  if this is an output socket.
     *
     * @return <CODE>true</CODE>  if this is an output socket
     */
    public boolean isOutput();
    
    /**
     * Returns <CODE>true</CODE>  if this is an triggerred socket
     *
     * @return <CODE>true</CODE>  if this is an triggerred socket
     */
    public boolean isTriggered();
    
    /**
     * Returns <CODE>true</CODE>  if this is an constant socket
     *
     * @return <CODE>true</CODE>  if this is an constant socket
     */
    public boolean isConstant();
    
    /**
     * Returns the constant value of an constant socket
     *
     * @return <CODE>BigInteger</CODE> containing the constant value of the socket
     */
    public BigInteger getConstantValue();
    
    /**
     * Returns the width of the underlying field.
     *
     * @return width in bits of the datapath port
     */
    public int getWidth();

    /**
     * Sets the width of the underlying field to the given value.
     * Implementors may choose to validate the argument and throw an exception if it is invalid.
     *
     * @param width the width of the underlying field
     */
    public void setWidth(int width);
    
  /**
   * Return the state of thin vector
   * @return <CODE>true</CODE> if that socket is a thin vector socket
   */
  public boolean getUseThinVector();

  /**
   * Sets whether this socket is a thin vector socket
   * 
   * @param val flag for type of vector
   */
  public void setUseThinVector(boolean val);
}
