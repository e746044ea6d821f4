package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.IMux;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IInstructionPacker;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IPCW;
import com.torrazo.etc.tta.model.IProgramEncoder;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Logger;

public class CompressedProgramEncoder implements IProgramEncoder {
	
	private IMachine _machine;
	
	/* Encoder states */
	
	private static final int _START = 0;
	/**
	 * State after the first startAnalysisPass; _pcw is still null here, so the add calls only fill
	 * the socket sets.
	 */
	private static final int _ANAL_1 = 1;
	/**
	 * State during the second pass, when the PCW exists and each instruction is fed to the
	 * packer's analysis.
	 */
	private static final int _ANAL_2 = 2;
	/**
	 * Set only by startEncodePass, and only from _ANAL_2; endInstruction then returns compressed
	 * bits.
	 */
	private static final int _CODE = 3;
	
	/**
	 * Starts at _START (0, set in the constructor) and advances one step per startAnalysisPass or
	 * startEncodePass call.
	 */
	private int _state;
	
	/* Current PCW */
	private IPCW _pcw;
	
	/* Logging details */
	private Logger _log = Logger.getLogger("com.torrazo.etc.tta");
	
	/* Deals with the instruction compression */
	private IInstructionPacker _instPacker;
	
	private String _subProgramName;
	
	/* Sockets which are programmable */
	private LinkedHashSet _allProgramableSockets;
	
	/* Sockets programmed by the subprogram */
	private LinkedHashSet _programmedSockets;
	
	/* Sockets referenced by the subprogram */
	private LinkedHashSet _referencedSockets;
	
	
	public CompressedProgramEncoder(String subProgramName, IMachine machine) {
		_machine = machine;
		_subProgramName=subProgramName;
		_pcw = null;
		_state = 0; /* Start */
	}

	public int getNumberOfAnalysisPasses() {
		return 2;
	}

	public void startAnalysisPass() {
		
		switch(_state) {
		case _START:
			/* Go through and find all the programmable sockets */
			/* Clear the state */
			_programmedSockets = new LinkedHashSet();
			// LinkedHashSets hold each socket once and iterate in first-insertion order, which
			// later fixes the order of sockets in the PCW.
			_allProgramableSockets = new LinkedHashSet();
			_referencedSockets = new LinkedHashSet();
			/* Work through all the functional unit inputs first*/
			{
				// Field-value sockets qualify by non-empty idle field bits; the transport sources
				// and sinks below qualify by non-empty no-trigger bits.
				ISocketInstance[] fields = _machine.getFieldValueSockets();
				
				for(int i=0;i<fields.length;i++) {
					ISocketInstance socket = fields[i];
					if (_socketNeedsControlBits(socket)) {
						_allProgramableSockets.add(socket);
					}
				}
			}
			/* Now work through the transports */
			{
				ITransport[] transports = _machine.getTransports();
				
				for(int i=0;i<transports.length;i++) {
					{
						ISocketInstance[] srcs = transports[i].getSources();
						for(int j=0;j<srcs.length;j++) {
							ISocketInstance socket = srcs[j];
							if (_socketNeedsTriggerBits(socket)) {
								_allProgramableSockets.add(socket);
							}
						}
					}
					{
						ISocketInstance[] dests = transports[i].getSinks();
						for(int k=0;k<dests.length;k++) {
							ISocketInstance socket = dests[k];
							if (_socketNeedsTriggerBits(socket)) {
								_allProgramableSockets.add(socket);
							}
						}
					}
				}
			}
			_state = _ANAL_1;
			break;
		case _ANAL_1:
			_state = _ANAL_2;
			break;
		default:
			{
				// Reached by a third startAnalysisPass call, from _ANAL_2 or _CODE.
				String errorMessage = "Program Encoder run too many times";
				_log.severe(errorMessage);
				throw new Error(errorMessage);
			}
		}
		
	}

