package backend;

import java.net.URL;

// Ответ бэкенда: статус, адрес перенаправления, пауза до следующего запроса и cookie NID.
public final class HttpResponse {
    public final int status;
    public final URL redirect;
    public final long waitMillis;
    public final String cookie;

    public HttpResponse(int status, URL redirect, long waitMillis, String cookie) {
        this.status = status; this.redirect = redirect; this.waitMillis = waitMillis; this.cookie = cookie;
    }
}
