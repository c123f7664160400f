/*
 * Joins key-value pairs into a URL-encoded query string.
 */
package optional.rn;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlQueryBuilder {
    private static final String PARAM_SEPARATOR = "&";

    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String DEFAULT_CHARSET = "ISO-8859-1";


    /**
     * 将参数转成请求字符串
     *
     * @param arg  参数表
     * @param encoding  编码格式
     * @return  @参数arg的字符串形式
     */
    public static String buildQuery(List<Pair<String, String>> arg, String encoding) {
        // Pairs are joined in list order with & and =, keys and values encoded separately, and
        // duplicate keys are all kept. A null value becomes empty; for example, (a b, null) and
        // (c, d&e) give a+b=&c=d%26e. A null list or a null key fails.
        StringBuilder result = new StringBuilder();
        for (Pair<String, String> param : arg) {
            String key = urlEncode(param.first, encoding);
            String value = param.second != null ? urlEncode(param.second, encoding) : "";
            if (result.length() > 0) {
                result.append(PARAM_SEPARATOR);
            }
            result.append(key).append(KEY_VALUE_SEPARATOR).append(value);
        }
        return result.toString();
    }

    /**
     * 格式编码
     *
     * @param value  值
     * @param encoding  编码格式
     * @return  @参数value的编码
     */
    private static String urlEncode(String value, String encoding) {
        try {
            // A null encoding falls back to ISO-8859-1, and an unknown charset name becomes an
            // IllegalArgumentException.
            return URLEncoder.encode(value, encoding != null ? encoding : DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException error) {
            throw new IllegalArgumentException(error);
        }
    }
}
