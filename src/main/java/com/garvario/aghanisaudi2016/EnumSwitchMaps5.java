/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.garvario.aghanisaudi2016;

final class EnumSwitchMaps5 {
}
