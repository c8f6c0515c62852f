/*
 * Replays API calls that were stored in the persistent BatchQueue after they failed. Each start
 * command reads the queue size once, builds one ApiRequest per stored item and hands it to Volley.
 * A success removes the item, while a failure leaves it stored for a later run. Requests go to
 * ElbeRel's queue when one exists, otherwise to a lazily created static fallback queue. The
 * service registers itself as the queue's BatchListener, so the queue can end it through
 * stopBatch.
 */
package jp.elberel.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import jp.elberel.sdk.api.ApiRequest;
import jp.elberel.sdk.service.BatchListener;

public class ElbeRelBatchService extends Service implements BatchListener {

    private static String LOG_TAG = "ElbeRel";

    private static RequestQueue sFallbackRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread; the network work itself happens asynchronously inside Volley.
        flushQueue(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * キューが空の場合はサービスを終了します
     *
     * @param intent
     */
    private void flushQueue(final Intent intent) {

        // キューを取得する
        final BatchQueue queue = BatchQueue.getInstance(getApplicationContext());
        // Registered before the size check, so the queue can call stopBatch later.
        queue.setBatchListener(this);

        // キューサイズが0の場合には終了
        if(queue.size() == 0) {
            // An empty queue is closed and the service stops immediately.
            queue.close();
            stopSelf();
            return;
        }

        // キューサイズの取得
        final int queueSize = queue.size();

        Log.i(LOG_TAG, "Queue Size : " + queueSize);

        // The count is fixed before the loop starts; queue.next() supplies each item, and null
        // entries are skipped without being removed.
        for(int i = 0; i < queueSize; i++) {
            final QueueItem item = queue.next();

            // nullの場合は無視
            if(item == null) {
                continue;
            }

            // リクエストの作成
            final ApiRequest request = new ApiRequest(
                    item.getMethod(),
                    item.getUrl(),
                    item.getResponseClass(),
                    item.getHeaders(),
                    item.getBody(),
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            Log.i(LOG_TAG, "Successfully send queue item");
                            // Removal happens only on success, so failed items survive for the
                            // next run.
                            queue.remove(item);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Nothing is removed here, so the item is retried on the next start.
                            Log.i(LOG_TAG, "Failed to send queue item. This will be executed later batch.");
                        }
                    }
            );

            // Falls back to a shared queue when ElbeRel.onCreate has not run or set no queue.
            RequestQueue requestQueue = ElbeRel.getRequestQueue();
            // The fallback is created once and kept in a static field, so later runs and items
            // reuse the same queue.
            if(requestQueue == null) {
                if(sFallbackRequestQueue == null) {
                    sFallbackRequestQueue = Volley.newRequestQueue(getApplicationContext());
                }
                requestQueue = sFallbackRequestQueue;
            }
            // 送信
            requestQueue.add(request);

        }

        // 終了処理
        stopService(intent);
    }

    /**
     * Called by BatchQueue through the BatchListener interface.
     */
    @Override
    public void stopBatch() {
        stopSelf();
    }
}
