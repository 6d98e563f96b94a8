/*
 * The rating state stored by ApplicationUseCase under the constant's name; NONE is what an unset
 * value reads as.
 */
package com.selrorex.model.application;

public enum Rate {
    NONE,
    YES
}
