package cn.braletor.ott.bean;

/**
 * The app's "about us" settings; the ad items are "type,appId,videoId" joined by ".".
 */
public class AboutUsDataBean {

    private String advertVid;
    private String advertMediatype;

    public String getAdvertVid() {
        return advertVid;
    }

    public void setAdvertVid(String advertVid) {
        this.advertVid = advertVid;
    }

    public String getAdvertMediatype() {
        return advertMediatype;
    }

    public void setAdvertMediatype(String advertMediatype) {
        this.advertMediatype = advertMediatype;
    }
}
