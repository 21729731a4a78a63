/*
 * Plain data holder with no behaviour; its protected fields can be read and set by same-package
 * classes and subclasses.
 */
package com.pelredor.bdp.views.parallaxpager;

public class ParallaxViewTag {
    protected float xIn;
    protected float xOut;
    protected float yIn;
    protected float yOut;
    protected float alphaIn;
    protected float alphaOut;
    protected int index;
    protected boolean overrideVisibility;
}
