/*
 * Carries a request's method, bdyname and reqid strings, plus a nested OldHolder with one oldbdy
 * string. Every field starts as null until its setter runs.
 */
package com.peldetro.peephole.brivaro.event;

public class AddRequestEvent {
    private String method;
    private String bdyname;
    /**
     * This field is named extra, but it is read and written through getOldHolder and setOldHolder.
     */
    private OldHolder extra;
    private String reqid;

    public AddRequestEvent() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBdyname() {
        return bdyname;
    }

    public void setBdyname(String bdyname) {
        this.bdyname = bdyname;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public OldHolder getOldHolder() {
        return extra;
    }

    public void setOldHolder(OldHolder extra) {
        this.extra = extra;
    }

    /**
     * Being static, OldHolder can be built without an AddRequestEvent instance.
     */
    public static class OldHolder {
        private String oldbdy;

        public OldHolder() {
        }

        public String getOldbdy() {
            return oldbdy;
        }

        public void setOldbdy(String oldbdy) {
            this.oldbdy = oldbdy;
        }
    }
}
