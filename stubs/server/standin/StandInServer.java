/*
 * Stand-in for the Payism server (which cannot be had): a small SOAP 1.1 server that answers the
 * calls the app makes with replies computed from its in-memory state (see State), in the formats
 * the app's callers parse.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Computes the reply text of one call from its parameters (element name to text). */
    public interface Handler {
        String handle(Map<String, String> p);
    }

    private final State state = new State();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private StandInServer() {
        SignIn.register(this);
        SuperDistributor.register(this);
        Distributor.register(this);
        Aeps.register(this);
        Loans.register(this);
        PaySo.register(this);
        Bbps.register(this);
        BajajFinanceBills.register(this);
        PaytmWalletLoads.register(this);
        Bus.register(this);
        Hotels.register(this);
        RetailerHome.register(this);
        BankItTransfer.register(this);
        BankItBeneficiaries.register(this);
        ItzTransfer.register(this);
        UltimaTransfer.register(this);
        NanoTransfer.register(this);
        MaxTransfer.register(this);
        PrimeTransfer.register(this);
        Recharge.register(this);
        PasswordReset.register(this);
        LoanForm.register(this);
        ValueRequests.register(this);
        WalletHubs.register(this);
        BankItHubs.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        standIn.server.createContext("/", standIn::serve);
        standIn.executor = Executors.newCachedThreadPool();
        standIn.server.setExecutor(standIn.executor);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInServer standIn = start(port);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + standIn.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public State state() {
        return state;
    }

    /** Registers the handler of one call, by method name. */
    public void handle(String method, Handler handler) {
        synchronized (handlers) {
            handlers.put(method, handler);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = "";
        String namespace = "";
        int status = 200;
        String body;
        try {
            Element call = parseCall(exchange.getRequestBody());
            method = call.getLocalName();
            namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            Handler handler;
            synchronized (handlers) {
                handler = handlers.get(method);
            }
            if (handler == null) {
                status = 500;
                body = fault("Unknown method " + method);
            } else {
                String reply = handler.handle(params);
                body = "<" + method + "Response xmlns=\"" + escape(namespace) + "\"><" + method + "Result>"
                        + escape(reply == null ? "" : reply) + "</" + method + "Result></" + method + "Response>";
            }
        } catch (Exception e) {
            status = 500;
            body = fault(method.isEmpty() ? "Bad request: " + e : method + ": " + e);
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Returns the first element child of the SOAP Body: the call, with one child per parameter. */
    private static Element parseCall(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        Document document = builder.parse(in);
        Node body = document.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        if (body == null) {
            throw new IllegalArgumentException("No SOAP Body");
        }
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Empty SOAP Body");
    }

    private static String fault(String text) {
        return "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault>";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
