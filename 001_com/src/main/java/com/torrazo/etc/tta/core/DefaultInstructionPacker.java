package com.torrazo.etc.tta.core;

import com.torrazo.etc.tta.TtaProperties;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IInstructionPacker;

import java.util.logging.Logger;

/**
 *  
 * Compresses instruction words.
 * 
 * Bits that are stuck at zero or one are dropped from the encoded instruction,
 * and unless only stuck-at compression is enabled, bits that always hold the
 * same value (or the opposite value) share one encoded bit.
 */

public class DefaultInstructionPacker implements IInstructionPacker{

	private Logger _log=Logger.getLogger("com.torrazo.etc.tta");
	
	private boolean[] _stuckAtZero;
	
	private boolean[] _stuckAtOne;
	
	private boolean[][] _sameAs;
	
	private boolean[][] _oppositeOf;
	
	private int[] _mapping;
	
	private int _encInstLen;
	
	private boolean _doStuckAtCompressionOnly = TtaProperties.getTtaProperties().getYesNo("doStuckAtCompressionOnly");

	public boolean[] getStuckAtZero() {
		return _stuckAtZero;
	}

	public boolean[] getStuckAtOne() {
		return _stuckAtOne;
	}

	public boolean[][] getSameAs() {
		return _sameAs;
	}

	public boolean[][] getOppositeOf() {
		return _oppositeOf;
	}

	public int[] getDecoderIOMap() {
		return _mapping;
	}

	public int getInstLength() {
		return _encInstLen;
	}

	public void startInstructionPacker(int length)
	{
		
		_stuckAtZero= new boolean[length];
		_stuckAtOne=new boolean[length];
		if(!_doStuckAtCompressionOnly){
			_sameAs = new boolean[length][length];
			_oppositeOf=new boolean[length][length];
		}

		// Every relation starts true and analyseInstruction only clears it, so after all words are
		// seen a flag stays true only if no word contradicted it.
		for(int i=0;i<length;i++)
		{
			//Initially the "it was always 0" has the value
			//so we just do an AND with each
			_stuckAtZero[i]=true;

			//Initially the "it was always 1" has the value
			//so we just do an AND with each
			_stuckAtOne[i]=true;

			if(!_doStuckAtCompressionOnly){

			for(int j=0; j<length; j++)
			{
				//always true at the beginning
				//because of the logic in the analyse instruction section
				_sameAs[i][j]=true;
				_oppositeOf[i][j]=true;
			}

			}
			
		}
	}

	public void analyseInstruction(IBits iword)
	{
		// Each character is '0', '1' or 'X', indexed the same as the bit position; an X does not
		// clear either stuck-at flag.
		String iut=iword.getThreeValueString();
		for(int i=0; i<iword.getWidth(); i++)
		{
			if(iut.charAt(i)=='1')
			{
				_stuckAtZero[i]=false;
			}
			else if (iut.charAt(i)=='0')
			{
				_stuckAtOne[i]=false;
			}

			if(!_doStuckAtCompressionOnly){

			// Starting j at i covers each pair once and fills both [i][j] and [j][i], so the
			// matrices stay symmetric.
			for(int j=i; j<iword.getWidth(); j++)
			{
				// basically this sets as false the relationship between
				// bits that do not hold value


				//bits holding different values cannot be SAME AS
				if((iut.charAt(i)=='1') && (iut.charAt(j)=='0'))
				{
					_sameAs[i][j]=false;
					_sameAs[j][i]=false;
				}
				else if((iut.charAt(i)=='0') && (iut.charAt(j)=='1'))
				{
					//i=0, j=1
					_sameAs[i][j]=false;
					_sameAs[j][i]=false;
				}
				else if(((iut.charAt(i)=='0') || (iut.charAt(i)=='X')) && ((iut.charAt(j)=='0') || (iut.charAt(j)=='X')))
				{
					_oppositeOf[i][j]=false;
					_oppositeOf[j][i]=false;
				}
				else if((iut.charAt(i)=='1') && (iut.charAt(j)=='1'))
				{
					_oppositeOf[i][j]=false;
					_oppositeOf[j][i]=false;
				}
			}
			}

		}
	}

