/*
 * Turns image files and bitmaps into Base64 data-URI text or bytes, and copies files as whole byte
 * arrays, with a downscaling path for large photos. Large inputs go through a two-pass
 * BitmapFactory decode. The first pass reads only the dimensions, which set an integer sample size
 * that brings the longer side near 960 pixels; the second pass decodes at that size, EXIF
 * orientation is applied, and compressByQuality re-encodes the result as JPEG. All methods are
 * static and keep no state, and many failures are printed and returned as null or false instead of
 * thrown.
 */
package com.renletra.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	private static final int MIN_LEN = 120;

	/**
	 * Height-to-width quotient, computed with integer division, at or above which an image counts
	 * as tall and keeps its resolution: 3000/1000 gives 3 and qualifies, while 1900/1000 gives 1
	 * and does not.
	 */
	private static final int MAX_RATIO = 2;

    /**
     * Byte thresholds of 1 MiB and 3 MiB. The 3 MiB value is both the file size above which
     * photoToBase64Str downsamples and the target given to compressByQuality, which stops once
     * output is at most half of it, 1.5 MiB.
     */
    public static final long SHOULD_COMPRESS_PHOTO_SIZE = 1024 * 1024;
    public static final long SHOULD_UPLOAD_PHOTO_SIZE = 3 * 1024 * 1024;

    public static void testbase64(){
        CCLog.e("photoToBase64Str:" + photoToBase64Str("/storage/emulated/0/inccc/user/27505/CC_images/p217cd61584d6e90ea936262aea29e290.0.jpg"));
    }
    /**
     * 把图片用base64的方式编码
     */
    public static String photoToBase64Str(String photoPath) {

        File file = new File(photoPath);
        FileInputStream in;
        byte[] data = null;
        try {
            in = new FileInputStream(file);
            // available() is taken as the file size here; for a local FileInputStream it reports
            // the remaining bytes, and it sizes the buffer passed to the single read below.
            int fileSize = in.available();
            // Files over 3 MiB are not read raw: compressOwnLogic decodes, downsamples and
            // JPEG-compresses them, and that bitmap is then re-encoded as PNG bytes for Base64.
            if (fileSize > SHOULD_UPLOAD_PHOTO_SIZE) {
                CCLog.d("upload photo is too large " + fileSize);
                Bitmap bitmap = compressOwnLogic(photoPath);
                data = bitmapToByteArray(bitmap);
            } else {
                data = new byte[fileSize];
                in.read(data);
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // baseEncode returns an empty string when encoding runs out of memory, so both null and
        // empty mean failure here and the method returns null.
        String imgStr = baseEncode(data);
        if (imgStr == null || "".equals(imgStr)) {
            return null;
        }

        // The MIME part of the prefix is fixed, so it is the same whether the bytes are the
        // original file, a PNG re-encode or any other format.
        return "data:image/gif;base64," + imgStr;
    }

    /**
     * 把图片用base64的方式编码
     */

    public static byte[] photoToBase64(String photoPath) {
        // Builds the same data-URI form as photoToBase64Str, but as bytes and never downscaled.
        // The whole file is read into memory, Base64-encoded without line breaks, and the prefix
        // is copied in front of it in one new array. Returns null if the file cannot be opened or
        // read.
        File file = new File(photoPath);
        FileInputStream in = null;
        byte[] data = null;

        try {
            in = new FileInputStream(file);

            data = new byte[in.available()];

            in.read(data);

            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        data = Base64.encode(data, Base64.NO_WRAP);

        byte[] string = "data:image/gif;base64,".getBytes();

        // Length is the prefix plus the encoded data: a 3-byte file encodes to 4 bytes, so the
        // array holds the 22-byte prefix plus 4, 26 bytes in all.
        byte[] dataCompression = new byte[string.length + data.length];

        System.arraycopy(string, 0, dataCompression, 0, string.length);
        System.arraycopy(data, 0, dataCompression, string.length, data.length);

        return dataCompression;
    }

	/**
	 * 简单的复制文件
	 * 
	 * @param srcFile
	 *            源文件路径
	 * @param desFile
	 *            目标文件路径
	 * @return 是否复制成功
	 */
	public static boolean fileCopy(String srcFile, String desFile) {
		// Copies by reading the whole source into memory and writing it out, so the size it can
		// handle is bounded by heap. An IOException is printed and other exceptions are not, and
		// both end in false.
		try {
			byte[] bs = readFileToBytes(srcFile);
			byteToFile(bs, desFile);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * 字节数组保存为文件
	 * 
	 * @param b
	 *            字节数组
	 * @param filePath
	 *            文件路径
	 * @throws IOException
	 */
	public static void byteToFile(byte[] b, String filePath) throws IOException {
		// Creates or overwrites the file at filePath with exactly the bytes of b. The stream is
		// closed in finally even if the write fails, and any IOException reaches the caller.
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(filePath));
			out.write(b);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 读取文件为字节数组
	 * 
	 * @return 读取文件为字节数组
	 * @throws IOException
	 */
	public static byte[] readFileToBytes(final String filename)
			throws IOException {
		final File file = new File(filename);
		InputStream in = null;
		byte[] buff = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from File.length() cast to int and handed to one read call, so
			// the array's length is the file length measured at this point.
			buff = new byte[(int) file.length()];
			in.read(buff);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return buff;
	}

	/**
	 * Drains the stream in 4 KB chunks until read returns -1 and returns everything as one array.
	 * The input stream is left open for its owner to close, and an IOException yields null rather
	 * than a partial result.
	 */
	public static byte[] readInputStreamToBytes(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte[] buf = new byte[4096];
		int readLen;
		try {
			while ((readLen = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, readLen);
			}
			buf = outputStream.toByteArray();
			outputStream.close();
			return buf;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * bitmap转换成base64字符串
	 */
	public static String bitmapToBase64Str(Bitmap bitmap) {
		// Encodes as PNG, which is lossless, so the quality argument of 100 does not change the
		// size. Returns the Base64 text on one line, or an empty string if encoding runs out of
		// memory.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100,
				outputStream);
		return baseEncode(outputStream.toByteArray());
	}

	/**
	 * bitmap转换成PNG字节数组
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		// PNG counterpart of bitmapToBase64Str that returns raw bytes. Closing a
		// ByteArrayOutputStream has no effect, so the ignored exception cannot change the result.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100,
				outputStream);
        byte[] result = outputStream.toByteArray();

        try {
            outputStream.close();
        } catch (Exception e) {
        }
        return result;
    }

	/**
	 * NO_WRAP keeps the output free of line breaks. An OutOfMemoryError is caught and leaves the
	 * empty initial value as the result instead of propagating.
	 */
	public static String baseEncode(byte[] bytes) {
		String str = "";
		try {
			str = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}

		return str;
	}

	/**
	 * 本地处理 Bitmap,decode bitmap 处理：1.压缩成适合web 的大小 2.判断是不是长微博 3.指定显示尺寸
	 */
	private static Bitmap compressOwnLogic(String origin) {
		// Chooses a decode strategy from the file length. Under 3 MiB it decodes at full size,
		// applies EXIF rotation, compresses by quality and recycles the uncompressed bitmap.
		// Otherwise it reads the dimensions first and picks one of three cases by shape and size.
		File originFile = new File(origin);
		long fileLen = originFile.length();
		if (fileLen < SHOULD_UPLOAD_PHOTO_SIZE) {
			CCLog.i("小于1M的图直接复制用原图");
		    BitmapFactory.Options options = new BitmapFactory.Options();
            // A decode with inJustDecodeBounds set only fills outWidth and outHeight; the flag is
            // cleared afterwards so the next decode allocates pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(origin, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;

            Bitmap newBitmap = BitmapFactory.decodeFile(origin, options);
            newBitmap = considerExifRotationInfo(origin, newBitmap);
            if(newBitmap != null) {
                // compressByQuality returns a newly decoded bitmap, so the full-size one is
                // recycled right after to free its pixel memory; the gc calls only request a
                // collection.
                Bitmap newBitmapSecond = compressByQuality(newBitmap,
                        SHOULD_UPLOAD_PHOTO_SIZE);
                System.gc();
                newBitmap.recycle();
                newBitmap = newBitmapSecond;
                System.gc();
            }
            return newBitmap;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap newBitmap = BitmapFactory.decodeFile(origin, options);
			options.inJustDecodeBounds = false;

			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;
            // 1. 判断是不是长微博 长微博不用压缩
			if (imgHeight / imgWidth >= MAX_RATIO) {
                CCLog.i("长微博 只压缩质量 不压缩分辨率");
				return compressByQuality(BitmapFactory.decodeFile(origin, options),
                        SHOULD_UPLOAD_PHOTO_SIZE);
			} else if (imgWidth <= 960
					&& imgHeight <= 960) {
                // 2. 都小于960 直接压缩质量
                CCLog.i("都小于960 直接压缩质量 否则需要做一定压缩");
				return compressByQuality(BitmapFactory.decodeFile(origin, options),
                        SHOULD_UPLOAD_PHOTO_SIZE);
			} else {
                // 3. 按最长边小于960 求出binSampleSize 压缩
                int inputSampleSize = 1;
                if (imgWidth > imgHeight
                        && imgWidth > 960) {
                    // The sample size is the longer side divided by 960 and truncated. A 4000x3000
                    // image gives 4.17, so 4, and decodes at 1000x750; a 1900-pixel side gives
                    // 1.98, so 1, and stays at full size. Square images match neither branch and
                    // keep 1.
                    inputSampleSize = (int) (imgWidth / 960.0F);
                } else if (imgWidth < imgHeight
                        && imgHeight > 960) {
                    inputSampleSize = (int) (imgHeight / 960.0F);
                }

                if (inputSampleSize <= 0) {
                    inputSampleSize = 1;
                }
                CCLog.i("对图片经行压缩  压缩比为:" + inputSampleSize);
                options.inSampleSize = inputSampleSize;
                // Second decode of the same file at the chosen sample size, then rotation from the
                // file's own EXIF tag, before the quality pass.
                newBitmap = BitmapFactory.decodeFile(origin, options);
                newBitmap = considerExifRotationInfo(origin, newBitmap);

                return compressByQuality(newBitmap,
                        SHOULD_UPLOAD_PHOTO_SIZE);
            }

		}
	}

	/**
	 * Content-URI variant of compressOwnLogic. Pixels always come from the URI through the
	 * ContentResolver. desPath, when it names an existing file, supplies the file length that
	 * picks the branch and the EXIF data used for rotation, so it must refer to the same image as
	 * the URI. Each decode opens a fresh stream because the bounds-only stream is closed after the
	 * first pass. Exceptions are printed, and the last bitmap assigned, possibly null, is
	 * returned.
	 */
	public static Bitmap compressOwnLogicByUri(Context context, Uri uri,
			String desPath) {
		CCLog.i("uri is " + uri + " fullpath " + desPath);
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options opts = null;
		try {
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream stream = context.getContentResolver().openInputStream(
                    uri);
			Bitmap newBitmap = BitmapFactory.decodeStream(stream, null, opts);
			bitmap = newBitmap;
            opts.inJustDecodeBounds = false;
            if (stream != null) {
                stream.close();
            }

            InputStream streamToLoad;
            File image = new File(desPath == null ? "" : desPath);
            // An empty or missing desPath goes to the else branch, where the branch is chosen from
            // the bounds alone and decoding goes through getBitmapFromUri.
            if (!TextUtils.isEmpty(desPath) && image.exists()) {
                long fileLen = image.length();
                int inputSampleSize = 1;
                // Same 3 MiB threshold as compressOwnLogic, but measured on the file at desPath
                // rather than on the URI content.
                if (fileLen < SHOULD_UPLOAD_PHOTO_SIZE) {
                    CCLog.i("小于1M的图直接复制用原图");
                    opts.inSampleSize = 1;
                    streamToLoad = context.getContentResolver().openInputStream(
                            uri);
                    bitmap = BitmapFactory.decodeStream(streamToLoad, null, opts);
                    bitmap = considerExifRotationInfo(desPath, bitmap);
                    if (streamToLoad != null) {
                        streamToLoad.close();
                    }
                    // A null decode is returned as is, so compressByQuality and recycle are never
                    // reached with null.
                    if (bitmap == null) {
                        return bitmap;
                    }
                    Bitmap newBitmapSecond = compressByQuality(bitmap,
                            SHOULD_UPLOAD_PHOTO_SIZE);
                    System.gc();
                    bitmap.recycle();
                    bitmap = newBitmapSecond;
                    System.gc();
                } else {
                    int imgWidth = opts.outWidth;
                    int imgHeight = opts.outHeight;
                    // 1. 判断是不是长微博 长微博不用压缩
                    if (imgHeight / imgWidth >= MAX_RATIO) {
                        CCLog.i("长微博 只压缩质量 不压缩分辨率");
                        return compressByQuality(getBitmapFromUri(imgWidth, imgHeight, uri, newBitmap,
                                context, opts), SHOULD_UPLOAD_PHOTO_SIZE);
                    } else if (imgWidth <= 960
                            && imgHeight <= 960) {
                        // 2. 都小于960 直接压缩质量
                        CCLog.i("都小于960 直接压缩质量 否则需要做一定压缩");
                        return compressByQuality(getBitmapFromUri(imgWidth, imgHeight, uri, newBitmap,
                                context, opts), SHOULD_UPLOAD_PHOTO_SIZE);
                    } else {// 3. 按最长边小于960 求出binSampleSize 压缩
                        if (imgWidth > imgHeight
                                && imgWidth > 960) {
                            inputSampleSize = (int) (imgWidth / 960.0F);
                        } else if (imgWidth < imgHeight
                                && imgHeight > 960) {
                            inputSampleSize = (int) (imgHeight / 960.0F);
                        }

                        if (inputSampleSize <= 0) {
                            inputSampleSize = 1;
                        }
                        CCLog.i("对图片经行压缩  压缩比为:" + inputSampleSize);
                        opts.inSampleSize = inputSampleSize;
                        streamToLoad = context.getContentResolver()
                                .openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(streamToLoad, null, opts);
                        bitmap = considerExifRotationInfo(desPath, bitmap);

                        if (streamToLoad != null) {
                            streamToLoad.close();
                        }
                        return compressByQuality(bitmap,
                                SHOULD_UPLOAD_PHOTO_SIZE);
                    }
                }
                return bitmap;
            } else {
                int imgWidth = opts.outWidth;
                int imgHeight = opts.outHeight;
                // 1. 判断是不是长微博 长微博不用压缩
                if (imgHeight / imgWidth >= MAX_RATIO) {
                    // getBitmapFromUri hands back newBitmap unchanged when it is non-null;
                    // otherwise it does its own sampled decode from the URI and writes the sample
                    // size into opts.
                    bitmap = getBitmapFromUri(imgWidth, imgHeight, uri, newBitmap, context,
                            opts);
                    return compressByQuality(bitmap,
                            SHOULD_UPLOAD_PHOTO_SIZE);
                } else if (imgWidth <= 960 && imgHeight <= 960) {
                    // 2. 都小于960 直接压缩质量
                    CCLog.i("都小于960 直接压缩质量 否则需要做一定压缩");
                    bitmap = getBitmapFromUri(imgWidth, imgHeight, uri, newBitmap,
                            context, opts);
                    return compressByQuality(bitmap, SHOULD_UPLOAD_PHOTO_SIZE);
                } else {// 3. 按最长边小于960 求出binSampleSize 压缩
                    int inputSampleSize = 1;
                    if (imgWidth > imgHeight
                            && imgWidth > 960) {
                        inputSampleSize = (int) (imgWidth / 960.0F);
                    } else if (imgWidth < imgHeight
                            && imgHeight > 960) {
                        inputSampleSize = (int) (imgHeight / 960.0F);
                    }

                    if (inputSampleSize <= 0) {
                        inputSampleSize = 1;
                    }
                    CCLog.i("对图片经行压缩  压缩比为:" + inputSampleSize);
                    opts.inSampleSize = inputSampleSize;
                    stream = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(stream, null, opts);
                    bitmap = considerExifRotationInfo(desPath, bitmap);

                    if (stream != null) {
                        stream.close();
                    }
                    return compressByQuality(bitmap,
                            SHOULD_UPLOAD_PHOTO_SIZE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return bitmap;
	}

	/**
	 * Returns the given bitmap when it is already decoded. Otherwise it computes the same
	 * longer-side-over-960 sample size, stores it in the caller's opts and decodes from a new URI
	 * stream. An OutOfMemoryError or any exception during opening or decoding leaves the result
	 * null instead of propagating, and the stream is closed afterwards whenever it was opened.
	 */
	private static Bitmap getBitmapFromUri(int imgWidth, int imgHeight,
			Uri uri, Bitmap bitmap, Context context,
			BitmapFactory.Options opts) {
		Bitmap bitmapFinal = bitmap;
		if (bitmapFinal != null) {
			return bitmapFinal;
		} else {

			// 3. 按最长边小于960 求出binSampleSize 压缩
			int inputSampleSize = 1;
			if (imgWidth > imgHeight
					&& imgWidth > 960) {
				inputSampleSize = (int) (imgWidth / 960.0F);
			} else if (imgWidth < imgHeight
					&& imgHeight > 960) {
				inputSampleSize = (int) (imgHeight / 960.0F);
			}

            if (inputSampleSize <= 0) {
                inputSampleSize = 1;
            }
            CCLog.i("长微博 只压缩质量 不压缩分辨率：" + inputSampleSize);
			opts.inSampleSize = inputSampleSize;
			InputStream streamToLoad = null;
			try {
				if (bitmapFinal == null) {
					System.gc();
					streamToLoad = context.getContentResolver().openInputStream(
							uri);
					bitmapFinal = BitmapFactory.decodeStream(streamToLoad,
							null, opts);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (RuntimeException e) {
				e.printStackTrace();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
			if (streamToLoad != null) {
				try {
					streamToLoad.close();
				} catch (Exception e) {
					CCLog.e("close inputStream fail");
				}
			}
		}
        return bitmapFinal;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width < height) {
                if ((height / (float) width) > 2) {
                    inSampleSize = Math.round((width * 2) / (float) reqHeight);
                } else {
                    inSampleSize = Math.round(height / (float) reqHeight);
                }
            } else {
                if ((width / (float) height) > 2) {
                    inSampleSize = Math.round((height * 2) / (float) reqWidth);
                } else {
                    inSampleSize = Math.round(width / (float) reqWidth);
                }
            }
        }

        return inSampleSize;
    }

    /*
     * return the rotated bitmap by sdcard exif info;
     *
     * @param filePath the path of the bitmap
     * @param bitmap the original decoded bitmap of file by filePath
     */
    public static Bitmap considerExifRotationInfo(String filePath, Bitmap bitmap) {
        // A null path or bitmap passes through unchanged. For a non-zero rotation, the bitmap is
        // redrawn through a rotation matrix with filtering, the input is recycled and the new
        // bitmap returned, so callers must keep only the return value. At 90 or 270 degrees width
        // and height swap, so 4000x3000 becomes 3000x4000. If reading or rotating fails, including
        // out of memory, the original comes back unrotated.
        if (filePath == null || bitmap == null) {
            return bitmap;
        }
        try {
            int rotation = parseImageRotationFromExif(filePath);

            if (rotation != 0) {

                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                Bitmap retVal = null;

                retVal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                bitmap.recycle();

                System.gc();
                bitmap = retVal;
            }
            CCLog.i("considerExifRotationInfo, filePath=" + filePath
                    + ", rotation=" + rotation);
            return bitmap;
        } catch (Exception e) {
            CCLog.e("considerExifRotationInfo, error, Exception="
                    + e.getMessage());
            return bitmap;
        } catch (OutOfMemoryError e) {
            CCLog.e("considerExifRotationInfo, error, outOfMemory");
            return bitmap;
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees for Matrix.postRotate. Mirrored orientations map to
     * a rotation only, with no flip applied: flip-vertical to 180, transpose to 270 and transverse
     * to 90. Flip-horizontal, a missing tag or any other value gives 0, and so does a file whose
     * EXIF cannot be read, after a log line.
     */
    private static int parseImageRotationFromExif(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 90;
                    break;

                default:
                    rotation = 0;
                    break;
            }

        } catch (Exception e) {
            CCLog.e("Image cannot read tag EXIF. + Exception="
                    + e.getMessage());
        }
        return rotation;
    }

    // 质量压缩方法
    public static Bitmap compressByQuality(Bitmap image, long targetSize) {
        // Starts with a JPEG at quality 100, then, while the output is larger than half of
        // targetSize, re-encodes at lower qualities. With targetSize 3 MiB it stops at the first
        // quality producing at most 1.5 MiB; a targetSize of 0 skips the loop and keeps quality
        // 100. The input bitmap is not recycled here, and null input returns null.
        Bitmap bitmap = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while (true && targetSize != 0) {
                if (baos.toByteArray().length <= targetSize / 2) {
                    break;
                }
                baos.reset();// 重置baos即清空baos
                if (options != 0) {
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                }
                // The decrement follows the compress, so the first loop pass repeats quality 100,
                // then 90 down to 10, and after 10 the loop ends whatever the size.
                options -= 10;// 每次都减少10
                if (options == 0) {
                    break;
                }
            }
            try {
                byte[] bytes = baos.toByteArray();
                baos.close();
                // The result is decoded from the final JPEG bytes, so it is a different object
                // from image and carries that quality's compression artifacts.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);// 将压缩后的字节数组转换为Bitmap对象
            } catch (IOException e) {

            } catch (NullPointerException e) {

            }
        }
        return bitmap;
    }

}
