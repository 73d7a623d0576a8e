package cn.com.selledex.data;

/**
 * Request context held in RemoteRequest.requestInfo; the SDK sets it up on start and reads no
 * field of it.
 */
public class RequestInfo {
}
