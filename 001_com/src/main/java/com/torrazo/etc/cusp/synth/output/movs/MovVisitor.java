/*
 * Walks a Module down through subprograms, overlays, basic blocks and op declarations in array
 * order, skipping any null array on the way. Each op part is handed to visitMov, visitSet or
 * visitIdle. All three do nothing here, so a subclass overrides only the ones it needs.
 */
package com.torrazo.etc.cusp.synth.output.movs;

public class MovVisitor {

	public void visitModule(Module module)
	{
		if ( module.subProgram != null ) {
			for ( int i = 0; i < module.subProgram.length; i++ ) {
				visitSubProgram(module.subProgram[i]);
			}
		}
	}

	public void visitSubProgram(SubProgram subProgram)
	{
		if ( subProgram.overlay != null ) {
			for ( int i = 0; i < subProgram.overlay.length; i++ ) {
				visitOverlay(subProgram.overlay[i]);
			}
		}
	}

	public void visitOverlay(Overlay overlay)
	{
		if ( overlay.basicBlock != null ) {
			for ( int i = 0; i < overlay.basicBlock.length; i++ ) {
				visitBasicBlock(overlay.basicBlock[i]);
			}
		}
	}

	public void visitBasicBlock(BasicBlock basicBlock)
	{
		OpDecl op[] = basicBlock.op;

		if ( op != null ) {
			for ( int i = 0; i < op.length; i++ ) {
				visitOpDecl(op[i]);
			}
		}
	}

	public void visitOpDecl(OpDecl opDecl)
	{
		OpPart opPart[] = opDecl.opPart;

		// opPart must be non-null here; a part of any other OpPart subclass falls through the
		// instanceof chain without being visited.
		for ( int i = 0; i < opPart.length; i++ ) {
			OpPart p = opPart[i];
			if ( p instanceof OpPartMov ) {
				OpPartMov mov = (OpPartMov) p;
				visitMov(mov);
			} else if ( p instanceof OpPartSet ) {
				OpPartSet set = (OpPartSet) p;
				visitSet(set);
			} else if ( p instanceof OpPartIdle ) {
				OpPartIdle idle = (OpPartIdle) p;
				visitIdle(idle);
			}
		}
	}

	public void visitSet(OpPartSet set)
	{
	}

	public void visitMov(OpPartMov mov)
	{
	}

	public void visitIdle(OpPartIdle idle)
	{
	}
}
