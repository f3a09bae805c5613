package records;

/**
 * Declares nothing of its own; every member is inherited from Record.
 */
public class BareRecord extends Record {
    /**
     * Constructs a Bare record
     */
    public BareRecord() {
    }
}
