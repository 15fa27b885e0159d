/*
 * Generic interface whose only member is a two-constant filter enum.
 */
package com.selsavan.point.manager.filter;

public interface IFilter<E> {
	/**
	 * Enums nested in interfaces are implicitly public and static anyway.
	 */
	public static enum FilterType {
		nomal, filter
		}
}
