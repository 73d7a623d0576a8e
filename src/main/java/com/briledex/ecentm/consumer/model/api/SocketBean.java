package com.briledex.ecentm.consumer.model.api;

/**
 * A message of the voice broadcast socket; body.content is read aloud.
 */
public class SocketBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
