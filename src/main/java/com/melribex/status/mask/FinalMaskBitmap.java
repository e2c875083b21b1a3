/*
 * Declares FinalMaskBitmap, an empty public class with no members.
 */
package com.melribex.status.mask;

public class FinalMaskBitmap {
}
