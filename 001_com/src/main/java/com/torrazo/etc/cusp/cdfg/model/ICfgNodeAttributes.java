/*
 * Integer attributes that ICfgNode inherits: loop iteration bounds and step, modulo scheduling and
 * its target, unrolling and tiling. Each attribute is read and written through getAttribute and
 * setAttribute with an id constant, or through its own named getter and setter. validAttribute
 * reports whether an id and value pair is allowed. copyAttributesFrom takes the whole set from
 * another node.
 */
package com.torrazo.etc.cusp.cdfg.model;

public interface ICfgNodeAttributes {
	/**
	 * Attribute ids all lie from -1000 to -1006, so they never clash with the value constants
	 * below.
	 */
	public static final int ATTR_LOOP_MIN_ITER = -1000;
	public static final int ATTR_LOOP_MAX_ITER = -1001;
	public static final int ATTR_LOOP_STEP_ITER = -1002;
        public static final int ATTR_MOD_SCHED = -1003;
	public static final int ATTR_UNROLL = -1004;
	public static final int ATTR_TILE = -1005;
	public static final int ATTR_MOD_TARGET = -1006;
	
	/**
	 * Symbolic values lie from -1 to -9, and each is used once. ATTR_MOD_SCHED_ON_NOPROLOG takes
	 * -9, out of numeric order with the modulo group.
	 */
	public static final int ATTR_UNDEFINED = -1;
	public static final int ATTR_LOOP_INFINITY = -2;
        public static final int ATTR_MOD_SCHED_ON = -3;
        public static final int ATTR_MOD_SCHED_OFF = -4;
        public static final int ATTR_MOD_SCHED_ON_NOPROLOG = -9;
	public static final int ATTR_UNROLL_ON = -5;
	public static final int ATTR_UNROLL_OFF = -6;
	public static final int ATTR_TILE_ON = -7;
	public static final int ATTR_TILE_OFF = -8;


	
	public abstract int getAttribute(int id);
	public abstract void setAttribute(int id, int newValue);
	
	/**
	 * Return false if the attID is not a valid attId for the object, OR
	 * if the object can not have that attId set to that value.
	 */
	boolean validAttribute(int attID, int value);
	
	public String getAttributeCodeString (int attValue);
	
	public abstract int getAttrLoopIterMin();
	public abstract int getAttrLoopIterMax();
	public abstract int getAttrLoopIterStep();
	public abstract int getAttrLoopUnroll();
        public abstract int getAttrLoopModulo();
	public abstract int getAttrLoopModuloTarget();
	public abstract int getAttrLoopTile();

	public abstract void setAttrLoopIterMin(int minIter);
	public abstract void setAttrLoopIterMax(int maxIter);
	public abstract void setAttrLoopIterStep(int stepIter);
	public abstract void setAttrLoopUnroll(int unroll);
        public abstract void setAttrLoopModulo(int modulo);
	public abstract void setAttrLoopTile(int tile);
	public abstract void setAttrLoopModuloTarget(int target);
	
	public abstract void copyAttributesFrom (ICfgNode origin);
}
