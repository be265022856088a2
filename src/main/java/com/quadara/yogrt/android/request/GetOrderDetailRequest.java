/*
 * Polls an order's detail until statu is greater than 1, then reports success. A reply without
 * data, a status of 1 or less, and a transport error each schedule another doRequest after 3
 * seconds while index is above 0. Once index reaches 0, failure reports the fixed code 4 and
 * mResponse is cleared. index is set only when the object is created, so a reused instance
 * continues from the count it has left.
 */
package com.quadara.yogrt.android.request;

import com.quadara.yogrt.commons.http.entity.DataResponse;

import retrofit.RetrofitError;

public class GetOrderDetailRequest extends BaseRequest {

    public static class Request {
        public String orderId;
    }

    public static class Response {
        public int statu;
    }

    private Request mRequest;
    /**
     * The number of polls left. It is decremented after each unfinished reply or transport error.
     */
    private int index = 10;
    private String uid;


    public void setRequest(Request request, String uid) {
        mRequest = request;
        this.uid = uid;
    }

    @Override
    protected void doRequest() {
        mService.getOrderDetail(mRequest, new retrofit.Callback<DataResponse<Response>>() {
            @Override
            public void success(DataResponse<Response> response, retrofit.client.Response rawResponse) {
                mResponse = response;
                // poll again until the order status is past 1 or the retries run out
                if (!dataResponse(response) || response.getData() == null || response.getData().statu <= 1) {
                    // Trace: unfinished replies at index 10 down to 1 schedule ten more polls. The
                    // eleventh unfinished reply sees index 0 and fails, which is about 30 seconds
                    // in all.
                    if (index > 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doRequest();
                            }
                        }, 3000);
                    } else {
                        mResponse = null;
                        // The failure reports the fixed code 4 rather than a server code.
                        GetOrderDetailRequest.this.failure(4);
                    }
                    index--;

                } else {
                    GetOrderDetailRequest.this.success();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport errors are retried on the same schedule as unfinished replies and use
                // the same countdown.
                if (index > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doRequest();
                        }
                    }, 3000);
                } else {
                    mResponse = null;
                    GetOrderDetailRequest.this.failure(4);
                }
                index--;
            }
        });
    }
}
