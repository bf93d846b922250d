/*
 * Holds the ad list answer as fastjson fills it through the setters: an outer object whose data
 * carries the app and position the list is for, the total length, and the ads in the order they
 * reach the player. The tests' two-ad answer shows that order, with u1 before u2.
 */
package cn.braletor.ott.bean;

import java.util.List;

/**
 * The ad server's answer to an ad list request.
 */
public class AdListResultBean {

    /**
     * Stays null when the answer has no data member.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String appid;
        /**
         * Echoes the position asked for, e.g. V002 for the series item in the tests.
         */
        private String postionid;
        /** Seconds, the sum of the ads' durations. */
        private int totalduration;
        /**
         * Empty in an answer with no ads, which the tests expect to end the ad at once; null when
         * the member is missing.
         */
        private List<AdlistBean> adlist;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPostionid() {
            return postionid;
        }

        public void setPostionid(String postionid) {
            this.postionid = postionid;
        }

        public int getTotalduration() {
            return totalduration;
        }

        public void setTotalduration(int totalduration) {
            this.totalduration = totalduration;
        }

        public List<AdlistBean> getAdlist() {
            return adlist;
        }

        public void setAdlist(List<AdlistBean> adlist) {
            this.adlist = adlist;
        }

        public static class AdlistBean {

            /**
             * The tests send 1 for video ads handed to the player one after another; with 2 the
             * list ends up in the cache under tea_home.
             */
            private int mtype;
            private String url;
            /**
             * Sent back in the play-duration report, e.g. logid=L1 once the first test ad ends.
             */
            private String logid;
            private String adid;
            private String logdate;
            /** Seconds. */
            private int duration;

            public int getMtype() {
                return mtype;
            }

            public void setMtype(int mtype) {
                this.mtype = mtype;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getLogid() {
                return logid;
            }

            public void setLogid(String logid) {
                this.logid = logid;
            }

            public String getAdid() {
                return adid;
            }

            public void setAdid(String adid) {
                this.adid = adid;
            }

            public String getLogdate() {
                return logdate;
            }

            public void setLogdate(String logdate) {
                this.logdate = logdate;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
