/*
 * Computes MD5 over the default-encoding bytes of the strings passed to update. updateState keeps
 * partial input in the Md5State's buffer, adds to the 64-bit bit count in counts, and calls
 * transformBlock for each full 64-byte block. transformBlock mixes the block's 16 little-endian
 * words into the four state words through four rounds of sixteen steps. hexDigest formats the 16
 * bytes from finish as 32 lowercase hex digits, and reset starts a new message.
 */
package unnamed;

/**
 * Incremental MD5 over strings. finish() pads a separate Md5State built from state and caches the
 * result in finalState until the next update or reset.
 */
public final class Md5Digest {
    /**
     * A single 1 bit (byte 0x80, stored as -128) followed by zeros. finish takes between 1 and 64
     * bytes of it.
     */
    private static byte[] padding = {
            -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Null whenever the digest must be rebuilt. updateState and reset set it to null.
     */
    private Md5State finalState;

    /**
     * Running state of the message being hashed. update feeds it, and finish pads only a separate
     * state built from it.
     */
    private Md5State state;

    public Md5Digest() {
        reset();
    }

    /**
     * Rotates a 32-bit word left. The >>> shift keeps sign bits out of the low bits; the steps
     * pass shifts from 4 to 23.
     */
    private static int rotateLeft(final int value, final int bits) {
        return value << bits | value >>> (32 - bits);
    }

    /**
     * Adds as unsigned values and keeps the low 32 bits, which gives the same bits as wrapping int
     * addition.
     */
    private static int addUnsigned(final int x, final int y) {
        final long result = ((x & 0xffffffffL) + (y & 0xffffffffL));
        return (int) (result);
    }

    /**
     * Adds four words modulo 2^32, left to right.
     */
    private int sumFour(final int acc, final int x, final int y, final int z) {
        return addUnsigned(addUnsigned(addUnsigned(acc, x), y), z);
    }

    /**
     * Round-1 step: takes bits of c where b is 1 and bits of d where b is 0. It then adds a, the
     * message word x and the constant ac, rotates the sum by s, and adds b.
     */
    private int ffStep(final int a, final int b, final int c, final int d, final int x, final int s, final int ac) {
        final int f = sumFour(a, (b & c) | (~b & d), x, ac);
        return addUnsigned(rotateLeft(f, s), b);
    }

    /**
     * Round-2 step: takes bits of b where d is 1 and bits of c where d is 0, then follows the same
     * add, rotate and add-b pattern.
     */
    private int ggStep(final int a, final int b, final int c, final int d, final int x, final int s, final int ac) {
        final int g = sumFour(a, (b & d) | (c & ~d), x, ac);
        return addUnsigned(rotateLeft(g, s), b);
    }

    /**
     * Round-3 step, using the parity b ^ c ^ d.
     */
    private int hhStep(final int a, final int b, final int c, final int d, final int x, final int s, final int ac) {
        final int h = sumFour(a, b ^ c ^ d, x, ac);
        return addUnsigned(rotateLeft(h, s), b);
    }

    /**
     * Round-4 step, using c ^ (b | ~d).
     */
    private int iiStep(final int a, final int b, final int c, final int d, final int x, final int s, final int ac) {
        final int i = sumFour(a, c ^ (b | ~d), x, ac);
        return addUnsigned(rotateLeft(i, s), b);
    }

    /**
     * Processes the 64 bytes of buf that start at offset; offset + 64 must not exceed buf.length.
     * The four words are read, put through 64 steps in which a, d, c and b take turns being
     * replaced, and added back into md.state, so each block builds on the result of the one
     * before.
     */
    private void transformBlock(final Md5State md, final byte[] buf, final int offset) {
        final int a0 = md.state[0];
        final int b0 = md.state[1];
        final int c0 = md.state[2];
        final int d0 = md.state[3];

        final int[] x = new int[16];

        int n = 0;
        // Builds words little-endian: bytes 01 02 03 04 become 0x04030201. The & 0xff stops
        // negative bytes from sign-extending.
        for (int i = 0; i < 16 * 4; i += 4) {
            x[n++] = (buf[i + offset] & 0xff) | ((buf[i + 1 + offset] & 0xff) << 8)
                    | ((buf[i + 2 + offset] & 0xff) << 16) | ((buf[i + 3 + offset] & 0xff) << 24);
        }

        final int m0 = x[0];
        final int m1 = x[1];
        final int m2 = x[2];
        final int m3 = x[3];
        final int m4 = x[4];
        final int m5 = x[5];
        final int m6 = x[6];
        final int m7 = x[7];
        final int m8 = x[8];
        final int m9 = x[9];
        final int m10 = x[10];
        final int m11 = x[11];
        final int m12 = x[12];
        final int m13 = x[13];
        final int m14 = x[14];
        final int m15 = x[15];

        /* Round 1 */
        final int s11 = 7;
        final int s12 = 12;
        final int s13 = 17;
        final int s14 = 22;
        // Round 1 reads the words in order 0 to 15, with shifts 7, 12, 17 and 22 repeating.
        int a = ffStep(a0, b0, c0, d0, m0, s11, 0xd76aa478); // 1
        int d = ffStep(d0, a, b0, c0, m1, s12, 0xe8c7b756); // 2
        int c = ffStep(c0, d, a, b0, m2, s13, 0x242070db);
        int b = ffStep(b0, c, d, a, m3, s14, 0xc1bdceee);
        a = ffStep(a, b, c, d, m4, s11, 0xf57c0faf); // 5
        d = ffStep(d, a, b, c, m5, s12, 0x4787c62a);
        c = ffStep(c, d, a, b, m6, s13, 0xa8304613);
        b = ffStep(b, c, d, a, m7, s14, 0xfd469501); // 8
        a = ffStep(a, b, c, d, m8, s11, 0x698098d8); // 9
        d = ffStep(d, a, b, c, m9, s12, 0x8b44f7af); // 10
        c = ffStep(c, d, a, b, m10, s13, 0xffff5bb1);
        b = ffStep(b, c, d, a, m11, s14, 0x895cd7be);
        a = ffStep(a, b, c, d, m12, s11, 0x6b901122);
        d = ffStep(d, a, b, c, m13, s12, 0xfd987193);
        c = ffStep(c, d, a, b, m14, s13, 0xa679438e);
        b = ffStep(b, c, d, a, m15, s14, 0x49b40821);

        /* Round 2 */
        final int s21 = 5;
        final int s22 = 9;
        final int s23 = 14;
        final int s24 = 20;

        // Round 2 starts at word 1 and steps by 5 modulo 16: 1, 6, 11, 0, 5 and so on.
        a = ggStep(a, b, c, d, m1, s21, 0xf61e2562); // 17
        d = ggStep(d, a, b, c, m6, s22, 0xc040b340);
        c = ggStep(c, d, a, b, m11, s23, 0x265e5a51);
        b = ggStep(b, c, d, a, m0, s24, 0xe9b6c7aa);
        a = ggStep(a, b, c, d, m5, s21, 0xd62f105d);// 21
        d = ggStep(d, a, b, c, m10, s22, 0x2441453); // 22
        c = ggStep(c, d, a, b, m15, s23, 0xd8a1e681); // 23
        b = ggStep(b, c, d, a, m4, s24, 0xe7d3fbc8); // 24
        a = ggStep(a, b, c, d, m9, s21, 0x21e1cde6);
        d = ggStep(d, a, b, c, m14, s22, 0xc33707d6);
        c = ggStep(c, d, a, b, m3, s23, 0xf4d50d87);
        b = ggStep(b, c, d, a, m8, s24, 0x455a14ed);
        a = ggStep(a, b, c, d, m13, s21, 0xa9e3e905);
        d = ggStep(d, a, b, c, m2, s22, 0xfcefa3f8);
        c = ggStep(c, d, a, b, m7, s23, 0x676f02d9);
        b = ggStep(b, c, d, a, m12, s24, 0x8d2a4c8a);

        /* Round 3 */
        final int s31 = 4;
        final int s32 = 11;
        final int s33 = 16;
        final int s34 = 23;
        // Round 3 starts at word 5 and steps by 3 modulo 16: 5, 8, 11, 14, 1 and so on.
        a = hhStep(a, b, c, d, m5, s31, 0xfffa3942); // 33
        d = hhStep(d, a, b, c, m8, s32, 0x8771f681);
        c = hhStep(c, d, a, b, m11, s33, 0x6d9d6122);
        b = hhStep(b, c, d, a, m14, s34, 0xfde5380c);
        a = hhStep(a, b, c, d, m1, s31, 0xa4beea44);// 37
        d = hhStep(d, a, b, c, m4, s32, 0x4bdecfa9);// 38
        c = hhStep(c, d, a, b, m7, s33, 0xf6bb4b60); // 39

        b = hhStep(b, c, d, a, m10, s34, 0xbebfbc70);
        a = hhStep(a, b, c, d, m13, s31, 0x289b7ec6);
        d = hhStep(d, a, b, c, m0, s32, 0xeaa127fa);
        c = hhStep(c, d, a, b, m3, s33, 0xd4ef3085);
        b = hhStep(b, c, d, a, m6, s34, 0x4881d05);
        a = hhStep(a, b, c, d, m9, s31, 0xd9d4d039);
        d = hhStep(d, a, b, c, m12, s32, 0xe6db99e5);
        c = hhStep(c, d, a, b, m15, s33, 0x1fa27cf8);
        b = hhStep(b, c, d, a, m2, s34, 0xc4ac5665);

        /* Round 4 */
        final int s41 = 6;
        final int s42 = 10;
        final int s43 = 15;
        final int s44 = 21;
        // Round 4 starts at word 0 and steps by 7 modulo 16: 0, 7, 14, 5, 12 and so on.
        a = iiStep(a, b, c, d, m0, s41, 0xf4292244); // 49
        d = iiStep(d, a, b, c, m7, s42, 0x432aff97); // 50
        c = iiStep(c, d, a, b, m14, s43, 0xab9423a7);
        b = iiStep(b, c, d, a, m5, s44, 0xfc93a039);
        a = iiStep(a, b, c, d, m12, s41, 0x655b59c3); // 53
        d = iiStep(d, a, b, c, m3, s42, 0x8f0ccc92);
        c = iiStep(c, d, a, b, m10, s43, 0xffeff47d);
        b = iiStep(b, c, d, a, m1, s44, 0x85845dd1);
        a = iiStep(a, b, c, d, m8, s41, 0x6fa87e4f);
        d = iiStep(d, a, b, c, m15, s42, 0xfe2ce6e0); // 58
        c = iiStep(c, d, a, b, m6, s43, 0xa3014314); // 59
        b = iiStep(b, c, d, a, m13, s44, 0x4e0811a1);
        a = iiStep(a, b, c, d, m4, s41, 0xf7537e82);
        d = iiStep(d, a, b, c, m11, s42, 0xbd3af235);
        c = iiStep(c, d, a, b, m2, s43, 0x2ad7d2bb);
        b = iiStep(b, c, d, a, m9, s44, 0xeb86d391);

        // Adds the block result into the state with int addition, which wraps modulo 2^32.
        md.state[0] += a;
        md.state[1] += b;
        md.state[2] += c;
        md.state[3] += d;
    }

    /**
     * Appends the first length bytes of buffer to the message held in md. Clearing finalState
     * first means the next digest includes this input.
     */
    private void updateState(final Md5State md, final byte[] buffer, final int offset, int length) {
        finalState = null;

        // A length past the end of the array is cut to the array length.
        if (length > buffer.length) {
            length = buffer.length;
        }
        // compute number of bytes mod 64
        int index = md.counts[0] >>> 3 & 63;

        // update number of bits
        if ((md.counts[0] += length << 3) < (length << 3)) {
            md.counts[1]++; // overflow to msb
        }
        // counts holds the bit count as a low word and a high word. length >>> 29 carries the top
        // 3 bits of length that length << 3 pushed out of the low word.
        md.counts[1] += (length >>> 29);

        // number of bytes we need to fill in buffer
        final int firstpart = 64 - index;

        // this update is larger than rest of the md buffer
        int i;
        // Example: 10 bytes already buffered (index 10) plus 100 new bytes. firstpart is 54, so
        // the first 54 bytes complete and hash the buffered block. No further full block fits (54
        // + 63 is not below 100), and the last 46 bytes are buffered from position 0.
        if (length >= firstpart) {
            // fill buffer first and process
            for (i = 0; i < firstpart; i++) {
                md.buffer[i + index] = buffer[i];
            }

            transformBlock(md, md.buffer, 0);

            // transform chunks of 64 bytes
            for (i = firstpart; i + 63 < length; i += 64) {
                // Full blocks are hashed straight from the input array.
                transformBlock(md, buffer, i);
            }

            index = 0;
        } else {
            i = 0;
        }

        // buffer remaining input
        if (i < length) {
            final int start = i;
            for (; i < length; i++) {
                // Copies the tail after the bytes already buffered. index plus the tail length
                // stays below 64 in both branches.
                md.buffer[index + i - start] = buffer[i];
            }
        }
    }

    /**
     * Discards all input so far. It shares a monitor with finish, so the two never run at the same
     * time on one object.
     */
    public final synchronized void reset() {
        state = new Md5State();
        finalState = null;
    }

    /**
     * Uses the platform default encoding, so non-ASCII text can give different digests on
     * different devices.
     */
    public final void update(final String text) {
        final byte[] bytes = text.getBytes();
        updateState(state, bytes, 0, bytes.length);
    }

    /**
     * Writes each int as four little-endian bytes. len must be a multiple of 4 and no more than 4
     * * input.length; finish passes 8 for the two count words and 16 for the four state words.
     */
    private static byte[] wordsToBytes(final int[] input, final int len) {
        final byte[] bytes = new byte[len];
        int n = 0;
        for (int i = 0; i < len; i += 4) {
            bytes[i] = (byte) input[n];
            bytes[i + 1] = (byte) (input[n] >>> 8);
            bytes[i + 2] = (byte) (input[n] >>> 16);
            bytes[i + 3] = (byte) (input[n] >>> 24);
            n++;
        }
        return bytes;
    }

    /**
     * Pads only on the first call after the input changes; later calls reuse finalState.
     */
    private synchronized byte[] finish() {
        if (finalState == null) {
            // Create a finalState copy of the MD5 state
            final Md5State ms = new Md5State(state);

            // Add padding plus number of bits
            final byte[] bits = wordsToBytes(ms.counts, 8);

            int index, padlen;

            // pad out to 56 mod 64
            index = (ms.counts[0] >>> 3) & 0x3f;
            // Pads so the message ends 8 bytes short of a block boundary. With 20 bytes buffered,
            // padlen is 36, giving 56. With 60 bytes buffered, padlen is 60, giving 120, which
            // adds one extra block.
            padlen = (index < 56) ? (56 - index) : (120 - index);

            updateState(ms, padding, 0, padlen);
            // The bit count was taken before padding changed counts. Its 8 bytes fill the last
            // block and cause it to be hashed.
            updateState(ms, bits, 0, 8);

            // Stored only after both updateState calls, because each of those calls sets
            // finalState to null.
            finalState = ms;
        }
        return wordsToBytes(finalState.state, 16);
    }

    public final String hexDigest() {
        final byte[] digest = finish();
        final StringBuffer res = new StringBuffer(digest.length << 1);
        for (int i = 0; i < digest.length; i++) {
            // Adds the leading zero that Long.toString leaves out below 16, so 0x0a becomes "0a"
            // and each byte gives two digits.
            if ((digest[i] & 0xff) < 16) {
                res.append("0");
            }
            res.append(Long.toString(digest[i] & 0xff, 16));
        }
        return res.toString();
    }
}
