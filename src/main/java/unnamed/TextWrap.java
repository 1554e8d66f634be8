/*
 * Wraps text in two passes: wrapText cuts it into words and "\n" tokens, then refills lines
 * greedily by the Font's pixel width and joins them with "\n". splitLines cuts such a joined
 * string back into a Vector of lines. Neither method keeps state between calls.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Word wrapping for the screens: wrapText breaks a text into lines that fit a width, and splitLines
 * cuts the result into a Vector of lines.
 */
	public class TextWrap {
		
	  public static String wrapText(String originalText, int screenWidth,	Font textFont) {
			Vector wordList = new Vector();
			int originalTextLength = originalText.trim().length();
			// Each pass removes one word from the front of originalText. The trimmed length only
			// caps the number of passes, and the break ends the loop once no space is left, with
			// the remainder becoming the last word.
			for (int i = 0; i < originalTextLength; i++) {
				try {
				  int spaceIndex = originalText.indexOf(" ");
					int strIndex = originalText.indexOf("\n");
					if (spaceIndex < 0) {
					    wordList.addElement(originalText.substring(0));
						break;
					} else {
					  // A newline before the next space ends the word there and adds a "\n" token
					  // that forces a break later; for example "ab\ncd ef" gives "ab", "\n", "cd",
					  // "ef".
					  if (strIndex < spaceIndex &&
								strIndex>=0) {
							wordList.addElement(originalText.substring(0,
									strIndex));
							wordList.addElement("\n");
							originalText = originalText.substring(strIndex + 1,
									originalText.length());
						} else {
						    wordList.addElement(originalText.substring(0, spaceIndex));
							originalText = originalText.substring(spaceIndex + 1,
									originalText.length());
						}
					}
				} catch (Exception e) {
				  e.printStackTrace();
				}
			}
			Enumeration iteratorWords = wordList.elements();
			StringBuffer sb = new StringBuffer("");
			StringBuffer wordBuffer = new StringBuffer("");
			while (iteratorWords.hasMoreElements()) {
				try {
				  String currentWord = (String) iteratorWords.nextElement();
					if (currentWord.equals("\n")) {
						sb.append(wordBuffer.toString().trim());
						sb.append("\n");
						wordBuffer.delete(0, wordBuffer.length());
					} else {
					    // A word that would make the line wider than screenWidth flushes the
					    // buffered line and starts the next one. A single word wider than the
					    // screen therefore still gets a line of its own.
					    int lineLength = textFont.stringWidth(new StringBuffer()
								.append(wordBuffer.toString()).append(' ').append(currentWord).toString());
						if (lineLength > screenWidth) {
							sb.append(wordBuffer.toString().trim());
							sb.append("\n");
							wordBuffer.delete(0, wordBuffer.length());
							wordBuffer.append(currentWord);
							wordBuffer.append(" ");
						} else {
							wordBuffer.append(currentWord);
							wordBuffer.append(" ");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The last line gets no trailing newline.
			sb.append(wordBuffer.toString().trim());
			return sb.toString();

		}

	  //accepts string contains "\n" separated words
	  public static Vector splitLines(String originalText) {
			Vector lines = new Vector();
			int originalTextLength = originalText.trim().length();
			try {
				// Each pass cuts the line before the first "\n". For "ab\n" the empty text left
				// after the cut is added as a final empty line.
				for (int i = 0; i < originalTextLength; i++) {
					int strIndex = originalText.indexOf("\n");
					if (strIndex < 0) {
					    lines.addElement(originalText);
						break;
					} else {
					  lines.addElement(originalText.substring(0, strIndex));
					  originalText = originalText.substring(strIndex + 1,	originalText.length());
					}
				}
			} catch (Exception e) {
			  e.printStackTrace();
			}
			return lines;
	  }
	}
