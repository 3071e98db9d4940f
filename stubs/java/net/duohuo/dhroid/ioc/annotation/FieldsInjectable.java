// Stand-in for the in-house framework net.duohuo.dhroid: told when Ioc has filled an object's fields.
package net.duohuo.dhroid.ioc.annotation;

public interface FieldsInjectable {
	void injected();
}
