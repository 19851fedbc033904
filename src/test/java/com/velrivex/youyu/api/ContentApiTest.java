/*
 * Checks that ContentApi.loadNewsList puts news items with no index first and then orders the rest
 * by index. The test serves a fixed JSON body from a local HttpServer on a free port and points
 * FabulousUrls.httpBaseUrl at it for the call. The finally block restores the url and stops the
 * server, so later tests reach their usual server again.
 */
package com.velrivex.youyu.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.velrivex.youyu.lib.data.dao.SeminarRepository;
import com.velrivex.youyu.lib.data.table.BannerDataBean;
import com.velrivex.youyu.lib.http.FabulousUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {
    @Test
    public void newsWithoutAnIndexComeFirst() throws Exception {
        // a server that leaves out one item's index (the backend stand-in always sends one)
        byte[] body = ("{\"code\":\"0\",\"data\":{\"news_list\":[{\"content\":\"b\",\"index\":\"2\"},"
                + "{\"content\":\"a\"},{\"content\":\"c\",\"index\":\"1\"}]}}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Giving the exact body length sends the response with a fixed length instead of
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = FabulousUrls.httpBaseUrl;
        FabulousUrls.httpBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The repository is initialised before loading, under a name of its own.
            SeminarRepository.getInstance().init(RuntimeEnvironment.getApplication(), "news-reader");
            List<String> order = new ArrayList<>();
            for (BannerDataBean news : ContentApi.loadNewsList("1")) {
                order.add(news.getContent());
            }
            // Items b (index 2), a (no index) and c (index 1) come back as a, c, b.
            assertEquals("[a, c, b]", order.toString());
        } finally {
            FabulousUrls.httpBaseUrl = base;
            server.stop(0);
        }
    }
}
