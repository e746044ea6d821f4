package com.torrazo.etc.tta.core;

import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.tta.TtaProperties;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IInstructionPacker;

/**
 * Finds which bits of a set of unencoded instructions are constant, equal to or the complement of
 * other bits, and maps each bit onto a shorter encoded instruction. Callers run
 * startInstructionPacker, analyseInstruction for every instruction, buildDecoderIOMap, then
 * compressInstruction.
 */
public class DefaultInstructionPacker implements IInstructionPacker
{    
	private CuspLogger _log = CuspLogger.getLogger();
	
    // Boolean arrays
    //
    // in 2D arrays, first dimension is source of relationship,
    // second is (same / opposite) of 
    
    private boolean[] _stuckAtZero;
    private boolean[] _stuckAtOne;
    /**
     * Relationship matrices are allocated only when pair compression is on; with
     * doStuckAtCompressionOnly set they stay null, and toString then fails once it reaches them.
     */
    private boolean[][] _sameAs;
    private boolean[][] _oppositeOf;
    private int[] _mapping;
    private int _encInstLen;
    
    // "do stuck at compression only" is read from the TTA properties
    
    private boolean _doStuckAtCompressionOnly = 
        TtaProperties.getYesNo ("doStuckAtCompressionOnly");
    
    // when the following constant is true, the instruction packer 
    // will allow "opposite of" instructions to be assigned to
    // one bit. this saves instruction length, but may prevent 
    // further compression.
    
    public static final boolean PACKER_DOES_OPPOSITE_OF = true; 
    
    // do we recognise compile_x (for don't care)  as opposite of anything?
    
    public static final boolean RECOGNISE_X_AS_OPPOSITE = false;

	public boolean[] getStuckAtZero() { return _stuckAtZero; }
	public boolean[] getStuckAtOne() { return _stuckAtOne; }
	public boolean[][] getSameAs() { return _sameAs; }
	public boolean[][] getOppositeOf() { return _oppositeOf; }
	public int[] getDecoderIOMap() { return _mapping; }
	public int getInstLength() { return _encInstLen; }
    
    //  call startInstructionPacker() before attempting to call 
    //  analyseInstruction(), compressInstruction() etc
    
    public void startInstructionPacker (int length)
    {
	    // Every relation starts true and is only cleared by evidence, so after analysis a true
	    // entry means no analysed instruction contradicted it. With no instructions analysed,
	    // every bit counts as both stuck at zero and stuck at one.
	    _stuckAtZero = new boolean[length];
	    _stuckAtOne = new boolean[length];
        
        if (! _doStuckAtCompressionOnly)
        {
    	    _sameAs = new boolean[length][length];
    	    _oppositeOf = new boolean[length][length];
        }
	    
	    boolean[] temp;
	    for(int i=0;i<length;i++)
	    {
	        _stuckAtZero[i]=true;
	        _stuckAtOne[i]=true;
	        
	        if (! _doStuckAtCompressionOnly)
	        {
	            temp = _sameAs[i];
	            for(int j=0;j<length;j++)
	            {
	                temp[j]=true;
	            }
	            
	            temp = _oppositeOf[i];
	            for(int j=0;j<length;j++)
	            {
	                temp[j]=true;
	            }
	        }
	    }
    }
    
    //  analyseInstruction(IBits iword) is called by the instruction 
    //  packer's client with an unencoded instruction.
    //  the instruction packer determines all the types of dependencies that
    //  it knows about and stores this information to be used when compressing
    //  an instruction.
    
	public void analyseInstruction (IBits iword)
	{
	    // The three-value string is indexed by bit position up to getWidth, so the width must not
	    // exceed the length given to startInstructionPacker.
	    String iut = iword.getThreeValueString();
	    
	    for(int i=0;i<iword.getWidth();i++)
	    {
	       	    if(iut.charAt(i)=='1')
	        {
	            _stuckAtZero[i]=false; 
	        }
	        else if(iut.charAt(i)=='0')
	        {
	            _stuckAtOne[i]=false;
	        }
            
            // compare bit pairs unless only "stuck at" compression is done
            
            if (! _doStuckAtCompressionOnly)
            {
	            // j starts at i, so each pair is visited once and both [i][j] and [j][i] are
	            // cleared to keep the matrices symmetric. The diagonal is also visited, which
	            // clears oppositeOf[i][i] whenever bit i is 0, 1 or X.
	            for(int j=i;j<iword.getWidth();j++)
	            {
                    // look for same and opposite
	                
                    if(iut.charAt(i)=='1' && iut.charAt(j)=='0')
                    {
                        _sameAs[i][j]=false;
                        _sameAs[j][i]=false;
                    }
                    else if (iut.charAt(i)=='0' && iut.charAt(j)=='1')
                    {
                        _sameAs[i][j]=false;
                        _sameAs[j][i]=false;
                    }
                    else if ((iut.charAt(i) == '0' || iut.charAt(i) == 'X') && 
	                         (iut.charAt(j) == '0' || iut.charAt(j) == 'X'))
                    {
                        _oppositeOf[i][j]=false;
                        _oppositeOf[j][i]=false;
                    }
                    else if (iut.charAt(i)=='1' && iut.charAt(j)=='1')
                    {
                        _oppositeOf[i][j]=false;
                        _oppositeOf[j][i]=false;
                    }
	            }
            } // if
	    } // for
	}
    
