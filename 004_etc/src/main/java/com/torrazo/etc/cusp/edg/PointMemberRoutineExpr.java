package com.torrazo.etc.cusp.edg;

/***
 * Constant (closure) describing a member routine without a bound object
 * D.f becomes PointMemberRoutineExpr
 */
public class PointMemberRoutineExpr extends Expr {
	private ParsedMethod routine;

	/**
	 * Has no type of its own; only the referenced routine is kept.
	 */
	PointMemberRoutineExpr(final int seq, final int column, final ParsedMethod routine) {
		super(seq, column, null);
		this.routine = routine;
	}

	public String toString() {
		// Prints the bare routine name, so routines with the same name in different classes print
		// the same.
		return routine.getName();
	}

	public ParsedMethod getRoutine() {
		return routine;
	}
}
