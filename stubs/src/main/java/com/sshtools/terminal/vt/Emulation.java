/*
 * Stand-in for the maker's terminal library: a plain terminal emulation. It keeps a screen of
 * characters and follows the host's text with the cursor and erase controls of a VT100, in newline
 * mode (a line feed also returns the carriage, so text without a pseudo terminal reads well);
 * colours, modes and other sequences are read and dropped.
 */
package com.sshtools.terminal.vt;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Emulation {
	private enum State { TEXT, ESC, CSI, OSC, CHARSET }

	private final String terminalType;
	private final int width, height;
	private final char[][] screen;
	private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	private final StringBuilder params = new StringBuilder();
	private ByteBuffer pending = ByteBuffer.allocate(0);
	private State state = State.TEXT;
	private int x, y;
	private Runnable changeListener;

	public Emulation(String terminalType, int width, int height) {
		this.terminalType = terminalType;
		this.width = width;
		this.height = height;
		screen = new char[height][width];
		for (char[] row : screen)
			Arrays.fill(row, ' ');
	}

	public String getTerminalType() {
		return terminalType;
	}

	/** @return the columns */
	public int getWidth() {
		return width;
	}

	/** @return the rows */
	public int getHeight() {
		return height;
	}

	public synchronized int getCursorX() {
		return x;
	}

	public synchronized int getCursorY() {
		return y;
	}

	public synchronized String getLine(int row) {
		return new String(screen[row]);
	}

	public void setChangeListener(Runnable changeListener) {
		this.changeListener = changeListener;
	}

	/** Takes bytes from the host (UTF-8; a character split across calls is kept until whole). */
	public void write(byte[] buf, int off, int len) {
		synchronized (this) {
			ByteBuffer in = ByteBuffer.allocate(pending.remaining() + len);
			in.put(pending).put(buf, off, len).flip();
			CharBuffer out = CharBuffer.allocate(in.remaining());
			decoder.decode(in, out, false);
			pending = in;
			out.flip();
			while (out.hasRemaining())
				put(out.get());
		}
		if (changeListener != null)
			changeListener.run();
	}

	private void put(char c) {
		switch (state) {
		case ESC:
			state = c == '[' ? State.CSI : c == ']' ? State.OSC : c == '(' || c == ')' ? State.CHARSET : State.TEXT;
			params.setLength(0);
			return;
		case CHARSET:
			state = State.TEXT;
			return;
		case OSC:
			if (c == 7)
				state = State.TEXT;
			else if (c == 27)
				state = State.ESC;
			return;
		case CSI:
			if (c >= 0x40 && c <= 0x7e) {
				state = State.TEXT;
				control(c);
			} else
				params.append(c);
			return;
		default:
		}
		switch (c) {
		case 27:
			state = State.ESC;
			break;
		case '\n':
			x = 0;
			lineFeed();
			break;
		case '\r':
			x = 0;
			break;
		case 11:
		case 12:
			lineFeed();
			break;
		case '\b':
			x = Math.max(0, Math.min(x, width - 1) - 1);
			break;
		case '\t':
			x = Math.min(width - 1, (x / 8 + 1) * 8);
			break;
		default:
			if (c < 32 || c == 127)
				return;
			if (x >= width) {
				x = 0;
				lineFeed();
			}
			screen[y][x++] = c;
		}
	}

	private void lineFeed() {
		if (y < height - 1) {
			y++;
			return;
		}
		System.arraycopy(screen, 1, screen, 0, height - 1);
		screen[height - 1] = new char[width];
		Arrays.fill(screen[height - 1], ' ');
	}

	private int param(int idx, int def) {
		String[] p = params.toString().replace("?", "").split(";");
		try {
			int v = idx < p.length ? Integer.parseInt(p[idx]) : def;
			return v == 0 ? def : v;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void control(char c) {
		int n = param(0, 1);
		x = Math.min(x, width - 1);
		switch (c) {
		case 'A':
			y = Math.max(0, y - n);
			break;
		case 'B':
			y = Math.min(height - 1, y + n);
			break;
		case 'C':
			x = Math.min(width - 1, x + n);
			break;
		case 'D':
			x = Math.max(0, x - n);
			break;
		case 'G':
			x = Math.min(width - 1, n - 1);
			break;
		case 'd':
			y = Math.min(height - 1, n - 1);
			break;
		case 'H':
		case 'f':
			y = Math.min(height - 1, n - 1);
			x = Math.min(width - 1, param(1, 1) - 1);
			break;
		case 'J':
			int from = param(0, 0) == 0 ? y + 1 : 0;
			if (param(0, 0) == 0)
				Arrays.fill(screen[y], x, width, ' ');
			for (int r = from; r < height; r++)
				Arrays.fill(screen[r], ' ');
			break;
		case 'K':
			int mode = param(0, 0);
			Arrays.fill(screen[y], mode == 0 ? x : 0, mode == 1 ? x + 1 : width, ' ');
			break;
		case 'P':
			n = Math.min(n, width - x);
			System.arraycopy(screen[y], x + n, screen[y], x, width - x - n);
			Arrays.fill(screen[y], width - n, width, ' ');
			break;
		case '@':
			n = Math.min(n, width - x);
			System.arraycopy(screen[y], x, screen[y], x + n, width - x - n);
			Arrays.fill(screen[y], x, x + n, ' ');
			break;
		case 'X':
			Arrays.fill(screen[y], x, Math.min(width, x + n), ' ');
			break;
		default:
		}
	}
}
