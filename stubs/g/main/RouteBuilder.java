// Stand-in for the SDK host's router: scheme://host/path URLs registered to Activities.
package g.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouteBuilder {
    private static final Map<String, Class<? extends Activity>> ROUTES = new ConcurrentHashMap<>();

    private String scheme;
    private String[] hosts;
    private Context context;
    private Uri uri;

    public static RouteBuilder forScheme(String scheme) {
        RouteBuilder builder = new RouteBuilder();
        builder.scheme = scheme;
        return builder;
    }

    public RouteBuilder withHosts(String[] hosts) {
        this.hosts = hosts;
        return this;
    }

    /** Routes scheme://host/path of every host to the target; path "" means no path. */
    public void register(String path, Class<? extends Activity> target) {
        for (String host : hosts) {
            ROUTES.put(key(scheme, host, path), target);
        }
    }

    public static RouteBuilder create(Context c, String url) {
        RouteBuilder builder = new RouteBuilder();
        builder.context = c;
        builder.uri = Uri.parse(url);
        return builder;
    }

    /** Starts the routed Activity with every query parameter as a String extra; false when no route. */
    public boolean open() {
        String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        Class<? extends Activity> target = ROUTES.get(key(uri.getScheme(), uri.getHost(), path));
        if (target == null) {
            return false;
        }
        Intent intent = new Intent(context, target);
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static String key(String scheme, String host, String path) {
        return scheme + "://" + host + "/" + path;
    }
}
