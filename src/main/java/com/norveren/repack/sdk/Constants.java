/*
 * Holds the shared string keys, callback and result codes, and a 1920x1080 base layout size with
 * screen-scale fields. It also has two static helpers: one decodes a bitmap from the app's assets
 * under the tea/ folder, and the other works out how many rows a grid needs.
 */
package com.norveren.repack.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Constants {
    public static final String TAG="TEA";

    public static final String SERVER_URL="http://api.ad-service.example:8888/ad_api/";
    public static final String MAIN_SERVICE="com.norveren.tv.room";

    public static final String WHO="tearepack";
    public static final String WHO_PAY="teapayrepack";
    public static final String PARAM_VERSION="interface_version";
    public static final String PARAM_BODY="body";
    public static final String PARAM_METHOD="method";
    public static final String PARAM_CODE="code";
    public static final String PARAM_TITLE="title";
    public static final String PARAM_MSG="msg";
    public static final String PARAM_INFO="info";
    public static final String PARAM_PACKAGE="package";

    public static final String INTERFACE_VERSION="1";
    public static String INTERFACE_VERSION_PAY="1010";
    public static final String API_VERSION="api_version=1";

    public static final String LOCK_TOKEN="lock_token";
    public static final String LOCK_SOCKET="lock_socket";

    /**
     * Reference layout size. rateWidth and rateHeight hold the scale of the real screen against
     * it, but this class never assigns them.
     */
    public static int BASE_WIDTH=1920;
    public static int BASE_HEIGHT=1080;
    public static float rateWidth;
    public static float rateHeight;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static int TEXT_SIZE_72=72;
    public static int TEXT_SIZE_36=36;
    public static int TEXT_SIZE_30=30;
    public static int TEXT_SIZE_48=48;

    /**
     * Message codes used as Handler what values. Repacker's handler reacts to CALLBACK_INIT,
     * CALLBACK_ADVERT_SUCCESS, CALLBACK_ADVERT_ERROR and ERROR_INIT.
     */
    public static final int CALLBACK_INIT=1;
    public static final int CALLBACK_START=2;
    public static final int CALLBACK_INIT_PAY=3;
    public static final int CALLBACK_LOGIN=5;
    public static final int CALLBACK_BYE=6;
    public static final int CALLBACK_ADVERT_SUCCESS=9;
    public static final int CALLBACK_ADVERT_ERROR=10;

    public static final int CODE_FAILURE=0;
    public static final int CODE_SUCCESS=1;
    public static final int CODE_TIP=2;
    public static final int CODE_ERROR=-1;
    public static final int CODE_DEFAULT=-10;

    public static final int ERROR_INIT=-1;

    /**
     * Opens fileName under the tea/ asset folder and decodes it. It returns null when the file
     * can't be opened, and decodeStream itself may give null for data it can't decode.
     */
    public static Bitmap getImageFromAssetsFile(Context context,String fileName)
    {
        Bitmap image = null;
        AssetManager am =context.getResources().getAssets();
        try
        {
            InputStream is = am.open("tea/"+fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * Ceiling division of size by columns, giving 0 when either value is below 1. For example, 7
     * items in 3 columns give 7/3=2, plus one for the remainder, so 3 rows.
     */
    public static int getRows(int size,int columns){
        if (size<1||columns<1)
            return 0;
        return size%columns==0?size/columns:size/columns+1;
    }
}
