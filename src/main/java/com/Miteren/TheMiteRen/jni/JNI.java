package com.Miteren.TheMiteRen.jni;

import com.Miteren.TheMiteRen.App;

//This is a JNI class
public class JNI {

    /**
     * Creates the single instance on first use. It stores the app's signature hash as the key passed
     * to every native call, so a differently signed app passes a different key.
     */
    public static JNI getInstance() {
        if (instance == null) {
            instance = new JNI();
            instance.configKey = App.getInstance().getSignatureHash();
        }
        return instance;
    }

    private static JNI instance;
    private String configKey;


    /**
     * Each getter passes the stored key to the native function of the matching name in native-lib.
     * The returned string comes entirely from the native side.
     */
    public String getDomain() {
        return domain(configKey);
    }

    public String getBaseUrl() {
        return baseUrl(configKey);
    }

    public String getFBaseUrl() {
        return fBaseUrl(configKey);
    }

    public String getLoginEndpoint() {
        return loginEndpoint(configKey);
    }

    public String getSignUpEndpoint() {
        return signUpEndpoint(configKey);
    }

    public String getFind() {
        return find(configKey);
    }

    public String getDevices() {
        return devices(configKey);
    }

    public String getInsert() {
        return insert(configKey);
    }

    public String getShare() {
        return share(configKey);
    }

    public String getGps() {
        return gps(configKey);
    }

    public String getForgot() {
        return forgot(configKey);
    }


    public String getOwner() {
        return owner(configKey);
    }

    public String getHistory() {
        return history(configKey);
    }

    public String getDevice() {
        return device(configKey);
    }

    public String getUpgrade() {
        return upgrade(configKey);
    }


    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private native String baseUrl(String key);

    private native String fBaseUrl(String key);

    private native String loginEndpoint(String key);

    private native String signUpEndpoint(String key);

    private native String find(String key);

    private native String devices(String key);

    private native String insert(String key);

    private native String share(String key);

    private native String gps(String key);

    private native String forgot(String key);

    private native String owner(String key);

    private native String history(String key);

    private native String device(String key);

    private native String upgrade(String key);

    private native String domain(String key);


    // Loads the 'native-lib' library when this class is initialized.
    static {
        System.loadLibrary("native-lib");
    }


}
