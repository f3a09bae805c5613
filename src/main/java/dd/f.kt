/*
 * Declares an internal class f implementing the interface c from kc.
 */
package dd

import kc.c

internal class f : c
