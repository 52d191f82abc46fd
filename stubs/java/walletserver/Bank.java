package walletserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the wallet server stand-in: the wallet's state (accounts, balances, ledger, sessions,
 * codes, bills, remittances, QR codes) and its rules. Every public-facing operation is called by
 * WalletServer under the lock of this object; a refused operation throws Fail (HTTP status +
 * message of the error body).
 */
final class Bank {

    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    static final String CARRIER_KEY = "carrier-key";
    /** Below this balance (cents) the balances type is "low". */
    static final long LOW_BALANCE = 1_000_000;

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Account {
        String msisdn, pin, status, firstName, lastName, idNumber, nationalId, birthDate, planType;
        long balance;
        int kycLevel;
        boolean termsAccepted;
        Map<String, Object> kyc;
        transient List<Map<String, Object>> ledger = new ArrayList<>();
        transient Set<String> recentCompanies = new LinkedHashSet<>();
        transient Qr personalQr;

        String fullName() {
            return (firstName + " " + lastName).trim();
        }

        boolean hasWallet() {
            return "registered".equals(status) || "temporary_pin".equals(status);
        }
    }

    static final class Company {
        String companyCode, companyShortName, companyName;
        boolean billAccessible, featured;
        List<Map<String, String>> referenceTypes;
        long feeCents;
    }

    static final class Bill {
        String referenceNumber, currency, transactionId, referenceId, referenceCode, billCompanyCode, accountNumber;
        int displayOrder;
        long amount;
        transient boolean paid;
    }

    static final class Fee {
        String type, feeType;
        BigDecimal fee;
    }

    static final class Order {
        String id, providerId, status, localCurrency, originalCurrency;
        long localAmount, originalAmount;
        Long fee;
        Map<String, String> sender, receiver;
    }

    /** A pending authorization (Transaction of the app); requester is set for a money request. */
    static final class Pending {
        String msisdn, currency, type, transactionId, createdAt;
        int amount, fee;
        Map<String, String> agent;
        transient String requester;
    }

    /** A QR code (QrResult of the app, also the JSON inside the image). */
    static final class Qr {
        String qrId, id, name, account, reason, bank, expirationDate;
        long amount, fee;
        transient String owner;
        transient boolean used;

        Qr with(long amount, long fee, String id) {
            Qr q = GSON.fromJson(GSON.toJson(this), Qr.class);
            q.amount = amount;
            q.fee = fee;
            q.id = id;
            return q;
        }
    }

    static final class Seed {
        List<Account> accounts;
        List<Company> companies;
        List<Bill> bills;
        List<Fee> fees;
        List<Map<String, Object>> providers;
        List<Order> orders;
        List<Pending> authorizations;
        List<Long> topups, donations;
        String carrierLine, teletonAccount, bankName;
    }

    private final Seed seed;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>();       // token -> {msisdn, expiry}
    private final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> msisdn
    private final Map<String, String> smsCodes = new HashMap<>();       // msisdn -> 10-char code
    private final Map<String, String> tfaCodes = new HashMap<>();       // msisdn -> security code
    private final Map<String, String> enrichment = new HashMap<>();     // carrier code -> msisdn
    private final Map<String, String[]> tigoIds = new HashMap<>();      // tigo id -> {msisdn, challenge}
    private final Map<String, String> done = new HashMap<>();           // idempotency key -> transaction id
    private final Map<String, Qr> qrs = new HashMap<>();
    private final List<Pending> pending = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int counter = 1000;
    long tokenMillis = Long.getLong("walletserver.tokenSeconds", 1800) * 1000;
    final String carrierLine;

    Bank(String seedJson) {
        seed = GSON.fromJson(seedJson, Seed.class);
        for (Account a : seed.accounts) {
            a.pin = a.pin == null ? null : hash(a.pin);
            accounts.put(a.msisdn, a);
        }
        pending.addAll(seed.authorizations);
        carrierLine = seed.carrierLine;
    }

    // ---- helpers

    static String msisdn(String number) {
        String d = number == null ? "" : number.replaceAll("\\D", "");
        if (d.length() == 10 && d.startsWith("0")) {
            d = d.substring(1);
        }
        return d.length() == 9 ? "595" + d : d;
    }