    // get the above data in human-readable form
    
	public String toString(){
	    StringBuffer buffer=new StringBuffer();
	    
	    for(int i=0;i<_stuckAtZero.length;i++){
	        if(_stuckAtZero[i]){
	            buffer.append("@0");
	        }
	        if(_stuckAtOne[i]){
	            buffer.append("@1");
	        }
	        for(int j=i+1;j<_stuckAtZero.length;j++){
	            if(_sameAs[i][j]){
	                buffer.append("="+j);
	            }
	            if(_oppositeOf[i][j]){
	                buffer.append("!"+j);
	            }
	        }
	        buffer.append(", ");
	    }
	    // Drops the trailing ", ". This assumes at least one bit; with zero length setLength(-2)
	    // throws.
	    buffer.setLength(buffer.length()-2);
	    
	    return buffer.toString();	
	}

    // Build an array of bit relationships. There are two 
    // main sections. First, we set fixed status elements 
    // ("bit-stuck-at-0" "bit-stuck-at-1"). Second, we build 
    // up replacement bits (for equality (or complement)).
    
    public void buildDecoderIOMap(boolean[] inStuckAtZero, boolean[] inStuckAtOne, boolean[][] inSameAs, boolean[][] inOppOf){
        int i, k, m; // loop counters
        // Starts at -1 so the first free bit gets encoded number 0; the final value plus one is
        // the encoded length.
        int encoded_bit_no = -1; // number of last bit to be stored in array
        
        _mapping = new int[inStuckAtZero.length]; 
        
        boolean[] currGroup;
        boolean[] currOppositeGroup;
        boolean currOppositeResult;
        
        // note that _mapping array values are:
        // -1 = stuck at zero
        // -2 = stuck at one
        // -3 = unassigned
        // values < 1000000 are the encoded bit number
        // values >= 1000000 are the opposite of encoded bit (value - 1000000)
        
        for(i=0;i<inStuckAtZero.length;i++)
        {
            _mapping[i]=NotAssigned;
        }
        
        // populate with levels of stuckiness
        
        for(i=0;i<inStuckAtZero.length;i++)
        {
            // A bit never seen as 0 or 1 (only X, or nothing analysed) is both stuck at zero and
            // stuck at one. Checking stuck-at-one first maps such a bit to -2.
            if(inStuckAtOne[i]){               
                _mapping[i]=StuckAtONE;
            }
            else if (inStuckAtZero[i]){
                _mapping[i]=StuckAtZERO;
            }
        }

        // calculate and store bit equivalences

        for (i = 0; i < _mapping.length; i++)
        {
            // if not yet assigned
            
            if (_mapping[i] == NotAssigned)
            {
                
                // good. allocate a new bit number, and start building a map of
                // this bit's dependencies.

                encoded_bit_no++;         
                
                if (_doStuckAtCompressionOnly)
                {
                    // just return bit number without reference to dependencies
                    
                    _mapping[i] = encoded_bit_no;
                    
                }
                else{
                    
                    // find actual dependencies 
                    
                    // map the "same as" data. other options are "opposite of" or "stuck at"

                    // invariants: 
                    
                    // * there is a line along the diagonal of the matrix
                    // * connections are mutual, so there's also a line 
                    //   above the diagonal (to the right) also. because
                    //   A = B, implies B = A
                    // * we start building a map from an "empty" matrix
                    //   and head left-to-right				       

                    currGroup = _sameAs[i]; // this bit
                    
                    // This narrows the packer's own _sameAs row in place rather than the inSameAs
                    // argument, so the row is changed for later calls. Once k is accepted, every
                    // later candidate m must also equal k, so the kept set is pairwise equal.
                    // Example: if bit 0 equals 3 and 5, but 3 differs from 5, then 5 is dropped.
                    for (k = i + 1; k < currGroup.length; k++)
                    {
                        // this bit ("i") _is_ same as this other bit ("k")
                        
                        if (currGroup[k])
                        {
                            // remove all other dependencies "this bit" _isn't_ the same as
                            
                            for (m = k; m < currGroup.length; m++)
                            {
                                // these two aren't the same 
                                                                       
                                if (currGroup[m] && !inSameAs[k][m])
                                {
                                    currGroup[m] = false; // no, they're not the same 
                                }
                            }
                        }
                    }
                                    
                    // allocate any bits identified as the "same" to our new bit number
                    
                    for (k = i; k < currGroup.length; k++)
                    {
                        // Bits already mapped earlier, including stuck bits, keep their mapping
                        // even when the row still marks them as the same.
                        if (_mapping[k] == NotAssigned && currGroup[k])
                        {
                            _mapping[k] = encoded_bit_no;
                        }
                    }                                  
                    
                    // map the "opposite of" group. We want to find all opposites to
                    // this bit. Then make sure we use only opposites from this group, 
                    // that are also known opposites of every bit in the "currGroup" 
                    
                    currOppositeGroup = new boolean [currGroup.length];
                    for (k = 0; k < currOppositeGroup.length; k++) currOppositeGroup[k] = false;
                    
                    // A candidate opposite must be the opposite of i and of every other member of
                    // i's same-group, so that one encoded bit drives the whole group and its
                    // complement.
                    for (k = i; k < _mapping.length; k++)
                    {
                        // if this bit is known to be opposite of "i" and not previously 
                        // assigned (or not yet reached)
                        
                        if (inOppOf[i][k] && _mapping[k] == NotAssigned)
                        {
                            // it's not known to be the "same" as another
                            
                            if (! currGroup[k])
                            {
                                currOppositeResult = true; // assume guilty
    
                                for (m = i + 1; m < currGroup.length; m++)
                                {
                                    if (currGroup[m])
                                    {
                                        // it's not known to be opposite
                                        
                                        if (!inOppOf[m][k])
                                        {
                                            currOppositeResult = false; // it's not really
                                            break; // no point checking any more
                                        }
                                    }
                                }
                                if (currOppositeResult) currOppositeGroup [k] = true;
                            }
                        }
                    } // for

                    // Narrows the opposite candidates to bits that are pairwise the same. Because
                    // candidates are cleared in place, the outcome depends on which candidate k is
                    // seen first.
                    for (k = 0; k < currOppositeGroup.length; k++)
                    {
                        if (currOppositeGroup[k])
                        {
                            for (m = 0; m < currOppositeGroup.length; m++)
                            {
                                if (currOppositeGroup[m])
                                {   
                                    // this bit _isn't_ the same as this other bit
                                                                           
                                    if (! inSameAs[k][m])
                                    {
                                        currOppositeGroup[m] = false; // no, they're not the same 
                                    }
                                }
                            }
                        }
                    } // for all bits
                                    
                    // allocate any bits identified as the "not" of our new bit number

                    for (k = 0; k < currOppositeGroup.length; k++)
                    {
                        if (currOppositeGroup[k])
                        {
                            // Every candidate was checked as unassigned above. This throw only
                            // fires if the two scans disagree.
                            if (_mapping[k] != NotAssigned) 
                            {
                            	throw new CuspInternalError ("Bit " + k + "is alrady assigned.");
                            }
                            //
                            // Set n instance bit to be the opposite of the program bit
                            //
                            _mapping[k] = NOT+encoded_bit_no;
                            
                        } // if opposite of
                    } // for
                } // if
            } // if unassigned
        }
        
        _encInstLen = encoded_bit_no + 1;    
        return;
    }
    
