// Stand-in for the in-house framework net.duohuo.dhroid: marks a field filled from the Intent extra of that name.
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {
	/** The default of def: no default, the field gets null. */
	String NONE = "\u0000";

	String name();

	/** Used, converted to the field type, when the extra is missing. */
	String def() default NONE;
}
