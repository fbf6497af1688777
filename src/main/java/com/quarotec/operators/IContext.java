/*
 * Empty marker type that ILogin creates and consumes without seeing inside it.
 */
package com.quarotec.operators;

public interface IContext {

}
