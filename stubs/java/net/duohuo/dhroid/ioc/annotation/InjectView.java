// Stand-in for the in-house framework net.duohuo.dhroid: marks a view field (by id, or inflated from a layout).
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	/** View id; 0 means none. */
	int id() default 0;

	/** Holder method called on click, with (View) or no arguments. */
	String click() default "";

	/** Holder method called on item click with (AdapterView, View, int, long). */
	String itemClick() default "";

	/** Layout inflated into the field; 0 means none. */
	int layout() default 0;

	/** Name of an earlier view field to look the id up in. */
	String inView() default "";
}
