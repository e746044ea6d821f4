package com.torrazo.hdlwriter.internal;

/**
 * Implementation of a constant value which can be displayed in the output stream but otherwise has
 * no effect on the output.
 *
 * 
 */
@SuppressWarnings("unchecked")
public class ConstantHDLPort implements IHdlNode {

    /**
     * The constant text is used as the HDL name, the display string and toString alike.
     */
    private String constantValue;

    private HDLType type;

    private IHdlNode prevOrigin;

    /**
     * Factory method to create a constant HDL port.
     * @param constantValue The constant value
     * @param type the type to be used
     * @param prevOrigin the node whose name is used when the constant is inlined
     *
     * @return a constant port instance
     */
    static IHdlNode create(String constantValue, HDLType type, IHdlNode prevOrigin) {
        return new ConstantHDLPort(constantValue, type, prevOrigin);
    }

    private ConstantHDLPort(String constantValue, HDLType type, IHdlNode prevOrigin) {
        this.constantValue = constantValue;
        this.type = type;
        this.prevOrigin = prevOrigin;
    }

    public EPortPriority getPriority() {
        // Constant priority marks this node as a constant when port priorities are compared.
        return EPortPriority.CONSTANT;
    }

    public String getHdlName() {
        return constantValue;
    }

    public HDLType getHdlType() {
        return type;
    }

    public String getDisplayString() {
        return constantValue;
    }

    public String getComment() {
        // Constants carry no comment in the output.
        return null;
    }

    @Override
    public String toString() {
        return constantValue;
    }

	// Inlined uses refer to the previous origin's name rather than the constant.
	public String getHdlNameForInline() {
		// Inline output uses the earlier origin's name, not the constant text, so prevOrigin must
		// be non-null whenever this is called.
		return prevOrigin.getHdlName();
	}
}
