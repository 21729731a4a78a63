/*
 * Runs on the main looper and drives the scan loop between the camera and a background decode
 * thread. Each requested preview frame goes to the decode thread, which runs zxing's
 * MultiFormatReader and posts decode_succeeded or decode_failed back here. A failure asks for
 * another frame. A success passes the result and a greyscale bitmap to the activity and then waits
 * for restart_preview. The state field gates auto-focus and restarts, and quitSynchronously stops
 * the preview and the decode thread's looper.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelredor.bdp.DecodeFormatManager;
import com.pelredor.bdp.R;
import com.pelredor.bdp.activities.CaptureActivity;
import com.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan: asks the camera for preview frames, decodes each on its own thread with zxing,
 * and hands a decoded code to CaptureActivity.handleDecode; a frame without one asks for the next.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * PREVIEW while frames are being decoded, SUCCESS after a code is found or before the first
	 * request, and DONE once quitting.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// With no formats given, the reader looks for one-dimensional codes, QR codes and Data
		// Matrix.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new DecodeThread(hints);
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode run here, sending the first frame and
		// focus requests. CameraManager.init must have run, or get() returns null and this throws.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		// Auto-focus keeps asking for focus again only while frames are being decoded, so focusing
		// stops after a success or a quit.
		if (message.what == R.id.auto_focus) {
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// Leaving PREVIEW stops the focus loop until restart_preview arrives.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
		} else if (message.what == R.id.decode_failed) {
			// A frame is requested only after the previous one has been decoded, so at most one
			// frame is in flight at a time.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Marks DONE first so that a late auto_focus message does nothing. It then ends the decode
	 * looper and waits up to half a second for the thread to finish.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Drops results the decode thread posted before quitting, so the activity gets no callback
		// after this.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Runs only from SUCCESS, so a repeated restart while already decoding doesn't start a
		// second chain of frames.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}

	/** The thread that decodes frames, with its own looper. */
	private final class DecodeThread extends Thread {
		private final MultiFormatReader reader = new MultiFormatReader();
		private Handler handler;

		DecodeThread(Hashtable<DecodeHintType, Object> hints) {
			reader.setHints(hints);
		}

		/**
		 * Blocks the caller until run has created the handler on the decode thread, and returns
		 * null if interrupted while waiting.
		 */
		synchronized Handler getHandler() {
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			// The handler is set, and waiters are woken, under the same lock that getHandler waits
			// on.
			synchronized (this) {
				handler = new Handler(Looper.myLooper()) {
					@Override
					public void handleMessage(Message message) {
						if (message.what == R.id.decode) {
							decode((byte[]) message.obj, message.arg1, message.arg2);
						} else if (message.what == R.id.quit) {
							Looper.myLooper().quit();
						}
					}
				};
				notifyAll();
			}
			Looper.loop();
		}

		/** Decodes the frame's luminance; reports the code, with the frame in grey, or a failure. */
		private void decode(byte[] data, int width, int height) {
			// Reads the whole frame from offset 0,0 at full size, which uses only its first
			// width*height bytes, the luminance plane, without a horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			Result result = null;
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				// Clears the reader's state between frames, whether or not decoding threw.
				reader.reset();
			}
			if (result == null) {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
				return;
			}
			byte[] grey = source.getMatrix();
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				// Each luminance byte, read as unsigned, is copied into red, green and blue with
				// full alpha; for example 0x80 gives 0xff808080.
				pixels[i] = 0xff000000 | (grey[i] & 0xff) * 0x010101;
			}
			Message message = Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result);
			message.getData().putParcelable("barcode_bitmap",
					Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
			message.sendToTarget();
		}
	}
}
