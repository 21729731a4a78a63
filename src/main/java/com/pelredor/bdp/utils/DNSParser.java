/*
 * Resolves a code to a URL by querying NAPTR records for the code plus a fixed domain suffix on
 * one fixed resolver, using dnsjava. parse takes the first answer as it is. dnsParse retries,
 * keeps only "RNS" service records, picks one of the lowest-preference records at random and trims
 * a trailing dot. Both URL-decode the record's replacement name and return null when the lookup
 * fails or an exception is caught.
 */
package com.pelredor.bdp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.NAPTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/** 
 * dns服务的域名解析
 */
public class DNSParser {
	
	private static final String TAG = "DNSParser";
	/**
	 * Single attempt with no service or preference filtering, so the order of the answers decides
	 * the result.
	 */
	public static String parse(String RID) {
		/**
		 * RID：解析码 该方法用于返回NAPRT的标准解析结果，不进行结果筛选
		 */
		String name = new StringBuilder().append(RID)
				.append(".barcode.idserver.example").toString();
		String dns_server = "1.2.4.8";
		String regex = ".*";// default
		Lookup resolver = null;
		try {
			resolver = new Lookup(name, Type.NAPTR);
			SimpleResolver res = new SimpleResolver(dns_server);
			// One-second timeout per query.
			res.setTimeout(1);
			resolver.setResolver(res);

			resolver.run();
			// 0 is Lookup.SUCCESSFUL.
			if (resolver.getResult() == 0) {
				LogUtil.i(TAG, "查询bind成功");
				NAPTRRecord record = (NAPTRRecord) resolver.getAnswers()[0];
				// The replacement is a Name printed with its trailing dot; URLDecoder turns %XX
				// escapes back into characters and '+' into a space.
				String urlstr = URLDecoder.decode(record.getReplacement()
						.toString(), "UTF-8");
				// 根据正则表达式进行筛选
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(urlstr);
				// .* with find() matches from the start up to any line break, so for a one-line
				// value group(0) is the whole string.
				if (matcher.find()) {
					urlstr = matcher.group(0);
					return urlstr;
				}
			} else {
				LogUtil.i(TAG, "查询bind失败");
			}
		} catch (TextParseException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String dnsParse(String RID) {
		String name = new StringBuilder().append(RID)
				.append(".barcode.idserver.example").toString();
		String dns_server = "1.2.4.8";
		String urlstr = "";
		String replacement = "";
		String regex = ".*";
		NAPTRRecord naptrRecord = null;

		int i;
		Lookup lookup = null;

		try {
			lookup = new Lookup(name, Type.NAPTR);
			SimpleResolver res = new SimpleResolver(dns_server);
			res.setTimeout(1);
			lookup.setResolver(res);
			Record[] records;

			Vector<NAPTRRecord> naptrRecords = new Vector<NAPTRRecord>();

			// 失败时最多重试3次
			for (i = 1; ((records = lookup.run()) == null) && (i <= 3); i++) {

				// Trace: run() at i=1, 2 and 3 fails and prints here; the fourth run() at i=4 ends
				// the loop either way, so at most four queries go out.
				System.out
						.println("dns look up failed, retry " + i + " times");
				continue;
			}
			if (records == null) {
				System.out
						.println("error:look up agent error," + name + ";type:"
								+ Type.NAPTR);
				System.out.println("return is null");
				return null;
			}
			for (i = 0; i < records.length; i++) {
				NAPTRRecord record = (NAPTRRecord) records[i];
				// Records with another service are dropped; if none remain, naptrRecord stays null
				// and the method returns null.
				if (record.getService().equalsIgnoreCase("RNS")) {

					naptrRecords.addElement(record);
				}
			}

			if (naptrRecords.size() > 1) {
				// 首先进行Pref筛选
				int present_lowest_pref;
				Vector<NAPTRRecord> tempRecords = new Vector<NAPTRRecord>();
				present_lowest_pref = naptrRecords.get(0).getPreference();
				for (int k = 0; k < naptrRecords.size(); k++) {
					// Example prefs [20, 10, 10]: k=0 equals the start value 20 and is added, k=1
					// is lower and resets the list to itself, k=2 ties, leaving both 10s.
					if (naptrRecords.get(k).getPreference() < present_lowest_pref) {
						present_lowest_pref = naptrRecords.get(k).getPreference();
						tempRecords.removeAllElements();
						tempRecords.addElement(naptrRecords.get(k));
					} else if (naptrRecords.get(k).getPreference() == present_lowest_pref) {
						tempRecords.addElement(naptrRecords.get(k));
					}
				}
				// 从中随机选取一个
				Random random = new Random();
				// Ties are broken uniformly at random; the NAPTR order field is not consulted.
				int random_num = random.nextInt(tempRecords.size());
				naptrRecord = tempRecords.get(random_num);

			} else if (naptrRecords.size() == 1) {// 单个直接取出
				naptrRecord = naptrRecords.get(0);
			}

			if (naptrRecord == null) {
				return null;
			}

			replacement = naptrRecord.getReplacement().toString();
			replacement = URLDecoder.decode(replacement, "UTF-8");
			// 根据正则表达式进行筛选
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(replacement);
			if (matcher.find()) {
				urlstr = matcher.group(0);
				// 判断urlstr是否是以[.]结尾，如果是的话，进行裁剪；否则不裁剪
				if (urlstr.endsWith(".")) {
					System.out.println("检测到url是以[.]号结束的，进行裁剪");
					// Only one final dot is removed, e.g. "a/b." becomes "a/b".
					urlstr = urlstr.substring(0, urlstr.length() - 1);
				}
				System.out.println("dns解析结果为： "+urlstr);
				
				return urlstr;
			}
			return null;
		} catch (TextParseException | UnknownHostException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception.
		System.out.println("dns解析结果为： "+"null");
		return null;
	}
}
