/*
 * Declares an empty final class: it holds no state and cannot be extended.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler;

public final class ResultData {
}
