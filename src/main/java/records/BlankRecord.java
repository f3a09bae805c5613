package records;

/**
 * Declares nothing of its own; every member is inherited from Record.
 */
public class BlankRecord extends Record {
    /**
     * Constructs a Blank record
     */
    public BlankRecord() {
    }
}
