/*
 * Declares TheSocketEnum as an enum type with no constants.
 */
package com.norravan.bluex;

public enum TheSocketEnum {
    ;
}
