/*
 * Reports a lexer failure on a single character, taking the position from the scanner or from
 * explicit values, and builds a readable message from that character.
 */
package antlr;

public class NoViableAltForCharException
extends RecognitionException {
	public char foundChar;

	public NoViableAltForCharException(char c, CharScanner scanner) {
		super("NoViableAlt", scanner.getFilename(), scanner.getLine(),
				scanner.getColumn());
		foundChar = c;
	}

	public NoViableAltForCharException(char c, String fileName, int line) {
		this(c, fileName, line, -1);
	}

	public NoViableAltForCharException(char c, String fileName, int line,
			int column) {
		super("NoViableAlt", fileName, line, column);
		foundChar = c;
	}

	
	public String getMessage() {
		String mesg = "unexpected char: ";
		
		//	Append the printed form of the character to the message
		if ( foundChar >= ' ' && foundChar <= '~' )
		{
			mesg += '\'';
			mesg += foundChar;
			mesg += '\'';
		}
		else
		{
			// Non-printable characters become two hex digits, high nibble first. A digit of 10 or
			// more becomes a letter through 'A'+t-10. Example: '\n' is 10, so the high nibble 0
			// gives '0' and the low nibble 10 gives 'A', making 0x0A.
			mesg = mesg + "0x";
			int t = foundChar >> 4;
			if ( t < 10 )
			{	mesg += (char)('0'|t);}
			else
			{	mesg += (char)(('A'+t) - 10);}
			t = (foundChar & 0x0f);
			if ( t < 10 )
			{	mesg += (char)('0'|t);}
			else
			{	mesg += (char)(('A'+t) - 10);}
		}
		return mesg;
	}
	
}
