package com.torrazo.etc.tta.svg;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.ISocketInstance;
import com.torrazo.etc.tta.model.ITransport;

import java.util.HashSet;
import java.util.logging.Logger;

public class SequenceFU 
{
	private Logger _log = Logger.getLogger("com.torrazo.etc.tta.svg");

    public interface IFUWidth
    {
        public int getFUWidth(IFUInstance fu);
    }

    /* Class representing a Transport */
    private class _IntTransport 
    {
        int number;
        public int[] sources;
        public int[] sinks;
    };

    /*
     * FUs 
     * Transports
     */
    _IntTransport[] _transports;
    _IntTransport[][] _FUNumToTransports2;
    IFUInstance[] _FUs;
    int[] _fu_width;
    int[][] preferredSuccessorFU;

    /* Branch and bound problem bounds */
    Sequence _bound;

    /* A sequence of the FUs */
    private class Sequence {
        /* Cost */
        int _currentCost;

        /* Ordering of the FUS */
        int[] _fu_sequence;

        /* positions of FU in sequence */
        int[] _fu_used;

        /* Open transports and how many there are */
        int[] _openTransports;
        int _numOpenTransports;

        public Sequence() {
            _currentCost = 0;

            /* Store all the open transports */
            _openTransports = new int[_transports.length];
            for (int j = 0; j < _openTransports.length; j++) {
                _openTransports[j] = -1;
            }
            _numOpenTransports = 0;

            /* Initalise the FUs */
            int nFU = _FUs.length;
            _fu_sequence = new int[nFU];
            _fu_used = new int[nFU];
            for (int i = 0; i < nFU; i++) {
                _fu_sequence[i] = -1;
                _fu_used[i] = -1;
            }
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(_currentCost);
            sb.append(": ");
            for (int i = 0; i < _fu_sequence.length; i++) {
                int FUnum = _fu_sequence[i];
                if (FUnum == -1) {
                    continue; // skip holes...
                }
                IFUInstance fu = _FUs[FUnum];
                sb.append(fu.getName());
                sb.append(" ");
            }
            String s = sb.toString();
            return s;
        }

        public IFUInstance[] getSequence()
        {
            IFUInstance[] fu_array = new IFUInstance[ _fu_sequence.length ];
            for (int i = 0; i < _fu_sequence.length; i++) {
                // Every slot must be filled, because a -1 entry cannot index _FUs.
                fu_array[i] = _FUs[_fu_sequence[i]];
            }
            return fu_array;
        }

