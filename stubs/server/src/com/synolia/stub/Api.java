// Stand-in for the app's server: the REST calls of HttpService, answered from the Store.
package com.synolia.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Api {

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    void handle(HttpExchange ex) throws IOException {
        StubServer.send(ex, 404, "application/json", StubServer.envelope("404", "no such path", null).toString().getBytes(StandardCharsets.UTF_8));
    }
}
