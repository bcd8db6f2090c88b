package app.net.api;

import g0.i0.c;
import g0.i0.e_2;
import g0.i0.o;

import java.util.HashMap;

public interface SessionApi
{
    @e_2
    @o("startSession.aspx")
    z.a.e_2<HashMap<String, String>> startSession(@c("appId") String appId, @c("imei") String imei, @c("token") String token);
}
