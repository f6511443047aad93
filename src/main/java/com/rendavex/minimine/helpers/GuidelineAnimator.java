/*
 * Declares an empty class with no fields or methods.
 */
package com.rendavex.minimine.helpers;

public class GuidelineAnimator {
}
