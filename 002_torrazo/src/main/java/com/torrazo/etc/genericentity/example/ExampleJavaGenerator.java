/*
 * Writes a placeholder VHDL file whose body is only comment lines, one per parameter of the module
 * given to init, showing its string value. init must run before generate, because generate reads
 * the stored module. The stream comes from the generate callbacks under the output name plus
 * ".vhd", tagged as a VHDL fileset.
 */
package com.torrazo.etc.genericentity.example;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;

public class ExampleJavaGenerator implements IMutableModuleGenerateHDL {

	IModule module;
	
	@Override
	public void init(IMutableModule module) {
		this.module = module;
	}

	@Override
	public void setDeviceFamily(IDeviceFamily family) {
	}

	@Override
	public void generate(String outputName, IMessageLogger logger,
			IGenerateCallbacks link) {
		OutputStream out;
		PrintStream ps = null;
		try {
			// Example: an output name of "top" requests "top.vhd".
			out = link.getOutputStream(outputName + ".vhd",FileType.VHDL, IGenerateCallbacks.FileCategory.FILESET);
			ps = new PrintStream(out);
			ps.println("--Some pretend hdl!");
			ps.println("--my params are:");
			
			for (IParameterDescriptor<?> desc : module.getParameterDescriptors()) {
				String name = desc.getName();
				String value = module.getValueString(name);
				// Example: a parameter "width" with value "8" prints "-- width ==> 8 ", including
				// the trailing space.
				ps.println(String.format("-- %s ==> %s ",name, value ));
			}
			
		} catch (IOException e) {
			// A failure to obtain the stream ends generation silently; nothing is sent to the
			// logger.
			return;

		} finally {
			// ps stays null when the stream could not be opened. Closing the PrintStream also
			// closes the stream beneath it.
			if (ps != null) {
				ps.close();
			}
		}
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
		// Marks the output for synthesis VHDL only.
		return Collections.singleton(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
	}

}
