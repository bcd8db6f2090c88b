package app.push.loader;

public class PushPayload {
    public static String apiKey = "";
    public static String apiSecret = "";
    public static String baseUrl = "";
    // The last push message received, shown by its notification.
    public static String title = "";
    public static String text = "";
    public static String imageUrl = "";
}
