/*
 * Names three value sources: APR, price guide and user value.
 */
package com.brimenia.setregistry.helpers;

public enum ValueType {
    APR_VALUE,
    PRICE_GUIDE_VALUE,
    USER_VALUE
}
