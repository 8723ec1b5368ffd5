package com.zallevia.jsql;

import java.io.Serializable;

/**
 * Describes one procedure parameter, with its mode, type and default.
 */
public class ParameterDescriptor implements Serializable {
	boolean isOutput;
	boolean isInOut;
	boolean isIn;
	String name;
	int sqlType;
	int nullable;
	int scale;
	int precision;
	String typeName;
	String javaType;
	boolean isSigned;
	String defaultValue;
	int mode;
	String paramName;
	String className;
	boolean hasDefault;
}
