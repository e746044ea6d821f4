/*
 * Prints the documentation text of every registered FU type and every machine type to a stream,
 * separated by rule lines. Each type is instantiated through its factory only to ask for its
 * documentation.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;

import java.io.PrintStream;

public class LibraryDocumentation
  {
    public void documentation(PrintStream out)
      {
	String[] fuTypes = FUFactory.getFactory().getFUtypes();


	out.println("==================================================");
	out.println("==================================================");
	out.println("Functional Units:");
	out.println();
	    
	for (int i = 0; i < fuTypes.length; i++)
	  {
	    // Types come sorted by name from getFUtypes, and a type whose construction returns null is
	    // reported as broken instead of stopping the listing.
	    IFUInstance fu = FUFactory.newFU(fuTypes[i]);

	    out.println("==================================================");
	    if (fu == null)
	      {
		out.println("Broken FU: " + fuTypes[i]);
	      }
	    else
	      {
		out.println(fu.documentation(""));
	      }
	  }
	
	out.println("==================================================");
	out.println("==================================================");
	out.println("Machine Types:");
	out.println();


	String[] machineTypes = MachineFactory.getMachineTypes();
	    
	for (int i = 0; i < machineTypes.length; i++)
	  {
	    // Machines get the same null handling, with their type names and instances coming from
	    // MachineFactory's static methods.
	    IMachine machine = MachineFactory.newMachine(machineTypes[i]);

	    out.println("==================================================");

	    if (machine == null)
	      {
		out.println("Broken machine: " + machineTypes[i]);
	      }
	    else
	      {
		out.println(machine.getDocumentation(""));
	      }
	  }
      }
	}
