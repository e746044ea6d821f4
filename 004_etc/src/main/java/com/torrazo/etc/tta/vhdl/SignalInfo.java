package com.torrazo.etc.tta.vhdl;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** Represents a signal port and the net of signals connected to it.
  */
public
class SignalInfo
	   implements Comparable<SignalInfo>
	{
	/** Constants for possible choices of type. */
	public static enum Type
		{ANY, LOGIC, LOGIC_VECTOR
		}

	/** Constants for possible directions.
	  * IN, INOUT and OUT are external; LOCAL_DRIVEN and
	  * LOCAL_FOLLOW are local.
	  */
	public static enum Dir
		{IN, INOUT, OUT
		,LOCAL_DRIVEN, LOCAL_FOLLOW
		}

	/** Constants for possible defaults.
	  */
	public static enum Default
		{NONE, LOW, HIGH
		}

	/** A set of interconnected signals, with a cached origin and
	  * an optional constant value.
	  */
	private static
	class Net
		{private LinkedList<SignalInfo> nodes = new LinkedList<SignalInfo>();
		 /**
		  * Null until getOrigin computes it; every change to the net's members or directions must
		  * reset it to null so the next call recomputes.
		  */
		 private SignalInfo origin = null;
		 /**
		  * Null means the net carries no constant; one value is shared by every signal of the net.
		  */
		 private BigInteger value = null;
		}


	public SignalInfo(String signalName, int width, Type type, Dir dir) {
		this.name = signalName;
		this.width = width;
		this.type = type;
		this.dir = dir;
		this.visible = 0;
		// Each signal starts as the only member of its own net, and is its own origin.
		this.net = new Net();
		net.nodes.add(this);
	}

	/** Returns the signal name.
	  */
	public String getName() { return name; }

	private String name;

	/** Returns the signal's width.
	  */
	public int getWidth() { return width; }

	private int width;

	/** Returns the signal's type: any, logic, or logic_vector.
	  */
	public Type getType() { return type; }

	private Type type;

	/** Returns true if this port is external: in, out, or in/out.
	  */
	public boolean isExternal() {
		return dir == Dir.IN || dir == Dir.OUT || dir == Dir.INOUT;
	}

	/** Returns whether or not this is a local driven signal.
	  */
	private boolean isDriven() { return dir == Dir.LOCAL_DRIVEN; }

	/** Returns the port's direction: in, out, in/out, local_driven,
	  * local_follow.
	  */
	public Dir getDir() { return dir; }

	public void setDir(Dir dir) {
		this.dir = dir;
		this.net.origin = null;
	}

	private Dir dir;

	/** Returns the signal's default.
	  */
	public Default getDefault() { return defaultValue; }

	private Default defaultValue;

	/** Returns true if the visible count of this signal is positive.
	  */
	public boolean isVisible() { return visible > 0; }

	/** Records the fact that this signal is visible to the rules.
	  */
	public void makeVisible() {
		visible++;
	}

	private int visible;

	/** Sets the default for this signal.
	  */
	public void setDefault(Default defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** Makes this local driven signal follow the driver signal.
	  * Decreases the visible count of both ports by 1 and connects
	  * their nets.
	  */
	public void driveFrom(SignalInfo driver) {
		assert(dir == Dir.LOCAL_DRIVEN);
		
		// Both counts drop because the follower now reaches the rules through the driver's net
		// rather than as a separate signal.
		this.visible--;
		driver.visible--;
		// The direction changes before connectTo, so the merged net's origin is recomputed with
		// this signal no longer counted as driven.
		this.dir = Dir.LOCAL_FOLLOW;

		connectTo(driver);
	}


	/** This provides storage for the connectivity net implemented
	  * by this signal.
	  */
	private Net net;

	/** Merges the net of the other signal into this one.  The cached
	  * origin of the connection is cleared.
	  * @param other Other signal to connect this one to.
	  */
	public void connectTo(SignalInfo other) {
		// Already on the same net: merging would add every node a second time.
		if (net == other.net) {
			return;
		}

		// A constant on the other net wins over one on this net; if only this net has one, it is
		// kept.
		if (other.net.value != null) {
			net.value = other.net.value;
		}
		for (SignalInfo otherPort: other.net.nodes) {
			net.nodes.add(otherPort);
			// Every moved node is repointed, so the other net object becomes unreachable and all
			// members share this one.
			otherPort.net = net;
		}
		// The new members can change which signal is preferred, so the cached origin is dropped.
		net.origin = null;
	}

	/** This works for sorting a port list.
	  */
	@Override
	public int compareTo(SignalInfo other) {
		return name.compareTo(other.name);
	}

	/** Compares signals by name.
	  */
	static
	class CompareNames
		  implements Comparator<SignalInfo>
		{@Override
		public int compare(SignalInfo one, SignalInfo two) {
			return one.name.compareTo(two.name);
		}
	}

	/** For the sake of debugging.
	  */
	@Override
	public String toString() {
		return name
			 + "(" + width + "," + dir
			 + ")";
	}

	/** For the sake debugging, returns a full list of everything.
	  */
	public String toFullString() {
		String result = toString()
					  + " [";
		// Lists the other members of the net; this signal appears only in the leading part.
		for (SignalInfo port: net.nodes) {
			if (port != this) {
				result += port.toString() + ",";
			}
		}
		// Strips the trailing comma, which exists only when at least one other member was listed.
		if (net.nodes.size() > 1) {
			result = result.substring(0, result.length() - 1);
		}
		result += "]";
		return result;
	}

	/** Returns the preferred signal of the net: external before local,
	  * driven before not driven.  The result is cached until the net
	  * changes.
	  */
	public SignalInfo getOrigin() {
		if (net.origin == null) {
			// Starting from this signal means ties keep it, since isBefore is strict; otherwise
			// the first strictly better member in list order wins.
			SignalInfo origin = this;
			for (SignalInfo otherPort: net.nodes) {
				if (otherPort.isBefore(origin)) {
					origin = otherPort;
				}
			}
			net.origin = origin;
		}
		return net.origin;
	}

	/** Tells whether this signal is the proper choice for a driver
	  * of any of its linked signals.  True if this is a local driven
	  * signal or an external input.
	  */
	public boolean isDriver() {
		return dir == Dir.LOCAL_DRIVEN
			|| dir == Dir.IN;
	}

	/** True if this signal takes precedence over other:
	  * is external before local
	  * is driven before not driven
	  */
	private boolean isBefore(SignalInfo other) {
		// Each side scores 0 for external and 1 for local; a negative difference means this one is
		// external and the other is not.
		int rc = (this.isExternal()  ? 0 : 1)
			   - (other.isExternal() ? 0 : 1);
		// Driven status only breaks ties between two externals or two locals.
		if (rc == 0) {
			rc =  (this.isDriven()  ? 0 : 1)
				- (other.isDriven() ? 0 : 1);
		}
		return rc < 0;
	}

	/** Renames all other signals of the net after the origin, adding
	  * a [wire] or [vector] suffix where the type differs.
	  */
	public void compressNames() {
		SignalInfo origin = getOrigin();
		String originName = origin.name;
		if (origin.type == Type.ANY) {
		}
		String baseName = originName;
		// Strips a suffix added by an earlier call, so repeated calls do not stack suffixes;
		// "[vector]" is 8 characters, "[wire]" is 6.
		if (baseName.endsWith("[vector]")) {
			baseName = baseName.substring(0, baseName.length() - 8);
		} else if (baseName.endsWith("[wire]")) {
			baseName = baseName.substring(0, baseName.length() - 6);
		}
		for (SignalInfo port: net.nodes) {
			if (port == origin) {
			}
			else if (port.type == origin.type) {
				// Signals of the origin's type take its full name, suffix included.
				port.name = originName;
			}
			else if (port.type == Type.LOGIC) {
				port.name = baseName + "[wire]";
			}
			else if (port.type == Type.LOGIC_VECTOR) {
				port.name = baseName + "[vector]";
			}
			else {
				port.name = originName + "@!!error";
			}
		}
	}

	/** Returns one visible signal of the net for each type other
	  * than this signal's type.
	  */
	public Collection<SignalInfo> getAlternates() {
		// One entry per type; when several visible signals share a type, the last one in net order
		// is kept.
		Map<Type,SignalInfo> alternates = new HashMap<Type,SignalInfo>();
		for (SignalInfo port: net.nodes) {
			if (port.isVisible()) {
				alternates.put(port.type, port);
			}
		}
		// Removes this signal's own type so only the other representations remain; the result may
		// be empty.
		alternates.remove(type);
		return alternates.values();
	}

	/** Saves the value of a constant.
	  */
	public void setConstantValue(BigInteger value) {
		// A follower that receives a constant becomes driven again, which can change the preferred
		// origin.
		if (this.dir == Dir.LOCAL_FOLLOW) {
			this.dir = Dir.LOCAL_DRIVEN;
		}
		this.net.origin = null;
		this.net.value = value;
	}

	/** Gets the value of a constant.
	  */
	public String getConstantValue() {
		BigInteger v = this.net.value;
		if (v == null) {
			return null;
		}
		char quote = type == Type.LOGIC_VECTOR ? '"' : '\'';
		StringBuffer slice = new StringBuffer(width + 3);
		slice.append(quote);
		// Writes bits from most significant to least, keeping only the low width bits; for
		// example, value 5 with width 4 gives "0101", and a logic signal of width 1 gives '1'.
		for (int i = width - 1; i >= 0; i--) {
		    slice.append(v.testBit(i) ? '1' : '0');
		}
		slice.append(quote);
		return slice.toString();
	}
	}
