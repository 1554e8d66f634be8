/*
 * Shows a page image full-screen. It draws a progress bar while loading, then the image with
 * scrolling, proportional scrollbars and a 2x zoom toggle, or a text notice for error states. open
 * resets the view and starts two threads from runnables that are given this canvas. The static
 * accessors at the end let outside code update the counters, images, error code, stop flag and
 * display state. state and pagePath are static, so all instances share them, and both paint and
 * keyPressed branch on state.
 */
package ru.selletra.gdz;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppConfig;
import unnamed.TextWrap;
import unnamed.ProgressBar;

/**
 * Полноэкранный просмотрщик страницы: показывает полоску загрузки, затем
 * саму картинку с прокруткой и двукратным увеличением.
 */
public final class ImageViewCanvas extends Canvas {

	/**
	 * Display states for paint and keyPressed; each value only needs to be distinct.
	 */
	static final byte PROGRESS = 4;
	static final byte TOO_BIG = 7;
	static final byte IMAGE_SHOWN = 6;
	static final byte ERROR = 5;
	static final byte ZOOM_FAILED = 8;

	/**
	 * Screen size is read once, right after switching to full-screen mode, and is used for all
	 * layout.
	 */
	private int canvasWidth;
	private int canvasHeight;

	/**
	 * sourceImage keeps the unzoomed page. pageImage is the copy being drawn: either the source or
	 * its doubled version.
	 */
	private Image sourceImage;
	private Image pageImage;

	/**
	 * Image position. Both offsets stay at or below 0 and move by scrollStep pixels per key.
	 */
	private int offsetX;
	private int offsetY;
	private int scrollStep;

	private boolean zoomed = false;
	/**
	 * Turned off by the ZOOM_FAILED screen, and turned back on only by open.
	 */
	private boolean zoomAllowed = true;
	private String leftLabel;
	private String rightLabel;
	private final int labelHeight;
	private int errorCode = 0;

	private static String pagePath;
	private static byte state;
	private boolean stopRequested = false;
	/**
	 * Progress numerator and denominator; paint shows 0 percent while totalCount is 0.
	 */
	private int loadedCount;
	private int totalCount;

	/**
	 * Non-null while a thread is considered running. open starts a thread only for a null field,
	 * and stop clears both fields.
	 */
	private volatile Thread loaderThread = null;
	private volatile Thread animThread = null;

	private ProgressBar progressBar;

	private Runnable loaderTask = new ImageDownloader(this);
	private Runnable animTask = new ImageProgressTicker(this);

	public ImageViewCanvas() {
		this.setFullScreenMode(true);
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();
		scrollStep = 50;
		labelHeight = AppConfig.labelFont.getHeight();
		final int barHeight = AppConfig.labelFont.getHeight() + 2;
		// The bar spans the width minus 10-pixel margins and is centred vertically. With height
		// 320 and a bar 16 high, it starts at y 152.
		progressBar = new ProgressBar(10, canvasHeight / 2 - barHeight / 2,
				canvasWidth - 20, barHeight);
	}

	/**
	 * Устанавливает путь к файлу, запускает фоновую подгрузку и анимацию.
	 */
	public final void open(final String path) {
		clearImages();
		errorCode = 0;
		zoomAllowed = true;
		zoomed = false;
		// state is static, so this also changes what any other instance paints.
		state = PROGRESS;
		loadedCount = 0;
		totalCount = 0;
		offsetX = 0;
		offsetY = 0;
		System.gc();
		progressBar.reset();
		pagePath = path;
		if (loaderThread == null) {
			loaderThread = new Thread(loaderTask);
			loaderThread.start();
		}
		if (animThread == null) {
			stopRequested = false;
			animThread = new Thread(animTask);
			animThread.start();
		}
	}

	/** Освобождает ссылки на Image-объекты, чтобы GC мог их подобрать. */
	private void clearImages() {
		sourceImage = null;
		pageImage = null;
	}

