/*
 * Declares an empty public class with no fields or methods.
 */
package com.wq.runlibrary;

public class Test {
}
