package unnamed;

/**
 * The state of one MD5 computation, kept by Md5Digest: the four chaining words, the bit count and
 * the partial block.
 */
public class Md5State {
    int[] state;
    int[] counts;
    byte[] buffer;

    public Md5State() {
        // One 64-byte block buffer, two count words and four state words.
        buffer = new byte[64];
        counts = new int[2];
        // standard MD5 initial chaining values
        state = new int[4];
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
        counts[1] = 0;
        counts[0] = 0;
    }

    /**
     * Copies are made element by element, so the new state shares no arrays with copy.
     */
    public Md5State(Md5State copy) {
        this();
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = copy.buffer[i];
        for (int i = 0; i < state.length; i++)
            state[i] = copy.state[i];
        for (int i = 0; i < counts.length; i++)
            counts[i] = copy.counts[i];
    }
}
