/*
 * Loads asset images whose 1px border marks nine-patch stretch and content areas, and builds a
 * NinePatchDrawable at runtime. decodeNinePatch turns the top row and left column into stretch
 * divisions, and fillPatchRegions writes padding from the bottom row and right column into the
 * same chunk. The border is then cropped off and the chunk attached through reflection.
 * loadNinePatchDrawable reads the padding back, and images that cannot be converted become plain
 * BitmapDrawables.
 */
package com.solnebex.update.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class NinePatchUtil {

	private NinePatchUtil() {
	}

	/**
	 * Reads four bytes little-endian, e.g. 0x10,0,0,0 gives 16; this is the inverse of putIntLE
	 * and writeIntToStream.
	 */
	private static int readIntLE(byte[] buffer, int startPosition) {
		int b1 = buffer[(startPosition + 0)] & 0xFF;
		int b2 = buffer[(startPosition + 1)] & 0xFF;
		int b3 = buffer[(startPosition + 2)] & 0xFF;
		int b4 = buffer[(startPosition + 3)] & 0xFF;
		return b1 | b2 << 8 | b3 << 16 | b4 << 24;
	}

	// Builds a nine-patch chunk from the 1px marker border of a raw image.
	private static Bitmap decodeNinePatch(InputStream stream) {
		Bitmap b = BitmapFactory.decodeStream(stream);
		try {
			int width = b.getWidth();
			int height = b.getHeight();

			ByteArrayOutputStream chunk = new ByteArrayOutputStream();
			// 32 zero bytes reserve the header; the counts and padding are patched in later at
			// fixed offsets.
			for (int i = 0; i < 32; i++) {
				chunk.write(0);
			}

			boolean hasLeftStartPadding = false;
			boolean hasRightEndPadding = false;
			int[] topRow = new int[width - 2];
			// Reads the top row without its two corner pixels, so index 0 is image column 1.
			b.getPixels(topRow, 0, width, 1, 0, width - 2, 1);
			hasLeftStartPadding = topRow[0] == Color.BLACK;
			hasRightEndPadding = topRow[(topRow.length - 1)] == Color.BLACK;

			int xDivisions = 0;
			int lastColor = 0;
			// Every color change is a division boundary. Because lastColor starts at 0, a black
			// first pixel counts as a change at 0. Example: 10 inner pixels, black at 3..6, give
			// boundaries 3 and 7, so xDivisions is 2 and xDivCount is 3.
			for (int i = 0; i < topRow.length; i++) {
				int color = topRow[i];
				if (lastColor != color) {
					xDivisions++;
					writeIntToStream(chunk, i);
				}
				lastColor = color;
			}
			// A black run reaching the last pixel has no closing change, so the row length closes
			// it.
			if (hasRightEndPadding) {
				xDivisions++;
				writeIntToStream(chunk, topRow.length);
			}
			// Regions equal boundaries plus one, minus one for each black run touching an edge,
			// since no region lies beyond it.
			int xDivCount = xDivisions;
			xDivCount++;
			if (hasLeftStartPadding)
				xDivCount--;
			if (hasRightEndPadding) {
				xDivCount--;
			}

			boolean hasTopStartPadding = false;
			boolean hasBottomEndPadding = false;
			int[] firstLine = new int[height - 2];
			// Stride 1 and width 1 read the left column, again skipping the corners.
			b.getPixels(firstLine, 0, 1, 0, 1, 1, height - 2);
			hasTopStartPadding = firstLine[0] == Color.BLACK;
			hasBottomEndPadding = firstLine[(firstLine.length - 1)] == Color.BLACK;

			int yDivisions = 0;
			lastColor = 0;
			for (int j = 0; j < firstLine.length; j++) {
				int color = firstLine[j];
				if (lastColor != color) {
					yDivisions++;
					writeIntToStream(chunk, j);
				}
				lastColor = color;
			}
			if (hasBottomEndPadding) {
				yDivisions++;
				writeIntToStream(chunk, firstLine.length);
			}
			int yDivCount = yDivisions;
			yDivCount++;
			if (hasTopStartPadding)
				yDivCount--;
			if (hasBottomEndPadding)
				yDivCount--;
			// Writes one color entry of 1 for each of the xDivCount*yDivCount regions.
			for (int i = 0; i < xDivCount * yDivCount; ++i) {
				writeIntToStream(chunk, 1);
			}

			byte[] patchInfo = chunk.toByteArray();
			// The header's first four bytes are a flag and the three counts, each stored in a
			// single byte.
			patchInfo[0] = 1;
			patchInfo[1] = (byte) xDivisions;
			patchInfo[2] = (byte) yDivisions;
			patchInfo[3] = (byte) (xDivCount * yDivCount);
			fillPatchRegions(b, patchInfo);
			// Cropping happens only for a chunk Android accepts; otherwise the bordered bitmap is
			// returned.
			if (NinePatch.isNinePatchChunk(patchInfo)) {
				Bitmap cropped = Bitmap.createBitmap(b, 1, 1, b.getWidth() - 2,
						b.getHeight() - 2);
				// Sets the chunk on the cropped bitmap through its private field so
				// getNinePatchChunk returns it. If this throws, the catch returns the uncropped
				// original.
				Field field = cropped.getClass().getDeclaredField("mNinePatchChunk");
				field.setAccessible(true);
				field.set(cropped, patchInfo);
				b.recycle();
				b = cropped;
			}
		} catch (Exception ignored) {
		}
		return b;
	}

	public static Drawable loadNinePatchDrawable(Context mContext,
			String assetsName) throws IOException {
		InputStream stream = mContext.getAssets().open(assetsName);
		Bitmap b = decodeNinePatch(stream);
		stream.close();

		Drawable drawable;
		// A missing chunk means the border had no usable markers or conversion failed.
		if (b.getNinePatchChunk() == null) {
			drawable = new BitmapDrawable(b);
		} else {
			Rect rect = new Rect();
			byte[] chunk = b.getNinePatchChunk();
			// Offsets 12 to 24 hold left, right, top and bottom padding as written by
			// fillPatchRegions.
			rect.left = readIntLE(chunk, 12);
			rect.right = readIntLE(chunk, 16);
			rect.top = readIntLE(chunk, 20);
			rect.bottom = readIntLE(chunk, 24);

			drawable = new NinePatchDrawable(mContext.getResources(), b,
					b.getNinePatchChunk(), rect, null);
		}

		return drawable;
	}

	// Writes the content padding taken from the bottom row and right column.
	private static void fillPatchRegions(Bitmap b, byte[] patchInfo) {
		// Reads the bottom row without corners. The first black pixel gives the left padding, and
		// the distance from the last black pixel to the end gives the right padding.
		int[] bottomRow = new int[b.getWidth() - 2];
		b.getPixels(bottomRow, 0, bottomRow.length, 1, b.getHeight() - 1,
				bottomRow.length, 1);

		for (int i = 0; i < bottomRow.length; i++) {
			if (Color.BLACK == bottomRow[i]) {
				putIntLE(patchInfo, 12, i);
				break;
			}
		}

		for (int i = bottomRow.length - 1; i >= 0; i--) {
			if (Color.BLACK == bottomRow[i]) {
				// Example: 10 inner pixels, black at 2..7, give left 2 and right 10-7-1 = 2; with
				// no black pixel, the padding stays 0.
				putIntLE(patchInfo, 16, bottomRow.length - i - 1);
				break;
			}
		}

		int[] rightColumn = new int[b.getHeight() - 2];
		// Reads the right column without corners; it gives the top and bottom padding the same
		// way.
		b.getPixels(rightColumn, 0, 1, b.getWidth() - 1, 1, 1, rightColumn.length);

		for (int i = 0; i < rightColumn.length; i++) {
			if (Color.BLACK == rightColumn[i]) {
				putIntLE(patchInfo, 20, i);
				break;
			}
		}

		for (int i = rightColumn.length - 1; i >= 0; i--) {
			if (Color.BLACK == rightColumn[i]) {
				putIntLE(patchInfo, 24, rightColumn.length - i - 1);
				break;
			}
		}
	}

	/**
	 * Writes the value as four little-endian bytes, matching readIntLE.
	 */
	private static void writeIntToStream(OutputStream stream, int value)
			throws IOException {
		stream.write(value >> 0 & 0xFF);
		stream.write(value >> 8 & 0xFF);
		stream.write(value >> 16 & 0xFF);
		stream.write(value >> 24 & 0xFF);
	}

	private static void putIntLE(byte[] buffer, int startPosition, int value) {
		buffer[(startPosition + 0)] = (byte) (value >> 0);
		buffer[(startPosition + 1)] = (byte) (value >> 8);
		buffer[(startPosition + 2)] = (byte) (value >> 16);
		buffer[(startPosition + 3)] = (byte) (value >> 24);
	}

}
