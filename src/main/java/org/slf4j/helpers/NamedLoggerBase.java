/*
 * Provides the shared base for loggers that carry a name: it stores that name, returns it from
 * getName, and redeclares the logging methods of the logging.Logger2 interface as abstract so that
 * subclasses supply the behaviour. For each of the five levels there are ten output overloads,
 * five without a Marker and five with one, plus a pair of enabled checks per level. Serialization
 * relies on the name alone to find the live logger again, through readResolve and
 * logging.LoggerProvider.
 */
package org.slf4j.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.slf4j.Marker;

abstract class NamedLoggerBase implements logging.Logger2, Serializable{
	/**
	 * A fixed serial version keeps streams written by one build of this class readable by another
	 * build that keeps the same value.
	 */
	private static final long serialVersionUID = 7535258609338176893L;
	/**
	 * No constructor here assigns it, so it stays null until a subclass sets it; readResolve uses
	 * it as the lookup key.
	 */
	protected String name;

	@Override
	public String getName() {
        return this.name;
    }
	
	/**
	 * Java serialization calls this on each object it reads and hands back the returned object in
	 * its place, so a deserialized logger becomes whatever LoggerProvider returns for the same
	 * name rather than a detached copy.
	 */
	public Object readResolve() throws ObjectStreamException {
        return logging.LoggerProvider.getLogger(getName());
    }

	/**
	 * Leaves name null; a subclass is expected to assign it before getName or a serialization
	 * round trip is used.
	 */
	public NamedLoggerBase() {}

	/**
	 * Each level follows the same overload order: plain message, one argument, two arguments, a
	 * Throwable, varargs, and then the same five forms with a leading Marker.
	 */
	public abstract void debug(String msg);

	public abstract void debug(String format, Object arg);

	public abstract void debug(String format, Object arg1, Object arg2);

	public abstract void debug(String msg, Throwable t);

	public abstract void debug(String format, Object... arguments);

	public abstract void debug(Marker marker, String msg);

	public abstract void debug(Marker marker, String format, Object arg);

	public abstract void debug(Marker marker, String format, Object arg1, Object arg2);

	public abstract void debug(Marker marker, String msg, Throwable t);

	public abstract void debug(Marker marker, String format, Object... arguments);

	public abstract void error(String msg);

	public abstract void error(String format, Object arg);

	public abstract void error(String format, Object arg1, Object arg2);

	public abstract void error(String msg, Throwable t);

	public abstract void error(String format, Object... arguments);

	public abstract void error(Marker marker, String msg);

	public abstract void error(Marker marker, String format, Object arg);

	public abstract void error(Marker marker, String format, Object arg1, Object arg2);

	public abstract void error(Marker marker, String msg, Throwable t);

	public abstract void error(Marker marker, String format, Object... arguments);

	public abstract void info(String msg);

	public abstract void info(String format, Object arg);

	public abstract void info(String format, Object arg1, Object arg2);

	public abstract void info(String msg, Throwable t);

	public abstract void info(String format, Object... arguments);

	public abstract void info(Marker marker, String msg);

	public abstract void info(Marker marker, String format, Object arg);

	public abstract void info(Marker marker, String format, Object arg1, Object arg2);

	public abstract void info(Marker marker, String msg, Throwable t);

	public abstract void info(Marker marker, String format, Object... arguments);

	/**
	 * The enabled checks come in pairs per level, one plain and one that takes a Marker, so
	 * callers can skip building arguments when the level is off.
	 */
	public abstract boolean isDebugEnabled();

	public abstract boolean isDebugEnabled(Marker marker);

	public abstract boolean isErrorEnabled();

	public abstract boolean isErrorEnabled(Marker marker);

	public abstract boolean isInfoEnabled();

	public abstract boolean isInfoEnabled(Marker marker);

	public abstract boolean isTraceEnabled();

	public abstract boolean isTraceEnabled(Marker marker);

	public abstract boolean isWarnEnabled();

	public abstract boolean isWarnEnabled(Marker marker);

	/**
	 * Trace overloads mirror the debug group one for one.
	 */
	public abstract void trace(String msg);

	public abstract void trace(String format, Object arg);

	public abstract void trace(String format, Object arg1, Object arg2);

	public abstract void trace(String msg, Throwable t);

	public abstract void trace(String format, Object... arguments);

	public abstract void trace(Marker marker, String msg);

	public abstract void trace(Marker marker, String format, Object arg);

	public abstract void trace(Marker marker, String format, Object arg1, Object arg2);

	public abstract void trace(Marker marker, String msg, Throwable t);

	public abstract void trace(Marker marker, String format, Object... arguments);

	/**
	 * Warn closes the set with the same ten overloads as the other levels.
	 */
	public abstract void warn(String msg);

	public abstract void warn(String format, Object arg);

	@Override
	public abstract void warn(String format, Object arg1, Object arg2);

	public abstract void warn(String msg, Throwable t);

	@Override
	public abstract void warn(String format, Object... arguments);

	public abstract void warn(Marker marker, String msg);

	public abstract void warn(Marker marker, String format, Object arg);

	public abstract void warn(Marker marker, String format, Object arg1, Object arg2);

	public abstract void warn(Marker marker, String msg, Throwable t);

	public abstract void warn(Marker marker, String format, Object... arguments);
}
