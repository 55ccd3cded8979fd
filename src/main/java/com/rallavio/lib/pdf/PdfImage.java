/*
 * Turns an Android Bitmap into the encoded data and dictionary of a PDF image XObject. The
 * constructor copies the bitmap to ARGB_8888, which records width, height and raw size. It then
 * packs each pixel's red, green and blue bytes, deflates them, and ASCII85-encodes the result with
 * periodic line breaks into encodedData. A digest of that text and a resource name from a shared
 * counter are set last. writeXObject must run before getResourceReference, because only
 * writeXObject creates the content stream that supplies the object number. The public static
 * fields are settings shared by every instance and are written into each dictionary.
 */
package com.rallavio.lib.pdf;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class PdfImage {
              /**
               * Shared by all instances and pre-incremented in the constructor, so the first image
               * gets /img1, the second /img2, and so on.
               */
              private static int imageCount = 0;
              private PdfContentStream contentStream;
              private PdfDocument document;
              /**
               * Three bytes per pixel, one each for red, green and blue; a 10x4 bitmap gives 120.
               */
              private int rawSize = 0;
              /**
               * Width and height stay -1 when the ARGB copy returns null, and the dictionary then
               * reports those values.
               */
              private int width = -1;
              private int height = -1;
              private String resourceName = "";
              private String digest = "";
              /**
               * Keeps its initial value when encoding fails, and the digest and Length are still
               * computed from it.
               */
              private String encodedData = "";
              public static boolean interpolate = false;
              /**
               * Eight bits and /DeviceRGB match the one byte per channel, three channel layout
               * that extractRgb produces; changing either here without changing extractRgb makes
               * the dictionary disagree with the data.
               */
              public static int bitsPerComponent = 8;
              public static String colorSpace = "/DeviceRGB";
              public static int compressionLevel = Deflater.BEST_COMPRESSION;
              /**
               * Used to turn the ASCII85 output bytes into a String in encodeLines.
               */
              public static String charset = "ISO-8859-1";

              /**
               * The ARGB_8888 copy makes getPixel return packed ARGB ints whose shifts extractRgb
               * relies on; dimensions and rawSize are set only when the copy succeeds.
               */
              private Bitmap copyToArgb(Bitmap paramBitmap) {
                            Bitmap localBitmap = paramBitmap.copy(Bitmap.Config.ARGB_8888, false);
                            if (localBitmap != null) {
                                          this.width = localBitmap.getWidth();
                                          this.height = localBitmap.getHeight();
                                          this.rawSize = (3 * (this.width * this.height));
                            }
                            return localBitmap;
              }

              /**
               * Feeds the deflated bytes through the ASCII85 encoder, which writes into a local
               * buffer; on IOException the stack trace is printed and an empty string is returned.
               */
              private String encodeLines(ByteArrayOutputStream paramByteArrayOutputStream) {
                            String str = "";
                            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                            Ascii85Stream localAscii85Stream = new Ascii85Stream(localByteArrayOutputStream);
                            try {
                                          byte[] arrayOfByte = paramByteArrayOutputStream.toByteArray();
                                          int j = arrayOfByte.length;
                                          int k = 0;
                                          int m = 0;
                                          while (m < j) {
                                                        localAscii85Stream.write(arrayOfByte[m]);
                                                        k++;
                                                        // line break after every 256 input bytes
                                                        if (k == 256) {
                                                                      // The newline goes straight to the underlying
                                                                      // buffer, not through the encoder, so it is not
                                                                      // itself encoded.
                                                                      localByteArrayOutputStream.write(10);
                                                                      k = 0;
                                                        }
                                                        m++;
                                          }
                                          // close() writes the last partial group and the end marker.
                                          localAscii85Stream.close();
                                          str = localByteArrayOutputStream.toString(charset);
                            } catch (IOException localIOException) {
                                          localIOException.printStackTrace();
                            }
                            return str;
              }

              /**
               * Returns false without writing when the input is null, which happens when the
               * bitmap copy failed, and also on IOException. Closing the DeflaterOutputStream
               * finishes the compressed data. end() is called explicitly because a Deflater passed
               * in by the caller is not ended by the stream's close.
               */
              private boolean deflate(ByteArrayOutputStream paramByteArrayOutputStream, byte[] paramArrayOfByte) {
                            boolean bool = false;
                            if (paramArrayOfByte != null) {
                                          Deflater localDeflater = new Deflater(compressionLevel);
                                          DeflaterOutputStream localDeflaterOutputStream = new DeflaterOutputStream(paramByteArrayOutputStream, localDeflater);
                                          try {
                                                        localDeflaterOutputStream.write(paramArrayOfByte);
                                                        localDeflaterOutputStream.close();
                                                        localDeflater.end();
                                                        bool = true;
                                          } catch (IOException localIOException) {
                                                        localIOException.printStackTrace();
                                          }
                            }
                            return bool;
              }

              /**
               * Depends on width, height and rawSize having been set by copyToArgb for this same
               * bitmap. Pixels are read row by row, left to right, and alpha is dropped. For
               * example, pixel 0xFF336699 yields the bytes 0x33, 0x66, 0x99.
               */
              private byte[] extractRgb(Bitmap paramBitmap) {
                            byte[] arrayOfByte = null;
                            if (paramBitmap != null) {
                                          arrayOfByte = new byte[this.rawSize];
                                          int i = 0;
                                          for (int j = 0; j < this.height; j++) {
                                                        for (int k = 0; k < this.width; k++) {
                                                                      int m = paramBitmap.getPixel(k, j);
                                                                      int n = i + 1;
                                                                      arrayOfByte[i] = ((byte)(0xFF & m >> 16));
                                                                      int i1 = n + 1;
                                                                      arrayOfByte[n] = ((byte)(0xFF & m >> 8));
                                                                      i = i1 + 1;
                                                                      arrayOfByte[i1] = ((byte)(0xFF & m >> 0));
                                                        }
                                          }
                            }
                            return arrayOfByte;
              }

              /**
               * Returns null when deflate fails, so the constructor keeps the previous
               * encodedData.
               */
              private String encodeBitmap(Bitmap paramBitmap) {
                            String str = null;
                            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                            if (deflate(localByteArrayOutputStream, extractRgb(paramBitmap))) {
                                          str = encodeLines(localByteArrayOutputStream);
                            }
                            return str;
              }

              public String getDigest() {
                            return this.digest;
              }

              public String getResourceName() {
                            return this.resourceName;
              }

              /**
               * Joins the name and object number, for example "/img3 12". contentStream is null
               * until writeXObject has run.
               */
              public String getResourceReference() {
                            return this.resourceName + " " + this.contentStream.getObjectNumber();
              }

              public int getWidth() {
                            return this.width;
              }

              public int getHeight() {
                            return this.height;
              }

              /**
               * Each call creates and registers a new content stream. The filter list names
               * ASCII85Decode before FlateDecode because the data was deflated first and
               * ASCII85-encoded second, so decoding runs in the reverse order. Length is the
               * character count of the encoded text.
               */
              public void writeXObject() {
                            this.contentStream = this.document.createContentStream();
                            this.document.registerObject(this.contentStream);
                            this.contentStream.append(" /Type /XObject\n /Subtype /Image\n /Filter [/ASCII85Decode /FlateDecode]\n /Width " + this.width + "\n /Height " + this.height + "\n /BitsPerComponent " + Integer.toString(bitsPerComponent) + "\n /Interpolate " + Boolean.toString(interpolate) + "\n /ColorSpace " + colorSpace + "\n /Length " + this.encodedData.length() + "\n");
                            this.contentStream.appendStream(this.encodedData);
              }

              public PdfImage(PdfDocument paramPdfDocument, Bitmap paramBitmap) {
                            this.document = paramPdfDocument;
                            // The copy must come first because it sets the dimensions and rawSize
                            // that extraction reads.
                            String str = encodeBitmap(copyToArgb(paramBitmap));
                            if (str != null) {
                                          this.encodedData = str;
                            }
                            // The digest is computed even when encoding failed.
                            this.digest = DigestUtil.digest(this.encodedData);
                            this.resourceName = ("/img" + ++imageCount);
              }
}
