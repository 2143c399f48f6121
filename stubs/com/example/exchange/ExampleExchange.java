/*
 * Stand-in for the header-bidding exchange, an ad service that can't be had here: a small HTTP
 * server on localhost whose reply is built from the auction request. A request naming a
 * programmatic network gets that network's bid (a PMN reply); else one whose waterfall has a
 * marketplace model gets a marketplace ad; else one with a traditional (TMN) model gets a TMN reply
 * (its ad type and the tracking); else there is no fill (204). The bid beats the highest price in
 * the request's waterfall by one.
 */
package com.example.exchange;

import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.inneractive.sdk.network.ResponseHeader;
import com.fyber.inneractive.sdk.response.ReturnedAdType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class ExampleExchange {
    /** The ad type header's value for a traditional mediation reply. */
    private static final int TMN_AD_TYPE = 14;
    private final HttpServer server;

    public ExampleExchange() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auction", this::reply);
        server.start();
    }

    public String endpoint() {
        return "http://localhost:" + server.getAddress().getPort() + "/auction";
    }

    public void stop() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            double price = 0;
            Set<String> modelTypes = new HashSet<>();
            JSONArray waterfall = request.getJSONArray("waterfall");
            for (int i = 0; i < waterfall.length(); i++) {
                JSONObject model = waterfall.getJSONObject(i);
                price = Math.max(price, model.getDouble("price"));
                modelTypes.add(model.getString("type"));
            }
            String session = UUID.randomUUID().toString();
            String tracking = "http://localhost/track/" + session;
            JSONObject body = new JSONObject()
                    .put("auction", new JSONObject().put("pricing_value", price + 1))
                    .put("tracking", new JSONObject().put("impression_url", tracking + "/impression")
                            .put("click_url", tracking + "/click").put("completion_url", tracking + "/completion"));
            JSONArray pmns = request.getJSONArray("pmn");
            int type;
            if (pmns.length() > 0) {
                String network = pmns.getJSONObject(0).getString("network");
                type = ReturnedAdType.RETURNED_ADTYPE_PMN.value;
                body.put("pmn", new JSONObject().put("pmn_id", network))
                        .put("ad", new JSONObject().put("markup", "<bid network=\"" + network + "\"/>"));
            } else if (modelTypes.contains(NetworkModel.Type.FYBER_MARKET_PLACE.name())) {
                type = ReturnedAdType.RETURNED_ADTYPE_HTML.value;
                body.put("ad", new JSONObject().put("markup", "<html><body>Example ad</body></html>"));
                exchange.getResponseHeaders().add(ResponseHeader.AD_DOMAIN.key, "advertiser.example");
                exchange.getResponseHeaders().add(ResponseHeader.CREATIVE_ID.key, "creative-" + session.substring(0, 8));
                exchange.getResponseHeaders().add(ResponseHeader.CAMPAIGN_ID.key, "campaign-1");
                exchange.getResponseHeaders().add(ResponseHeader.AD_NETWORK.key, "Example Exchange");
            } else if (modelTypes.contains(NetworkModel.Type.TRADITIONAL_MEDIATION.name())) {
                type = TMN_AD_TYPE;
            } else {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            exchange.getResponseHeaders().add(ResponseHeader.AD_TYPE.key, Integer.toString(type));
            exchange.getResponseHeaders().add(ResponseHeader.SESSION_ID.key, session);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }
}
