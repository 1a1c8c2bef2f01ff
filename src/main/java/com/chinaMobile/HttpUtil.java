/*
 * Posts analytics data to a server over HttpURLConnection. HttpPostData appends the app key,
 * channel and a fixed code to the query, and builds the body through Convert: AES-CBC encryption,
 * then Base64, then gzip. It maps the outcome to one of three result codes. The shared flag
 * "mUploadData" in MobileAgent.spDataUtil is set before sending and cleared only on HTTP 200.
 */
package com.chinaMobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 处理网络请求
 *
 */
public class HttpUtil {
    private static final String TAGRUN = "HttpUtilRun";

    private static final int DEFAULT_READ_TIMEOUT = 1000 * 10;// 连接读取数据超时
    private static final int DEFAULT_CONNECT_TIMEOUT = 1000 * 10;// 服务连接超时

    protected static final int CODE_SUCCESS = 1;
    private static final int CODE_NETFAILURE = 2;
    protected static final int CODE_IOFAILURE = 3;

    protected static int HttpPostData(String url, String params) {
        LogM.i("MobileAgent", "run into httppost :" + url + "####\n" + params);
        // Starts as network failure. Only HTTP 200 changes it to success and only a JSONException
        // to IO failure, so non-200 replies and other exceptions return 2.
        int resultCode = CODE_NETFAILURE;
        HttpURLConnection connection = null;
        try {
            // Set before any network work and left true after every failure.
            MobileAgent.spDataUtil.setFlag("mUploadData",true);
            // 使用UTF--8Encoding 把字符设置为包含多个语言 的通用转换格式
            url += "&appkey=" + MobileConfig.getAppId()
                    + "&channel=" + URLEncoder.encode(MobileConfig.getChannelID(), "UTF-8")
                    + "&code=" + "106";

            // 开始处理
            LogM.i(TAGRUN, "post start");
            // The appended parameters begin with "&", so the url passed in must already carry a
            // query part. The channel is URL-encoded as UTF-8; the app id is appended as is.
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setConnectTimeout(DEFAULT_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            // 对要提交的参数进行加密处理
            byte[] data = Convert.getInstance().encryptProgram(params);
            // The length is that of the final encrypted, gzipped body. A null params string makes
            // encryption throw, which reaches the generic catch and returns network failure.
            connection.setRequestProperty("Content-length", "" + data.length);
            connection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("sdkVersion", "3.8.0");
            if (MobileConfig.isIsTestData()) {
                // 如果设置为测试模拟数据 ，请求中增加参数 isTestData，并且值赋值为 Y，切勿在运营商正式版上设置为Y，否则正式数据收不到。
                connection.setRequestProperty("isTestData", "Y");
                LogM.i("MobileAgent", "Be careful ：this will data save at Test Database！");
            }

            OutputStream outStream = connection.getOutputStream();
            outStream.write(data);
            outStream.close();
            // getResponseCode completes the request and waits for the status line.
            int code = connection.getResponseCode();
            LogM.i(TAGRUN, "post end");

            if (HttpURLConnection.HTTP_OK == code) {
                // 成功
                LogM.i("MobileAgent", "send success");
                MobileAgent.spDataUtil.setFlag("mUploadData",false);
                resultCode = CODE_SUCCESS;
            }
        } catch (ClientProtocolException e) {
            LogM.i(TAGRUN, e.toString());
        } catch (IOException e) {
            LogM.i(TAGRUN, e.toString());
        } catch (JSONException e) {
            LogM.i(TAGRUN, e.toString());
            resultCode = CODE_IOFAILURE;
        } catch (Exception e) {
            LogM.i(TAGRUN, e.toString());
        } finally {
            if (connection != null) {
                try {
                    // getInputStream throws for error statuses; that failure is only logged, and
                    // disconnect still runs.
                    connection.getInputStream().close();
                } catch (Exception e) {
                    LogM.i(TAGRUN, e.toString());
                }
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    LogM.i(TAGRUN, e.toString());
                }
            }
        }

        LogM.i(TAGRUN, "run out httppost : resultcode:" + resultCode);
        return resultCode;
    }

    // AES加密工具类
    protected static class Convert {

        private static final String encode = "utf-8";

        /**
         * Single shared instance. skeySpec is cached on it, so the key is derived on the first
         * call and the key argument of later calls is not used.
         */
        private static Convert instance = new Convert();

        private Convert() {
        }

        public static Convert getInstance() {
            return instance;
        }

        /**
         * 加密类
         *
         * @param str 需要加密的字符串
         * @return
         * @throws Exception
         */
        public byte[] encryptProgram(String str) throws Exception {
            String key = "YOUR_AES_KEY_HERE";
            String strs = aesencrypt(key, str);
            // Encrypts first and then gzips the Base64 text, so the body is compressed ASCII.
            byte[] data = compressToByte(strs);
            return data;
        }

        /**
         * 压缩字符串
         *
         * @param str
         * @return
         */
        private byte[] compressToByte(String str) {
            // Returns null for null or empty input. After aesencrypt the input is never empty,
            // because padding always produces at least one 16-byte block.
            if (str == null || str.length() == 0) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip;
            try {
                gzip = new GZIPOutputStream(out);
                gzip.write(str.getBytes(encode));
                // close writes the gzip trailer, so it must come before toByteArray; on
                // IOException the partial buffer is returned.
                gzip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return out.toByteArray();
        }

        private SecretKeySpec skeySpec;

        private String aesencrypt(String key, String data) throws Exception {
            if (skeySpec == null)
                skeySpec = aesgetKey(key);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // PKCS5 padding rounds the input byte length up to the next multiple of 16, always
            // adding at least one byte; e.g. 20 bytes encrypt to 32, which Base64 turns into 44
            // characters.
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return new BASE64Encoder().encode(encrypted);
        }

        private SecretKeySpec aesgetKey(String key) throws Exception {
            byte[] keyBytes = key.getBytes();
            byte[] keyStart = new byte[16];

            int len = keyBytes.length;
            // The key is exactly 16 bytes (AES-128). Longer keys are cut to their first 16 bytes
            // and shorter ones are padded with zero bytes; e.g. a 10-byte key gives 10 key bytes
            // followed by 6 zeros.
            int max = (len < keyStart.length) ? len : keyStart.length;

            for (int i = 0; i < max; i++) {
                keyStart[i] = keyBytes[i];
            }
            SecretKeySpec sk = new SecretKeySpec(keyStart, "AES");
            return sk;
        }
    }
}
