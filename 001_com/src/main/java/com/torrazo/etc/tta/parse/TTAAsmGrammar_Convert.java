/*
 * Walks an assembler syntax tree with an ANTLR tree parser and builds an output tree from it,
 * rewriting the old ctrl syntax into the new set syntax along the way. Each rule method reads one
 * input node, builds an output node from it through astFactory, leaves the output subtree in
 * returnAST and the next input sibling in _retTree. Two hooks do the rewriting: ctrl_op passes
 * each ctrl operation to convertControl, and control_decl passes each listed socket to
 * uncontrolSocket; both may add immediate FUs to the machine of the Program given to setProgram.
 * Failed lookups are counted rather than thrown, and file raises them as one Error after the whole
 * tree is walked, so setProgram must be called before file.
 */
package com.torrazo.etc.tta.parse;

import antlr.ASTPair;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.tta.Program;
import com.torrazo.etc.tta.fulib.AltImmedInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class TTAAsmGrammar_Convert
 *
 * This tree parser converts the old ctrl syntax into the new set syntax.
 */
public abstract class TTAAsmGrammar_Convert extends TreeParser       implements TTAAsmGrammar_ConvertTokenTypes
 {

    /**
     * Program whose machine is searched for FUs and sockets and receives any new immediate FUs; it
     * is null until setProgram runs, and getSocket, convertControl and newImmediateFu all
     * dereference it.
     */
    private Program		_p;

    /**
     * Class constructor. Initialises the parser.
     */
    public TTAAsmGrammar_Convert()
    {

        // Gives the inherited token-name table the names below, indexed by token type, so match
        // failures can name tokens in their messages instead of showing bare numbers.
        tokenNames = _tokenNames;               // Map tokens to their names
    }

    /**
     * Name: setProgram
     *
     * This routine sets the program that the converter should work upon.
     *
     * @param p The program that is to be converted.
     */
    public void setProgram(Program p) {
        
        // Set the new program
        _p = p;
    }


    public boolean verbose;

    /**
     * Number of FU or socket lookups that failed during the current walk; cleared by startFile,
     * raised by getSocket and checked once by endFile.
     */
    private int _errorsInFile;
    /**
     * Every method that logs uses this field, so they all depend on file, through startFile,
     * having run first.
     */
    private Logger _log;

    /**
     * Called by file before any line is visited; it prepares the logger and resets the error
     * count, so a parser reused for a second tree starts again at zero errors.
     */
    public void startFile() {
        // Because the logger is assigned here and not in the constructor, _log stays null until
        // the first startFile call.
        _log = Logger.getLogger("com.torrazo.etc.tta");
        _log.finest("startfile");
        _errorsInFile = 0;
    }
    
    /**
     * Called by file after the last line has been visited. When any lookup failed it logs one
     * summary and throws java.lang.Error, which handlers catching only Exception or
     * RecognitionException will not stop; file then never publishes the output tree. With zero
     * errors it returns quietly.
     */
    public void endFile() {
        if (_errorsInFile > 0) {
            // With three failed lookups, for example, the message reads "Cannot proceed as there
            // were 3 errors converting the syntax to the new format".
            String errorMessage = "Cannot proceed as there were " + _errorsInFile + " errors converting the syntax to the new format";
            _log.severe(errorMessage);
            
            // Throw error exception
            throw new Error(errorMessage);
        }
    }

    /**
     * Resolves fuName.socketName against the program's machine in two steps, FU first and then the
     * socket on that FU. Either miss is logged at SEVERE with the position details of ast and
     * counted, and null is returned; callers treat null as already reported and skip their
     * rewrite. For alu.op, a missing alu yields "FU alu specified but not in machine", while an
     * existing alu without op yields "Socket alu.op specified but not in machine".
     */
    public ISocketInstance getSocket(TTAAST ast, String fuName, String socketName) {

        // Get the requested fu
        IFUInstance fu = _p.getMachine().getFU(fuName);

        // Check we found the FU
        if (fu == null)
        {
            // Construct the error message
            String errorMessage = "FU " + fuName + " specified but not in machine";

            // Log the error
            _log.log(Level.SEVERE, errorMessage, ast.getLogDetails());

            // Counting instead of throwing lets the walk carry on and report every bad reference
            // in the file before endFile stops the run.
            _errorsInFile++;

            return null;
        }

        // Get the requested socket
        ISocketInstance socket = fu.getSocket(socketName);

        // Check we found the socket
        if (socket == null)
        {
            // Construct the error message
            String errorMessage = "Socket " + fuName + "." + socketName + " specified but not in machine";

            // Log the error
            _log.log(Level.SEVERE, errorMessage, ast.getLogDetails());

            // A missing FU has already returned above, so one bad reference adds exactly one to
            // the count.
            _errorsInFile++;

            return null;
        }

        return socket;
    }

    /**
     * Rewrites a CTRL output node in place. The node is retyped to SET first; the socket child's
     * first child is read as the FU name and its next sibling as the socket name, and the pair is
     * looked up. A socket with idle field bits only gets a warning, keeping the original FU,
     * socket and constant under the SET. Otherwise the SET is retargeted to
     * imm_<fu>_<socket>.value, that immediate FU is created if the machine lacks it, and a MOV
     * naming the original socket and then the immediate's q port is linked in right after the SET.
     */
    public void convertControl(TTAAST ctrl) {

        // First convert the node type to a SET
        ctrl.setType(SET);
        // Retyping comes before the lookup, so even when the socket cannot be found the output
        // holds a SET rather than a CTRL; the failure is still counted and endFile stops the run.
        ctrl.setText("SET");
        
        // Get the AST for the fu.port representation
        TTAAST socketAst = (TTAAST)ctrl.getFirstChild();

        // Get the name of the FU
        TTAAST fuNameAst = (TTAAST)socketAst.getFirstChild();

        // Get the fu name
        String fuName = fuNameAst.getText();

        // Get the name of the socket
        TTAAST socketNameAst = (TTAAST)fuNameAst.getNextSibling();
        // This reading matches the SOCKET(FU_NAME PORT) shape that the socket rule builds for a
        // full FU.port reference.
        String socketName = socketNameAst.getText();

        // Find the socket where the old ctrl line pointed
        ISocketInstance socket = getSocket(fuNameAst, fuName, socketName);
        
        // Do not continue if we could not find the socket
        if (socket != null) {

            // If the socket has a control field then we can just replace it
            // with a SET line
            if (socket.getIdleFieldBits() != null)
            {
                // Construct the warning message
                String warningMessage = "Converting ctrl on " + fuName + "." + socketName + " into set operation (new syntax)";

                // Log the warning that we are doing something
                _log.log(Level.WARNING, warningMessage, new Object[] {fuNameAst.filename, new Long(fuNameAst.lineNumber), new Long(fuNameAst.column)});
            }

            // If the socket has no control of itself then we have to create
            // a new immediate fu to cover the control
            else
            {                    
                // The name of the immediate fu to add
                String newImmediateName = "imm_" + fuName + "_" + socketName;

                // Find out if we have already created the fu
                IFUInstance fu = null;
                // The machine's FUs are searched by name so that several ctrl operations on the
                // same socket share one immediate FU; for example two ctrl lines on alu.op both
                // resolve to imm_alu_op and only the first one creates it.
                IFUInstance[] fus = _p.getMachine().getFUs();

                // The loop stops at the first FU whose name matches; with no match fu stays null
                // and the FU is created below with the socket's width.
                for (int i= 0; i < fus.length && fu == null; i++)
                {
                    if (fus[i].getName().equals(newImmediateName)) {
                        fu = fus[i];
                    }
                }

                // If we couldn't find a matching fu then we must create one
                if (fu == null) {

                    // The width of the new immediate fu
                    int newImmediateWidth = socket.getWidth();

                    // Create the fu
                    newImmediateFu(fuNameAst, socketNameAst, newImmediateWidth);
                }

                // Construct the warning message
                String warningMessage = "Converting ctrl on " + fuName + "." + socketName + " onto set and move using fu " + newImmediateName;

                // Log the warning that we are doing something
                _log.log(Level.WARNING, warningMessage, fuNameAst.getLogDetails());

                // Now we change the socket to use the new replacement socket and fu 
                fuNameAst.setText(newImmediateName);
                // After these two setText calls the SET has the shape SET(SOCKET(imm_alu_op,
                // value), 5) for an original ctrl on alu.op with constant 5, since the constant
                // child is left where it was.
                socketNameAst.setText("value");

                // And we create an extra MOV line to move this over to our 
                // original fu
                TTAAST movOp = (TTAAST)astFactory.make((new ASTArray(3)).add((TTAAST)astFactory.create(MOV, "MOV")).add((TTAAST) astFactory.make((new ASTArray(3)).add((TTAAST)astFactory.create(SOCKET, "SOCKET")).add((TTAAST)astFactory.create(FU_NAME, fuName)).add((TTAAST)astFactory.create(PORT, socketName)))).add((TTAAST)astFactory.make((new ASTArray(3)).add((TTAAST)astFactory.create(SOCKET, "SOCKET")).add((TTAAST)astFactory.create(FU_NAME, newImmediateName)).add((TTAAST)astFactory.create(PORT, "q")))));

                // Copy the source position details onto the new line
                TTAAST.assignDetails(movOp, socketNameAst);

                // We need to make sure that the ctrl is the one to be 
                // captured by the parent rule
                movOp.setNextSibling(ctrl.getNextSibling());
                // The MOV takes over whatever followed the ctrl, then the ctrl points to the MOV,
                // so the sibling chain reads SET, MOV, then the rest. The MOV has the shape
                // MOV(SOCKET(fu, socket), SOCKET(imm_fu_socket, q)). ctrl_op still returns the SET
                // as its root, and the enclosing rule's addASTChild advances over the whole
                // sibling chain, so the MOV lands in the same operation list directly after the
                // SET.
                ctrl.setNextSibling(movOp);
            }
        }
    }

    /**
     * Handles one socket named in an old ctrl declaration; control_decl calls it for each socket
     * in the list. Unknown FUs or sockets are reported by getSocket and skipped. Sockets with idle
     * field bits need no change and only get a warning, its wording chosen by whether the socket
     * is named value, sel or something else; sockets without idle field bits get an immediate FU
     * sized by the socket's width through newImmediateFu.
     */
    public void uncontrolSocket(TTAAST fuNameAst, TTAAST socketNameAst) {

        // The fu and socket names
        String fuName = fuNameAst.getText();
        String socketName = socketNameAst.getText();

        // Find the socket where the old ctrl line pointed
        ISocketInstance socket = getSocket(socketNameAst, fuName, socketName);

        // Do not continue if we could not find the socket
        if (socket == null) {
            // getSocket has already logged and counted the failure, so returning is enough here;
            // endFile will stop the run later.
            return;
        }

        // Both name-specific flags also require idle field bits, so a socket named value or sel
        // without them does not take either of the first two branches.
        boolean isImmediateValueSocket = "value".equals(socketName) && socket.getIdleFieldBits() != null;
        boolean isMuxSelValueSocket = "sel".equals(socketName) && socket.getIdleFieldBits() != null;
        // This flag is true whenever either flag above is, so the order of the if-chain matters:
        // value and sel must be tested first or their specific messages would never be logged. A
        // socket named sel with idle bits takes the second branch, while one named sel without
        // them falls to the final branch and gets an immediate FU.
        boolean isSomeOtherValueSocket = socket.getIdleFieldBits() != null;

        // If the ctrl lines connects the value port to an FU with an idle field
        // then we can ignore the line safely as all FU's can now be accessed
        // using their value port
        if (isImmediateValueSocket) {

            // Construct the warning message
            String warningMessage = "Ignoring ctrl specification " + fuName + "." + socketName + " (you no longer need to specify immediate values)";

            // Log the warning that we are doing something
            _log.log(Level.WARNING, warningMessage, fuNameAst.getLogDetails());
        }

        // If the ctrl lines connects the sel port to an FU with an idle field
        // then we can ignore the line safely as all FU's can now be accessed
        // using their sel port
        else if (isMuxSelValueSocket) {

            // Construct the warning message
            String warningMessage = "Ignoring ctrl specification " + fuName + "." + socketName + " (you no longer need to specify MUX select lines)";

            // Log the warning that we are doing something
            _log.log(Level.WARNING, warningMessage, fuNameAst.getLogDetails());
        }

        // If the ctrl line is connecting to a socket with an idle field then we
        // can ignore the line
        else if (isSomeOtherValueSocket) {

            // Construct the warning message
            String warningMessage = "Ignoring ctrl specification " + fuName + "." + socketName;

            // Log the warning that we are doing something
            _log.log(Level.WARNING, warningMessage, fuNameAst.getLogDetails());
        }
        // If the socket doesn't have an internal idle then we need to 
        // create an immediate fu for it
        else {

            // Create the new immediate fu
            newImmediateFu(fuNameAst, socketNameAst, socket.getWidth());
        }
    }

    /**
     * Adds an immediate FU to the machine, named from the texts of the two nodes and given a
     * single WIDTH parameter. For FU alu, socket op and width 16 it logs a warning and adds an FU
     * called imm_alu_op with the parameter WIDTH=>16. It does not itself look for an existing FU
     * of that name; convertControl performs that search before calling it.
     */
    public void newImmediateFu(TTAAST fuNameAst, TTAAST socketNameAst, int newImmediateWidth) {

        // The fu and socket names
        String fuName = fuNameAst.getText();
        String socketName = socketNameAst.getText();

        // The name of the immediate fu to add
        String newImmediateName = "imm_" + fuName + "_" + socketName;

        // Construct the warning message
        String warningMessage = "creating a new immediate called " + newImmediateName + " of width " + newImmediateWidth + " to replace control operation. If you are using a bound machine you will need to specify a mux and transport.";

        // Log the warning that we are doing something
        _log.log(Level.WARNING, warningMessage, fuNameAst.getLogDetails());

        // Create a new FU to handle the control that we used to have
        IFUInstance fu = new AltImmedInstance();
        
        // Add the width parameter
        fu.setParameters(new String[] {"WIDTH=>" + newImmediateWidth});

        // Set the immedate name
        fu.setName(newImmediateName);

        // Now add the fu to the machine
        _p.getMachine().addFU(fu);
    }

	/**
	 * Entry rule for a whole program tree. It expects a FILE root, makes its output node the
	 * output root, then visits the children with line for as long as their type is in _tokenSet_0.
	 * startFile runs before FILE is matched and endFile after its children, so lookup errors from
	 * anywhere in the tree are gathered first and reported together. The output tree is left in
	 * returnAST.
	 */
	public final void file(AST _t) throws RecognitionException {
		
		TTAAST file_AST_in = (TTAAST)_t;
		returnAST = null;
		// currentAST tracks the root and the last child of the output subtree this rule builds;
		// each addASTChild appends to it.
		ASTPair currentAST = new ASTPair();
		TTAAST file_AST = null;
		
			startFile();
		
		
		// The FILE input node is remembered so the walk can come back to it and step to its next
		// sibling after its children are consumed.
		AST __t2 = _t;
		TTAAST tmp1_AST = null;
		TTAAST tmp1_AST_in = null;
		// Builds the output node for FILE from the input node; callers receive the output tree,
		// and it is the output tree that convertControl edits.
		tmp1_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp1_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp1_AST);
		// The outer builder state is saved, then the FILE output node becomes the root so that
		// every line added below becomes its child; the saved pair is restored after the loop.
		ASTPair __currentAST2 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		// Throws a mismatch RecognitionException when the input node is not of type FILE.
		match(_t,FILE);
		_t = _t.getFirstChild();
		{
		_loop4:
		do {
			// An exhausted child list is replaced by the ASTNULL sentinel so that getType can be
			// called on it without a null check.
			if (_t==null) _t=ASTNULL;
			// Only node types in _tokenSet_0 start a line; the first other type ends the loop and
			// is left for the caller.
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				// returnAST is null for a control declaration, in which case addASTChild adds
				// nothing and that line is absent from the output.
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop4;
			}
			
		} while (true);
		}
		// Restores the outer builder and moves the input cursor to the node after FILE.
		currentAST = __currentAST2;
		_t = __t2;
		_t = _t.getNextSibling();
		
			// Runs only when the walk reached this point without a RecognitionException; a parse
			// failure skips the error summary.
			endFile();
		
		file_AST = (TTAAST)currentAST.root;
		returnAST = file_AST;
		// _retTree tells the caller where its own walk resumes; every rule in this class ends the
		// same way.
		_retTree = _t;
	}
	
	/**
	 * Dispatches one line on its node type to the matching rule and appends that rule's output, so
	 * line returns exactly what the chosen rule returned. CTRL_DECL goes to control_decl, which
	 * returns null, so such lines vanish from the output. Any type not listed throws
	 * NoViableAltException.
	 */
	public final void line(AST _t) throws RecognitionException {
		
		TTAAST line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST line_AST = null;
		
		// ASTNULL stands in for a missing node; its type matches none of the cases and reaches the
		// error branch.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_DECL:
		{
			define_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case FU_DECL:
		{
			fu_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case MACHINE_DECL:
		{
			machine_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case TESTBENCH_DECL:
		{
			testbench_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		// sub_program and overlay call line again for their bodies, so these declarations can nest
		// inside each other to any depth.
		case SUB_PROGRAM:
		{
			sub_program(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case BASIC_BLOCK:
		{
			basic_block(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OVERLAY:
		{
			overlay(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case BLOCK_LABEL:
		{
			label_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OP_DECL:
		{
			op_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case TRANSPORT_DECL:
		{
			transport_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		// The old ctrl declaration: its sockets are processed for their effect on the machine and
		// the declaration itself is left out of the output tree.
		case CTRL_DECL:
		{
			control_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case FIELD_DECL:
		{
			field_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case MUX_DECL:
		{
			mux_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case DATA_TRIGGER_DECL:
		{
			data_trigger_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case START_SUB_DECL:
		{
			start_sub_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case END_SUB_DECL:
		{
			end_sub_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case OVERLAY_DECL:
		{
			overlay_decl(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		line_AST = (TTAAST)currentAST.root;
		returnAST = line_AST;
		_retTree = _t;
	}
	
	/**
	 * Matches CTRL_DECL(SOCKET_LIST(SOCKET(FU_NAME PORT)+)) and calls uncontrolSocket on each
	 * socket. The nodes built here for CTRL_DECL, SOCKET_LIST and each socket are never passed to
	 * addASTChild, so currentAST.root stays null and the rule returns null; its only lasting
	 * effect is on the machine and the error count.
	 */
	public final void control_decl(AST _t) throws RecognitionException {
		
		TTAAST control_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST control_decl_AST = null;
		TTAAST fName = null;
		TTAAST fName_AST = null;
		TTAAST sName = null;
		TTAAST sName_AST = null;
		
		AST __t6 = _t;
		TTAAST tmp2_AST = null;
		TTAAST tmp2_AST_in = null;
		// Unlike the other rules, no addASTChild follows this create, which is what keeps the
		// declaration out of the output.
		tmp2_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp2_AST_in = (TTAAST)_t;
		ASTPair __currentAST6 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,CTRL_DECL);
		_t = _t.getFirstChild();
		AST __t7 = _t;
		TTAAST tmp3_AST = null;
		TTAAST tmp3_AST_in = null;
		tmp3_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp3_AST_in = (TTAAST)_t;
		ASTPair __currentAST7 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		// Only SOCKET entries are accepted inside this list, not the unbound or immediate forms
		// that socket_list allows elsewhere.
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		// _cnt10 counts matched sockets; a non-SOCKET child ends the loop only once at least one
		// has been seen, so an empty list throws NoViableAltException.
		int _cnt10=0;
		_loop10:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SOCKET)) {
				AST __t9 = _t;
				TTAAST tmp4_AST = null;
				TTAAST tmp4_AST_in = null;
				tmp4_AST = (TTAAST)astFactory.create((TTAAST)_t);
				tmp4_AST_in = (TTAAST)_t;
				ASTPair __currentAST9 = currentAST.copy();
				currentAST.root = currentAST.child;
				currentAST.child = null;
				match(_t,SOCKET);
				_t = _t.getFirstChild();
				fName = (TTAAST)_t;
				TTAAST fName_AST_in = null;
				// The nodes built from the FU name and port are what uncontrolSocket reads texts
				// and log positions from.
				fName_AST = (TTAAST)astFactory.create(fName);
				match(_t,FU_NAME);
				_t = _t.getNextSibling();
				sName = (TTAAST)_t;
				TTAAST sName_AST_in = null;
				sName_AST = (TTAAST)astFactory.create(sName);
				match(_t,PORT);
				_t = _t.getNextSibling();
				
					// For each socket this may log a warning, count an error or add an immediate
					// FU; sockets are handled in list order, so any new FUs are added in that
					// order.
					uncontrolSocket(fName_AST, sName_AST);
				
				// Restores the builder and steps past this SOCKET to the next entry of the list.
				currentAST = __currentAST9;
				_t = __t9;
				_t = _t.getNextSibling();
			}
			else {
				if ( _cnt10>=1 ) { break _loop10; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt10++;
		} while (true);
		}
		// Unwinds both levels, SOCKET_LIST and then CTRL_DECL, leaving the input cursor after the
		// whole declaration.
		currentAST = __currentAST7;
		_t = __t7;
		_t = _t.getNextSibling();
		currentAST = __currentAST6;
		_t = __t6;
		_t = _t.getNextSibling();
		// currentAST.root is still null at this point, so the caller receives null.
		control_decl_AST = (TTAAST)currentAST.root;
		returnAST = control_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes MACHINE_DECL(FU_NAME FU_TYPE constant*) through unchanged, taking constants while
	 * their type is in _tokenSet_1.
	 */
	public final void machine_decl(AST _t) throws RecognitionException {
		
		TTAAST machine_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST machine_decl_AST = null;
		
		AST __t47 = _t;
		TTAAST tmp15_AST = null;
		TTAAST tmp15_AST_in = null;
		tmp15_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp15_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp15_AST);
		ASTPair __currentAST47 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MACHINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp16_AST = null;
		TTAAST tmp16_AST_in = null;
		tmp16_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp16_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp16_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp17_AST = null;
		TTAAST tmp17_AST_in = null;
		tmp17_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp17_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp17_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop49:
		do {
			if (_t==null) _t=ASTNULL;
			// _tokenSet_1 holds the types that can begin a constant; the first other type ends the
			// list, which may also be empty.
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop49;
			}
			
		} while (true);
		}
		currentAST = __currentAST47;
		_t = __t47;
		_t = _t.getNextSibling();
		machine_decl_AST = (TTAAST)currentAST.root;
		returnAST = machine_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes TESTBENCH_DECL through unchanged; its TB_ENTITY child must come before TB_FILENAME,
	 * and any other order throws a mismatch.
	 */
	public final void testbench_decl(AST _t) throws RecognitionException {
		
		TTAAST testbench_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST testbench_decl_AST = null;
		
		AST __t51 = _t;
		TTAAST tmp18_AST = null;
		TTAAST tmp18_AST_in = null;
		tmp18_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp18_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp18_AST);
		ASTPair __currentAST51 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TESTBENCH_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp19_AST = null;
		TTAAST tmp19_AST_in = null;
		tmp19_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp19_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp19_AST);
		match(_t,TB_ENTITY);
		_t = _t.getNextSibling();
		TTAAST tmp20_AST = null;
		TTAAST tmp20_AST_in = null;
		tmp20_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp20_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp20_AST);
		match(_t,TB_FILENAME);
		_t = _t.getNextSibling();
		currentAST = __currentAST51;
		_t = __t51;
		_t = _t.getNextSibling();
		testbench_decl_AST = (TTAAST)currentAST.root;
		returnAST = testbench_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes DEFINE_DECL(FU_TYPE item*) through unchanged, handing each socket, generic or export
	 * item to define_item.
	 */
	public final void define_decl(AST _t) throws RecognitionException {
		
		TTAAST define_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_decl_AST = null;
		
		AST __t28 = _t;
		TTAAST tmp21_AST = null;
		TTAAST tmp21_AST_in = null;
		tmp21_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp21_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp21_AST);
		ASTPair __currentAST28 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp22_AST = null;
		TTAAST tmp22_AST_in = null;
		tmp22_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp22_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp22_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop30:
		do {
			if (_t==null) _t=ASTNULL;
			// The range test relies on DEFINE_SOCKET, DEFINE_GENERIC and DEFINE_EXPORT having
			// consecutive type numbers, as their order in _tokenNames shows; an item type numbered
			// outside that range would end the loop instead of being parsed.
			if (((_t.getType() >= DEFINE_SOCKET && _t.getType() <= DEFINE_EXPORT))) {
				define_item(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop30;
			}
			
		} while (true);
		}
		currentAST = __currentAST28;
		_t = __t28;
		_t = _t.getNextSibling();
		define_decl_AST = (TTAAST)currentAST.root;
		returnAST = define_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes FU_DECL(FU_NAME FU_TYPE constant*) through unchanged; it has the same shape as
	 * machine_decl, field_decl and mux_decl.
	 */
	public final void fu_decl(AST _t) throws RecognitionException {
		
		TTAAST fu_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST fu_decl_AST = null;
		
		AST __t39 = _t;
		TTAAST tmp23_AST = null;
		TTAAST tmp23_AST_in = null;
		tmp23_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp23_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp23_AST);
		ASTPair __currentAST39 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FU_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp24_AST = null;
		TTAAST tmp24_AST_in = null;
		tmp24_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp24_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp24_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp25_AST = null;
		TTAAST tmp25_AST_in = null;
		tmp25_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp25_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp25_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop41:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop41;
			}
			
		} while (true);
		}
		currentAST = __currentAST39;
		_t = __t39;
		_t = _t.getNextSibling();
		fu_decl_AST = (TTAAST)currentAST.root;
		returnAST = fu_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes FIELD_DECL(FU_NAME FU_TYPE constant*) through unchanged.
	 */
	public final void field_decl(AST _t) throws RecognitionException {
		
		TTAAST field_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST field_decl_AST = null;
		
		AST __t43 = _t;
		TTAAST tmp26_AST = null;
		TTAAST tmp26_AST_in = null;
		tmp26_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp26_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp26_AST);
		ASTPair __currentAST43 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,FIELD_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp27_AST = null;
		TTAAST tmp27_AST_in = null;
		tmp27_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp27_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp27_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp28_AST = null;
		TTAAST tmp28_AST_in = null;
		tmp28_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp28_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp28_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop45:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop45;
			}
			
		} while (true);
		}
		currentAST = __currentAST43;
		_t = __t43;
		_t = _t.getNextSibling();
		field_decl_AST = (TTAAST)currentAST.root;
		returnAST = field_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes MUX_DECL(FU_NAME FU_TYPE constant*) through unchanged.
	 */
	public final void mux_decl(AST _t) throws RecognitionException {
		
		TTAAST mux_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mux_decl_AST = null;
		
		AST __t53 = _t;
		TTAAST tmp29_AST = null;
		TTAAST tmp29_AST_in = null;
		tmp29_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp29_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp29_AST);
		ASTPair __currentAST53 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MUX_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp30_AST = null;
		TTAAST tmp30_AST_in = null;
		tmp30_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp30_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp30_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp31_AST = null;
		TTAAST tmp31_AST_in = null;
		tmp31_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp31_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp31_AST);
		match(_t,FU_TYPE);
		_t = _t.getNextSibling();
		{
		_loop55:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_1.member(_t.getType()))) {
				constant(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop55;
			}
			
		} while (true);
		}
		currentAST = __currentAST53;
		_t = __t53;
		_t = _t.getNextSibling();
		mux_decl_AST = (TTAAST)currentAST.root;
		returnAST = mux_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes DATA_TRIGGER_DECL(PORT socket) through unchanged; the socket may take any of the
	 * three shapes the socket rule accepts.
	 */
	public final void data_trigger_decl(AST _t) throws RecognitionException {
		
		TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST data_trigger_decl_AST = null;
		
		AST __t60 = _t;
		TTAAST tmp32_AST = null;
		TTAAST tmp32_AST_in = null;
		tmp32_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp32_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp32_AST);
		ASTPair __currentAST60 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DATA_TRIGGER_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp33_AST = null;
		TTAAST tmp33_AST_in = null;
		tmp33_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp33_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp33_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST60;
		_t = __t60;
		_t = _t.getNextSibling();
		data_trigger_decl_AST = (TTAAST)currentAST.root;
		returnAST = data_trigger_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes TRANSPORT_DECL through unchanged: an optional leading ID followed by exactly two
	 * socket lists.
	 */
	public final void transport_decl(AST _t) throws RecognitionException {
		
		TTAAST transport_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST transport_decl_AST = null;
		
		AST __t57 = _t;
		TTAAST tmp34_AST = null;
		TTAAST tmp34_AST_in = null;
		tmp34_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp34_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp34_AST);
		ASTPair __currentAST57 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,TRANSPORT_DECL);
		_t = _t.getFirstChild();
		if (_t==null) _t=ASTNULL;
		// One node of lookahead decides the option: an ID is taken, SOCKET_LIST means no ID was
		// given and nothing is consumed, and any other type throws.
		switch ( _t.getType()) {
		case ID:
		{
			TTAAST tmp35_AST = null;
			TTAAST tmp35_AST_in = null;
			tmp35_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp35_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp35_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		case SOCKET_LIST:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		// Two socket_list calls follow each other and each needs its own SOCKET_LIST, so a
		// transport holding only one list fails on the second call.
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		socket_list(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST57;
		_t = __t57;
		_t = _t.getNextSibling();
		transport_decl_AST = (TTAAST)currentAST.root;
		returnAST = transport_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes OP_DECL through with its OP_PART children, of which there may be none.
	 */
	public final void op_decl(AST _t) throws RecognitionException {
		
		TTAAST op_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_decl_AST = null;
		
		AST __t66 = _t;
		TTAAST tmp36_AST = null;
		TTAAST tmp36_AST_in = null;
		tmp36_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp36_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp36_AST);
		ASTPair __currentAST66 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_DECL);
		_t = _t.getFirstChild();
		{
		_loop68:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_PART)) {
				op_part(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop68;
			}
			
		} while (true);
		}
		currentAST = __currentAST66;
		_t = __t66;
		_t = _t.getNextSibling();
		op_decl_AST = (TTAAST)currentAST.root;
		returnAST = op_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes BLOCK_LABEL(ID) through unchanged; line calls it for a standalone label and
	 * basic_block for the label that opens a block.
	 */
	public final void label_decl(AST _t) throws RecognitionException {
		
		TTAAST label_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST label_decl_AST = null;
		
		AST __t74 = _t;
		TTAAST tmp37_AST = null;
		TTAAST tmp37_AST_in = null;
		tmp37_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp37_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp37_AST);
		ASTPair __currentAST74 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BLOCK_LABEL);
		_t = _t.getFirstChild();
		TTAAST tmp38_AST = null;
		TTAAST tmp38_AST_in = null;
		tmp38_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp38_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp38_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST74;
		_t = __t74;
		_t = _t.getNextSibling();
		label_decl_AST = (TTAAST)currentAST.root;
		returnAST = label_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes START_SUB_DECL through unchanged; exactly three ID children must follow it.
	 */
	public final void start_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST start_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST start_sub_decl_AST = null;
		
		AST __t76 = _t;
		TTAAST tmp39_AST = null;
		TTAAST tmp39_AST_in = null;
		tmp39_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp39_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp39_AST);
		ASTPair __currentAST76 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,START_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp40_AST = null;
		TTAAST tmp40_AST_in = null;
		tmp40_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp40_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp40_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp41_AST = null;
		TTAAST tmp41_AST_in = null;
		tmp41_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp41_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp41_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp42_AST = null;
		TTAAST tmp42_AST_in = null;
		tmp42_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp42_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp42_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST76;
		_t = __t76;
		_t = _t.getNextSibling();
		start_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = start_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes END_SUB_DECL(ID) through unchanged.
	 */
	public final void end_sub_decl(AST _t) throws RecognitionException {
		
		TTAAST end_sub_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST end_sub_decl_AST = null;
		
		AST __t78 = _t;
		TTAAST tmp43_AST = null;
		TTAAST tmp43_AST_in = null;
		tmp43_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp43_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp43_AST);
		ASTPair __currentAST78 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,END_SUB_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp44_AST = null;
		TTAAST tmp44_AST_in = null;
		tmp44_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp44_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp44_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST78;
		_t = __t78;
		_t = _t.getNextSibling();
		end_sub_decl_AST = (TTAAST)currentAST.root;
		returnAST = end_sub_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes BASIC_BLOCK through: a mandatory label, then OP_DECL children up to the first node of
	 * another type. Operations inside reach ctrl_op through op_decl, op_part and op, which is
	 * where ctrl conversion happens for program code.
	 */
	public final void basic_block(AST _t) throws RecognitionException {
		
		TTAAST basic_block_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST basic_block_AST = null;
		
		AST __t24 = _t;
		TTAAST tmp45_AST = null;
		TTAAST tmp45_AST_in = null;
		tmp45_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp45_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp45_AST);
		ASTPair __currentAST24 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,BASIC_BLOCK);
		_t = _t.getFirstChild();
		label_decl(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop26:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==OP_DECL)) {
				op_decl(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop26;
			}
			
		} while (true);
		}
		currentAST = __currentAST24;
		_t = __t24;
		_t = _t.getNextSibling();
		basic_block_AST = (TTAAST)currentAST.root;
		returnAST = basic_block_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes SUB_PROGRAM(ID ID ID line*) through; the body goes through line, so ctrl operations
	 * and control declarations inside it are handled exactly as at top level.
	 */
	public final void sub_program(AST _t) throws RecognitionException {
		
		TTAAST sub_program_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST sub_program_AST = null;
		
		AST __t16 = _t;
		TTAAST tmp46_AST = null;
		TTAAST tmp46_AST_in = null;
		tmp46_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp46_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp46_AST);
		ASTPair __currentAST16 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SUB_PROGRAM);
		_t = _t.getFirstChild();
		TTAAST tmp47_AST = null;
		TTAAST tmp47_AST_in = null;
		tmp47_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp47_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp47_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp48_AST = null;
		TTAAST tmp48_AST_in = null;
		tmp48_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp48_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp48_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		TTAAST tmp49_AST = null;
		TTAAST tmp49_AST_in = null;
		tmp49_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp49_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp49_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop18:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		currentAST = __currentAST16;
		_t = __t16;
		_t = _t.getNextSibling();
		sub_program_AST = (TTAAST)currentAST.root;
		returnAST = sub_program_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes OVERLAY_DECL(ID) through unchanged.
	 */
	public final void overlay_decl(AST _t) throws RecognitionException {
		
		TTAAST overlay_decl_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_decl_AST = null;
		
		AST __t80 = _t;
		TTAAST tmp50_AST = null;
		TTAAST tmp50_AST_in = null;
		tmp50_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp50_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp50_AST);
		ASTPair __currentAST80 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY_DECL);
		_t = _t.getFirstChild();
		TTAAST tmp51_AST = null;
		TTAAST tmp51_AST_in = null;
		tmp51_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp51_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp51_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST80;
		_t = __t80;
		_t = _t.getNextSibling();
		overlay_decl_AST = (TTAAST)currentAST.root;
		returnAST = overlay_decl_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes OVERLAY(ID line*) through, recursing into line for the body so its contents are
	 * converted as well.
	 */
	public final void overlay(AST _t) throws RecognitionException {
		
		TTAAST overlay_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST overlay_AST = null;
		
		AST __t20 = _t;
		TTAAST tmp52_AST = null;
		TTAAST tmp52_AST_in = null;
		tmp52_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp52_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp52_AST);
		ASTPair __currentAST20 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OVERLAY);
		_t = _t.getFirstChild();
		TTAAST tmp53_AST = null;
		TTAAST tmp53_AST_in = null;
		tmp53_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp53_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp53_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		{
		_loop22:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop22;
			}
			
		} while (true);
		}
		currentAST = __currentAST20;
		_t = __t20;
		_t = _t.getNextSibling();
		overlay_AST = (TTAAST)currentAST.root;
		returnAST = overlay_AST;
		_retTree = _t;
	}
	
	/**
	 * Picks define_socket, define_generic or define_export by node type and returns that rule's
	 * output root; any other type throws NoViableAltException.
	 */
	public final void define_item(AST _t) throws RecognitionException {
		
		TTAAST define_item_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_item_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DEFINE_SOCKET:
		{
			define_socket(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_GENERIC:
		{
			define_generic(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		case DEFINE_EXPORT:
		{
			define_export(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			define_item_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = define_item_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes DEFINE_GENERIC(ID) through unchanged.
	 */
	public final void define_generic(AST _t) throws RecognitionException {
		
		TTAAST define_generic_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_generic_AST = null;
		
		AST __t33 = _t;
		TTAAST tmp54_AST = null;
		TTAAST tmp54_AST_in = null;
		tmp54_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp54_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp54_AST);
		ASTPair __currentAST33 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_GENERIC);
		_t = _t.getFirstChild();
		TTAAST tmp55_AST = null;
		TTAAST tmp55_AST_in = null;
		tmp55_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp55_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp55_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		currentAST = __currentAST33;
		_t = __t33;
		_t = _t.getNextSibling();
		define_generic_AST = (TTAAST)currentAST.root;
		returnAST = define_generic_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes DEFINE_SOCKET through unchanged; the ID must be followed by three constants, and a
	 * missing one makes constant throw NoViableAltException on ASTNULL.
	 */
	public final void define_socket(AST _t) throws RecognitionException {
		
		TTAAST define_socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_socket_AST = null;
		
		AST __t35 = _t;
		TTAAST tmp56_AST = null;
		TTAAST tmp56_AST_in = null;
		tmp56_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp56_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp56_AST);
		ASTPair __currentAST35 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp57_AST = null;
		TTAAST tmp57_AST_in = null;
		tmp57_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp57_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp57_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST35;
		_t = __t35;
		_t = _t.getNextSibling();
		define_socket_AST = (TTAAST)currentAST.root;
		returnAST = define_socket_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes DEFINE_EXPORT through unchanged, with the same ID and three-constant shape as
	 * define_socket.
	 */
	public final void define_export(AST _t) throws RecognitionException {
		
		TTAAST define_export_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST define_export_AST = null;
		
		AST __t37 = _t;
		TTAAST tmp58_AST = null;
		TTAAST tmp58_AST_in = null;
		tmp58_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp58_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp58_AST);
		ASTPair __currentAST37 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,DEFINE_EXPORT);
		_t = _t.getFirstChild();
		TTAAST tmp59_AST = null;
		TTAAST tmp59_AST_in = null;
		tmp59_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp59_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp59_AST);
		match(_t,ID);
		_t = _t.getNextSibling();
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST37;
		_t = __t37;
		_t = _t.getNextSibling();
		define_export_AST = (TTAAST)currentAST.root;
		returnAST = define_export_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes SOCKET_LIST through with one or more sockets of any of the three shapes; a list with
	 * no socket throws.
	 */
	public final void socket_list(AST _t) throws RecognitionException {
		
		TTAAST socket_list_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_list_AST = null;
		
		AST __t62 = _t;
		TTAAST tmp60_AST = null;
		TTAAST tmp60_AST_in = null;
		tmp60_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp60_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp60_AST);
		ASTPair __currentAST62 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET_LIST);
		_t = _t.getFirstChild();
		{
		int _cnt64=0;
		_loop64:
		do {
			if (_t==null) _t=ASTNULL;
			// UNBOUND_SOCKET and IMMED_SOCKET are tested as a range, relying on their adjacent
			// type numbers in _tokenNames; together with SOCKET this covers the three cases the
			// socket rule handles.
			if ((_t.getType()==SOCKET) || (_t.getType() >= UNBOUND_SOCKET && _t.getType() <= IMMED_SOCKET)) {
				socket(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				if ( _cnt64>=1 ) { break _loop64; } else {throw new NoViableAltException(_t);}
			}
			
			_cnt64++;
		} while (true);
		}
		currentAST = __currentAST62;
		_t = __t62;
		_t = _t.getNextSibling();
		socket_list_AST = (TTAAST)currentAST.root;
		returnAST = socket_list_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes OP_PART through with the operations under it. Because addASTChild follows sibling
	 * chains, the extra MOV that convertControl links after a converted SET is appended to this
	 * part as well.
	 */
	public final void op_part(AST _t) throws RecognitionException {
		
		TTAAST op_part_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_part_AST = null;
		
		AST __t70 = _t;
		TTAAST tmp61_AST = null;
		TTAAST tmp61_AST_in = null;
		tmp61_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp61_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp61_AST);
		ASTPair __currentAST70 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,OP_PART);
		_t = _t.getFirstChild();
		{
		_loop72:
		do {
			if (_t==null) _t=ASTNULL;
			// _tokenSet_2 decides which node types are parsed as operations; the first other type
			// ends the part.
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop72;
			}
			
		} while (true);
		}
		currentAST = __currentAST70;
		_t = __t70;
		_t = _t.getNextSibling();
		op_part_AST = (TTAAST)currentAST.root;
		returnAST = op_part_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes one socket reference through unchanged in one of three shapes: SOCKET(FU_NAME PORT),
	 * UNBOUND_SOCKET(PORT) or IMMED_SOCKET(FU_NAME constant). Only the first shape has an FU name
	 * followed by a port, which is the layout convertControl reads.
	 */
	public final void socket(AST _t) throws RecognitionException {
		
		TTAAST socket_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST socket_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case SOCKET:
		{
			AST __t89 = _t;
			TTAAST tmp62_AST = null;
			TTAAST tmp62_AST_in = null;
			tmp62_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp62_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp62_AST);
			ASTPair __currentAST89 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp63_AST = null;
			TTAAST tmp63_AST_in = null;
			tmp63_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp63_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp63_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			TTAAST tmp64_AST = null;
			TTAAST tmp64_AST_in = null;
			tmp64_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp64_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp64_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST89;
			_t = __t89;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case UNBOUND_SOCKET:
		{
			AST __t90 = _t;
			TTAAST tmp65_AST = null;
			TTAAST tmp65_AST_in = null;
			tmp65_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp65_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp65_AST);
			ASTPair __currentAST90 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,UNBOUND_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp66_AST = null;
			TTAAST tmp66_AST_in = null;
			tmp66_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp66_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp66_AST);
			match(_t,PORT);
			_t = _t.getNextSibling();
			currentAST = __currentAST90;
			_t = __t90;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		case IMMED_SOCKET:
		{
			AST __t91 = _t;
			TTAAST tmp67_AST = null;
			TTAAST tmp67_AST_in = null;
			tmp67_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp67_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp67_AST);
			ASTPair __currentAST91 = currentAST.copy();
			currentAST.root = currentAST.child;
			currentAST.child = null;
			match(_t,IMMED_SOCKET);
			_t = _t.getFirstChild();
			TTAAST tmp68_AST = null;
			TTAAST tmp68_AST_in = null;
			tmp68_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp68_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp68_AST);
			match(_t,FU_NAME);
			_t = _t.getNextSibling();
			constant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			currentAST = __currentAST91;
			_t = __t91;
			_t = _t.getNextSibling();
			socket_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = socket_AST;
		_retTree = _t;
	}
	
	/**
	 * Dispatches one operation by type to mov_op, ctrl_op, set_op or idle_op and returns that
	 * rule's output root; for CTRL this root is the SET that convertControl produced.
	 */
	public final void op(AST _t) throws RecognitionException {
		
		TTAAST op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST op_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case MOV:
		{
			mov_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case CTRL:
		{
			ctrl_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case SET:
		{
			set_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		case IDLE:
		{
			idle_op(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			op_AST = (TTAAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		returnAST = op_AST;
		_retTree = _t;
	}
	
	/**
	 * Builds the CTRL(socket constant) output subtree, then converts it: convertControl retypes it
	 * to SET, may retarget its socket and may link a MOV after it. The conversion works on the
	 * output node built here.
	 */
	public final void ctrl_op(AST _t) throws RecognitionException {
		
		TTAAST ctrl_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST ctrl_op_AST = null;
		
		AST __t12 = _t;
		TTAAST tmp69_AST = null;
		TTAAST tmp69_AST_in = null;
		tmp69_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp69_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp69_AST);
		ASTPair __currentAST12 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,CTRL);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST12;
		_t = __t12;
		_t = _t.getNextSibling();
		// currentAST.root now holds the CTRL output node with its socket and constant children
		// attached, which convertControl needs before it can read and rewrite them.
		ctrl_op_AST = (TTAAST)currentAST.root;
		
				TTAAST ctrl_op = ctrl_op_AST;
		
				convertControl(ctrl_op);
		
				// The root is read again after conversion; it is the same node object, now of type
				// SET, with any added MOV linked as its next sibling.
				ctrl_op_AST = (TTAAST)currentAST.root;
		
		returnAST = ctrl_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes IDLE(socket) through unchanged.
	 */
	public final void idle_op(AST _t) throws RecognitionException {
		
		TTAAST idle_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST idle_op_AST = null;
		
		AST __t87 = _t;
		TTAAST tmp70_AST = null;
		TTAAST tmp70_AST_in = null;
		tmp70_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp70_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp70_AST);
		ASTPair __currentAST87 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,IDLE);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST87;
		_t = __t87;
		_t = _t.getNextSibling();
		idle_op_AST = (TTAAST)currentAST.root;
		returnAST = idle_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes MOV with its two sockets through in their given order; the MOV nodes built by
	 * convertControl have this same shape.
	 */
	public final void mov_op(AST _t) throws RecognitionException {
		
		TTAAST mov_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST mov_op_AST = null;
		
		AST __t83 = _t;
		TTAAST tmp71_AST = null;
		TTAAST tmp71_AST_in = null;
		tmp71_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp71_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp71_AST);
		ASTPair __currentAST83 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,MOV);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST83;
		_t = __t83;
		_t = _t.getNextSibling();
		mov_op_AST = (TTAAST)currentAST.root;
		returnAST = mov_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes an existing SET(socket constant) through unchanged; it has the same shape that
	 * convertControl gives converted ctrl operations.
	 */
	public final void set_op(AST _t) throws RecognitionException {
		
		TTAAST set_op_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST set_op_AST = null;
		
		AST __t85 = _t;
		TTAAST tmp72_AST = null;
		TTAAST tmp72_AST_in = null;
		tmp72_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp72_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp72_AST);
		ASTPair __currentAST85 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SET);
		_t = _t.getFirstChild();
		socket(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		constant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST85;
		_t = __t85;
		_t = _t.getNextSibling();
		set_op_AST = (TTAAST)currentAST.root;
		returnAST = set_op_AST;
		_retTree = _t;
	}
	
	/**
	 * Accepts a label reference, any literal (through literalConstant) or a bare ID and passes it
	 * through unchanged; any other type throws NoViableAltException.
	 */
	public final void constant(AST _t) throws RecognitionException {
		
		TTAAST constant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST constant_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case LABEL_REF:
		{
			TTAAST tmp73_AST = null;
			TTAAST tmp73_AST_in = null;
			tmp73_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp73_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp73_AST);
			match(_t,LABEL_REF);
			_t = _t.getNextSibling();
			break;
		}
		case DoubleDoubleConst:
		case FloatDoubleConst:
		case LongDoubleConst:
		case IntOctalConst:
		case LongOctalConst:
		case UnsignedOctalConst:
		case IntIntConst:
		case LongIntConst:
		case UnsignedIntConst:
		case IntHexConst:
		case LongHexConst:
		case UnsignedHexConst:
		case CharLiteral:
		case StringLiteral:
		{
			literalConstant(_t);
			_t = _retTree;
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		case ID:
		{
			TTAAST tmp74_AST = null;
			TTAAST tmp74_AST_in = null;
			tmp74_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp74_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp74_AST);
			match(_t,ID);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		constant_AST = (TTAAST)currentAST.root;
		returnAST = constant_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes one numeric, character or string literal through unchanged; the cases differ only in
	 * the type they match, and any other type throws NoViableAltException.
	 */
	public final void literalConstant(AST _t) throws RecognitionException {
		
		TTAAST literalConstant_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST literalConstant_AST = null;
		
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case DoubleDoubleConst:
		{
			TTAAST tmp75_AST = null;
			TTAAST tmp75_AST_in = null;
			tmp75_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp75_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp75_AST);
			match(_t,DoubleDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case FloatDoubleConst:
		{
			TTAAST tmp76_AST = null;
			TTAAST tmp76_AST_in = null;
			tmp76_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp76_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp76_AST);
			match(_t,FloatDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongDoubleConst:
		{
			TTAAST tmp77_AST = null;
			TTAAST tmp77_AST_in = null;
			tmp77_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp77_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp77_AST);
			match(_t,LongDoubleConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntOctalConst:
		{
			TTAAST tmp78_AST = null;
			TTAAST tmp78_AST_in = null;
			tmp78_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp78_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp78_AST);
			match(_t,IntOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongOctalConst:
		{
			TTAAST tmp79_AST = null;
			TTAAST tmp79_AST_in = null;
			tmp79_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp79_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp79_AST);
			match(_t,LongOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedOctalConst:
		{
			TTAAST tmp80_AST = null;
			TTAAST tmp80_AST_in = null;
			tmp80_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp80_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp80_AST);
			match(_t,UnsignedOctalConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntIntConst:
		{
			TTAAST tmp81_AST = null;
			TTAAST tmp81_AST_in = null;
			tmp81_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp81_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp81_AST);
			match(_t,IntIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongIntConst:
		{
			TTAAST tmp82_AST = null;
			TTAAST tmp82_AST_in = null;
			tmp82_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp82_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp82_AST);
			match(_t,LongIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedIntConst:
		{
			TTAAST tmp83_AST = null;
			TTAAST tmp83_AST_in = null;
			tmp83_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp83_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp83_AST);
			match(_t,UnsignedIntConst);
			_t = _t.getNextSibling();
			break;
		}
		case IntHexConst:
		{
			TTAAST tmp84_AST = null;
			TTAAST tmp84_AST_in = null;
			tmp84_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp84_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp84_AST);
			match(_t,IntHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case LongHexConst:
		{
			TTAAST tmp85_AST = null;
			TTAAST tmp85_AST_in = null;
			tmp85_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp85_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp85_AST);
			match(_t,LongHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case UnsignedHexConst:
		{
			TTAAST tmp86_AST = null;
			TTAAST tmp86_AST_in = null;
			tmp86_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp86_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp86_AST);
			match(_t,UnsignedHexConst);
			_t = _t.getNextSibling();
			break;
		}
		case CharLiteral:
		{
			TTAAST tmp87_AST = null;
			TTAAST tmp87_AST_in = null;
			tmp87_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp87_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp87_AST);
			match(_t,CharLiteral);
			_t = _t.getNextSibling();
			break;
		}
		case StringLiteral:
		{
			TTAAST tmp88_AST = null;
			TTAAST tmp88_AST_in = null;
			tmp88_AST = (TTAAST)astFactory.create((TTAAST)_t);
			tmp88_AST_in = (TTAAST)_t;
			astFactory.addASTChild(currentAST, tmp88_AST);
			match(_t,StringLiteral);
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw new NoViableAltException(_t);
		}
		}
		literalConstant_AST = (TTAAST)currentAST.root;
		returnAST = literalConstant_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes a SHORT_TRACE_FILE through, whose children must come in pairs of an instruction line
	 * followed by a delta line. Operations in the instruction lines go through op, so a ctrl in a
	 * trace is converted just as in program code.
	 */
	public final void shorttracefile(AST _t) throws RecognitionException {
		
		TTAAST shorttracefile_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST shorttracefile_AST = null;
		
		AST __t97 = _t;
		TTAAST tmp89_AST = null;
		TTAAST tmp89_AST_in = null;
		tmp89_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp89_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp89_AST);
		ASTPair __currentAST97 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_FILE);
		_t = _t.getFirstChild();
		{
		_loop99:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_OP_LINE)) {
				instruction_line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
				// delta_line is called after every instruction line without a check, so an op line
				// not followed by a SHORT_TRACE_DELTA_LINE throws a mismatch.
				delta_line(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop99;
			}
			
		} while (true);
		}
		currentAST = __currentAST97;
		_t = __t97;
		_t = _t.getNextSibling();
		shorttracefile_AST = (TTAAST)currentAST.root;
		returnAST = shorttracefile_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes SHORT_TRACE_OP_LINE through: a leading literal, then zero or more operations chosen
	 * by _tokenSet_2 as in op_part.
	 */
	public final void instruction_line(AST _t) throws RecognitionException {
		
		TTAAST instruction_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST instruction_line_AST = null;
		
		AST __t101 = _t;
		TTAAST tmp90_AST = null;
		TTAAST tmp90_AST_in = null;
		tmp90_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp90_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp90_AST);
		ASTPair __currentAST101 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_OP_LINE);
		_t = _t.getFirstChild();
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop103:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_tokenSet_2.member(_t.getType()))) {
				op(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop103;
			}
			
		} while (true);
		}
		currentAST = __currentAST101;
		_t = __t101;
		_t = _t.getNextSibling();
		instruction_line_AST = (TTAAST)currentAST.root;
		returnAST = instruction_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes SHORT_TRACE_DELTA_LINE through with zero or more SHORT_TRACE_DELTA children.
	 */
	public final void delta_line(AST _t) throws RecognitionException {
		
		TTAAST delta_line_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_line_AST = null;
		
		AST __t105 = _t;
		TTAAST tmp91_AST = null;
		TTAAST tmp91_AST_in = null;
		tmp91_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp91_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp91_AST);
		ASTPair __currentAST105 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA_LINE);
		_t = _t.getFirstChild();
		{
		_loop107:
		do {
			if (_t==null) _t=ASTNULL;
			if ((_t.getType()==SHORT_TRACE_DELTA)) {
				delta(_t);
				_t = _retTree;
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop107;
			}
			
		} while (true);
		}
		currentAST = __currentAST105;
		_t = __t105;
		_t = _t.getNextSibling();
		delta_line_AST = (TTAAST)currentAST.root;
		returnAST = delta_line_AST;
		_retTree = _t;
	}
	
	/**
	 * Passes SHORT_TRACE_DELTA(SOCKET(FU_NAME PORT) literal) through unchanged; only the full
	 * FU.port socket shape is accepted here, not the other forms the socket rule allows.
	 */
	public final void delta(AST _t) throws RecognitionException {
		
		TTAAST delta_AST_in = (TTAAST)_t;
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		TTAAST delta_AST = null;
		
		AST __t109 = _t;
		TTAAST tmp92_AST = null;
		TTAAST tmp92_AST_in = null;
		tmp92_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp92_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp92_AST);
		ASTPair __currentAST109 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SHORT_TRACE_DELTA);
		_t = _t.getFirstChild();
		AST __t110 = _t;
		TTAAST tmp93_AST = null;
		TTAAST tmp93_AST_in = null;
		tmp93_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp93_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp93_AST);
		ASTPair __currentAST110 = currentAST.copy();
		currentAST.root = currentAST.child;
		currentAST.child = null;
		match(_t,SOCKET);
		_t = _t.getFirstChild();
		TTAAST tmp94_AST = null;
		TTAAST tmp94_AST_in = null;
		tmp94_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp94_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp94_AST);
		match(_t,FU_NAME);
		_t = _t.getNextSibling();
		TTAAST tmp95_AST = null;
		TTAAST tmp95_AST_in = null;
		tmp95_AST = (TTAAST)astFactory.create((TTAAST)_t);
		tmp95_AST_in = (TTAAST)_t;
		astFactory.addASTChild(currentAST, tmp95_AST);
		match(_t,PORT);
		_t = _t.getNextSibling();
		currentAST = __currentAST110;
		_t = __t110;
		_t = _t.getNextSibling();
		literalConstant(_t);
		_t = _retTree;
		astFactory.addASTChild(currentAST, returnAST);
		currentAST = __currentAST109;
		_t = __t109;
		_t = _t.getNextSibling();
		delta_AST = (TTAAST)currentAST.root;
		returnAST = delta_AST;
		_retTree = _t;
	}
	
	
	/**
	 * Display names indexed by token type, so the entry at position getType() names a node; quoted
	 * entries are keyword texts. The order shows the numbering that the range tests in define_decl
	 * and socket_list rely on.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DEFINE_DECL",
		"DEFINE_SOCKET",
		"DEFINE_GENERIC",
		"DEFINE_EXPORT",
		"FU_DECL",
		"FU_NAME",
		"FU_TYPE",
		"PORT",
		"OP_DECL",
		"SOCKET",
		"UNBOUND_SOCKET",
		"IMMED_SOCKET",
		"FILE",
		"BASIC_BLOCK",
		"BLOCK_LABEL",
		"OVERLAY",
		"LABEL_REF",
		"DoubleDoubleConst",
		"FloatDoubleConst",
		"LongDoubleConst",
		"IntOctalConst",
		"LongOctalConst",
		"UnsignedOctalConst",
		"IntIntConst",
		"LongIntConst",
		"UnsignedIntConst",
		"IntHexConst",
		"LongHexConst",
		"UnsignedHexConst",
		"DOT",
		"VARARGS",
		"MOV",
		"CTRL",
		"TRANSPORT_DECL",
		"CTRL_DECL",
		"MACHINE_DECL",
		"SOCKET_LIST",
		"SHORT_TRACE_FILE",
		"SHORT_TRACE_OP_LINE",
		"SHORT_TRACE_DELTA_LINE",
		"SHORT_TRACE_DELTA",
		"OP_PART",
		"FIELD_DECL",
		"SET",
		"IDLE",
		"COND_DECL",
		"MUX_DECL",
		"DATA_TRIGGER_DECL",
		"START_SUB_DECL",
		"END_SUB_DECL",
		"SUB_PROGRAM",
		"OVERLAY_DECL",
		"TESTBENCH_DECL",
		"TB_FILENAME",
		"TB_ENTITY",
		"LOR",
		"EOL",
		"ASSIGN",
		"ID",
		"ASSIGN_VHDL",
		"LPAREN",
		"COMMA",
		"RPAREN",
		"BXOR",
		"LAND",
		"LNOT",
		"MINUS",
		"\"machine\"",
		"\"fu\"",
		"\"mux\"",
		"\"field\"",
		"\"datatrigger\"",
		"\"startSub\"",
		"\"endSub\"",
		"\"overlay\"",
		"\"true\"",
		"\"false\"",
		"\"sockets\"",
		"LCURLY",
		"RCURLY",
		"\"generics\"",
		"\"exports\"",
		"\"entity\"",
		"\"testbench\"",
		"MACRO_DEF",
		"COLON",
		"\"mov\"",
		"\"ctrl\"",
		"\"set\"",
		"\"idle\"",
		"\"nop\"",
		"\"transport\"",
		"LTE",
		"\"control\"",
		"PERIOD",
		"PLUS",
		"DIV",
		"STAR",
		"CharLiteral",
		"StringLiteral",
		"QUESTION",
		"PTR",
		"LBRACKET",
		"RBRACKET",
		"EQUAL",
		"NOT_EQUAL",
		"LT",
		"GTE",
		"GT",
		"DIV_ASSIGN",
		"PLUS_ASSIGN",
		"INC",
		"MINUS_ASSIGN",
		"DEC",
		"STAR_ASSIGN",
		"MOD",
		"MOD_ASSIGN",
		"RSHIFT",
		"RSHIFT_ASSIGN",
		"LSHIFT",
		"LSHIFT_ASSIGN",
		"BAND",
		"BAND_ASSIGN",
		"BNOT",
		"BOR",
		"BOR_ASSIGN",
		"BXOR_ASSIGN",
		"Whitespace",
		"Comment",
		"SL_COMMENT",
		"ASM_SL_COMMENT",
		"CPP_SL",
		"Escape",
		"Digit",
		"LongSuffix",
		"UnsignedSuffix",
		"FloatSuffix",
		"Exponent",
		"Number"
	};
	
	/**
	 * Each long holds 64 membership bits of an antlr BitSet: type t is a member when bit t mod 64
	 * of word t / 64 is set, so type 70, for example, would be bit 6 of the second word.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 143060618986787088L, 0L, 0L};
		return data;
	}
	/**
	 * Node types that start a line; file, sub_program and overlay test it to decide whether to
	 * call line again.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4611686027016273920L, 824633720832L, 0L, 0L};
		return data;
	}
	/**
	 * Node types tested before calling constant in the machine, fu, field and mux declarations.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 422315544281088L, 0L, 0L};
		return data;
	}
	/**
	 * Node types accepted as an operation by op_part and instruction_line; it has to stay in step
	 * with the cases in op, which throws for any other type.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
}
