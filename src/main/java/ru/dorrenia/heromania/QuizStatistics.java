package ru.dorrenia.heromania;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class send quiz statistics to the server
 */
public class QuizStatistics extends Request<String> {

    private static final String LOG_TAG = "QuizStatistics";

    public static final String URL = "https://quiz-stats.example/cms/api/addQuizStatistics.php";
    /**
     * System property that points the statistics at another server; URL when it is not set.
     */
    public static final String URL_PROPERTY = "heromania.statistics.url";
    private Map<String, String> mParams;
    /**
     * One queue for every request, started with the first one.
     */
    private static RequestQueue queue;


    private QuizStatistics(Response.ErrorListener listener) {
        super(Request.Method.POST, System.getProperty(URL_PROPERTY, URL), listener);
        mParams = new HashMap<>();
        // Statistics must always reach the server, never a cached reply.
        this.setShouldCache(false);
    }

    /**
     * Method creates new request for server
     * @return new QuizStatistics object
     */
    public static QuizStatistics newInstance() {
        // Error listener
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "error!", error);
            }
        };
        // Return instance
        return new QuizStatistics(errorListener);
    }

    // ****************************************************************************
    // PARAMETERS                                                                   *
    // ****************************************************************************

    /**
     * Is user win the quiz
     * @param value
     * @return QuizStatistics
     */
    public QuizStatistics setIsWin(boolean value) {
        mParams.put("is_win", value ? "1" : "0");
        return this;
    }

    /**
     * If 'coin boost' is pressed
     * @param value
     * @return QuizStatistics
     */
    public QuizStatistics setIsCoinBoost(boolean value) {
        mParams.put("is_coin_boost", value ? "1" : "0");
        return this;
    }

    /**
     * User device id
     * @param value
     * @return QuizStatistics
     */
    public QuizStatistics setDeviceId(String value) {
        mParams.put("device_id", value);
        return this;
    }

    /**
     * Elapsed time
     * @param value
     * @return QuizStatistics
     */
    public QuizStatistics setTimeElapsed(long value) {
        mParams.put("time_elapsed", String.valueOf(value));
        return this;
    }

    /**
     * Number of correct answers
     * @param value
     * @return QuizStatistics
     */
    public QuizStatistics setCorrectCount(int value) {
        mParams.put("correct_count", String.valueOf(value));
        return this;
    }

    /**
     * Number of lives left
     * @param value
     * @return QuizStatistics
     */
    public QuizStatistics setLivesCount(int value) {
        mParams.put("lives_count", String.valueOf(value));
        return this;
    }

    /**
     * Earned
     * @param value
     * @return QuizStatistics
     */
    public QuizStatistics setEarn(int value) {
        mParams.put("earn", String.valueOf(value));
        return this;
    }

    /**
     * Execute request to server. Call after set up all parameters
     * @param ctx
     */
    public void execute(Context ctx) {
        try {
            // Set here so it overrides any value from setDeviceId. If reading the id or the
            // language throws, the request is still sent without them.
            mParams.put("device_id",
                    android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
            mParams.put("lang",
                    Settings.getInstance().getLanguage()
            );
        } catch (Exception ex) {
            Log.e(LOG_TAG, "can't get DEVICE ID", ex);
        }
        // The queue is shared: each queue starts its own dispatcher threads, which never stop.
        if (queue == null)
            queue = Volley.newRequestQueue(ctx.getApplicationContext());
        queue.add(this);
    }

    // ****************************************************************************
    // OVERRIDE METHODS                                                             *
    // ****************************************************************************
    @Override
    public Map<String, String> getParams() {
        // Volley form-encodes this map as the POST body.
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String str = "";
        try {
            // UTF-8 is always supported, so the catch does not run in practice and str stays
            // non-null.
            str = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "response is " + (str!=null ? str : "null"));
        // No cache entry is built from the response headers, because caching is turned off in the
        // constructor.
        return Response.success(str, getCacheEntry());
    }

    @Override
    protected void deliverResponse(String response) {
        Log.d(LOG_TAG, "deliver response is" + (response!=null ? response : "null"));
    }

}
