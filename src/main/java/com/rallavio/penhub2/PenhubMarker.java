/*
 * Declares an empty final class with no members.
 */
package com.rallavio.penhub2;

public final class PenhubMarker {
}
