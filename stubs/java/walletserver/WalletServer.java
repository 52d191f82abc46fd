/*
 * Serves every call from one handler that reads the body and parses the query and form fields,
 * then calls route while holding a lock on the current Bank. route first matches calls that need
 * no session. Next it gets a session from the Authorization, Msisdn, cva and Pin headers, then
 * tries the authorization and IMT order paths that carry an id. A Page is sent as HTML with an
 * optional Location header, any other result as Gson JSON. A Bank.Fail sends its own status, any
 * other exception a 500. reset swaps in a fresh Bank built from the seed text.
 */
package walletserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the wallet back end the app calls (every call of
 * AuthorisedService, UnauthorisedService, JuvoService and model.FeeRepository), for the
 * carrier's header-enrichment endpoint (carrier/net_code) and the Tigo ID web login (tigoid/login),
 * and serves the pages the app opens (personal QR, cash-in, stores, shop). Listens on 127.0.0.1
 * only. Seed: stubs/data/seed.json (system property walletserver.seed overrides the path).
 * Start with WalletServer.start(port) (0 = any free port) or main [port] (default 8089).
 */
public final class WalletServer {

    private static final Pattern PARAM_PATH =
            Pattern.compile("(POST|GET) (authorizations|imt/orders)/([^/]+)(?:/(approve|reject|claim))?");

    private final HttpServer http;
    private final String seed;
    private volatile Bank bank;

    private static final class Page {
        final int status;
        final String html;
        final String location;

        Page(int status, String html, String location) {
            this.status = status;
            this.html = html;
            this.location = location;
        }
    }

