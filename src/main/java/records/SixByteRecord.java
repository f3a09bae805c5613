package records;

public class SixByteRecord extends SizedRecord {
    /**
     * Returns the size of a SixByteRecord, which is always 6
     * @param b - Unused
     * @param startIndex - Unused
     * @return 6
     */
    @Override
    public int getSize(byte[] b, int startIndex) {
        // Fixed size whatever the input; the array is never read or bounds-checked.
        return 6;
    }
}
