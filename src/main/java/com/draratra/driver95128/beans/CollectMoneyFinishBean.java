/*
 * Has no members at all; an instance is recognized purely by its class.
 */
package com.draratra.driver95128.beans;

public class CollectMoneyFinishBean {
}
