package com.ixnodor.agent.app.mobile.g2;

/**
 * One HTTP exchange as an instrumented client records it: address, method, start, status, error,
 * and the byte counts and first-byte time (TransactionData).
 */
public class TransactionState {
    public long startTimeMicro;
    public String IXNODOR_REQUEST_INFO;
    private String url;
    private String httpMethod;
    private String requestTrace;
    private String requestID;
    private String httpBody;
    private int statusCode;
    private int errorCode;
    private TransactionData transactionData;

    /** Sizes and times of the exchange. */
    public static class TransactionData {
        private final long bytesSent;
        private final long bytesReceived;
        private final double time;
        private final long timestamp;

        public TransactionData(long bytesSent, long bytesReceived, double time, long timestamp) {
            this.bytesSent = bytesSent;
            this.bytesReceived = bytesReceived;
            this.time = time;
            this.timestamp = timestamp;
        }

        public long getBytesSent() {
            return bytesSent;
        }

        public long getBytesReceived() {
            return bytesReceived;
        }

        /** Time to the first byte, in ms. */
        public double getTime() {
            return time;
        }

        /** When the first byte came. */
        public long getTimestamp() {
            return timestamp;
        }
    }

    public TransactionState(String url, String httpMethod, long start) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.startTimeMicro = start;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getRequestTrace() {
        return requestTrace;
    }

    public void setRequestTrace(String requestTrace) {
        this.requestTrace = requestTrace;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getHttpBody() {
        return httpBody;
    }

    public void setHttpBody(String httpBody) {
        this.httpBody = httpBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public TransactionData getTransactionData() {
        return transactionData;
    }

    public void setTransactionData(TransactionData transactionData) {
        this.transactionData = transactionData;
    }
}
