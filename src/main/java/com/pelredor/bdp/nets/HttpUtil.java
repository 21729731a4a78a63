/*
 * Static helpers for synchronous HTTP work. They fetch a GET response as text through either
 * HttpURLConnection or Apache HttpClient, fetch and decode bitmaps, download to a file, and
 * compute a sample size for decoding large images. Only constants are shared, and each method
 * opens its own connection. Most failures are caught and turned into an empty string, null or a
 * null bitmap; downloadFile throws instead.
 */
package com.pelredor.bdp.nets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelredor.bdp.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP请求工具类
 * 
 * */
public class HttpUtil {
	private static final int TIMEOUT = 10 * 1000;
	private static final String TAG = "HttpUtil";

	public static String getByHttpURLConnection(String url) {
		String result = "";
		try {
			URL u = new URL(url);
			LogUtil.i(TAG, "url=" + u.toString());
			HttpURLConnection urlconn = (HttpURLConnection) u.openConnection();

			urlconn.setDoInput(true);
			urlconn.setRequestMethod("GET");

			urlconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlconn.setRequestProperty("accept", "*/*");

			// The elapsed time logged below spans the connect and the full body read, in
			// milliseconds.
			Date datePre = new Date();

			urlconn.connect();// 连接，从openConnection()至此的配置必须要在connect之前完成

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));// InputStreamReader使用的默认的编码格式，BufferedReader可以设置缓冲的大小

			String str = null;
			while ((str = reader.readLine()) != null) {
				// Lines are joined with no separator, so the body's line breaks are dropped.
				result += str;
			}
			reader.close();
			urlconn.disconnect();

			Date dateAfter = new Date();

			Log.e("diff", "connectPre2After diff: " + (dateAfter.getTime() - datePre.getTime()));

			// An empty body and a caught exception both end as an empty string, so callers cannot
			// tell them apart.
			if (result == null || "".equals(result)) {
				LogUtil.d(TAG, "result is null");
				return "";
			} else {
				return result;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String postByHttpURLConnection(String path) {
		return null;
	}

	/**
	 * httpClient GET请求
	 * */
	public static String getByHttpClient(String uri, String encoding) {
		String result = "";
		BufferedReader in = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);// 连接超时的时间
			HttpConnectionParams.setSoTimeout(httpParams, 5000);// 获得数据超时的时间
			HttpGet request = new HttpGet();
			request.setHeader("Content-Type", "text/plain; charset=utf-8");
			request.setURI(new URI(uri));

			HttpResponse response = httpclient.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), encoding));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Each line is decoded with the caller's charset and followed by the platform line
			// separator, so a non-empty result ends with one.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			result = sb.toString();
			LogUtil.i(TAG, "*****************result: " + result);
			return result;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the reader when an exception left it open; after a normal read it was already
			// closed above.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.d(TAG, e.toString());
				}
			}
		}
		// Reached only after a caught exception, since success returns from inside the try.
		return null;
	}

	public static String postByHttpClient(String uri) {
		return null;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param imageUrl 图片网络地址
	 * @return Bitmap 返回位图
	 */
	public static Bitmap getHttpBitmap(String imageUrl) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {

			myFileURL = new URL(imageUrl);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();

		} catch (Exception e) {

			// Any exception gives a null bitmap, and decodeStream itself also returns null for
			// data it cannot decode.
			e.printStackTrace();

		}

		return bitmap;

	}

	/** 下载文件到本地路径，返回下载的字节数 **/
	public static long downloadFile(final String downloadUrl, final String file) throws Exception {
		long downloadSize = 0;
		URL url = new URL(downloadUrl);
		HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
		cnn.setConnectTimeout(10000);
		cnn.setReadTimeout(10 * 1000);
		// The length is -1 when the server sends no Content-Length, so the logged size may not
		// match the byte count that is returned.
		final long fileSize = cnn.getContentLength();
		LogUtil.i(TAG, "the total size of xml file is " + fileSize + " = " + (fileSize / 1024) + "KB.");
		// Only 404 is turned into an exception here; other error statuses make getInputStream
		// throw an IOException.
		if (cnn.getResponseCode() == 404)
			throw new Exception("failed");
		InputStream inputStream = cnn.getInputStream();
		// With append set to false, any existing file at this path is overwritten.
		FileOutputStream fileOutputStream = new FileOutputStream(file, false);
		byte[] buffer = new byte[1024];
		int readSize = 0;
		// Copies in 1024-byte chunks, so a 2500-byte body is read as 1024, 1024 and 452, and 2500
		// is returned.
		while ((readSize = inputStream.read(buffer)) != -1) {
			fileOutputStream.write(buffer, 0, readSize);
			downloadSize += readSize;
		}
		if (cnn != null) {
			cnn.disconnect();
		}
		inputStream.close();
		fileOutputStream.close();
		return downloadSize;
	}

	/** 下载网络图片 **/
	public static Bitmap loadImage(String sImageUrl) {
		LogUtil.d(TAG, "HttpUtil.loadImage(url) invoked");
		URL url = null;
		try {
			url = new URL(sImageUrl);
			InputStream is = (InputStream) url.getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
			BitmapFactory.Options option = new BitmapFactory.Options();
			// The first pass only fills outWidth, outHeight and outMimeType, without allocating
			// pixels. That pass consumes the stream, so the URL is opened a second time for the
			// full decode.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, option);
			bis.close();

			LogUtil.v(TAG, "\u7b2c\u4e00\u6b21\u89e3\u6790\uff0c\u83b7\u53d6\u7f51\u7edc\u56fe\u7247\u7684\u771f\u5b9e\u5bbd\u9ad8\uff1a" + "width=" + option.outWidth + "; height=" + option.outHeight + "; MIME:" + option.outMimeType);

			// 重新打开输入流，解码完整图片
			option.inJustDecodeBounds = false;
			is = (InputStream) url.getContent();
			bis = new BufferedInputStream(is);

			// No inSampleSize is set on the reused options, so the image is decoded at full size.
			Bitmap bm = BitmapFactory.decodeStream(bis, null, option);
			LogUtil.v(TAG, "\u7b2c\u4e8c\u6b21\u89e3\u6790\uff0c\u83b7\u53d6\u7f51\u7edc\u56fe\u7247\u7684\u771f\u5b9e\u5bbd\u9ad8\uff1a" + "width=" + option.outWidth + "; height=" + option.outHeight + "; MIME:" + option.outMimeType);

			LogUtil.d(TAG, "bm result is " + bm);
			is.close();
			bis.close();
			return bm;

		} catch (MalformedURLException e) {
			LogUtil.v("AsyncImageLoader", "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.v("AsyncImageLoader", "IOException");
			e.printStackTrace();
		}

		// Returned after a malformed URL or an I/O error.
		return null;
	}

	/*
	 * 根据所需要图片长宽，计算Bitmap的SampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// A source that already fits within both requested bounds keeps a sample size of 1; the
		// requested sizes are expected to be positive.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			// Each ratio is rounded, not floored. For example, a 1000x300 source with a 400x300
			// request gives a width ratio of round(2.5)=3 and a height ratio of 1.
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// The smaller ratio wins, so the 1000x300 example returns 1, while a 2000x1500 source with
		// a 400x300 request gives ratios of 5 and 5 and returns 5.
		return inSampleSize;
	}
}
