package app.push.loader;

public class PushPayload {
    public static String apiKey = "";
    public static String apiSecret = "";
    public static String baseUrl = "";
}
