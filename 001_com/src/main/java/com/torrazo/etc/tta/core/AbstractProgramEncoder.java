/*
 * Encodes a sub-program's instructions into a program control word (PCW) in two passes over the
 * same calls. The analysis pass collects every socket with nonzero-width idle field or no-trigger
 * bits, and records which of them the moves and sets actually program. At its end, it builds a
 * DefaultPCW over the sockets to drive, registers it on the machine, and sets the decoder widths.
 * The encode pass then brackets each instruction with startInstruction and endInstruction, and
 * addMove, addSet and addIdle write socket parts into the PCW. Calls must run in order:
 * startAnalysisPass, instructions, endAnalysisPass, startEncodePass, instructions, endEncodePass.
 */
package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.IMux;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Logger;

public abstract class AbstractProgramEncoder implements IProgramEncoder {

	private IMachine _machine;

	private boolean _isAnalysis;

	private IPCW _pcw;

	private Logger _log = Logger.getLogger("com.torrazo.etc.tta");

	private String _subProgramName;

	/**
	 * Sockets that have nonzero-width idle field bits or no-trigger bits; rebuilt by each
	 * startAnalysisPass and set to null by endEncodePass.
	 */
	private LinkedHashSet _allProgramableSockets;

	private LinkedHashSet _programmedSockets;

	/**
	 * Every source, sink and mux select socket that addMove sees, whether or not it needs bits;
	 * all of them gain sub-program membership even if the PCW does not drive them.
	 */
	private LinkedHashSet _referencedSockets;

	private boolean _doneAnalysis;

	private boolean _doneEncoding;

	/**
	 * When true the PCW holds only the sockets programmed during analysis; when false it holds
	 * every programmable socket.
	 */
	public abstract boolean onlyDriveUsedSockets();

	public int getNumberOfAnalysisPasses() {
		return 1;
	}

