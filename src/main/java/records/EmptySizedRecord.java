package records;

public class EmptySizedRecord extends SizedRecord{
    /**
     * Returns the size of an EmptySizedRecord - ALWAYS returns 0 because it's empty
     * @param b - Unused
     * @param startIndex - Unused
     * @return 0
     */
    @Override
    public int getSize(byte[] b, int startIndex) {
        // Never reads b or startIndex, so any array, even null, works.
        return 0;
    }
}
