package com.dallerio.component.utils;

/**
 * Hex encoding: the served commons-codec Hex (encodeHexString(byte[], boolean toLowerCase) ...).
 */
public class Hex extends org.apache.commons.codec.binary.Hex {
}
