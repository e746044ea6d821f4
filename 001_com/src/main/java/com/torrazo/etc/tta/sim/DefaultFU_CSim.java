package com.torrazo.etc.tta.sim;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

/**
 * Fallback CSim model: declares a struct holding all sockets and a clock function that stops the
 * simulation if any socket is written, since this model simulates nothing.
 */
public class DefaultFU_CSim implements IFUInstance_CSim {
	protected String CR = System.getProperty("line.separator");
	protected IFUInstance _fu;
	public DefaultFU_CSim(IFUInstance fu) {
		_fu = fu;
	}

	/**
	 * Picks the smallest union able to hold the width. Past 128 bits it returns an #error
	 * directive ending in //, so the rest of the declaration line becomes a comment and the C
	 * compile fails with the message.
	 */
	protected String getUTForWidth(int width) {
		if (width<=8) return "_ut8";
		if (width<=16) return "_ut16";
		if (width<=32) return "_ut32";
		if (width<=64) return "_ut64";
		if (width<=128) return "_ut128";
		String errorTypeMessage = "#error \"CSim does not support ports this wide (" + width + ")\" //";
		return errorTypeMessage;		
	}
	/**
	 * Signed and unsigned scalars go only to 64 bits; wider ones yield the same #error text.
	 */
	protected String getSignedVTForWidth(int width) {
		if (width<=8) return "_s8";
		if (width<=16) return "_s16";
		if (width<=32) return "_s32";
		if (width<=64) return "_s64";
		String errorTypeMessage = "#error \"CSim does not support ports this wide (" + width + ")\" //";
		return errorTypeMessage;
	}
	protected String getUnsignedVTForWidth(int width) {
		if (width<=8) return "_u8";
		if (width<=16) return "_u16";
		if (width<=32) return "_u32";
		if (width<=64) return "_u64";
		String errorTypeMessage = "#error \"CSim does not support ports this wide (" + width + ")\" //";
		return errorTypeMessage;
	}

	/* Override this method if more is required. e.g. to add variables etc
	 * @see com.torrazo.etc.tta.sim.IFUInstance_CSim#getFUClockFunction(com.torrazo.etc.tta.model.IFUInstance)
	 */
	public String getFUClockFunction(IFUInstance fu) {
        ISocketInstance[] sockets = fu.getSockets();
		StringBuffer sb = new StringBuffer();
        String FUtypeName = fu.getTypeName();
		sb.append("void " + getClockFunName(fu) +"() {   //"+ FUtypeName +CR);
        for (int i = 0; i < sockets.length; i++) {
            String socketData = fu.getName() + "." + sockets[i].getName();
            String socketTrigger = fu.getName() + "." + sockets[i].getName()+"_en";
            // Any nonzero data or enable value means the program drove this FU, which this model
            // cannot simulate, so the run exits with status 1.
            sb.append("  if (" + socketData + ".uval!=0) {"+ "printf(\""+ socketData +" changed but not simulated ("+ FUtypeName +")\\n\"); exit(1); }" + CR);
            if (sockets[i].getTriggerBits() != null) {
                sb.append("  if (" + socketTrigger + ".uval!=0) "+ "{printf(\""+ socketTrigger +" changed but not simulated ("+ FUtypeName +")\\n\"); exit(1); }"+CR);
            }
        }
		sb.append("};" + CR);
		return sb.toString();
	}

	/* Override this method if more is required. e.g. to add variables etc
	 * @see com.torrazo.etc.tta.sim.IFUInstance_CSim#getFUClockInvocation(com.torrazo.etc.tta.model.IFUInstance)
	 */
	public String getFUClockInvocation(IFUInstance fu) {
		return getClockFunName(fu)+"();" + CR;
	}

	/**
	 * Any additional member elements required by this FU
	 * Remember to add a new line at the end of your string
	 * e.g. "int varA;\n"
	 */
	protected String getAdditionalFUStructure() {
		return null;
	}

	/* Override this method if more is required.
	 * @see com.torrazo.etc.tta.sim.IFUInstance_CSim#getFUStructure(com.torrazo.etc.tta.model.IFUInstance)
	 */
	public String getFUStructure(IFUInstance fu) {
		ISocketInstance[] sockets = fu.getSockets();
		StringBuffer sb = new StringBuffer();
		sb.append("struct " + fu.getName() + "_struct {" + CR);
		for (int i = 0; i < sockets.length; i++) {
			ISocketInstance socket = sockets[i];
			int socketWidth = socket.getWidth();
			String socketStorage = getUTForWidth(socketWidth);
			if (isSocketInStructure(socket.getName())) {
				sb.append("  " + socketStorage + " " + sockets[i].getName() + ";" + CR);
				if (sockets[i].getTriggerBits() != null) {
					// Enable fields are always 32 bit, whatever the socket width.
					sb.append("  _ut32 " + sockets[i].getName() + "_en;" + CR);
				}
			}
		}
		// Extra members are appended verbatim, so they must end in a newline.
		String additionalElements = getAdditionalFUStructure();
		if (additionalElements!=null) sb.append(additionalElements);
		sb.append("} " + fu.getName() + ";" + CR);
		return sb.toString();
	}
	/**
	 * By default all sockets are included in the structure representing an FU.
	 * Override this method if there are sockets that you never wish to reference.
	 */
	protected boolean isSocketInStructure(String socketName) {
		return true;
	}

	protected String getClockFunName(IFUInstance fu) {
		return "clock_" + fu.getName();
	}

	protected String getFiringFunctionName(IFUInstance fu) {
		return "fire_" + fu.getName();
	}

	public String getFUFireInvocation(IFUInstance fu) {
		return null;
	}

	public String getFUFiringFunction(IFUInstance fu) {
		return null;
	}

	public String getFUFiringFunctionPrototype(IFUInstance fu) {
		return null;
	}
}