	/**
	 * The stuck-at and relation results must come from the same width as the later instructions;
	 * with no unassigned bits the encoded length is 0.
	 */
	public void buildDecoderIOMap(boolean[] stuckAtZero,boolean[] stuckAtOne,boolean[][] sameAs,boolean[][] oppositeOf)
	{
		int encoded_bit_no=-1;
		
		//Initialise the table with the undefined value (-3)
		_mapping=new int[stuckAtZero.length];
		for(int i=0;i<stuckAtZero.length;i++)
		{
			_mapping[i]=-3;
		}

		//scan the table for stuck-at bits
		for(int i=0;i<stuckAtZero.length;i++)
		{
			//this says i never saw this bit as =0
			//so it must be one
			//use -2 for a bit stuck at one
			if (stuckAtOne[i])
			{
				_mapping[i]=-2;
			}

			//this says i never saw this bit as=1
			//so it must be zero
			//use -1 for a bit stuck at zero
			else if (stuckAtZero[i])
			{
				_mapping[i]=-1;
			}
		}

		//scan the real (non-stuck at) buswires
		for(int i=0;i<_mapping.length;i++)
		{
			//go through the list and scan for a type of bit
			//that has not been assigned an encoded bit
			//i.e. it is in an "UNASSIGNED" state
			if(_mapping[i]==-3)
			{
				//increment the bit counter for encoded bits
				encoded_bit_no++;
				
				if(_doStuckAtCompressionOnly){
					
					//Only NON-Stuck At bits are assigned values
					_mapping[i]=encoded_bit_no;
					
				}else{
					
					//then create an array equal to the list of same-as
					//properties
					boolean[] currGroup=_sameAs[i];
					
					//scan the same as array list for a "true"
					for(int k=i+1;k<currGroup.length;k++)
					{
						if(currGroup[k])
						{
							//now scan the rest of the array for a "true"
							for(int m=k;m<currGroup.length;m++)
							{
								if(currGroup[m])
								{
									//if m is in the group but k and m are not the same,
									//drop m from the group
									if(!sameAs[k][m])
									{
										currGroup[m]=false;
									}
								}
							}
						}
					}
					
					//Now assign the encoded bit number to every
					//unassigned bit of the group
					for(int k=i;k<currGroup.length;k++)
					{
						//If this bit is in a unassigned state
						if((_mapping[k]==-3) && currGroup[k])
						{
							//set the state to this bit number
							_mapping[k]=encoded_bit_no;
						}
					}
					
					//Now compute the opposite group
					
					boolean[] currOppositeGroup=new boolean[currGroup.length];
					for(int k=0;k<currOppositeGroup.length;k++)
					{
						currOppositeGroup[k]=false;
					}
					
					for(int k=i;k<_mapping.length;k++)
					{
						//this tests whether the bit of i is opposite of k. Not necessarily whether it is assigned
						if(oppositeOf[i][k] && (_mapping[k]==-3))
						{
							if(!currGroup[k])
							{
							//if k is not in the same group, is it opposite of everything in curr
							boolean isOpposite=true;
							// Starts at i+1 because oppositeOf[i][k] was already tested above;
							// every other member of the group must also be opposite of k.
							for(int m=i+1;m<currGroup.length;m++)
							{
								if(currGroup[m] && !oppositeOf[m][k]) 
								{
									//k is not opposite of the whole group
									//thus the curOppositeGroup will stay false
									isOpposite=false;
									break;
								}
							}
							if(isOpposite)
							{
							currOppositeGroup[k]=true;
							}
							}
						}
					}
					
					for(int k=0;k<currOppositeGroup.length;k++)
					{
						if(currOppositeGroup[k])
						{
							for(int m=0;m<currOppositeGroup.length;m++)
							{
								if(currOppositeGroup[m]) 
								{
									//if m and k are set but not same
									//then set m as false in this array
									if(!sameAs[k][m])
									{
										currOppositeGroup[m]=false;
									}
								}
							}
						}
					}
					
					//once all the truths are applied, do the mapping table
					//thing
					for(int k=0;k<currOppositeGroup.length;k++)
					{
						if(currOppositeGroup[k])
						{
							// An opposite bit that already has a number cannot join this group;
							// this stops the build instead of silently remapping it.
							if(_mapping[k]!=-3)
							{
								String errMsg="Bit "+k+"is alrady assigned.";
								_log.severe(errMsg);
								throw new Error(errMsg);
							}
							//we assign the same number but mark it as inverted with the 1000000 offset
							_mapping[k]=1000000+encoded_bit_no;
						}
					}
					
				}
				
			}
		}

		//encoded_bit_no is the last assigned index, so the length is one more
		_encInstLen=encoded_bit_no+1;
		
	}

