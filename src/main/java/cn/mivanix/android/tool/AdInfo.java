/*
 * Holds eight carousel slots, each an image address, a link address and an int type, prefilled
 * with defaults so that slots the server leaves unset still have content. The class is
 * Serializable so that TimerReceiver can store it as a Base64 string in preferences. The per-slot
 * string setters skip null or empty values and leave the defaults in place, while setAdInfo copies
 * all eight slots as given.
 */
package cn.mivanix.android.tool;

import java.io.Serializable;

import cn.mivanix.android.custom.Constants;

public class AdInfo implements Serializable {

/**
 * Serialized copies are kept in preferences, so changing this value makes previously stored
 * objects fail to deserialize.
 */
private static final long serialVersionUID = 1L;

    //轮播图
    private String[] img;
    private String[] url;
    private int [] type;

public AdInfo(){   
    
    // The images cycle through four defaults twice, so slot 4 gets the same default as slot 0,
    // slot 5 the same as slot 1, and so on.
    this.img = new String[8];
    img[0] = Constants.HTTP + "/upload/ad/ad_default_1.png";
    img[1] = Constants.HTTP + "/upload/ad/ad_default_2.png";
    img[2] = Constants.HTTP + "/upload/ad/ad_default_3.png";
    img[3] = Constants.HTTP + "/upload/ad/ad_default_4.png";
    img[4] = Constants.HTTP + "/upload/ad/ad_default_1.png";
    img[5] = Constants.HTTP + "/upload/ad/ad_default_2.png";
    img[6] = Constants.HTTP + "/upload/ad/ad_default_3.png";
    img[7] = Constants.HTTP + "/upload/ad/ad_default_4.png";
    this.url = new String[8];
    url[0] = "http://www.learnhub.example/";
    url[1] = "http://www.learnhub.example/";
    url[2] = "http://www.learnhub.example/";
    url[3] = "http://www.learnhub.example/";
    url[4] = "http://www.learnhub.example/";
    url[5] = "http://www.learnhub.example/";
    url[6] = "http://www.learnhub.example/";
    url[7] = "http://www.learnhub.example/";
    this.type = new int[8];
    type[0] = 0;
    type[1] = 0;
    type[2] = 0;
    type[3] = 0;
    type[4] = 0;
    type[5] = 0;
    type[6] = 0;
    type[7] = 0;
}         

/**
 * Every array needs at least eight entries or an ArrayIndexOutOfBoundsException is thrown after
 * the earlier slots are already written; unlike the per-slot setters, null and empty strings are
 * copied in.
 */
public void setAdInfo(String[] strImg, String[] strUrl, int[] nType){      
    img[0] = strImg[0];
    img[1] = strImg[1];
    img[2] = strImg[2];
    img[3] = strImg[3];
    img[4] = strImg[4];
    img[5] = strImg[5];
    img[6] = strImg[6];
    img[7] = strImg[7];
    url[0] = strUrl[0];
    url[1] = strUrl[1];
    url[2] = strUrl[2];
    url[3] = strUrl[3];
    url[4] = strUrl[4];
    url[5] = strUrl[5];
    url[6] = strUrl[6];
    url[7] = strUrl[7];
    type[0] = nType[0];
    type[1] = nType[1];
    type[2] = nType[2];
    type[3] = nType[3];
    type[4] = nType[4];
    type[5] = nType[5];
    type[6] = nType[6];
    type[7] = nType[7];
}      

/**
 * Returns the internal array itself, so a caller's writes change this object.
 */
public String[] getAdImg(){ 
    return img;
}    

public String[] getAdUrl(){
    return url;
}    

public String getAdImg(int pos){
    return img[pos];
}    

public String getAdUrl(int pos){
    return url[pos];
}  

/**
 * pos must be 0 to 7; a null or empty strImg leaves the current value.
 */
public void setAdImg(int pos, String strImg){   
    if(strImg!=null && !"".equals(strImg)) {
        img[pos] = strImg;
    }
}  

public void setAdUrl(int pos, String strUrl){     
    if(strUrl!=null && !"".equals(strUrl)) {
        url[pos] = strUrl;
    }
}  

public int[] getAdType(){
    return type;
}

public int getAdType(int pos){
    return type[pos];
}

/**
 * Stores nType as given, with no range check on its value.
 */
public void setAdType(int pos, int nType){
    type[pos] = nType;
}

}
