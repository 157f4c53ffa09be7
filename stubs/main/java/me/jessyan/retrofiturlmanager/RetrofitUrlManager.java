// Stand-in for RetrofitUrlManager (me.jessyan:retrofit-url-manager, not served), in the
// library's own package. Only the global domain is kept:
// with(builder) adds an interceptor that, when a global domain is set, swaps the scheme, host
// and port of every request URL for the global domain's. Setting that domain is what points the
// SDK at this machine (the start and the tests set it to the game-server stand-in).
package me.jessyan.retrofiturlmanager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUrlManager {
    private static volatile RetrofitUrlManager instance;

    private volatile HttpUrl globalDomain;

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(processRequest(chain.request()));
        }
    };

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitUrlManager.class) {
                if (instance == null) {
                    instance = new RetrofitUrlManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /**
     * 全局替换所有请求的 scheme、host、port; null 或空串取消替换
     */
    public void setGlobalDomain(String domain) {
        // Null or an empty string clears the domain in this stub, unlike the library, whose
        // setGlobalDomain throws on null and which clears through removeGlobalDomain.
        globalDomain = (domain == null || domain.isEmpty()) ? null : HttpUrl.get(domain);
    }

    private Request processRequest(Request request) {
        HttpUrl domain = globalDomain;
        if (domain == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
