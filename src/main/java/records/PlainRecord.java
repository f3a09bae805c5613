/*
 * Declares a record type that inherits all behaviour from ValueRecord unchanged.
 */
package records;

public class PlainRecord extends ValueRecord {
}
