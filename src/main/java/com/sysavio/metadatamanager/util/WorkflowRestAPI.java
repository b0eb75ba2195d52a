/*
 * Posts a process action for a work order to the workflow process endpoint as a small JSON body,
 * through one lazily created shared instance and its HTTP client. The client carries its own retry
 * policy, separate from the status-code loop in sendProcessAction, which repeats the same POST
 * with the same headers until it gets a 2xx reply or has made three attempts.
 */
package com.sysavio.metadatamanager.util;

import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.SSLMode;
import com.mediakind.neptune.common.http.retry.SimpleRetryPolicy;
import com.mediakind.neptune.common.http.util.HttpMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Util class to send Http request to the workflow process API
 */
public class WorkflowRestAPI {
    private static final Logger log = LoggerFactory.getLogger(WorkflowRestAPI.class);
    public static final String PROCESS_ACTION_RETRY = "Retry";
    private static final String PROCESS_POST_PREFIX = "/workflow/process/";
    private static final String HEADER_API_VERSION = "X-API-Version";
    private static final String API_VERSION = "1";

    private final CommonHttpClient httpClient = new CommonHttpClient.CommonHttpClientBuilder()
            .connectionTimeOut(6000).socketTimeOut(6000)
            .retryPolicy(new SimpleRetryPolicy(3, TimeUnit.SECONDS.toMillis(5), new Class[]{Exception.class}))
            .sslMode(SSLMode.CERT).build();

    private WorkflowRestAPI() {}

    public static WorkflowRestAPI getInstance() {
        return WorkflowRestAPIInstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM's class
     * initialization creates INSTANCE exactly once, even when threads race.
     */
    private static final class WorkflowRestAPIInstanceHolder {

        static final WorkflowRestAPI INSTANCE = new WorkflowRestAPI();
    }

    /**
     * Sends a process action for a work order, retrying up to three times.
     *
     * @param workOrderId The work order identifier
     * @param action The process action
     * @return the last response status code
     * @throws InterruptedException
     */
    public int sendProcessAction(String workOrderId, String action) throws InterruptedException {
        String urlStr = PROCESS_POST_PREFIX + workOrderId;
        // escape the action so it stays a single JSON string value
        String escapedAction = action == null ? null : action.replace("\\", "\\\\").replace("\"", "\\\"");
        // A null action is written as the four letters null between quotes, so the body is still a
        // JSON string and not JSON null.
        String body = "{\"operation\" : \"" + escapedAction + "\"}";

        Map<String, String> customHeader = new HashMap<>(2);
        customHeader.put(HEADER_API_VERSION, API_VERSION);
        customHeader.put("Content-Type", ContentType.APPLICATION_JSON.toString());

        int statusCode = 0, retryCount = 0;
        while (retryCount < 3) {
            ++retryCount;
            ResponseEntity responseEntity = httpClient.sendHttpRequest(urlStr, body, HttpMethod.POST, customHeader);
            statusCode = responseEntity.getStatusCode();
            // Any 2xx code ends the loop at once; other codes log a warning and wait five seconds
            // before the next try.
            if (statusCode >= 200 && statusCode < 300) {
                break;
            } else {
                log.warn(String.format("Retry to send process action %s, workOrder: %s, count: %d", action, workOrderId, retryCount));
                TimeUnit.SECONDS.sleep(5);
            }
        }
        // Returns whatever the last attempt gave, which is not 2xx after three failures; for
        // example 503, 503, 200 returns 200 after two waits.
        return statusCode;
    }

}
