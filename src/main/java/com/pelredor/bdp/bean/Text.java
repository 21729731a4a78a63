/*
 * An empty class with no fields or methods.
 */
package com.pelredor.bdp.bean;

public class Text {
}
