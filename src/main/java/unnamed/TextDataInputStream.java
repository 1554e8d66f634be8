/*
 * Reads text fields stored as shifted bytes: every byte plus 15 is turned into a char by
 * AppConfig.decodeChar. readField collects up to 100 chars until a space or char 15 ends the field
 * and reports line and record ends through two static flags. readLength reads four bytes plus 15
 * as decimal digits, and skipSeparator drops one byte between fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * класс, расширяющий DataInputStream чтением закодированных текстовых полей.
 **/
public final class TextDataInputStream extends DataInputStream {
    /**
     * Static, so the flags are shared by all instances; readField clears lineEnded but never
     * recordEnded, which stays true until a caller resets it.
     */
    public static boolean lineEnded = false, recordEnded = false;

    public TextDataInputStream(final InputStream inputStream) {
        super(inputStream);
    }

    public final String readField(final int length) {
        lineEnded = false;
        int i = 0;
        final char[] buffer = new char[100];

        try {
            do
                buffer[i++] = AppConfig.decodeChar(readUnsignedByte() + 15);
            while (buffer[i - 1] != 32 && buffer[i - 1] != 15 && i < buffer.length);
        } catch (final ArrayIndexOutOfBoundsException aoobe) { // not reached: the loop stops at a full buffer
        } catch (final EOFException eofe) {
            // The index was already incremented before the read threw, so i-- steps back past the
            // unfilled slot.
            i--;
            lineEnded = true;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // If the first read hit end of stream, i is 0 and the index -1 throws; that exception is
        // ignored.
        try {
            if (buffer[i - 1] == 0xA)
                lineEnded = true;
            if (buffer[i - 1] == 0xF)
                recordEnded = true;
        } catch (final ArrayIndexOutOfBoundsException aioobe) {
        }
        // The whole 100-char buffer becomes the string; trim strips the unfilled '\0' chars and
        // the space or char 15 terminator.
        return new String(buffer).trim();
    }

    public final int readLength() throws IOException {
        final char[] buffer = new char[4];
        for (int i = 0; i < 4; i++)
            buffer[i] = (char) (readUnsignedByte() + 15);
        // Non-digit input makes parseInt throw NumberFormatException.
        return Integer.parseInt(new String(buffer, 0, 4));
    }

    public final void skipSeparator() {
        try {
            skipBytes(1);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
