/*
 * Classifies scanned text with regular expressions kept as strings in a lazily created singleton.
 * The constructor reads them from barcode_rule.xml in the config_xml folder of external storage.
 * It falls back to built-in patterns only when that file does not exist. Most checks compile their
 * pattern on every call and need the whole input to match; isUrl is a prefix test and isHandle
 * uses a fixed pattern.
 */
package com.pelredor.bdp.type;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class REUtil {
    private static final String TAG = "REUtil";
    private String express_sms;
    private String express_email;
    private String express_tel;
    private String express_wifi;
    private String express_drug;
    private String express_barcode;

    private String express_courier;

    private String express_vard;
    /**
     * Set by the first getInstance call and returned afterwards, so the rule file is read once per
     * process.
     */
    private static REUtil mInstance;

    private REUtil() {
        Properties properties = new Properties();
        File configdir = new File(Environment.getExternalStorageDirectory() + "/config_xml");
        File barcode_rule = new File(configdir + "/barcode_rule.xml");

        try {
            InputStream is = new FileInputStream(barcode_rule);
            // Properties.load parses key=value lines, so the file must use that format despite its
            // .xml name; a key it lacks leaves its field null.
            properties.load(is);
            is.close();

            express_sms = properties.getProperty("express_sms");
            express_email = properties.getProperty("express_email");
            express_tel = properties.getProperty("express_tel");
            express_wifi = properties.getProperty("express_wifi");
            express_drug = properties.getProperty("express_drug");
            express_barcode = properties.getProperty("express_barcode");
            express_courier = properties.getProperty("express_courier");
            express_vard = properties.getProperty("express_vard");
        } catch (FileNotFoundException e) {
            // Defaults apply only when the file is absent and are never merged with values from an
            // existing file.
            express_sms = "smsto:[0-9]+:[\\s\\S]*";
            express_email = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            express_tel = "tel:[0-9]+";
            // Two forms: an open network "WIFI:S:<ssid>;T:nopass;" or any typed network followed
            // by a P field.
            express_wifi = "WIFI:S:[\\s\\S]+;T:nopass;|WIFI:S:[\\s\\S]+;T:[\\s\\S]+;P[\\s\\S]+";

            express_drug = "[0-9]{20}";

            // Thirteen digits, 978 or 979 plus ten digits, a dotted handle such as "10.1.2/ab", or
            // "UPC" followed by digits.
            express_barcode = "([0-9]{13})|((978|979)[0-9]{10})|([\\d]+\\.[\\d]+\\.[\\d]+\\/[A-Za-z0-9]+)|(UPC[\\d]+)";
            // E.g. "AB123456789CD" fits the two letters, nine digits, two letters form; "1Z" must
            // be followed by exactly 16 capitals or digits.
            express_courier = "[0-9]{7,15}|[A-Z]{2}[0-9]{9}[A-Z]{2}|1Z[A-Z0-9]{16}|[A-Z][0-9]{7,15}|[A-Z]{2}[0-9]{7,11}";
            // (.|\n)* lets the card span lines, since . alone does not match a newline.
            express_vard = "^(MECARD|BEGIN:VCARD)(.|\n)*$";

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static REUtil getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new REUtil();
            return mInstance;
        }
    }

    /**
     * 验证输入的邮箱格式是否符合
     *
     * @param email
     * @return 是否合法
     */
    public  boolean isEmail(String email) {
        boolean tag = true;
        try {

            final Pattern pattern = Pattern.compile(express_email);
            final Matcher mat = pattern.matcher(email);
            // matches() needs the whole string; a null input or an invalid configured regex is
            // caught and reported as false.
            tag = mat.matches();
        } catch (Exception e) {
            Log.e("VerifyUtil", "verify email error");
            return false;
        }
        return tag;
    }

    public boolean isCard(String result) {
        boolean tag = true;
        try {

            final Pattern p = Pattern.compile(express_vard);
            final Matcher matcher = p.matcher(result);
            tag = matcher.matches();
        } catch (Exception e) {
            Log.e("VerifyUtil", "verify card error");
            return false;
        }
        return tag;
    }

    public boolean isUrl(String qrCodeString) {
        // Case-sensitive prefix check: "HTTP:" in capitals is not recognised.
        return (qrCodeString.startsWith("http:") || qrCodeString.startsWith("https:") || qrCodeString.startsWith("ftp:"));

    }

    public boolean isDrug(String str) {
        final Pattern DRUG_PATTERN = Pattern.compile(express_drug);
        return DRUG_PATTERN.matcher(str).matches();
    }

    public boolean isBarcode(String str) {
        final Pattern BARCODE_PATTERN = Pattern.compile(express_barcode);
        return BARCODE_PATTERN.matcher(str).matches();
    }

    public boolean isTel(String str) {
        final Pattern tel = Pattern.compile(express_tel);
        return tel.matcher(str).matches();
    }

    public boolean isWifi(String str) {

        final Pattern wifi = Pattern.compile(express_wifi);
        return wifi.matcher(str).matches();
    }

    public boolean isCourier(String str) {

        final Pattern courier = Pattern.compile(express_courier);
        return courier.matcher(str).matches();
    }

    public boolean isHandle(String str) {
        // Same form as the handle alternative of the default barcode pattern, but never read from
        // the rule file.
        final Pattern handle = Pattern.compile("[\\d]+\\.[\\d]+\\.[\\d]+\\/[A-Za-z0-9]+");
        return handle.matcher(str).matches();
    }
}
