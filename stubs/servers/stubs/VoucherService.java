/*
 * Stand-in for the ValidateVoucher web service, for the tests and the start command only: it is
 * never built into the app. A voucher is a purchase check, so this stand-in refuses every voucher,
 * answering in the XML shape that MainActivity.validateVoucher reads. It listens on 127.0.0.1
 * port 80, since the app's URL names no port.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class VoucherService {

    private VoucherService() {
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/StockTakeAPI/api/Voucher/ValidateVoucher", exchange -> {
            byte[] refusal = ("<VoucherController.VoucherInfo><CompanyName>NA</CompanyName>"
                    + "<isValidVoucher>false</isValidVoucher><isVoucherSold>false</isVoucherSold>"
                    + "</VoucherController.VoucherInfo>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(200, refusal.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(refusal);
            }
        });
        server.start();
        return server;
    }
}
