/*
 * Declares an empty public class that has no fields and no methods.
 */
package com.weltanor.gcon.csarim2019.Library;

public class gConContext {
}