    private WalletServer(int port, String seed) throws IOException {
        this.seed = seed;
        bank = new Bank(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "wallet-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static WalletServer start(int port) throws IOException {
        String path = System.getProperty("walletserver.seed", "stubs/data/seed.json");
        return new WalletServer(port, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        WalletServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Wallet server on " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's base-URL setting (system property tigomoney.baseUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Back to the seed state: every account, balance, code and token as at start. */
    public void reset() {
        bank = new Bank(seed);
    }

    /** Balance in cents of a number (international form), or -1 when unknown. */
    public long balance(String msisdn) {
        synchronized (bank) {
            Bank.Account a = bank.accounts.get(msisdn);
            return a == null ? -1 : a.balance;
        }
    }

    /** What the server holds for a number: status ("registered", ...; null unknown), PIN, terms accepted. */
    public String status(String msisdn) {
        synchronized (bank) {
            Bank.Account a = bank.accounts.get(msisdn);
            return a == null ? null : a.status;
        }
    }

    public boolean hasPin(String msisdn, String pin) {
        synchronized (bank) {
            Bank.Account a = bank.accounts.get(msisdn);
            return a != null && a.pin != null && a.pin.equals(Bank.hash(pin));
        }
    }

    public boolean termsAccepted(String msisdn) {
        synchronized (bank) {
            Bank.Account a = bank.accounts.get(msisdn);
            return a != null && a.termsAccepted;
        }
    }

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        String location = null;
        try {
            byte[] body = read(x.getRequestBody());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = ct != null && ct.startsWith("application/x-www-form-urlencoded")
                    ? params(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            Object result;
            synchronized (bank) {
                result = route(x.getRequestMethod() + " " + x.getRequestURI().getPath().replaceFirst("^/+", ""),
                        x.getRequestHeaders(), params(x.getRequestURI().getRawQuery()), form, body, ct);
            }
            if (result instanceof Page) {
                Page p = (Page) result;
                status = p.status;
                type = "text/html; charset=utf-8";
                out = p.html;
                location = p.location;
            } else {
                out = Bank.GSON.toJson(result);
            }
        } catch (Bank.Fail e) {
            status = e.status;
            out = Bank.GSON.toJson(Bank.map("error", Bank.map("message", e.getMessage())));
        } catch (Exception e) {
            status = 500;
            out = Bank.GSON.toJson(Bank.map("error", Bank.map("message", "Error del servidor: " + e)));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            x.getResponseHeaders().set("Location", location);
        }
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(String call, Headers h, Map<String, String> q, Map<String, String> f, byte[] body, String ct)
            throws IOException {
        if ("logging".equals(h.getFirst("Category"))) {
            return Bank.map();
        }
        switch (call) {
            case "POST verification/sms":
                return bank.sendSmsCode(f.get("msisdn"));
            case "POST verification/tfa":
                return bank.sendTfaCode(f.get("msisdn"));
            case "GET config":
                String base = "http://" + h.getFirst("Host") + "/";
                return Bank.map("carrier_config", Bank.map("auth_uri", base + "carrier/", "api_key", Bank.CARRIER_KEY,
                        "redirect_uri", base + "carrier/done"));
            case "GET carrier/net_code":
                if (!"code".equals(q.get("response_type"))) {
                    throw new Bank.Fail(400, "response_type inválido");
                }
                return bank.enrich(q.get("api_key"), h.getFirst("X-Msisdn"));
            case "GET status":
                return bank.status(q.get("msisdn"), q.get("method"), q.get("code"));
            case "POST status/tigoid":
                return bank.tigoStatus(f.get("tigo_id"), f.get("challenge_code"));
            case "GET tigoid/login":
                if (q.get("msisdn") == null) {
                    String line = bank.carrierLine == null ? "" : bank.carrierLine;
                    return page("Tigo ID", "<form method=\"get\"><p>Número de línea</p><input name=\"msisdn\" value=\""
                            + esc(line) + "\"><button type=\"submit\">Ingresar</button></form>");
                }
                String[] login = bank.tigoLogin(q.get("msisdn"));
                return new Page(302, "", "https://links.example/wallet-app?tigoid=" + enc(login[0]) + "&challenge=" + enc(login[1]));
            case "POST token/refresh":
                return bank.refresh(f.get("msisdn"), f.get("refresh_token"));
            case "POST token":
                return bank.login(f.get("msisdn"), f.get("cva"), f.get("pin"));
            case "POST users":
                return bank.register(f.get("msisdn"), f.get("cva"), f.get("pin"), f.get("national_id"), f.get("id_number"),
                        f.get("birth_date"), false);
            case "POST users/bo":
                return bank.register(f.get("msisdn"), null, f.get("pin"), null, f.get("id_number"), f.get("birth_date"), false);
            case "POST users/juvo":
                return bank.register(f.get("msisdn"), f.get("cva"), f.get("pin"), null, null, null, true);
            case "POST user/pin/temporary":
                bank.changeTemporaryPin(f.get("msisdn"), f.get("temporary_pin"), f.get("new_pin"));
                return Bank.map();
            case "GET kyc":
                return Bank.map();
            case "GET fees":
                return bank.fees();
            case "GET donations":
                return bank.amounts(false);
            case "GET mfs/cashin":
                return page("Cargar saldo", "<p>Cargá saldo en cualquier agente Tigo Money o desde tu banco.</p>");
            case "GET mfs/stores":
                return page("Agentes", "<p>Agente Centro — Palma 123, Asunción</p>");
            case "GET shop":
                return page("Tienda Tigo", "<p>Paquetes y recargas.</p>");
            default:
                break;
        }
        String auth = h.getFirst("Authorization");
        Bank.Account a = bank.session(auth == null ? null : auth.replaceFirst("^Bearer ", ""), h.getFirst("Msisdn"),
                h.getFirst("cva"), h.getFirst("Pin"));
        switch (call) {
            case "POST terms":
                a.termsAccepted = true;
                return Bank.map();
            case "GET user":
                return bank.user(a);
            case "POST user/pin":
                if (h.getFirst("cva") == null && h.getFirst("Pin") == null) {
                    throw new Bank.Fail(403, "PIN actual incorrecto");
                }
                bank.changePin(a, f.get("pin"));
                return Bank.map();
            case "GET balances":
                return bank.balances(a);
            case "GET billpay/companies":
                return bank.companies(a);
            case "GET billpay/bills":
                return bank.bills(q.get("account_id"), q.get("company_code"));
            case "GET billpay/fee":
                return bank.billFee(q.get("company_code"));
            case "POST billpay/payments":
                return bank.payBill(a, f.get("company_code"), f.get("reference_number"), f.get("account_number"),
                        Bank.number(f.get("amount")), f.get("pin"));
            case "GET topups":
                return bank.amounts(true);
            case "POST topups":
                return bank.topUp(a, Bank.number(f.get("amount")), f.get("reference"), f.get("phone_number"), f.get("pin"));
            case "GET authorizations":
                return bank.pending(a);
            case "GET transactions":
                return bank.ledger(a, q.get("from"), q.get("to"));
            case "GET imt/providers":
                return bank.providers();
            case "GET kyc/level":
                return Bank.map("kyc_level", a.kycLevel);
            case "PUT kyc":
                return bank.updateKyc(a, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            case "POST qr/read":
                return bank.readQr(QrCodes.decode(QrCodes.part(body, ct, "qr_image")));
            case "GET fee":
                Bank.Fee fee = bank.feeItem(q.get("type"));
                if (fee != null) {
                    return fee;
                }
                break;
            case "GET qr/fee":
                return bank.qrFee(q.get("qr_id"), Bank.number(q.get("amount")), q.get("recipient"));
            case "POST qr/process":
                return bank.processQr(a, f.get("qr_id"), Bank.number(f.get("amount")), f.get("verification_code"));
            case "POST transfers":
                return bank.transfer(a, Bank.number(f.get("amount_cents")), f.get("transaction_id"), f.get("account"),
                        f.get("price_model"), f.get("message"), f.get("security_code"));
            case "GET mfs/qr/personal_codes":
            case "POST mfs/qr/personal_codes":
                return qrPage(a, ct != null && ct.contains("json")
                        ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject());
            default:
                break;
        }
        Matcher m = PARAM_PATH.matcher(call);
        if (m.matches()) {
            String id = m.group(3);
            switch (m.group(2) + " " + m.group(4)) {
                case "authorizations approve":
                    return bank.approve(a, id, f.get("pin"));
                case "authorizations reject":
                    bank.reject(a, id);
                    return Bank.map();
                case "imt/orders null":
                    return bank.order(id, q.get("provider_id"));
                case "imt/orders claim":
                    return bank.claim(a, id, f.get("provider_id"), f.get("request_id"));
                default:
                    break;
            }
        }
        throw new Bank.Fail(404, "No existe: " + call);
    }

    /** The personal QR (no amount) or a charge QR (amount in cents) of the account, as a page. */
    private Page qrPage(Bank.Account a, JsonObject req) throws IOException {
        Bank.Qr qr = bank.makeQr(a, Bank.number(text(req, "amount")), text(req, "reason"), text(req, "expiration_date"));
        String amount = qr.amount > 0 ? "<h3>Gs. " + String.format(Locale.GERMANY, "%,d", qr.amount / 100) + "</h3>" : "";
        return page("Código QR", "<h2>" + esc(qr.name) + "</h2><p>" + esc(qr.account) + "</p>" + amount
                + "<img alt=\"QR\" src=\"data:image/png;base64," + QrCodes.png(Bank.GSON.toJson(qr)) + "\"><p>"
                + esc(qr.reason) + "</p>");
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Page page(String title, String content) {
        return new Page(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body style=\"text-align:center;"
                + "font-family:sans-serif\">" + content + "</body></html>", null);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