        public String info() 
        {
            StringBuffer sb = new StringBuffer();
            sb.append("FU mapping:\n");
            for (int i = 0; i < _fu_sequence.length; i++) {
                sb.append(i);
                sb.append(": ");
                // The index i is used both as a sequence slot and as an FU number here. This
                // relies on both arrays having one entry per FU.
                sb.append(_FUs[i].getName());
                sb.append(" width=");
                sb.append(_fu_width[i]);
                sb.append(" used=");
                sb.append(_fu_used[i]);
                sb.append("\n");
            }
            sb.append("Transport Graph:\n");
            for( int i = 0; i < _FUNumToTransports2.length; i++ ){
                _IntTransport[] transport = _FUNumToTransports2[i];
                sb.append("FU " + i + " " + _FUs[i].getName()+
                          " connects to "+transport.length+" transports\n");
                int tNum = 0;
                for( int j = 0; j < transport.length;j++ ){
                    _IntTransport t = transport[j];
                    sb.append(" "+tNum+": ");
                    for( int sinkNum=0;sinkNum < t.sinks.length;sinkNum++ ){
                        sb.append(t.sinks[sinkNum]+"-"+
                                  _FUs[t.sinks[sinkNum]].getName()+" ");
                    }
                    sb.append("  <-  ");
                    for( int sourceNum=0;sourceNum < t.sources.length;sourceNum++ ){
                        sb.append(t.sources[sourceNum]+"-"+
                                  _FUs[t.sources[sourceNum]].getName()+" ");
                    }
                    tNum++;
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    };

    /* Branch and bound search threads... NOT USED
     * Thread to go down one brach of the tree */
    public class BBWorker extends Thread 
    {
        public void run() {
            Sequence sequence = new Sequence();
            /* Do the recursively search */
            doBB(_FUs, sequence);
        }
    }

    /* Get the index of the FU from the complete sequence */
    public int getIndexOf(IFUInstance[] FUs, IFUInstance fu) 
    {
        for (int i = 0; i < FUs.length; i++) {
            if (FUs[i] == fu) {
                return i;
            }
        }
        return -1;
    }

    /* 
     * Initalse a map between FU and transport numbers to their connected transports
     * Put all of the transports from the main machine into an array
     */
    public void initialiseTransportMap(IFUInstance[] FUs, IMachine m) 
    {
       // Raw HashSets are used here; the cast on toArray below depends on them holding only
       // _IntTransport.
       HashSet[] FUNumToTransportsHash = new HashSet[FUs.length];

       for (int i = 0; i < FUs.length; i++){
            FUNumToTransportsHash[i] = new HashSet();
       }

        ITransport[] transports = m.getTransports();

        _transports = new _IntTransport[transports.length];

        /* Walk through all of the transports */
        for (int i = 0; i < transports.length; i++) {
            ITransport objTransport = transports[i];
            ISocketInstance[] sources = objTransport.getSources();
            ISocketInstance[] sinks = objTransport.getSinks();

            /* Store the array of sources and sinks */
            _IntTransport intTransport = new _IntTransport();
            _transports[i] = intTransport;
            intTransport.number = i;
            intTransport.sinks = new int[sinks.length];
            intTransport.sources = new int[sources.length];

            /* Store each source in the transport */
            for (int j = 0; j < sources.length; j++) {
                int FUnum = getIndexOf(FUs, sources[j].getFU());
                intTransport.sources[j] = FUnum;
                // Every socket's FU must be present in FUs. getIndexOf returns -1 otherwise, and
                // indexing with it throws.
                FUNumToTransportsHash[FUnum].add(intTransport);
            }
            /* Store each sink */
            for (int j = 0; j < sinks.length; j++) {
                int FUnum = getIndexOf(FUs, sinks[j].getFU());
                intTransport.sinks[j] = FUnum;
                // The HashSet keeps one entry per transport for each FU, even when the FU appears
                // as several of its sources and sinks.
                FUNumToTransportsHash[FUnum].add(intTransport);
            }
        }

        _FUNumToTransports2 = new _IntTransport[ FUs.length ][];
        for(int t=0;t<FUs.length;t++){
            _FUNumToTransports2[t] = 
                (_IntTransport[])(_IntTransport[])FUNumToTransportsHash[t].toArray( new _IntTransport[0]);
        }
    }

    /* For each FU, order all FUs by how strongly they connect to it */
    public  void buildPreferredSuccessorArray( ){

        int nFU = _FUs.length;

        preferredSuccessorFU = new int[ _FUs.length][_FUs.length];

        /* Loop through all of the FUs */
        for(int fuNum=0;fuNum < nFU;fuNum++){

            /* A score keeping structure */
            int[] successorCount = new int[ nFU];

            /* Reset scores for first FU base */
            for(int i=0; i < nFU; i++){
                successorCount[i] = 0;
            }

            /* Compute how advantageous it is to have these 
             * next to this FU
             */
            _IntTransport[] transports = _FUNumToTransports2[fuNum];
            for(int t=0;t < transports.length;t++){
                _IntTransport transport = transports[t];

                /* Get a score for each of the sources */
                for(int source=0;source<transport.sources.length;source++){
                    // An FU that is both source and sink of a transport scores twice for it. The
                    // FU itself also scores for its own transports.
                    successorCount[transport.sources[source]]++;
                }
                /* Get a score for each of the sink */
                for(int sink=0;sink<transport.sinks.length;sink++){
                    successorCount[transport.sinks[sink]]++;
                }
            }

            /* Pick the highest scoring FU first and then go down in order of score */
            for(int i=0; i < nFU; i++){
                int successorStrength = -1;
                int successorNum = 0;
                for(int candidate = 0; candidate < nFU; candidate++){
                    if( successorCount[candidate] > successorStrength ){
                        successorNum = candidate;
                        successorStrength = successorCount[candidate];                       
                    }
                }
                preferredSuccessorFU[ fuNum ][i] = successorNum;
                // Marking the taken FU with -1 keeps it out of later rounds, because the strength
                // starts at -1 and the test is strictly greater. FUs with a score of zero are
                // still ranked, so each row ends up as a full ordering of all FUs, with ties going
                // to the lower index.
                successorCount[successorNum] = -1; // Mark this as already having been taken
            }
        }
    }

    /* Find any open transports
     * This is based on taking a FU and finding if it connects
     * to a FU already placed in sequence
     */
    public void addRemoveTransports( Sequence sequence, _IntTransport[] transports){
        for(int t=0;t<transports.length;t++){
            _IntTransport transport = transports[t];
            boolean hasUnplacedEnd = false;
            boolean hasPlacedEnd = false;
            // The scan stops as soon as both kinds of end have been seen, since further ends
            // cannot change the outcome.
            for(int i=0;i<transport.sources.length   && (hasUnplacedEnd == false || hasPlacedEnd == false);i++){
                int FUnum = transport.sources[i];
                if( sequence._fu_used[FUnum] == -1 ){
                    hasUnplacedEnd = true;
                }else{
                    hasPlacedEnd = true;
                }
            }
            for(int i=0;i<transport.sinks.length && (hasUnplacedEnd == false || hasPlacedEnd == false);i++){
                int FUnum = transport.sinks[i];
                if( sequence._fu_used[FUnum] == -1){
                    hasUnplacedEnd = true;
                }else{
                    hasPlacedEnd = true;
                }
            }

            int tNum = transport.number;
            // A transport is open only while it has at least one placed end and one unplaced end.
            // With every end placed, or none, it is closed again.
            if(hasUnplacedEnd && hasPlacedEnd ){
                // The count changes only when the state flips, so calling this repeatedly for the
                // same transport keeps _numOpenTransports equal to the number of non -1 entries.
                if( sequence._openTransports[tNum] == -1 ){
                    sequence._numOpenTransports++;
                }
                sequence._openTransports[tNum] = tNum;
            }else {
                if( sequence._openTransports[tNum] != -1 ){
                    sequence._numOpenTransports--;
                }
                sequence._openTransports[tNum] = -1;
            }
        }
    }

    /* Get the starting place we don't want anything to do as bad as this */
    public void setInitalBound()
    {
        _bound = new Sequence();

        for(int i = 0; i < _FUs.length; i++) {
            // The starting bound is the identity order 0..n-1, so any search result must cost
            // strictly less than it.
            addFUToSequence(_bound, i, i);
        }
    }

    /* Place a FU in position in the sequence
     * and update the open transports
     */
    public void addFUToSequence(Sequence sequence, int fu, int pos) 
    {
        sequence._fu_sequence[pos] = fu;
        sequence._fu_used[fu] = pos;

    	/* Add all of the transports to the sequence
    	 * open transports.
    	 */
        addRemoveTransports( sequence, _FUNumToTransports2[fu]);

        // Cost grows by this FU's width times the transports still open once it is placed, so wide
        // FUs crossed by many open transports are expensive. For example, width 4 with 3 open
        // transports adds 12.
        sequence._currentCost += _fu_width[fu] * sequence._numOpenTransports;
    }   

    /* Remove a FU from te sequence and update
     * open transports
     */
    public void removeLastFromSequence(Sequence sequence, int pos) 
    {
        int fu = sequence._fu_sequence[pos];
        // This must run before addRemoveTransports so the open count is the same one used when the
        // FU was added. Subtracting after recomputing would leave _currentCost drifting during
        // backtracking.
        sequence._currentCost -= _fu_width[fu] * sequence._numOpenTransports;
        sequence._fu_sequence[pos] = -1;
        sequence._fu_used[fu] = -1;

        // Clearing _fu_used first lets this call see the FU as unplaced, which reopens or closes
        // its transports as they were before it was added.
        addRemoveTransports( sequence, _FUNumToTransports2[fu]);
    }

    /* Recursicely place FUS in sequence
     * i.e. all of the sequences of length=pos 
     */
    public void doBB_1(Sequence sequence, int pos, int lastFU )
    {
        /* Have we hit a bound? Stop if we have */
        if (sequence._currentCost >= _bound._currentCost) {
            return;
        }
        /* if we have sequenced all of the FU then this is the cheapest
         * we have seen so far (because we are not > bound) so here
         * is the new bound
         */
        if(pos==sequence._fu_used.length) {
            _log.fine("New Bound>> "+sequence);

            // This is guarded because BBWorker threads may share _bound. Only the ordering is
            // copied, and the _fu_used of _bound is not updated.
            synchronized( _bound){
                _bound._currentCost = sequence._currentCost;
                System.arraycopy( sequence._fu_sequence, 0, _bound._fu_sequence, 0, sequence._fu_sequence.length);
            }
            return;
        }

        int[] nextFUList = preferredSuccessorFU[lastFU];
        for (int i = 0; i < sequence._fu_used.length; i++) {
            int nextFU = nextFUList[i];
            // Candidates are tried in preferred-successor order of the previous FU, so strongly
            // connected FUs are explored first. This tends to lower the bound early.
            if (sequence._fu_used[nextFU] == -1) {
                addFUToSequence(sequence, nextFU, pos);
                doBB_1(sequence, pos + 1, nextFU);
                removeLastFromSequence(sequence, pos);
            }
        }
    }

    /* Same search as doBB_1; the recursion continues through doBB_1 */
    public void doBB_2(Sequence sequence, int pos, int lastFU )
    {
        /* Have we hit a bound? Stop if we have */
        if (sequence._currentCost >= _bound._currentCost) {
            return;
        }
        /* if we have sequenced all of the FU then this is the cheapest
         * we have seen so far (because we are not > bound) so here
         * is the new bound
         */
        if(pos==sequence._fu_used.length) {
            _log.fine("New Bound>> "+sequence);

            synchronized( _bound){
                _bound._currentCost = sequence._currentCost;
                System.arraycopy( sequence._fu_sequence, 0, _bound._fu_sequence, 0, sequence._fu_sequence.length);
            }
            return;
        }

        int[] nextFUList = preferredSuccessorFU[lastFU];
        for (int i = 0; i < sequence._fu_used.length; i++) {
            int nextFU = nextFUList[i];
            if (sequence._fu_used[nextFU] == -1) {
                addFUToSequence(sequence, nextFU, pos);
                doBB_1(sequence, pos + 1, nextFU);
                removeLastFromSequence(sequence, pos);
            }
        }
    }

    /* Find all of the sequences 
     * Start of the recursive cal for the algorithm
     */
    public void doBB(IFUInstance[] FUs, Sequence sequence) 
    {
        int pos = 0;
        int last = 0;

        /* First add all of the FUs that do not have
         * transports or do not have a int a code
         * to the start of the sequence.
         * (Which they will in fact be at afterwards
         */
        for (int i = 0; i < FUs.length; i++) {
            _IntTransport[] transports = _FUNumToTransports2[i];
            /* Place this on the left hand side of the FUs */
            if ((transports.length == 0) || (_fu_width[i] <= 0)) {
                addFUToSequence(sequence, i, pos++);
                last = i;
            }
        }

        /* Now do the recusive call... */
        doBB_1(sequence, pos, last);
    }

    private class GreedySeq
    {
        int[] _seq; // final fu sequence

        int _numPlaced;
        int[] _isPlaced;

        int[][] _succ;
        int[][] _pred;


        public IFUInstance[] getSequence()
        {
            IFUInstance[] fu_array = new IFUInstance[ _seq.length ];
            for (int i = 0; i < _seq.length; i++) {
                fu_array[i] = _FUs[_seq[i]];
                _log.fine("FU layout pos = "+i+"/"+_numPlaced+" FU="+fu_array[i].getName());
            }
            return fu_array;
        }
        
        /**
         * The steps run in order: empty sequence, connection flags, unconnected FUs first, then
         * greedy insertion, then one pass removing and reinserting each FU against the fuller
         * sequence.
         */
        public GreedySeq(IFUInstance[] FUs, IMachine m )
        {
        	_init( FUs, m );
        	_computeSP( FUs, m );
        	_layoutNulls( FUs );
        	_insertRemaining( FUs );
        	_rePlaceAll( FUs );
        }

        private void _insertRemaining( IFUInstance[] FUs )
        {
            for(int i=0; i < FUs.length; i++){
            	_tryPlace(i);
            }
        }

        private void _rePlaceAll( IFUInstance[] FUs )
        {
            for(int i=0; i < FUs.length; i++){
                // _findPos searches only placed entries, so each FU must already be placed here.
                // This holds after _insertRemaining.
                int pos = _findPos(i);
            	_removeFrom(i, pos);
            	_tryPlace(i);
            }
        }
        
        private void _rePlaceAllWireLength( IFUInstance[] FUs )
        {
            for(int i=0; i < FUs.length; i++){
                int pos = _findPos(i);
            	_removeFrom(i, pos);
            	_tryPlaceWireLength(i);
            }
        }
        
        /* place a FU in sequence based on its score. 
         * Score increases with the number placed of
         * of its succ(FUs it tends to goto) and pred(FUs it tends to come from)
         * that have been placed.
         */
        private void _tryPlace( int FUnum){
        	if( _isPlaced[FUnum] == 1 ){
        		return;
        	}
            int pos = _findBestPos(FUnum);
            _insertAt(FUnum,pos);
            
            for(int i=0;i<_succ[FUnum].length;i++){
            	// After placing an FU, its connected FUs are placed depth-first by recursion. The
            	// _isPlaced check at the top stops cycles. Recursion depth can reach the number of
            	// FUs.
            	if( _succ[FUnum][i] + _pred[FUnum][i] == 0 ){
            		continue;
            	}
            	_tryPlace(i);
            }
        }
        
        /* place a FU in sequence based on its score. 
         * Score inreases with the distance weighted number placed of
         * of its succ(FUs it tends to goto) and pred(FUs it tends to come from)
         * that have been placed.
         */
        private void _tryPlaceWireLength( int FUnum){
        	if( _isPlaced[FUnum] == 1 ){
        		return;
        	}
            int pos = _findBestPosWireLength(FUnum);
            _insertAt(FUnum,pos);
        }

        /* Add a FU into the sequence and shift all the right FUs right */
        private void _insertAt(int FUnum, int pos){
            _log.fine("ADD PLACEMENT pos = "+pos+"("+_FUs[FUnum].getTypeName()+") FU= ("+FUnum+")"+_FUs[FUnum].getName());
            // Shifting assumes fewer than _seq.length FUs are placed. Slots at or beyond
            // _numPlaced hold stale values until filled.
            for(int m=_seq.length-1; m > pos; m--){
            	_seq[m] = _seq[m-1];
            }
            _seq[pos] = FUnum;
            _isPlaced[FUnum] = 1;
            _numPlaced++;
        }

        /* remove a pos and shift all the succ position left */
        private void _removeFrom(int FUnum, int pos){

            _log.fine("REMOVE PLACEMENT pos = "+pos+"("+_FUs[FUnum].getTypeName()+") FU= ("+FUnum+")"+_FUs[FUnum].getName());

            // The freed last slot keeps its old value. Only the first _numPlaced entries are
            // meaningful.
            for(int m=pos;m<_seq.length-1;m++){
            	_seq[m] = _seq[m+1]; 
            }
            _isPlaced[FUnum] = 0;
            _numPlaced--;
        }


        /* Find ther position of a FU in sequence */
        private int _findPos( int FUnum )
        {
            for(int i=0; i < _numPlaced;i++){
                if( _seq[i] == FUnum ){
                    return i;
                }
            }
            /* It should not happen */
            return -1;
        }
        
    
        /* Find the best position for a FU in the sequnce */
        private int _findBestPos( int FUnum)
        {
            int numPred = 0;
            int numSucc = 0;

            // The first FU placed into an empty sequence always goes to position 0.
            if( _numPlaced == 0 ){
                return 0;
            }

            /* Get a list of all the FUs this one connect as a source and a sink */
            for(int i=0; i<_succ[FUnum].length;i++){
                numSucc += _succ[FUnum][i];
                numPred += _pred[FUnum][i];
            }

            /* Score all of the places for this FU to go in sequence */
            int bestPos = _numPlaced -1;
            float bestScore = 0;
            for(int candidate=0;candidate<=_numPlaced;candidate++){
                // Score this position
                float score = _scorePos(FUnum, candidate, numPred, numSucc );
                if( score >= bestScore ){
                    bestScore = score;
                    bestPos = candidate;
                }
            }
            return bestPos;
        }

        /* Find the best position for this FU in the sequence weghted by wire length */
        private int _findBestPosWireLength( int FUnum)
        {
            int numPred = 0;
            int numSucc = 0;

            if( _numPlaced == 0 ){
                return 0;
            }

            /* Get a list of all the FUs connected as a source or a sink */
            for(int i=0; i<_succ[FUnum].length;i++){
                numSucc += _succ[FUnum][i];
                numPred += _pred[FUnum][i];
            }
            /* Score all of the places for this FU to go in sequence */
            int bestPos = _numPlaced -1;
            float bestScore = 0;
            for(int candidate=0;candidate<_numPlaced;candidate++){
                // Score this position
                float score = _scorePosWireLength(FUnum, candidate, numPred, numSucc );
                if( score >= bestScore ){
                    bestScore = score;
                    bestPos = candidate;
                }
            }
            return bestPos;
        }

        /* Score how advantagous it is to place this FU in this position */
        private float _scorePos( int FUnum, int pos, float numPred, float numSucc )
        {
            float predToLeft = 0;
            float succToLeft = 0;
            float predToRight = 0;
            float succToRight = 0;

            /* Get a list of all of the dependencies to the left  
             * not taking into account wire length
             */
            for(int i=0; i < pos; i++){
                predToLeft += _pred[FUnum][_seq[i]];
                succToLeft += _succ[FUnum][_seq[i]];
            }

            /* Get a list of all of the dependencies to the right
             * not taking into account wire length
             */
            for(int i=pos; i < _numPlaced; i++){
                predToRight += _pred[FUnum][_seq[i]];
                succToRight += _succ[FUnum][_seq[i]];
            }

            float score = 0;
            /* Add points to get this FU as close to the destianations 
             * as possible this a bit hacky but helps pack
             */
            if( numPred != 0 ){
                score += predToLeft;  // Add if predeccessors on left_
            }
            if( numSucc != 0 ){
                score += succToRight; // Add if succesors on right
            }

            return score;
        }

        /* Score how advantagous it is to place this FU in this position */
        private float _scorePosWireLength( int FUnum, int pos, float numPred, float numSucc )
        {        	
            int nFU = _fu_width.length;
            int[] lengthPredToLeft = new int[nFU ];
            int[] lengthSuccToLeft = new int[nFU];
            int[] lengthPredToRight = new int[nFU];
            int[] lengthSuccToRight = new int[nFU];

            /* Reset the array */
            for(int i=0; i < nFU; i++){
            	lengthPredToLeft[i] = 0;
            	lengthSuccToLeft[i] = 0;
            	lengthPredToRight[i] = 0;
            	lengthSuccToRight[i] = 0;
            }

            /* Reset all of the scores */
            float predToLeft = 0;
            float succToLeft = 0;
            float predToRight = 0;
            float succToRight = 0;
        	
            float predToLeftL = 0;
            float succToLeftL = 0;
            float predToRightL = 0;
            float succToRightL = 0;
            
            /* Get a list of all of the dependencies to the left */
            for(int i=0; i < pos; i++){
            	predToLeft += _pred[FUnum][_seq[i]];
            	succToLeft += _succ[FUnum][_seq[i]];
            	// Counts accumulate as the scan moves away from the slot, so farther FUs are
            	// weighted more. For example, with widths 2 and 3 and one predecessor at the first
            	// of them, the terms are 1*2 and then 1*3, giving 5.
            	predToLeftL += predToLeft * _fu_width[_seq[i]];
            	succToLeftL += succToLeft * _fu_width[_seq[i]];
            }

            /* Get a list of all of the dependencies to the right */
            for(int i=_numPlaced-1; i >= pos; i--){
            	predToRight += _pred[FUnum][_seq[i]];
            	succToRight += _succ[FUnum][_seq[i]];
            	predToRightL += predToRight * _fu_width[_seq[i]];
            	succToRightL += succToRight * _fu_width[_seq[i]];
            }

            /* Successors on the left and predecessors on the right count double */
            float score = -(predToLeftL +
            		succToLeftL*2 +
            		succToRightL +
            		predToRightL*2 );
            
            return score;
        }

        /* Add the FUs that do not connect with any transports at the start of the sequence */

        private void _layoutNulls(IFUInstance[] FUs)
        {
            for (int i = 0; i < FUs.length; i++) {
                _IntTransport[] transports = _FUNumToTransports2[i];
                /* Place this on the left hand side of the FUs */
                if ((transports.length == 0) || (_fu_width[i] <= 0)) {
                	_seq[_numPlaced++] = i;
                	_isPlaced[i] = 1;
                    _log.fine("NULL PLACEMENT pos = "+(_numPlaced-1)+"("+FUs[i].getTypeName()+") FU="+FUs[i].getName());
                }
            }
        }

        /* Set up an empty sequence with no FU placed */
        private void _init( IFUInstance[] FUs, IMachine m)
        {
        	_seq = new int[FUs.length];

        	_numPlaced =0;
        	_isPlaced = new int[FUs.length];
        	for(int i=0; i < _isPlaced.length; i++){
        		_isPlaced[i] = 0;
        	}
        }

        /* Compute source predeccesor array */
        private void _computeSP( IFUInstance[] FUs, IMachine m) 
        {
        	int A;
        	_succ = new int[ FUs.length ][ FUs.length];
        	_pred = new int[ FUs.length ][ FUs.length];

        	for( A = 0; A < FUs.length; A++){
        		for(int B=0;B<FUs.length;B++){
        			_succ[A][B] = 0;
        			_pred[A][B] = 0;
        		}
        	}

        	/* Walk through all of the transports */
        	ITransport[] transports = m.getTransports();
        	for (int t = 0; t < transports.length; t++) {
        		ISocketInstance[] sources = transports[t].getSources();
        		ISocketInstance[] sinks = transports[t].getSinks();

        		/* Walk through all of the sources and sinks */
        		for (int source = 0; source < sources.length; source++) {
        			// This indexes into _FUs, so _setUp must have run before GreedySeq is built.
        			A = getIndexOf(_FUs, sources[source].getFU());
        	
        			for (int sink = 0; sink < sinks.length; sink++) {
        				int B = getIndexOf(_FUs, sinks[sink].getFU());
        				// These entries are 0/1 flags rather than counts; several transports
        				// between the same pair still give 1. _pred is the transpose of _succ.
        				_succ[A][B] = 1;
        				_pred[B][A] = 1;
        			}
        		}
        	}        	
        }
      }

    public IFUInstance[] sequenceFUs(IFUWidth widthInfo,
                                     IFUInstance[] FUs,
                                     IMachine m )
    {
        /* Prepare the arrays for storing the information about transports */
        initialiseTransportMap(FUs, m);

        /* Set up all of the data structures for the computation */
        _setUp(FUs, widthInfo);

        /* generate next successor FU array */
        buildPreferredSuccessorArray();

        /* Set up a bound... */
        setInitalBound();

        /* Now do the search to try to find a good FU sequence */
        GreedySeq s = new GreedySeq( FUs, m );

        return s.getSequence();
    }

    public void _setUp(IFUInstance[] FUs, IFUWidth widthInfo )
    {
        _FUs = FUs;
        int nFU = _FUs.length;

        /* Find the width of all of the FUs */
        _fu_width = new int[nFU];
        for (int i = 0; i < nFU; i++) {
            _fu_width[i] = widthInfo.getFUWidth(_FUs[i]);
        }
    }


}
