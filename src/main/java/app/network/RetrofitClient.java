package app.network;

/**
 * Same client as com.network.RetrofitClient (getClient() and getRetrofit() are inherited).
 */
public class RetrofitClient extends com.network.RetrofitClient {
}
