package com.torrazo.etc.cusp.cdfg.core;

import com.torrazo.etc.cusp.cdfg.model.ICfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICfgNode;
import com.torrazo.etc.cusp.flowstate.CuspFlowState;

/**
 * This Class represents the Edge which connect two <code>Cdfg</code>s
 * together.
 *
 */
public class CfgEdge implements ICfgEdge
{
  /** the Edge's Produce Node */
  private ICfgNode _producer;
  /** the Edge's Consumer Node */
  private ICfgNode _consumer;
  /** the Kind of the Edge */
  private ICfgEdgeKind _kind;
  /** the ID of the Edge */
  private String _id;
  /** the ordered list of constant values for a Psi Edge */
  private long constants[];


  /**
   * The Main Constructor.
   *
   * @param kind the Edge's kind.
   */
  public CfgEdge(ICfgEdgeKind kind)
  {
    _producer = null;
    _consumer = null;
    _kind = kind;
    // Each constructor draws a fresh id from the global counter, so ids are unique until setId
    // replaces one.
    _id = "_cdfgEdge_" + CuspFlowState.getNextCtrlEdgeId();
  }

  /**
   * The 3 Argument Constructor.
   *
   * @param prod the pointer to the Edge's producer node.
   * @param cons the pointer to the Edge's consumer node.
   * @param kind the Edge's kind.
   */
  public CfgEdge(ICfgNode prod, ICfgNode cons, ICfgEdgeKind kind)
  {
    _producer = prod;
    _consumer = cons;
    _kind = kind;
    _id = "_cdfgEdge_" + CuspFlowState.getNextCtrlEdgeId();
  }

  /**
   * The 4 Argument Constructor.
   * Used when producing AC_Psi edges.
   *
   * @param prod the pointer to the Edge's producer node.
   * @param cons the pointer to the Edge's consumer node.
   * @param kind the Edge's kind.
   * @param constants ordered List of constant values.
   */
  public CfgEdge(ICfgNode prod, ICfgNode cons, ICfgEdgeKind kind, long constants[])
  {
    _producer = prod;
    _consumer = cons;
    _kind = kind;
    // The array is kept by reference and getConstants hands back the same array, so changes made
    // by the caller show up here.
    this.constants = constants;
    _id = "_cdfgEdge_" + CuspFlowState.getNextCtrlEdgeId();
  }

  /**
   * The function returns the ID of the edge.
   *
   * @return the ID of the edge.
   */
  @Override
  public String getId()

  {
    return _id;
  }

  /**
   * The function sets the ID of the edge (if it is not set using
   * the constructor).
   *
   * @param id the ID to be set.
   */
  public void setId(String id)
  {
    _id = id;
  }

  /**
   * This method returns the consumer of the edge.
   *
   * @return a pointer to the consumer of the edge.
   */
  @Override
  public ICfgNode  getConsumer()
  {
    return _consumer;
  }

  /**
   * This method returns the producer of the edge.
   *
   * @return a pointer to the producer of the edge.
   */
  @Override
  public ICfgNode getProducer()
  {
    return _producer;
  }


  /**
   * The function sets the pointer to the consumer node of the edge.
   *
   * @param node the pointer to the consumer node.
   */
  @Override
  public void  setConsumer(ICfgNode node)
  {
    _consumer = node;
  }

  /**
   * The function sets the pointer to the producer node of the edge.
   *
   * @param node the pointer to the producer node.
   */
  @Override
  public void setProducer(ICfgNode node)
  {
    _producer = node;
  }

  /**
   * The function returns the pointer to the Kind of the edge.
   *
   * @return a the pointer to Kind of the edge.
   */
  @Override
  public ICfgEdgeKind getKind()
  {
    return _kind;
  }

  /**
   * The function sets the Kind of the Edge.
   *
   * @param i the pointer to the Kind to be set.
   */
  @Override
  public void setKind(ICfgEdgeKind i)
  {
    _kind = i;
  }

  /**
   * Returns the list of constants for an AC_Psi edge
   */
  @Override
  public long[] getConstants()
  {
    // Null for any edge not built with the four-argument constructor.
    return constants;
  }

} //class