    // Pack an unencoded instruction into a smaller, encoded form
    // use the index array built up by buildDecoderIOMap() to
    // perform the encoding. compressedWidth is the width of the
    // encoded result.

    public IBits compressInstruction (int[] decoderIOMap, IBits toCompress, int compressedWidth)
    {
        String toEncode = toCompress.getThreeValueString();
        StringBuffer fromEncode = new StringBuffer();
        
        // Encoded bits start as X. A bit reached only through X inputs stays X in the result.
        char[] done = new char[compressedWidth];
            
        // assume no bits have been set

        for (int i = 0; i < compressedWidth; i++)
        {
            done[i] = 'X';
        }
        
        // StuckAt0 or StuckAt1 bits can only be encoded as such. In our current system, 
        // stuck at zero = -1, stuck at one = -2 and anything else is a bit number.
        // 
        // First check all "stuck" bits and set the directly mapped bits 
        
        for (int i = 0; i < toEncode.length(); i++)
        {
            char bitToSet = toEncode.charAt(i);
            
            if (decoderIOMap[i] == StuckAtZERO && bitToSet == '1') 
            {	throw new CuspInternalError("IO Map says bit struck at zero " +
            		"but bit to encode is set to one");
            }
            
            if (decoderIOMap[i] == StuckAtONE && bitToSet == '0') 
            {	throw new CuspInternalError("IO Map says bit struck at one " +
            		"but bit to encode is set to zero");
            }
            
            if (bitToSet == 'X') 
            {
                // go no further (acceptable state)
            }
            
            // already handled
            
            else if (decoderIOMap[i] == StuckAtZERO || decoderIOMap[i] == StuckAtONE) 
            {
                // go no further (acceptable state)
            }
            
            // not yet handled
            
            else if (decoderIOMap[i] == NotAssigned)
            {
            	throw new CuspInternalError("IO Map has unassigned bits. (" + i 
            		+ ") REPORT THIS");
            }
            else
            {
                int bitNumberToSet = decoderIOMap[i];
                if (bitNumberToSet < NOT)
                {
                    // Several input bits may share one encoded bit. They must agree; X inputs
                    // never get here.
                    if (done[bitNumberToSet] == bitToSet || done[bitNumberToSet]
                              == 'X')
                    {
                        done[bitNumberToSet] = bitToSet;
                    }
    
                    else
                    {
                    	throw new CuspInternalError("Bit already set to " +
                            "the opposite value");
                    }
                }
            }
        } // stuck-at pass
                
        // now do the remaining bits to take account of the 'not' cases (second pass)
        
        for (int i = 0; i < toEncode.length(); i++)
        {
            char bitToSet = toEncode.charAt(i);
            //
            // get the program bit number, the encoded bit should be set with the 
            // complement value of bitToSet
            //
            int bitNumberToSet = decoderIOMap[i];
            if (bitToSet == 'X') 
            {
                // go no further (acceptable state)
            }
            
            // already handled
            
            else if (bitNumberToSet == StuckAtZERO || bitNumberToSet
                       == StuckAtONE) 
            {
                // go no further (acceptable state)
            }
            
            // not yet handled
            
            else if (bitNumberToSet >= NOT)
            {
                 //
            	//  Invert this bit 
            	//
            	bitNumberToSet = bitNumberToSet - NOT;
                // A complement bit must differ from its already-set encoded bit. If the encoded
                // bit is still X, the inverted value is written.
                if(done[bitNumberToSet] == '0' && bitToSet == '0') 
                {
                	throw new CuspInternalError("Program bit is ZERO, it should be ONE");
                }
                if(done[bitNumberToSet] == '1' && bitToSet == '1') 
                {
                	throw new CuspInternalError("Program bit is ONE, it should be ZERO");
                }
                //
                // just invert bitToSet
                //
                bitToSet = bitToSet=='1'? '0' : '1';
                //
                // put it into the encoded bits if not yet set
                //
                if (done[bitNumberToSet] == 'X') {
                    done[bitNumberToSet] = bitToSet;
                }
               
             }
        }
            
        // now create a new encoded PCW, containing the values we've put in
        
        for (char element: done)
        {
            fromEncode.append(element);
        }
        IBits bits = new DefaultBits(fromEncode.toString());
        
        return bits;
    }
    