	public AbstractProgramEncoder(String subProgramName, IMachine machine) {
		_machine = machine;
		_subProgramName = subProgramName;
		_pcw = null;
		_doneAnalysis = false;
		_doneEncoding = false;
		_referencedSockets = new LinkedHashSet();

	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#startAnalysisPass()
	 */
	public void startAnalysisPass() {
		// Only a warning; a repeated analysis still runs and rebuilds both socket sets from
		// scratch.
		if (_doneAnalysis) {
			_log.warning("Calling analysis again on program encoder");
		}
		_isAnalysis = true;
		// Sockets programmed by the moves and sets seen during analysis
		_programmedSockets = new LinkedHashSet();
		_allProgramableSockets = new LinkedHashSet();
		ISocketInstance[] fields = _machine.getFieldValueSockets();

		// Field sockets can be programmed
		for (int i = 0; i < fields.length; i++) {
			ISocketInstance socket = fields[i];
			if (_socketNeedsControlBits(socket)) {
				_allProgramableSockets.add(socket);
			}
		}

		// Trigger sockets can also be programmed
		ITransport[] transports = _machine.getTransports();
		for (int i = 0; i < transports.length; i++) {
			ISocketInstance[] srcs = transports[i].getSources();
			for (int j = 0; j < srcs.length; j++) {
				ISocketInstance socket = srcs[j];
				if (_socketNeedsTriggerBits(socket)) {
					_allProgramableSockets.add(socket);
				}
			}
			ISocketInstance[] dests = transports[i].getSinks();
			for (int k = 0; k < dests.length; k++) {
				ISocketInstance socket = dests[k];
				if (_socketNeedsTriggerBits(socket)) {
					_allProgramableSockets.add(socket);
				}
			}
		}
		// With no PCW, addIdle writes nothing until endAnalysisPass builds a new one.
		_pcw = null;
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#endAnalysisPass()
	 */
	public boolean endAnalysisPass() {
		_doneAnalysis = true;
		_isAnalysis = false;
		// Every socket that analysis saw programmed must be one the machine can program; otherwise
		// each offending socket is logged and encoding stops.
		if (!_allProgramableSockets.containsAll(_programmedSockets)) {
			String errorMessage = "Program for "
					+ _subProgramName
					+ " appears to control some socket control lines that aren't available - report this bug";
			_log.severe(errorMessage);
			// Pin down the bad sockets with warnings
			Iterator programmed = _programmedSockets.iterator();
			while (programmed.hasNext()) {
				ISocketInstance socket = (ISocketInstance) programmed.next();

				if (!_allProgramableSockets.contains(socket)) {
					_log.severe("Socket " + socket.getFU().getName() + '.'
							+ socket.getName() + " programmed but not available");
				}
			}
			throw new Error(errorMessage);
		}
		LinkedHashSet socketsToDrive = onlyDriveUsedSockets() ? _programmedSockets
				: _allProgramableSockets;
		Iterator sockets = socketsToDrive.iterator();
		while (sockets.hasNext()) {
			ISocketInstance socket = (ISocketInstance) sockets.next();
			socket.addSubProgramMembership(_subProgramName);
		}
		Iterator referencedSocketsIt = _referencedSockets.iterator();
		while (referencedSocketsIt.hasNext()) {
			ISocketInstance socket = (ISocketInstance) referencedSocketsIt
					.next();
			socket.addSubProgramMembership(_subProgramName);
		}
		// The iteration order of the chosen set fixes the order of parts in the PCW, and the
		// decoder's input and output widths both equal the PCW's total width.
		_pcw = new DefaultPCW(
				(ISocketInstance[]) socketsToDrive.toArray(new ISocketInstance[0]));
		_machine.setPCW(_subProgramName, _pcw);

		_machine.setDecoderInWidth(_subProgramName, _pcw.getWidth());
		_machine.setDecoderOutWidth(_subProgramName, _pcw.getWidth());

		_logPCW(_machine);
		return true;
	}

	/**
	 * A null idle field counts the same as a zero-width one: the socket needs no field bits.
	 */
	private boolean _socketNeedsControlBits(ISocketInstance socket) {
		IBits fieldIdleBits = socket.getIdleFieldBits();
		boolean needsBits = fieldIdleBits != null
				&& fieldIdleBits.getWidth() != 0;
		return needsBits;
	}

	private boolean _socketNeedsTriggerBits(ISocketInstance socket) {
		IBits srcNoTriggerBits = socket.getNoTriggerBits();
		boolean needsBits = srcNoTriggerBits != null
				&& srcNoTriggerBits.getWidth() != 0;
		return needsBits;
	}

	private void _logPCW(IMachine machine) {
		IPCW pcw = machine.getPCW(_subProgramName);
		// Bit ranges are assigned downward from the most significant bit, trigger before field
		// within a socket. For example, a 10-bit PCW whose first socket has 1 trigger bit and 3
		// field bits logs 9..9 and then 8..6.
		int MSB = pcw.getWidth() - 1;
		_log.fine("Instruction Encoding " + _subProgramName + ": ("
				+ (MSB + 1) + " bits)");

		ISocketInstance[] parts = pcw.getSockets();
		for (int i = 0; i < parts.length; i++) {
			ISocketInstance s = parts[i];
			if (_socketNeedsTriggerBits(s)) {
				IBits triggerBits = s.getNoTriggerBits();
				int bitWidth = triggerBits.getWidth();
				int pcwStart = MSB;
				int pcwEnd = MSB - bitWidth + 1;
				MSB -= bitWidth;
				_log.fine("  " + pcwStart + ".." + pcwEnd + ": trigger "
						+ s.getFU().getName() + "." + s.getName());
			}
			if (_socketNeedsControlBits(s)) {
				IBits fieldBits = s.getIdleFieldBits();
				int bitWidth = fieldBits.getWidth();
				int pcwStart = MSB;
				int pcwEnd = MSB - bitWidth + 1;
				MSB -= bitWidth;
				_log.fine("  " + pcwStart + ".." + pcwEnd + ": field "
						+ s.getFU().getName() + "." + s.getName());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#startEncodePass()
	 */
	public void startEncodePass() {
		if (_doneEncoding) {
			_log.warning("Calling encoding again on program encoder");
		}
		_isAnalysis = false;
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#endEncodePass()
	 */
	public void endEncodePass() {
		_doneEncoding = true;
		_pcw = null;
		_allProgramableSockets = null;
		_referencedSockets = null;
		_programmedSockets = null;
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#startInstruction()
	 */
	public void startInstruction() {
		// During analysis no PCW exists, so there is nothing to clear.
		if (_isAnalysis)
			return;
		_pcw.setNull();
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#addMove(com.torrazo.etc.tta.model.ITransport)
	 */
	public void addMove(ITransport move) {
		ISocketInstance[] sources = move.getSources();

		// Deal with Trigger bits of sources and sinks first
		for (int i = 0; i < sources.length; i++) {
			ISocketInstance socket = sources[i];
			// Sources are referenced even when they need no trigger bits, so they still get
			// sub-program membership.
			_referencedSockets.add(socket);

			if (_socketNeedsTriggerBits(socket)) {
				if (_isAnalysis) {
					_programmedSockets.add(socket);
				} else {
					_pcw.setPart(socket, socket.getTriggerBits());
				}
			}
		}

		ISocketInstance[] sinks = move.getSinks();
		for (int i = 0; i < sinks.length; i++) {
			ISocketInstance socket = sinks[i];
			_referencedSockets.add(socket);

			if (_socketNeedsTriggerBits(socket)) {
				if (_isAnalysis) {
					_programmedSockets.add(socket);
				} else {
					_pcw.setPart(socket, socket.getTriggerBits());
				}
			}
		}
		
		ITransport transportForMove = _machine.getTransport(move);
		if (!(transportForMove instanceof IMux)) {
			String errorMessage = "Unable to encode movement as there is no unit to do it "
					+ move;
			_log.severe(errorMessage);
			throw new Error(errorMessage);
		}
		// Only a one-to-one move on a mux can be encoded: the mux's "sel" socket gets the coded
		// field bits for the single source. Trigger bits have already been recorded or written
		// before a multi-socket move is rejected.
		if (sources.length == 1 && sinks.length == 1) {
			IMux mux = (IMux) transportForMove;
			ISocketInstance select = mux.getAssociatedFU().getSocket("sel");
			_referencedSockets.add(select);
			if (_socketNeedsControlBits(select)) {
				if (_isAnalysis) {
					_programmedSockets.add(select);
				} else {
					_pcw.setPart(select, select.getCodedFieldBits(sources[0]));
				}
			}
			return;
		}
		String errorMessage = "Unable to encode move as it references multiple sockets "
				+ move;
		_log.severe(errorMessage);
		throw new Error(errorMessage);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#addSet(com.torrazo.etc.tta.model.ISocketInstance, com.torrazo.etc.tta.model.IBits)
	 */
	public void addSet(ISocketInstance socket, IBits control) {
		// A socket without control bits is ignored in both passes, so its control value is dropped
		// without error.
		if (_socketNeedsControlBits(socket)) {
			if (_isAnalysis) {
				_programmedSockets.add(socket);
			} else {
				_pcw.setPart(socket, control);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#addIdle(com.torrazo.etc.tta.model.ISocketInstance)
	 */
	public void addIdle(ISocketInstance socket) {
		// Reads _programmedSockets, so it needs a prior startAnalysisPass. It acts only on sockets
		// programmed during analysis and only once a PCW exists. A one-bit trigger is replaced by
		// a single 'X' bit; wider triggers are left unchanged.
		if (_programmedSockets.contains(socket) && _pcw != null) {
			IBits trigger = socket.getTriggerBits();
			if (trigger.getWidth() == 1) {
				trigger = new DefaultBits(String.valueOf('X'));
				_pcw.setPart(socket, trigger);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.tta.model.IProgramEncoder#endInstruction()
	 */
	public IBits endInstruction() {
		// Analysis builds no bits, so it returns null; during encoding the bits are the whole PCW
		// for this instruction.
		if (_isAnalysis)
			return null;
		return _pcw.getBits();
	}

}
