package records;

public class LengthRecord extends ValueRecord {
    @Override
    /**
     * Reads length from a byte[]
     * @param b - The byte[] holding the length record
     * @param startIndex - The index in the byte array to start reading
     * @return The number of bytes read (6)
     */
    public int readValue(byte[] b, int startIndex) {
        // Get and parse the USHORT INTEGER
        setValue(util.ByteUtils.toUnsignedShort(b[startIndex + 4], b[startIndex + 5]));
        // Reports six bytes consumed, though only those at startIndex+4 and +5 form the value.
        return 6;
    }


}