	public boolean endAnalysisPass() {
		
		switch(_state) {
		
		case _ANAL_1:
			
			// Every socket programmed in the first pass must be one found by startAnalysisPass;
			// otherwise each unavailable one is logged before the Error.
			if (!_allProgramableSockets.containsAll(_programmedSockets)) {
				String errorMessage = "Program for " + _subProgramName +
					" appears to control some socket control lines that aren't available - report this bug";
				_log.severe(errorMessage);
				{
					Iterator programmed = _programmedSockets.iterator();
					
					while(programmed.hasNext()) {
						ISocketInstance socket = (ISocketInstance) programmed.next();
						if (!_allProgramableSockets.contains(socket)) {
							_log.severe("Socket " + socket.getFU().getName() + '.' + socket.getName() + " programmed but not available");
						}
					}
				}
				throw new Error(errorMessage);
			}
			/* First pass, see what sockets need included */
			_pcw = new DefaultPCW((ISocketInstance[])_programmedSockets.toArray(new ISocketInstance[0]));
			// The PCW takes the programmed sockets in first-use order and is registered under the
			// sub-program name, where _logPCW and the later decoder settings find it.
			_machine.setPCW(_subProgramName, _pcw);
			/* Now make the instruction packer to analyse */
			_instPacker = new DefaultInstructionPacker();
			// The packer is sized to the full PCW width, which also becomes the decoder output
			// width after the second pass.
			_instPacker.startInstructionPacker(_pcw.getWidth());
			/* Do all the book keeping for the socket links */
			{
				Iterator referencedSocketsIt = _referencedSockets.iterator();
				while(referencedSocketsIt.hasNext()) {
					ISocketInstance socket = (ISocketInstance)referencedSocketsIt.next();
					// Every referenced socket is tagged with this sub-program's name, including
					// sockets that take no bits.
					socket.addSubProgramMembership(_subProgramName);
				}
			}
			/* Report the details of the packing */
			_logPCW(_machine);
			break;
		case _ANAL_2:
			/* Get the instruction packer to do the analysis */
			_instPacker.buildDecoderIOMap(_instPacker.getStuckAtZero(), _instPacker.getStuckAtOne(), _instPacker.getSameAs(), _instPacker.getOppositeOf());
			/* Now get the map */
			{
				// The map is built from the packer's stuck-at-zero, stuck-at-one, same-as and
				// opposite-of results. Its input width is the packed instruction length, and its
				// output width is the PCW width.
				int[] decoderMap = _instPacker.getDecoderIOMap();
				_instPacker.logDecoderIOMap(decoderMap);
				_machine.setDecoderIOMap(_subProgramName, decoderMap);
				_machine.setDecoderInWidth(_subProgramName, _instPacker.getInstLength());
				_machine.setDecoderOutWidth(_subProgramName, _pcw.getWidth());
			}
			break;
		// Covers _START and _CODE, where ending a pass does nothing.
		default:
			/* Just let slip by */
			break;
		}
		
		// Always true; failures are reported by throwing Error instead.
		return true;
	}

	private boolean _socketNeedsControlBits(ISocketInstance socket) {
		IBits fieldIdleBits = socket.getIdleFieldBits();
		boolean needsBits = (fieldIdleBits != null) && (fieldIdleBits.getWidth() != 0);
		return needsBits;
	}

	private boolean _socketNeedsTriggerBits(ISocketInstance socket) {
		IBits srcNoTriggerBits = socket.getNoTriggerBits();
		boolean needsBits = (srcNoTriggerBits != null) && (srcNoTriggerBits.getWidth() != 0);
		return needsBits;
	}
	
	private void _logPCW(IMachine machine) {
		IPCW pcw = machine.getPCW(_subProgramName);
		
		// MSB walks down from the top PCW bit, and each socket's trigger bits are logged before
		// its field bits. Example: with width 10, a socket with 2 trigger bits and 3 field bits
		// logs 9..8 then 7..5, leaving MSB at 4.
		int MSB = pcw.getWidth() - 1;
		
		 _log.fine("Instruction Encoding " + _subProgramName + ":" + " (" + (MSB+1) + " bits)");
		{
			ISocketInstance[] parts = pcw.getSockets();
			for(int i=0; i<parts.length; i++) {
				ISocketInstance s = parts[i];
				
				if (_socketNeedsTriggerBits(s)) {
					IBits triggerBits = s.getNoTriggerBits();
					int bitWidth = triggerBits.getWidth();
					int pcwStart = MSB;
					int pcwEnd = MSB - bitWidth + 1;
					MSB -= bitWidth;
					_log.fine("  " + pcwStart + ".." + pcwEnd + ": trigger " + s.getFU().getName() + "." + s.getName());
				}
				if (_socketNeedsControlBits(s)) {
					IBits fieldBits = s.getIdleFieldBits();
					int bitWidth = fieldBits.getWidth();
					int pcwStart = MSB;
					int pcwEnd = MSB - bitWidth + 1;
					MSB -= bitWidth;
					_log.fine("  " + pcwStart + ".." + pcwEnd + ": field " + s.getFU().getName() + "." + s.getName());
				}
			}
		}
		
	}

	public void startEncodePass() {
		
		// Only _ANAL_2 is accepted, so starting encoding before both analysis passes, or a second
		// time, throws.
		if (_state != _ANAL_2) {
			String errorMessage = "Encode pass started without completing " + getNumberOfAnalysisPasses() + " analysis passes";
			_log.severe(errorMessage);
			throw new Error(errorMessage);
		}
		
		_state = _CODE;
		
	}

