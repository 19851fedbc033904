package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One API request of the backend stand-in: its params (form body and query), headers, and the
 * account checks the endpoints share.
 */
final class Req {

    /** Ends an endpoint with a code other than "0" (and, for some codes, data). */
    static final class ApiError extends RuntimeException {
        final String code;
        final Map<String, Object> data;

        ApiError(String code) {
            this(code, null);
        }

        ApiError(String code, Map<String, Object> data) {
            super(code);
            this.code = code;
            this.data = data;
        }
    }

    final String path;
    final Map<String, String> params;
    final Map<String, String> headers;
    final Store store;

    Req(String path, Map<String, String> params, Map<String, String> headers, Store store) {
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.store = store;
    }

    /** The param's value, "" when absent. */
    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    int num(String key, int def) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double dbl(String key, double def) {
        try {
            return Double.parseDouble(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The tokens the request carries: header access_token, params access_token and token. */
    List<String> tokens() {
        List<String> l = new ArrayList<>();
        String h = headers.get("access_token");
        if (h != null && !h.isEmpty()) {
            l.add(h);
        }
        if (!p("access_token").isEmpty()) {
            l.add(p("access_token"));
        }
        if (!p("token").isEmpty()) {
            l.add(p("token"));
        }
        if (!p("").isEmpty()) {
            // some calls send the token under an empty key
            l.add(p(""));
        }
        return l;
    }

    /** Whether one of the request's tokens is the user's access token (or its md5). */
    boolean tokenOk(Store.User u) {
        if (u == null || u.token == null) {
            return false;
        }
        String md5 = Store.md5(u.token);
        for (String t : tokens()) {
            if (t.equals(u.token) || t.equalsIgnoreCase(md5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user a read is made for (likes, follows and remarks as that user sees them): the user
     * of the id param when the request carries no token or the right one; null (a guest's view)
     * for an empty or unknown id or a token of someone else.
     */
    Store.User viewer(String key) {
        Store.User u = store.user(p(key));
        if (u == null) {
            return null;
        }
        if (tokens().isEmpty() || tokenOk(u)) {
            return u;
        }
        return null;
    }

    /**
     * The user an action is made by: the id param must name a user whose token the request
     * carries (else 2001) and who is not banned (else 1013).
     */
    Store.User actor(String key) {
        Store.User u = store.user(p(key));
        if (u == null || !tokenOk(u)) {
            throw new ApiError("2001");
        }
        if (u.banned) {
            throw new ApiError("1013");
        }
        return u;
    }

    /** 1-based page number of the param ("", "0" or junk = 1). */
    int page(String key) {
        int n = num(key, 1);
        return n < 1 ? 1 : n;
    }
}
