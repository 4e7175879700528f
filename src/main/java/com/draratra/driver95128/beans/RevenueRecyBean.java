package com.draratra.driver95128.beans;

/**
 * A row of the unfinished-revenue list. The list adapter only counts the rows and reads nothing
 * from them.
 */
public class RevenueRecyBean {
}