	/**
	 * Drops the sets and the packer; _state stays _CODE, and the PCW and the machine settings are
	 * kept.
	 */
	public void endEncodePass() {
		/* Finished with these */
		_allProgramableSockets = null;
		_referencedSockets = null;
		_programmedSockets = null;
		_instPacker = null;
	}

	public void startInstruction() {
		// _pcw is null throughout the first pass, so nothing is reset there.
		if (_pcw != null)
			_pcw.setNull();
	}

	public void addMove(ITransport move) {
		
		/* Add the source socket trigger bits */
		ISocketInstance[] sources = move.getSources();
		for(int i=0;i<sources.length;i++) {
			ISocketInstance socket = sources[i];
			
			// Sockets are recorded even when they take no trigger bits, and before the mux and
			// one-to-one checks below.
			_referencedSockets.add(socket);
			
			if (_socketNeedsTriggerBits(socket)) {
				_programmedSockets.add(socket);
				if (_pcw != null)
					_pcw.setPart(socket, socket.getTriggerBits());
			}
		}
		
		/* Add the destination socket trigger bits */
		ISocketInstance[] sinks = move.getSinks();
		for(int i=0;i<sinks.length;i++) {
			ISocketInstance socket = sinks[i];
			
			_referencedSockets.add(socket);
			
			if (_socketNeedsTriggerBits(socket)) {
				_programmedSockets.add(socket);
				if (_pcw != null)
					_pcw.setPart(socket, socket.getTriggerBits());
			}
		}
		
		/* Must be a multiplexor to accept moves */
		ITransport transportForMove = _machine.getTransport(move);
		
		// The machine must map the move to an IMux, whose FU's "sel" socket is then programmed.
		if (!( transportForMove instanceof IMux )) {
			String errorMessage = "Unable to encode movement as there is no unit to do it " + move;
			_log.severe(errorMessage);
			throw new Error(errorMessage);
		}
		
		/* Only one to one moves allowed */
		if (sources.length != 1 || sinks.length != 1) {
			String errorMessage = "Unable to encode move as it references multiple sockets " + move;
			_log.severe(errorMessage);
			throw new Error(errorMessage);
		}
		
		
		{
			IMux mux = (IMux) transportForMove;
			// The select socket is looked up by the fixed name "sel". Its bits come from
			// getCodedFieldBits for sources[0], the only source the check above allows.
			ISocketInstance select = mux.getAssociatedFU().getSocket("sel");
			
			_referencedSockets.add(select);
			
			if (_socketNeedsControlBits(select)) {
				_programmedSockets.add(select);
				/* Select must be attached to the functional unit */
				if (_pcw != null)
					_pcw.setPart(select, select.getCodedFieldBits(sources[0]));
			}
		}

	}

	public void addSet(ISocketInstance socket, IBits control) {
		
		_referencedSockets.add(socket);
		
		// Only sockets with control bits take the caller's bits; others are just recorded as
		// referenced.
		if (_socketNeedsControlBits(socket)) {
			_programmedSockets.add(socket);
			if (_pcw != null)
				_pcw.setPart(socket, control);
		}
	}

	public void addIdle(ISocketInstance socket) {
		
		// Only sockets programmed during the first pass are touched, and only once the PCW exists.
		if (_programmedSockets.contains(socket) && _pcw != null) {
			IBits trigger = socket.getTriggerBits();
			// A one-bit trigger is replaced by the don't-care "X"; wider triggers are left
			// unchanged.
			if (trigger.getWidth() == 1) {
				trigger = new DefaultBits(String.valueOf('X'));
				_pcw.setPart(socket, trigger);
			}
		}
		
	}

	public IBits endInstruction() {

		switch( _state ) {
		
		case _CODE:
			// Compresses the filled PCW using the decoder map and input width stored on the
			// machine at the end of the second pass.
			return _instPacker.compressInstruction(_machine.getDecoderIOMap(_subProgramName), _pcw.getBits(), _machine.getDecoderInWidth(_subProgramName));
		case _ANAL_1:
			/* Nothing to do here */
			return null;
		case _ANAL_2:
			// The packer accumulates each instruction's PCW bits; both analysis passes return
			// null.
			_instPacker.analyseInstruction(_pcw.getBits());
			return null;
		default:
			// Reached in _START, when an instruction is ended before any analysis pass has begun.
			throw new Error("Your program reaches the parts of the code that other programs don't reach");
		}

	}

}