	/**
	 * Encoded positions never written stay 'X'; all shared-bit conflicts throw an Error rather
	 * than returning.
	 */
	public IBits compressInstruction(int[] decoderIOMap, IBits toCompress, int compressedWidth){

		String toEncode=toCompress.getThreeValueString();
		StringBuffer fromEncode=new StringBuffer();

		char[] done=new char[compressedWidth];
		for(int i=0;i<compressedWidth;i++)
		{
			done[i]='X';
		}

		//first do a run through and set all the directly indexed values
		for(int i=0;i<toEncode.length();i++)
		{
			//get the value to encode....
			char bitToSet=toEncode.charAt(i);
			if(decoderIOMap[i]==-1 && bitToSet=='1')
			{
				String errorMessage = "IO Map says bit struck at zero "+
				"but bit to encode is set to one";
				_log.severe(errorMessage);
				throw new Error(errorMessage);
			}
			else if(decoderIOMap[i]==-2 && bitToSet=='0')
			{
				String errorMessage = "IO Map says bit struck at one "+
				"but bit to encode is set to zero";
				_log.severe(errorMessage);
				throw new Error(errorMessage);
			}
			
			//do we even care about don't cares?, no...
			else if ((bitToSet!='X')&&(decoderIOMap[i]!=-1)&&(decoderIOMap[i]!=-2))
			{
				int bitNumberToSet=0;
				if(decoderIOMap[i]==-3)
				{
					String errorMessage = "IO Map has unassigned bits. ("+i+") REPORT THIS";
					_log.severe(errorMessage);
					throw new Error(errorMessage);
				}
				bitNumberToSet=decoderIOMap[i];
				
				//inverted bits are handled in the second run
				if (bitNumberToSet<1000000)
				{
					// Two source bits mapped to one encoded bit must agree; an 'X' in done means
					// not yet written.
					if((done[bitNumberToSet]!=bitToSet)&&(done[bitNumberToSet]!='X'))
					{
						//we got here because the encoding dictionary was flawed, caused
						//shared bits to be set twice.
						String errorMessage = "Bit already set to the opposite value";
						_log.severe(errorMessage);
						throw new Error(errorMessage);
					}
					else
					{
						done[bitNumberToSet]=bitToSet;
					}
				}
				
			}
		}

		//now for the second run, do all the negative polarity bits
		for(int i=0;i<toEncode.length();i++)
		{
			//get the value to encode....
			char bitToSet=toEncode.charAt(i);
			int bitNumberToSet=decoderIOMap[i];
			
			//well do we care? no...
			if ((bitToSet!='X')&&(bitNumberToSet!=-1)&&(bitNumberToSet!=-2))
			{
				if (bitNumberToSet>=1000000)
				{
					//realbit
					bitNumberToSet-=1000000;
					//bit is opposite, set opposite
					
					//if they are not opposite...
					if((done[bitNumberToSet]=='0') && (bitToSet=='0'))
					{
						String errMsg="Program bit is ZERO, it should be ONE";
						_log.severe(errMsg);
						throw new Error(errMsg);
					}
					if((done[bitNumberToSet]=='1') && (bitToSet=='1'))
					{
						String errMsg="Program bit is ONE, it should be ZERO";
						_log.severe(errMsg);
						throw new Error(errMsg);
					}
					else
					{
						char otherPolarity=(bitToSet=='1')?'0' : '1';
						// Only written when still 'X', so a value from the direct pass always
						// wins.
						if(done[bitNumberToSet]=='X')
						{
						done[bitNumberToSet]=otherPolarity;
						}
					}
					
					
				}
			}
		}

		for(int i=0;i<done.length;i++)
		{
			fromEncode.append(done[i]);
		}

		IBits returnVal=new DefaultBits(fromEncode.toString());
		return returnVal;
	}
	
	
	public void logDecoderIOMap(int[] decoderIOMap){
		
		_log=Logger.getLogger("com.torrazo.etc.tta");
		_log.fine("Instruction decoder output to input mapping table: ");
		for(int i=0;i<decoderIOMap.length;i++){

			if((decoderIOMap[i]==-1)||(decoderIOMap[i]==-2)) {

				//find the end of the run of identical stuck-at bits
				int j;
				for (j=i+1;j<decoderIOMap.length && decoderIOMap [j] ==decoderIOMap [i];j++) {};
				j--;
				String value;
				value = (decoderIOMap [i] ==-1)?"ZERO": "ONE";
				if (j> i) {
					_log.fine(" " + i + ".." + j + " -> " + value);
				}
				else  {
					_log.fine(" " + i + " -> " + value);
				}
				i = j;
			}
			else if (decoderIOMap[i]>=1000000){
				int tmp = decoderIOMap[i]-1000000;
				_log.fine(" " + i + " -> NOT(" + tmp + ")");
			}
			else if (decoderIOMap[i]==-3) {
				String errMsg=" "+i+" -> NotAssigned";
				_log.severe(errMsg);
				throw new Error(errMsg);
			}
			else{
				_log.fine(" "+i+" -> "+decoderIOMap[i]);
			}
		}
		
		_log.fine("Encoded Instruction Length : "+getInstLength());

	}
	
	public static final boolean PACKER_DOES_OPPOSITE_OF=true;
	
	public static final boolean RECOGNISE_X_AS_OPPOSITE=false;

}
