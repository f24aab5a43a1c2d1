/*
 * Eagerly created singleton that turns a Request into a MyExecutors submit call. It passes a
 * numeric action code for the method, plus the event code, URL parameters, body and the caller's
 * processor.
 */
package com.garrotia.iotp.rest;

import com.garrotia.iotp.message.IMessageProcessor;
import com.garrotia.iotp.util.MyExecutors;

import java.util.HashMap;

public class RestClient {
    /**
     * Created when the class loads, so MyExecutors.getInstace() is first called at that point.
     */
    private static RestClient instance = new RestClient();
    private RestClient(){
        MyExecutors.getInstace();
    }
    public static RestClient getI(){
        return instance;
    }
    public void doAction(Request request, IMessageProcessor messageProcessor){
        int eventCode = request.getEventCode();
        String urlPara = request.getUrlParas();
        HashMap body = request.getBody();
        if(null != request){
            // action codes passed to the executor: GET=4, POST=1, PUT=3, DELETE=2
            switch (request.getMethod()){
                case GET:
                    MyExecutors.getInstace().submit(4, eventCode, urlPara, body, messageProcessor);
                    break;
                case POST:
                    MyExecutors.getInstace().submit(1, eventCode, urlPara, body, messageProcessor);
                    break;
                case PUT:
                    MyExecutors.getInstace().submit(3, eventCode ,urlPara, body, messageProcessor);
                    break;
                case DELETE:
                    // DELETE always submits a null body, so any body set on the Request is
                    // dropped.
                    MyExecutors.getInstace().submit(2,  eventCode, urlPara, null, messageProcessor);
                    break;
            }
        }
    }

}
