/*
 * Declares a collection with queue-style add, inspect and remove methods.
 */
package com.sd.wisdomcommercial.afinal;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {

	boolean add(E object);

	E element();

	boolean offer(E object);

	E peek();

	E poll();

	E remove();

}