	protected final void paint(final Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		switch (state) {
		case PROGRESS: {
			setLabels("", AppConfig.text(12));
			int percent = 0;
			if (totalCount > 0) {
				// Integer percent: 30 of 120 parts loaded gives 25.
				percent = 100 * loadedCount / totalCount;
			}
			progressBar.setProgress(percent);
			progressBar.setLabel(AppConfig.text(13)
					+ String.valueOf(percent)
					+ AppConfig.text(14));
			progressBar.draw(graphics);
			drawLabels(graphics);
			return;
		}
		case ERROR:
			graphics.setColor(0, 0, 0);
			setLabels("", AppConfig.text(5));
			graphics.drawString(AppConfig.text(11) + errorCode,
					getWidth() >> 1, getHeight() >> 1,
					Graphics.HCENTER | Graphics.TOP);
			drawLabels(graphics);
			return;
		case IMAGE_SHOWN: {
			final String title = zoomAllowed ? zoomed ? AppConfig.text(15)
					: AppConfig.text(16) : "";
			setLabels(title, AppConfig.text(5));
			graphics.drawImage(pageImage, offsetX, offsetY,
					Graphics.LEFT | Graphics.TOP);
			// Content height adds the label strip and the 4-pixel track, so the image can scroll
			// clear of them.
			final int contentHeight = pageImage.getHeight() + labelHeight + 4;
			int barHeight;
			try {
				// Thumb length is the view times the view over the content, computed in two
				// integer steps. View 320 and content 640 give 200, then 160. Content below 1
				// percent of the view divides by zero and falls back to half the canvas.
				barHeight = (canvasHeight - 2) * 100
						/ (contentHeight * 100 / (canvasHeight - 2));
				if (barHeight > canvasHeight - 2) {
					barHeight = canvasHeight - 2;
				}
			} catch (final Exception e) {
				barHeight = canvasHeight >> 1;
				e.printStackTrace();
			}
			final int width = pageImage.getWidth();
			int barWidth;
			try {
				barWidth = (canvasWidth - 2) * 100
						/ (width * 100 / (canvasWidth - 2));
				if (barWidth > canvasWidth - 2) {
					barWidth = canvasWidth - 2;
				}
			} catch (final Exception e) {
				barWidth = canvasWidth >> 1;
				e.printStackTrace();
			}
			// Thumb positions come from how far the image is scrolled; see computeOffset.
			final int barY = computeOffset(offsetY, contentHeight, canvasHeight, barHeight);
			final int barX = computeOffset(offsetX, width, canvasWidth, barWidth);
			graphics.setColor(0xbde0b8);
			graphics.fillRect(canvasWidth - 4, 0, 4, canvasHeight);
			graphics.setColor(0x26004e);
			graphics.drawLine(canvasWidth - 4 - 1, 0, canvasWidth - 4 - 1,
					canvasHeight - 4 - 1);
			graphics.drawLine(0, canvasHeight - 4 - 1, canvasWidth - 4 - 1,
					canvasHeight - 4 - 1);
			drawLabels(graphics);
			// The bottom track is filled after the labels, so it covers the lower part of their
			// boxes.
			graphics.setColor(0xbde0b8);
			graphics.fillRect(0, canvasHeight - 4, canvasWidth, canvasHeight);
			graphics.setColor(0x26004e);
			graphics.fillRect(canvasWidth - 4 + 1, barY + 1, 2, barHeight);
			graphics.fillRect(barX + 1, canvasHeight - 4 + 1, barWidth, 2);
			return;
		}
		case TOO_BIG: {
			setLabels(AppConfig.text(17), AppConfig.text(18));
			String title = AppConfig.text(19);
			int pos = 3;
			final Vector lines = TextWrap.splitLines(TextWrap.wrapText(title,
					canvasWidth - 3 - 4, AppConfig.bodyFont));
			if (lines.size() > 0) {
				graphics.setFont(AppConfig.bodyFont);
				graphics.setColor(0, 0, 0);
				for (final Enumeration e = lines.elements(); e
						.hasMoreElements();) {
					title = (String) e.nextElement();
					if ((pos + AppConfig.bodyFont.getHeight() > 0)
							&& (pos < getHeight())) {
						graphics.drawString(title, canvasWidth / 2, pos,
								Graphics.HCENTER | Graphics.TOP);
					}
					pos += AppConfig.bodyFont.getHeight() + 2;
				}
			}
			drawLabels(graphics);
			return;
		}
		case ZOOM_FAILED: {
			// Clearing zoomAllowed hides the zoom label and blocks further zoom attempts until the
			// next open.
			zoomAllowed = false;
			graphics.setColor(0xffffff);
			setLabels(AppConfig.text(20), "");
			String title = AppConfig.text(21);
			int pos = 3;
			final Vector lines = TextWrap.splitLines(TextWrap.wrapText(title,
					canvasWidth - 3 - 4, AppConfig.bodyFont));
			if (lines.size() > 0) {
				graphics.setFont(AppConfig.bodyFont);
				graphics.setColor(0, 0, 0);
				for (final Enumeration e = lines.elements(); e
						.hasMoreElements();) {
					title = (String) e.nextElement();
					if ((pos + AppConfig.bodyFont.getHeight() > 0)
							&& (pos < getHeight())) {
						graphics.drawString(title, canvasWidth / 2, pos,
								Graphics.HCENTER | Graphics.TOP);
					}
					pos += AppConfig.bodyFont.getHeight() + 2;
				}
			}
			drawLabels(graphics);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Clears the thread references and raises stopRequested; it does not wait for the threads to
	 * end.
	 */
	public final synchronized void stop() {
		progressBar.hide();
		if (loaderThread != null) {
			loaderThread = null;
		}
		if (animThread != null) {
			stopRequested = true;
			animThread = null;
		}
		System.gc();
	}

	/**
	 * Selection codes act by state: they toggle zoom, reopen the page through AppConfig.openPage
	 * from TOO_BIG, or leave ZOOM_FAILED. Codes 1000001 and 1000003 stop loading and return to the
	 * download screen.
	 */
	public final synchronized void keyPressed(final int keyCode) {
		final int key = AppConfig.mapKey(keyCode);
		switch (key) {
		case Canvas.FIRE:
		case Canvas.KEY_NUM5:
		case 1000002:
			switch (state) {
			case IMAGE_SHOWN:
				if (zoomAllowed) {
					try {
						Image image;
						// When zoomed is true the doubled copy is showing, and pressing again
						// restores the source image.
						if (zoomed) {
							image = sourceImage;
						} else {
							// Увеличение вдвое: сначала по ширине, затем по высоте
							// Shifting left by 2 and then halving doubles the size, so 120 becomes
							// 240.
							final int newWidth = (sourceImage.getWidth() << 2) / 2;
							final int newHeight = (sourceImage.getHeight() << 2) / 2;
							final int width = sourceImage.getWidth();
							final int height = sourceImage.getHeight();
							final Image stretched = Image.createImage(newWidth, height);
							final Graphics stretchedGraphics = stretched.getGraphics();
							// Nearest-neighbour sampling with a 16.16 fixed-point step. For width
							// 120 to 240, the step is 0.5, starting at 0.25, so target columns 0,
							// 1, 2, 3 copy source columns 0, 0, 1, 1.
							int step = (width << 16) / newWidth;
							int pos = step / 2;
							for (int x = 0; x < newWidth; x++) {
								// A one-pixel clip plus a shifted drawImage copies source column
								// pos>>16 into column x.
								stretchedGraphics.setClip(x, 0, 1, height);
								stretchedGraphics.drawImage(sourceImage, x - (pos >> 16), 0,
										Graphics.LEFT | Graphics.TOP);
								pos += step;
							}
							final Image scaled = Image.createImage(newWidth, newHeight);
							final Graphics scaledGraphics = scaled.getGraphics();
							// The same sampling runs over rows of the stretched image to double
							// the height.
							step = (height << 16) / newHeight;
							pos = step / 2;
							for (int y = 0; y < newHeight; y++) {
								scaledGraphics.setClip(0, y, newWidth, 1);
								scaledGraphics.drawImage(stretched, 0, y - (pos >> 16),
										Graphics.LEFT | Graphics.TOP);
								pos += step;
							}
							image = scaled;
						}
						pageImage = image;
						zoomed = !zoomed;
						// Offsets return to the top-left, because the old ones may lie outside the
						// new image size.
						offsetY = 0;
						offsetX = 0;
					} catch (final OutOfMemoryError e) {
						e.printStackTrace();
						state = ZOOM_FAILED;
					}
					this.repaint();
				}
				return;
			case TOO_BIG:
				stop();
				AppConfig.openPage(pagePath);
				return;
			case ZOOM_FAILED:
				state = IMAGE_SHOWN;
				this.repaint();
				return;
			default:
				return;
			}
		case 1000001:
		case 1000003:
			// The counter is filled so the progress state reads 100 percent.
			if (totalCount > 0) {
				loadedCount = totalCount;
			}
			state = PROGRESS;
			stop();
			try {
				// Drops the images held by the shared imageScreen instance before the download
				// screen is shown.
				SelleTraRuGdz.imageScreen.clearImages();
				SelleTraRuGdz.display
						.setCurrent(SelleTraRuGdz.downloadScreen);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return;
		default:
			if (state == IMAGE_SHOWN) {
				scroll(key);
			}
			return;
		}
	}

	public final void keyRepeated(final int keyCode) {
		if (state == IMAGE_SHOWN) {
			scroll(AppConfig.mapKey(keyCode));
		}
	}

	protected final void keyReleased(final int key) {
	}

	/**
	 * Up and left move only while the offset is negative, so the image never slides past its
	 * top-left corner.
	 */
	private void scroll(final int key) {
		switch (key) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (offsetY < 0) {
				offsetY += scrollStep;
				this.repaint();
				return;
			}
			break;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			if (offsetX < 0) {
				offsetX += scrollStep;
				this.repaint();
			}
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			// Right scrolling stops near the right track. A screen 240 wide with an image 480 wide
			// lets offsetX go from 0 down to -250 in 50-pixel steps.
			if ((offsetX + 4 + 2) > (-pageImage.getWidth() + canvasWidth)) {
				offsetX -= scrollStep;
				this.repaint();
				return;
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			// Down scrolling uses the same rule, with 2 plus the label height as its margin.
			if ((offsetY + 2 + labelHeight) > (-pageImage.getHeight() + canvasHeight)) {
				offsetY -= scrollStep;
				this.repaint();
				return;
			}
			break;
		default:
			break;
		}
	}

	private void setLabels(final String left, final String right) {
		leftLabel = left;
		rightLabel = right;
	}

	private void drawLabels(final Graphics graphics) {
		graphics.setFont(AppConfig.labelFont);
		graphics.setColor(0xbde0b8);
		// Labels sit 4 pixels higher over an image, leaving room for the horizontal track.
		final int top = (state == IMAGE_SHOWN) ? canvasHeight
				- labelHeight - 4 : canvasHeight - labelHeight;
		// An empty label draws no box at all.
		if (!"".equals(leftLabel)) {
			// Boxes are canvasHeight tall from top, so their lower rounded corners fall
			// off-screen.
			graphics.fillRoundRect(3, top, AppConfig.labelFont
					.stringWidth(leftLabel) + 9, canvasHeight, 10, 10);
		}
		final int width = AppConfig.labelFont.stringWidth(rightLabel);
		if (!"".equals(rightLabel)) {
			graphics.fillRoundRect(canvasWidth - 12 - width, top,
					width + 3, canvasHeight, 10, 10);
		}
		graphics.setColor(0x26004e);
		if (!"".equals(leftLabel)) {
			graphics.drawString(leftLabel, 6, top, Graphics.LEFT
					| Graphics.TOP);
			graphics.drawRoundRect(3, top, AppConfig.labelFont
					.stringWidth(leftLabel) + 9, canvasHeight, 10, 10);
		}
		if (!"".equals(rightLabel)) {
			graphics.drawString(rightLabel, canvasWidth - 9 - width, top,
					Graphics.LEFT | Graphics.TOP);
			graphics.drawRoundRect(canvasWidth - 12 - width, top,
					width + 3, canvasHeight, 10, 10);
		}
	}

	/**
	 * Вычисляет сдвиг полосы скроллбара: возвращает смещение ползунка относительно
	 * измерения содержимого (высота или ширина).
	 */
	private static int computeOffset(final int offset, final int contentSize,
			final int viewSize, final int indicatorSize) {
		int result = 0;
		if (offset < 0) {
			int progress;
			try {
				// progress is the scrolled share in percent. With content 640, view 322 and offset
				// -159: 100000/318 is 314, times 159, divided by 1000, gives 49.
				progress = 100000 / (contentSize - viewSize) * Math.abs(offset)
						/ 1000;
				// The remaining travel is scaled by that percent: (322-160)*100*49/10000 gives 79
				// pixels for a 160-pixel thumb.
				result = (viewSize - indicatorSize) * 10000 / 100 * progress
						/ 10000;
			} catch (final Exception e) {
				// Content equal to the view divides by zero and leaves the thumb at 0.
				progress = 0;
				result = 0;
				e.printStackTrace();
			}
			// Near the end, or if rounding overshoots, the thumb is pinned to the far end.
			if (progress > 99) {
				result = viewSize - indicatorSize;
			}
			if ((result + indicatorSize) >= viewSize) {
				result = viewSize - indicatorSize;
			}
		}
		return result;
	}

	static byte getState() {
		return state;
	}

	static String getPagePath() {
		return pagePath;
	}

	/**
	 * Each static setter returns the value it was given, so callers can use it inside an
	 * expression.
	 */
	static int setTotalCount(final ImageViewCanvas canvas, final int totalCount) {
		canvas.totalCount = totalCount;
		return totalCount;
	}

	static int getTotalCount(final ImageViewCanvas canvas) {
		return canvas.totalCount;
	}

	static int resetLoadedCount(final ImageViewCanvas canvas, final int value) {
		canvas.loadedCount = value;
		return value;
	}

	static int getLoadedCount(final ImageViewCanvas canvas) {
		return canvas.loadedCount;
	}

	/**
	 * Returns the count from before the increment.
	 */
	static int incrementLoadedCount(final ImageViewCanvas canvas) {
		return canvas.loadedCount++;
	}

	static Image setSourceImage(final ImageViewCanvas canvas, final Image image) {
		canvas.sourceImage = image;
		return image;
	}

	static Image setPageImage(final ImageViewCanvas canvas, final Image image) {
		canvas.pageImage = image;
		return image;
	}

	static Image getSourceImage(final ImageViewCanvas canvas) {
		return canvas.sourceImage;
	}

	static byte setState(final byte newState) {
		state = newState;
		return newState;
	}

	static int setErrorCode(final ImageViewCanvas canvas, final int value) {
		canvas.errorCode = value;
		return value;
	}

	static boolean isStopRequested(final ImageViewCanvas canvas) {
		return canvas.stopRequested;
	}

	static boolean requestStop(final ImageViewCanvas canvas, final boolean value) {
		canvas.stopRequested = value;
		return value;
	}
}
