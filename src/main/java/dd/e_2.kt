/*
 * Declares e_2, a class holding one value of any type, including null.
 */
package dd

class e_2 constructor(val a: Any?)
