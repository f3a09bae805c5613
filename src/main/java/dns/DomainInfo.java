/*
 * Holds one host's DNS answer: its record type, an absolute expiry time in milliseconds and a list
 * of IPs. parse builds it from a single answer record, and addIp appends addresses from later
 * records.
 */
package dns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DomainInfo {
    //解析的域名
    public String host;
    //type=1为ipv4，type=28为ipv6
    public int type;
    //过期时间戳
    public long expiresAt;
    //域名所有映射的IP地址
    public List<String> ips;

    public DomainInfo(String host, int type, long expiresAt, List<String> ips) {
        this.host = host;
        this.type = type;
        this.expiresAt = expiresAt;
        this.ips = ips;
    }

    public static DomainInfo parse(JSONObject json) {
        String host = json.optString("name");
        int type = json.optInt("type");
        // For example, TTL 300 read now gives an expiresAt of now plus 300,000 ms.
        long ttl = json.optLong("TTL", 60 * 60);
        String ip = json.optString("data");
        List<String> ips = new ArrayList<>();
        ips.add(ip);
        // Expiry is the record's TTL (in seconds) after parsing, or one hour when no TTL is given.
        return new DomainInfo(host, type, System.currentTimeMillis() + ttl * 1000, ips);
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public List<String> getIps() {
        return ips;
    }

    public void addIp(String ip) {
        // Creates the list when the object was constructed with null ips.
        if (null == ips) {
            ips = new ArrayList<>();
        }
        this.ips.add(ip);
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DomainInfo{" +
                "host='" + host + '\'' +
                ", type=" + type +
                ", mExpiresin=" + expiresAt +
                ", ips='" + ips + '\'' +
                '}';
    }


}
