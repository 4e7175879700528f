/*
 * Declares an empty package-private class with no members.
 */
package com.zentenia.util.permission;

class Whitelist {

}
