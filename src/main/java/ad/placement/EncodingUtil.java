package ad.placement;

import java.nio.charset.StandardCharsets;

/**
 * NOT a decoder: decode returns its input's bytes undecoded. The app's hidden strings stay hidden;
 * the fetches go where the ultra.cloud.url / ultra.vpn.url settings point.
 */
public class EncodingUtil {

    public static byte[] decode(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
