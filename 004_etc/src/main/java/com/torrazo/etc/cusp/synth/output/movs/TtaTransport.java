package com.torrazo.etc.cusp.synth.output.movs;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TtaTransport
{
	/**
	 * The role of a data transported 
	 */
	public static enum Role
	{
		DATA,				// Data has well known module-dependent width and number
		FIELD,				// Data is only a subset of width or number
		ENABLE, 			// Data consists of only one bit, of polarity determined by socket
		};
	
	private Role role = Role.DATA;
	
	private String fuType;
	
	private TtaSocket dest;
	private Collection<TtaSocket> sources;
	private TtaSocket defaultSource;
	
	/**
	 * The single-source form has no functional-unit type and no default source; the role is set
	 * after delegation because the general constructor leaves it at DATA.
	 */
	public TtaTransport(TtaSocket dest, TtaSocket source, Role role)
	{
		this(null, dest, Collections.singleton(source), null);
		this.role = role;
	}
	
	public TtaTransport(String fuType, TtaSocket dest, Collection<TtaSocket> sources, TtaSocket defaultSource)
	{
		this.fuType = fuType;
		this.dest = dest;
		this.sources = sources;
		this.defaultSource = defaultSource;
	}

	public String getFuType()
	{
		return fuType;
	}
	
	public Role getRole()
	{
		return role;
	}

	public TtaSocket getDest()
	{
		return dest;
	}
	
	public Collection<TtaSocket> getSources()
	{
		return sources;
	}
	
	public TtaSocket getDefaultSource()
	{
		return defaultSource;
	}

	/**
	 * Prints as "fu : dest <= (a, b) := def"; the type prefix and default suffix appear only when
	 * set.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if (fuType != null) {
			sb.append(fuType).append(" : ");
		}
		sb.append(dest.toString());
		sb.append(" <= (");
		for (TtaSocket source : sources) {
			sb.append(source.toString());
			sb.append(", ");
		}
		// Drops the trailing ", " left by the loop, so two sources print as "(a, b)" and none
		// prints as "()".
		if (! sources.isEmpty()) {
			sb.setLength(sb.length() - 2);
		}
		sb.append(")");
		if (defaultSource != null) {
			sb.append(" := ").append(defaultSource.toString());
		}
		return sb.toString();
	}

	/**
	 * Role and functional-unit type are ignored, and sockets are matched by name except the
	 * default source, which uses socket equality.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TtaTransport)) {
			return false;
		}
		TtaTransport other = (TtaTransport)o;
		
		// Destinations must be the same
		if (!  dest.getName().equals(other.dest.getName())) {
			return false;
		}
		// Sources must be the same
		Set<String> otherSources = new HashSet<String>();
		for (TtaSocket otherSource : other.sources) {
			if (otherSource != other.defaultSource) {
				otherSources.add(otherSource.getName());
			}
		}
		boolean defaultSourceSkipped = false;
		for (TtaSocket source : sources) {
			if (source == defaultSource) {
				defaultSourceSkipped = true;
				continue;
			}
			if (! otherSources.contains(source.getName())) {
				return false;
			}
		}
		// Catches a longer source list on this side; with names like {a, b, a} against {a, b},
		// duplicates can still pass.
		if ((sources.size() - (defaultSourceSkipped?1:0)) != otherSources.size()) {
			return false;
		}
		// Default sources must be the same
		if ((defaultSource != null?1:0) != (other.defaultSource != null?1:0)) {
			return false;
		}
		if (   defaultSource != null
			&& ! defaultSource.equals(other.defaultSource)) {
			return false;
		}
		// Everything else is compatible
		return true;
	}

	/**
	 * Based on the destination name only, which equal transports always share.
	 */
	@Override
	public int hashCode()
	{
		return dest.getName().hashCode();
	}

}
