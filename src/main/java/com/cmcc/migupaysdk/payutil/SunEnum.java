package com.cmcc.migupaysdk.payutil;

/**
 * Version of the operator's pay plan a phone payment is made under ("sunEnum" extra of the pay
 * type screen); PayTypeClickListener tells the supported ones from the others.
 */
public enum SunEnum {
    ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN
}