    static String national(String msisdn) {
        return "0" + msisdn.substring(3);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String now(long plusMillis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + plusMillis));
    }

    static long number(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Monto inválido");
        }
    }

    /** cva of a PIN: hex HMAC-SHA256 keyed with the app's PIN key (helpers.ServerSettings.pinKey()); a 64-hex value is a cva already. */
    static String hash(String pin) {
        if (pin == null || pin.isEmpty()) {
            return null;
        }
        if (pin.matches("[0-9a-f]{64}")) {
            return pin;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String key = System.getProperty("tigomoney.pinKey", "tigomoney-demo-pin-key");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(pin.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String code(int length, String alphabet) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    private String secret() {
        return code(32, "0123456789abcdef");
    }

    private String nextTx() {
        return "TX" + (++counter);
    }

    /** The account of a number, created as "unregistered" for a well-formed number not seen before. */
    Account account(String number) {
        String m = msisdn(number);
        if (!m.matches("5959\\d{8}")) {
            throw new Fail(400, "Número de teléfono inválido");
        }
        return accounts.computeIfAbsent(m, k -> {
            Account a = new Account();
            a.msisdn = k;
            a.status = "unregistered";
            a.planType = "basic";
            a.firstName = "";
            a.lastName = "";
            return a;
        });
    }

    /** The wallet of a receiving number; 404 when the number has none. */
    private Account wallet(String number) {
        Account a = accounts.get(msisdn(number));
        if (a == null || !a.hasWallet()) {
            throw new Fail(404, "El número " + number + " no tiene una billetera Tigo Money");
        }
        return a;
    }

    private void entry(Account a, String tx, String type, String description, long amount) {
        a.ledger.add(0, map("transaction_id", tx, "type", type, "description", description, "amount", amount,
                "created_at", now(0)));
    }

    /** Debits amount + fee from from, credits amount to to (may be null), and writes both ledgers. */
    private String move(Account from, long amount, long fee, Account to, String type, String description, String toDescription) {
        if (amount <= 0) {
            throw new Fail(400, "Monto inválido");
        }
        if (from.balance < amount + fee) {
            throw new Fail(402, "Saldo insuficiente");
        }
        String tx = nextTx();
        from.balance -= amount + fee;
        entry(from, tx, type, description, -(amount + fee));
        if (to != null) {
            to.balance += amount;
            entry(to, tx, type, toDescription, amount);
        }
        return tx;
    }

    /** Fee in cents of an amount in cents by the fee table (percent of the amount, or fixed units). */
    long fee(String type, long amount) {
        Fee f = feeItem(type);
        if (f == null) {
            return 0;
        }
        return "percent".equals(f.feeType)
                ? BigDecimal.valueOf(amount).multiply(f.fee).divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).longValue()
                : f.fee.multiply(BigDecimal.valueOf(100)).longValue();
    }

    Fee feeItem(String type) {
        for (Fee f : seed.fees) {
            if (f.type.equals(type)) {
                return f;
            }
        }
        return null;
    }

    /** A security code field: null/empty = none on that screen; otherwise it must be the last code issued. */
    private void securityCode(Account a, String code) {
        if (code == null || code.isEmpty()) {
            return;
        }
        if (!code.equals(tfaCodes.get(a.msisdn))) {
            throw new Fail(403, "Código de seguridad incorrecto");
        }
        tfaCodes.remove(a.msisdn);
    }

    private boolean pinOk(Account a, String cva, String pin) {
        String given = hash(cva != null ? cva : pin);
        return given != null && given.equals(a.pin);
    }

    // ---- pre-login (juvo), carrier, Tigo ID

    Map<String, Object> sendSmsCode(String number) {
        Account a = account(number);
        String c = code(10, "abcdefghijklmnopqrstuvwxyz0123456789");
        smsCodes.put(a.msisdn, c);
        SmsDelivery.send(a.msisdn, "<#> Tigo Money: tu codigo es " + c);
        return map("code", c);
    }

    Map<String, Object> sendTfaCode(String number) {
        Account a = account(number);
        String c = code(6, "0123456789");
        tfaCodes.put(a.msisdn, c);
        SmsDelivery.send(a.msisdn, c + " es tu codigo de seguridad de Tigo Money");
        return map("code", c);
    }

    /** The carrier's header enrichment: the line is the X-Msisdn header or the configured carrier line. */
    Map<String, Object> enrich(String apiKey, String headerMsisdn) {
        if (!CARRIER_KEY.equals(apiKey)) {
            throw new Fail(403, "api_key inválida");
        }
        String line = headerMsisdn != null ? headerMsisdn : carrierLine;
        if (line == null) {
            return map("code", null);
        }
        String c = secret();
        enrichment.put(c, account(line).msisdn);
        return map("code", c);
    }

    Map<String, Object> status(String number, String method, String code) {
        String m;
        if ("oauth".equals(method)) {
            m = code == null ? null : enrichment.remove(code);
        } else {
            m = number == null ? null : account(number).msisdn;
            if (m != null && (code == null || !code.equals(smsCodes.get(m)))) {
                m = null;
            }
            smsCodes.remove(m);
        }
        if (m == null) {
            throw new Fail(403, "Código de verificación incorrecto");
        }
        return statusOf(m);
    }

    private Map<String, Object> statusOf(String m) {
        return map("status", accounts.get(m).status, "msisdn", m, "carrier_id_token", "cid-" + secret());
    }

    /** The Tigo ID login: a challenge for the line, answered through the app link. */
    String[] tigoLogin(String number) {
        Account a = account(number);
        String id = "tid-" + secret();
        String challenge = code(8, "0123456789");
        tigoIds.put(id, new String[]{a.msisdn, challenge});
        return new String[]{id, challenge};
    }

    Map<String, Object> tigoStatus(String tigoId, String challenge) {
        String[] login = tigoId == null ? null : tigoIds.get(tigoId);
        if (login == null || !login[1].equals(challenge)) {
            throw new Fail(403, "Código de Tigo ID incorrecto");
        }
        tigoIds.remove(tigoId);
        Map<String, Object> r = statusOf(login[0]);
        r.put("tigo_oath_token", "tigo-" + secret());
        r.put("tigo_oath_expires_at", "3600");
        return r;
    }

    // ---- tokens and registration

    private Map<String, Object> token(Account a) {
        String t = secret();
        String r = secret();
        tokens.put(t, new Object[]{a.msisdn, System.currentTimeMillis() + tokenMillis});
        refreshTokens.put(r, a.msisdn);
        return map("token", t, "plan_type", a.planType, "refresh_token", r);
    }

    Map<String, Object> refresh(String number, String refreshToken) {
        String m = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (m == null || !m.equals(msisdn(number))) {
            throw new Fail(401, "Sesión expirada");
        }
        Map<String, Object> t = token(accounts.get(m));
        refreshTokens.remove(t.get("refresh_token"));
        t.put("refresh_token", refreshToken);
        return t;
    }

    Map<String, Object> login(String number, String cva, String pin) {
        Account a = account(number);
        if ("ineligible".equals(a.status)) {
            throw new Fail(403, "Esta línea no puede usar Tigo Money");
        }
        if (!a.hasWallet()) {
            throw new Fail(403, "La línea no tiene una billetera Tigo Money");
        }
        if (!pinOk(a, cva, pin)) {
            throw new Fail(400, "PIN incorrecto");
        }
        if ("temporary_pin".equals(a.status)) {
            throw new Fail(426, "Debes cambiar tu PIN temporal");
        }
        return token(a);
    }

    /** POST users, users/bo (new wallet for an unregistered or adhoc line) and users/juvo (carrier line). */
    Map<String, Object> register(String number, String cva, String pin, String nationalId, String idNumber, String birthDate,
                                 boolean juvo) {
        Account a = account(number);
        if ("ineligible".equals(a.status)) {
            throw new Fail(403, "Esta línea no puede usar Tigo Money");
        }
        if (a.hasWallet()) {
            if (!juvo || !"registered".equals(a.status)) {
                throw new Fail(403, "La cuenta ya existe");
            }
            if (!pinOk(a, cva, pin)) {
                throw new Fail(400, "PIN incorrecto");
            }
            return token(a);
        }
        if (juvo && !"juvo_unregistered".equals(a.status)) {
            throw new Fail(403, "La línea no es una línea Tigo habilitada");
        }
        String h = hash(cva != null ? cva : pin);
        if (h == null) {
            throw new Fail(400, "Falta el PIN");
        }
        a.pin = h;
        a.status = "registered";
        a.kycLevel = 1;
        a.nationalId = nationalId != null ? nationalId : a.nationalId;
        a.idNumber = idNumber != null ? idNumber : a.nationalId;
        a.birthDate = birthDate != null ? birthDate : a.birthDate;
        if (a.firstName.isEmpty()) {
            a.firstName = "Cliente";
            a.lastName = a.msisdn.substring(8);
        }
        return token(a);
    }

    void changeTemporaryPin(String number, String temporaryPin, String newPin) {
        Account a = account(number);
        if (!"temporary_pin".equals(a.status) || !pinOk(a, null, temporaryPin)) {
            throw new Fail(403, "PIN temporal incorrecto");
        }
        if (hash(newPin) == null) {
            throw new Fail(400, "Falta el PIN nuevo");
        }
        a.pin = hash(newPin);
        a.status = "registered";
    }

    /** The account of an authorised call: token (401 when missing/expired) and, when sent, the PIN (403). */
    Account session(String token, String headerMsisdn, String cva, String pin) {
        Object[] t = token == null ? null : tokens.get(token);
        if (t == null || (long) t[1] < System.currentTimeMillis()
                || headerMsisdn != null && !t[0].equals(msisdn(headerMsisdn))) {
            throw new Fail(401, "Sesión expirada");
        }
        Account a = accounts.get(t[0]);
        if ((cva != null || pin != null) && !pinOk(a, cva, pin)) {
            throw new Fail(403, "PIN incorrecto");
        }
        return a;
    }

    // ---- account

    Map<String, Object> user(Account a) {
        return map("first_name", a.firstName, "last_name", a.lastName, "full_name", a.fullName(),
                "id_number", a.idNumber, "national_id", a.nationalId);
    }

    Map<String, Object> balances(Account a) {
        return map("total_amount", a.balance, "type", a.balance < LOW_BALANCE ? "low" : "regular",
                "wallets", Collections.singletonList(map("name", "Billetera Tigo Money", "amount", a.balance)));
    }

    void changePin(Account a, String newPin) {
        if (hash(newPin) == null) {
            throw new Fail(400, "Falta el PIN nuevo");
        }
        a.pin = hash(newPin);
    }

    List<Map<String, Object>> ledger(Account a, String from, String to) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : a.ledger) {
            String day = ((String) e.get("created_at")).substring(0, 10);
            if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) {
                out.add(e);
            }
        }
        return out;
    }

    Map<String, Object> updateKyc(Account a, JsonObject body) {
        if (body == null || !body.has("kyc_level") || !body.has("id_expiration_date")) {
            throw new Fail(400, "Datos incompletos");
        }
        a.kycLevel = Math.max(a.kycLevel, body.get("kyc_level").getAsInt());
        a.kyc = GSON.fromJson(body, Map.class);
        return map();
    }

    // ---- money

    List<Map<String, Object>> amounts(boolean topups) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long v : topups ? seed.topups : seed.donations) {
            out.add(map("amount", v));
        }
        return out;
    }

    List<Fee> fees() {
        return seed.fees;
    }

    /** POST transfers: envío, giro, Teletón donation, QR payment, or a money request (nothing moves). */
    Map<String, Object> transfer(Account a, long amount, String txId, String account, String model, String message, String code) {
        String key = a.msisdn + "/" + txId;
        if (txId != null && done.containsKey(key)) {
            return map("transaction_id", done.get(key));
        }
        securityCode(a, code);
        String memo = message == null || message.isEmpty() ? "" : " (" + message + ")";
        String tx;
        if ("money_request".equals(model)) {
            Account payer = wallet(account);
            Pending p = new Pending();
            p.msisdn = payer.msisdn;
            p.currency = "PYG";
            p.amount = (int) amount;
            p.fee = (int) fee("money_send", amount);
            p.type = "money_request";
            p.transactionId = tx = nextTx();
            p.createdAt = now(0);
            p.agent = new HashMap<>();
            p.agent.put("code", a.msisdn);
            p.agent.put("name", a.fullName());
            p.requester = a.msisdn;
            pending.add(p);
            entry(a, tx, model, "Solicitud de dinero a " + national(payer.msisdn) + memo, 0);
        } else if ("donation".equals(model)) {
            tx = move(a, amount, fee(model, amount), wallet(seed.teletonAccount), model, "Donación Teletón",
                    "Donación de " + a.fullName());
        } else if ("money_send".equals(model) || "qr_payment".equals(model) || "money_transfer".equals(model)) {
            Account to = "money_transfer".equals(model) ? accounts.get(msisdn(account)) : wallet(account);
            String m = to != null ? to.msisdn : account(account).msisdn;
            if (m.equals(a.msisdn)) {
                throw new Fail(400, "No puedes enviarte dinero a ti mismo");
            }
            String what = "qr_payment".equals(model) ? "Pago QR" : "money_send".equals(model) ? "Envío" : "Giro";
            tx = move(a, amount, fee(model, amount), to != null && to.hasWallet() ? to : null, model,
                    what + " a " + national(m) + memo, what + " de " + a.fullName() + memo);
        } else {
            throw new Fail(400, "Tipo de operación desconocido");
        }
        if (txId != null) {
            done.put(key, tx);
        }
        return map("transaction_id", tx);
    }

    Map<String, Object> topUp(Account a, long amount, String reference, String phone, String code) {
        if (reference != null && done.containsKey(reference)) {
            return map("transaction_id", done.get(reference));
        }
        securityCode(a, code);
        String to = account(phone == null || phone.isEmpty() ? a.msisdn : phone).msisdn;
        String tx = move(a, amount, fee("topup", amount), null, "topup", "Recarga a " + national(to), null);
        if (reference != null) {
            done.put(reference, tx);
        }
        return map("transaction_id", tx);
    }

    // ---- bills

    private Company company(String code) {
        for (Company c : seed.companies) {
            if (c.companyCode.equals(code)) {
                return c;
            }
        }
        throw new Fail(404, "Empresa desconocida");
    }

    Map<String, Object> companies(Account a) {
        List<Company> featured = new ArrayList<>();
        List<Company> recent = new ArrayList<>();
        List<Company> others = new ArrayList<>();
        for (Company c : seed.companies) {
            (a.recentCompanies.contains(c.companyCode) ? recent : c.featured ? featured : others).add(c);
        }
        return map("featured", map("companies", featured), "recent", map("companies", recent), "others", map("companies", others));
    }

    Map<String, Object> bills(String accountId, String companyCode) {
        company(companyCode);
        List<Bill> out = new ArrayList<>();
        for (Bill b : seed.bills) {
            if (!b.paid && b.billCompanyCode.equals(companyCode)
                    && (b.accountNumber.equals(accountId) || b.referenceNumber.equals(accountId))) {
                out.add(b);
            }
        }
        out.sort((x, y) -> Integer.compare(x.displayOrder, y.displayOrder));
        return map("bills", out);
    }

    Map<String, Object> billFee(String companyCode) {
        return map("fee", company(companyCode).feeCents);
    }

    Map<String, Object> payBill(Account a, String companyCode, String reference, String accountNumber, long amount, String code) {
        securityCode(a, code);
        Company c = company(companyCode);
        for (Bill b : seed.bills) {
            if (b.billCompanyCode.equals(companyCode) && (b.referenceNumber.equals(reference)
                    || reference == null && b.accountNumber.equals(accountNumber))) {
                if (b.paid) {
                    throw new Fail(409, "La factura ya fue pagada");
                }
                if (amount != b.amount) {
                    throw new Fail(400, "El monto no coincide con la factura");
                }
                String tx = move(a, amount, c.feeCents, null, "billpay", "Pago " + c.companyName + " " + b.referenceNumber, null);
                b.paid = true;
                a.recentCompanies.add(companyCode);
                return map("transaction_id", tx);
            }
        }
        throw new Fail(404, "Factura no encontrada");
    }

    // ---- pending authorizations

    List<Pending> pending(Account a) {
        List<Pending> out = new ArrayList<>();
        for (Pending p : pending) {
            if (p.msisdn.equals(a.msisdn)) {
                out.add(p);
            }
        }
        if (out.isEmpty()) {
            throw new Fail(404, "No hay autorizaciones pendientes");
        }
        return out;
    }

    private Pending pending(Account a, String id) {
        for (Pending p : pending) {
            if (p.msisdn.equals(a.msisdn) && p.transactionId.equals(id)) {
                return p;
            }
        }
        throw new Fail(404, "Autorización no encontrada");
    }

    Map<String, Object> approve(Account a, String id, String code) {
        Pending p = pending(a, id);
        securityCode(a, code);
        String tx = p.requester != null
                ? move(a, p.amount, p.fee, accounts.get(p.requester), "money_send", "Envío a " + national(p.requester),
                "Envío de " + a.fullName())
                : move(a, p.amount, p.fee, null, p.type, "Retiro con " + p.agent.get("name"), null);
        pending.remove(p);
        return map("transaction_id", tx);
    }

    void reject(Account a, String id) {
        pending.remove(pending(a, id));
    }

    // ---- remittances

    Map<String, Object> providers() {
        return map("providers", seed.providers);
    }

    Order order(String id, String providerId) {
        for (Order o : seed.orders) {
            if (o.id.equals(id) && (providerId == null || providerId.isEmpty() || o.providerId.equals(providerId))) {
                return o;
            }
        }
        throw new Fail(404, "Orden no encontrada");
    }

    Map<String, Object> claim(Account a, String orderId, String providerId, String requestId) {
        if (requestId != null && done.containsKey(requestId)) {
            return map("transaction_id", done.get(requestId));
        }
        Order o = order(orderId, providerId);
        if (a.kycLevel < 2) {
            throw new Fail(409, "Completa tus datos para cobrar remesas");
        }
        if (!"available".equals(o.status)) {
            throw new Fail(409, "La remesa ya fue cobrada");
        }
        String tx = nextTx();
        a.balance += o.localAmount;
        entry(a, tx, "remittance", "Remesa de " + o.sender.get("first_name") + " " + o.sender.get("last_name"), o.localAmount);
        o.status = "claimed";
        if (requestId != null) {
            done.put(requestId, tx);
        }
        return map("transaction_id", tx);
    }

    // ---- QR codes

    /** The personal QR of an account (amount 0), or a new charge QR when amount > 0. */
    Qr makeQr(Account a, long amount, String reason, String expiration) {
        if (amount <= 0 && a.personalQr != null) {
            return a.personalQr;
        }
        Qr q = new Qr();
        q.qrId = q.id = "QR" + (++counter);
        q.name = a.fullName();
        q.account = national(a.msisdn);
        q.amount = Math.max(amount, 0);
        q.reason = reason != null && !reason.isEmpty() ? reason : amount > 0 ? "Cobro" : "Código QR personal";
        q.bank = seed.bankName;
        q.expirationDate = expiration != null && expiration.length() == 10 ? expiration + "T23:59:59"
                : expiration != null && !expiration.isEmpty() ? expiration : now(amount > 0 ? 86_400_000L : 365 * 86_400_000L);
        q.owner = a.msisdn;
        qrs.put(q.qrId, q);
        if (amount <= 0) {
            a.personalQr = q;
        }
        return q;
    }

    private Qr qr(String qrId) {
        Qr q = qrId == null ? null : qrs.get(qrId);
        if (q == null) {
            throw new Fail(404, "Código QR desconocido");
        }
        if (q.used || q.expirationDate.compareTo(now(0)) < 0) {
            throw new Fail(410, "El código QR ya no es válido");
        }
        return q;
    }

    /** The QR whose JSON text was read from an image. */
    Qr readQr(String text) {
        if (text == null) {
            throw new Fail(422, "No se encontró un código QR en la imagen");
        }
        try {
            return qr(GSON.fromJson(text, Qr.class).qrId);
        } catch (com.google.gson.JsonParseException | NullPointerException e) {
            throw new Fail(422, "El código QR no es de Tigo Money");
        }
    }

    Qr qrFee(String qrId, long amount, String recipient) {
        if (qrId != null && !qrId.isEmpty()) {
            Qr q = qr(qrId);
            long amt = q.amount > 0 ? q.amount : amount;
            return q.with(amt, fee("qr_payment", amt), q.id);
        }
        Account to = wallet(recipient);
        Qr q = new Qr();
        q.account = national(to.msisdn);
        q.name = to.fullName();
        q.bank = seed.bankName;
        q.amount = amount;
        q.fee = fee("qr_payment", amount);
        return q;
    }

    Qr processQr(Account a, String qrId, long amount, String code) {
        Qr q = qr(qrId);
        if (q.amount > 0 && amount != q.amount) {
            throw new Fail(400, "El monto no coincide con el código QR");
        }
        if (q.owner.equals(a.msisdn)) {
            throw new Fail(400, "No puedes pagar tu propio código QR");
        }
        securityCode(a, code);
        long fee = fee("qr_payment", amount);
        String tx = move(a, amount, fee, accounts.get(q.owner), "qr_payment", "Pago QR a " + q.name + " (" + q.reason + ")",
                "Cobro QR de " + a.fullName() + " (" + q.reason + ")");
        q.used = q.amount > 0;
        return q.with(amount, fee, tx);
    }
}
