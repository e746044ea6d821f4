/*
 * Declares an adder unit type with two inputs, a and b, and three outputs: sum, diff and overflow.
 * All sockets use their default widths. No parameters or adapters are set here, so simulation and
 * code generation fall back to the base class.
 */
package com.torrazo.etc.tta.fulib;

import com.torrazo.etc.tta.core.DefaultFUInstance;
import com.torrazo.etc.tta.core.DefaultInputSocketInstance;
import com.torrazo.etc.tta.core.DefaultOutputSocketInstance;
import com.torrazo.etc.tta.model.ISocketInstance;

public class AddFUInstance extends DefaultFUInstance
{
	public static final String ADD="add";
	public static final String A="a";
	public static final String B="b";
	public static final String SUM="sum";
	public static final String DIFF="diff";
	public static final String OVERFLOW="overflow";

	public AddFUInstance()
	{
		setTypeName(ADD);
		ISocketInstance a_instance=new DefaultInputSocketInstance();
		a_instance.setName(A);
		addSocket(a_instance);
		ISocketInstance b_instance=new DefaultInputSocketInstance();
		b_instance.setName(B);
		addSocket(b_instance);
		ISocketInstance sum_instance=new DefaultOutputSocketInstance();
		sum_instance.setName(SUM);
		addSocket(sum_instance);
		ISocketInstance diff_instance=new DefaultOutputSocketInstance();
		diff_instance.setName(DIFF);
		addSocket(diff_instance);
		ISocketInstance overflow_instance=new DefaultOutputSocketInstance();
		overflow_instance.setName(OVERFLOW);
		addSocket(overflow_instance);
	}
}