    //INSTRUCTION LOGGING METHODS
    
    //list the output to input table. Transposed for easier reading

    public void logDecoderIOMap(int[] decoderIOMap) 
    {
        // Fetches the logger again before logging.
        _log = CuspLogger.getLogger();      // TODO: This line should not be neccessary!
        
        _log.fine("Instruction decoder output to input mapping table (backwards): ");
        for(int i=0;i<decoderIOMap.length;i++)
        {
            // Runs of equal stuck values are shown as one range. i is moved to the run end so the
            // loop resumes after it.
            if(decoderIOMap[i] == StuckAtZERO ||decoderIOMap[i] == StuckAtONE )
            {
                int j;
                for(j=i+1;j<decoderIOMap.length;j++)
                {
                    if(decoderIOMap[j]!=decoderIOMap[i])
                    {
                        break;
                    }
                }
                j--;
                String value = decoderIOMap[i]==StuckAtZERO?"ZERO":"ONE";
                if(j>i)
                {
                    _log.fine(" " + i + ".." + j + " -> " + value);
                }
                else
                {
                    _log.fine(" " + i + " -> " + value);
                }
                
                i = j;
            }
            else if (decoderIOMap[i] >= NOT)
            {
                //
                // This bit is the opposite of an encoded bit
                //
                int tmp = decoderIOMap[i] - NOT;
                _log.fine(" " + i +" -> NOT(" + tmp + ")");
            }
            else if ( decoderIOMap[i] == NotAssigned)
            {
                throw new CuspInternalError(" " + i + " -> NotAssigned");
            }
            else
            {
                _log.fine(" " + i +" -> " + decoderIOMap[i]);
            }
        }

        _log.fine("Encoded Instruction Length : " + getInstLength() );
    }
}
