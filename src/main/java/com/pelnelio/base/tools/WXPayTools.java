/*
 * Declares an empty class with no fields or methods.
 */
package com.pelnelio.base.tools;

public class WXPayTools {
}
