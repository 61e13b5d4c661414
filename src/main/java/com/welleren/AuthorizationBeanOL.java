/*
 * Holds the inputs of an online license request and turns them into GET URLs, one for fetching a
 * license and one for reporting whether it validated. The constructor reads the device id from the
 * file at uidPath and derives where the received license is written. It also fills a remark JSON
 * with OS, model, SDK level, CPU, device ids and app name plus version code. getLicUrl and
 * getResultUrl put fields into a JSON object, URL-encode it as UTF-8 and append it as the single
 * data query parameter; each returns an empty string if building it throws. The setters change
 * fields without recomputing licPath, uid or remark.
 */
package com.welleren;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * authorizationBean 网络辅助类
 */
public class AuthorizationBeanOL {

    private String uidPath;//uid 路径
    private String phoneNumber;//手机号码
    private String activationCode;//激活码
    private String version;//版本号
    private String productId;//产品编码
    private String platformType;//平台类型
    private String location;//地址
    private JSONObject remark;//备注:{os, name, sdk, cpu, device, sorftware:"应用名称 应用版本号"}
    private String licPath;//将收到的lic写入文件路径
    /**
     * Contents of the uidPath file, read once in the constructor; empty if reading fails.
     */
    private String uid;
    /**
     * Selects the test server here and the test certificate in AuthorizationOL; false unless
     * setTest is called.
     */
    private boolean isTest = false;//是否为测试

    public AuthorizationBeanOL(Context context, String uidPath, String phoneNumber, String version,
                               String productId, String activationCode, String softwareAndMode) {
        this.uidPath = uidPath;
        this.phoneNumber = phoneNumber;
        this.version = version;
        this.productId = productId;
        this.activationCode = activationCode;
        // Platform type starts as "1"; setPlatformType can change it before a URL is built.
        this.platformType = "1";
        // Example: uidPath /sd/app/uid.dat, productId P1 and code A1 give /sd/app/uid_P1_A1.lic.
        // uidPath must contain a dot, because without one lastIndexOf returns -1 and substring
        // throws.
        licPath = uidPath.substring(0, uidPath.lastIndexOf('.'))
                + "_" + productId + "_" + activationCode + ".lic";
        // Must come after the uidPath assignment, since getUid reads this.uidPath.
        uid = getUid();
        remark = new JSONObject();
        try {

            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();

            // Flags 0 request no extra package details, and only versionCode is used. If the
            // package is not found, nothing below runs and the remark stays an empty object.
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            int versioncode = packInfo.versionCode;

            remark.put(OLConstances.REMARK_SO,"android"+ Build.VERSION.RELEASE);
            remark.put(OLConstances.REMARK_EQUIPMENTNAME,Build.MODEL);
            remark.put(OLConstances.REMARK_ANDROIDVERSION,Build.VERSION.SDK_INT);
            // A null or empty CPU name is stored as an empty string, so the cpu key is present
            // either way.
            String cpuName = getCpuName();
            if (!TextUtils.isEmpty(cpuName)) {
                remark.put(OLConstances.CPUNAME,cpuName);
            } else {
                remark.put(OLConstances.CPUNAME,"");
            }
            String serialid = Build.SERIAL;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Serial and Android ID are joined into one device string, not stored under the
            // separate SERIALID and ANDROIDID keys.
            remark.put(OLConstances.DEVICE,"serialid:"+serialid+",androidId:"+androidId);
            // Example: softwareAndMode "Survey Pro" with versionCode 42 gives "Survey Pro 42".
            remark.put(OLConstances.SORFTWARE,softwareAndMode+" "+ versioncode);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public String getUidPath() {
        return uidPath;
    }

    public void setUidPath(String uidPath) {
        this.uidPath = uidPath;
    }

    public String getLicPath() {
        return licPath;
    }

    public void setLicPath(String licPath) {
        this.licPath = licPath;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public JSONObject getRemark() {
        return remark;
    }

    public void setRemark(JSONObject remark) {
        this.remark = remark;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public String getLicUrl() {
        // Server host and port come from the config, with a fallback when unset; isTest swaps in
        // the test server key.
        String url = "https://" + MapzoneConfig.getInstance().getString("LICENCE_SERVER", "203.0.113.10:9090") + "/dlxkpt/license/get-license.do";
        if (isTest) {
            url = "https://" + MapzoneConfig.getInstance().getString("LICENCE_TEST_SERVER", "203.0.113.20:8443") + "/dlxkpt/license/get-license.do";
        }

        String post = "";

        JSONObject objRoot = new JSONObject();
        try {
            objRoot.put(OLConstances.post_version,version);
            objRoot.put(OLConstances.post_deviceId,uid);
            objRoot.put(OLConstances.post_serialNum,activationCode);
            objRoot.put(OLConstances.post_productId,productId);
            objRoot.put(OLConstances.post_platformType,platformType);
            objRoot.put(OLConstances.post_phoneNo,phoneNumber);
            // location stays null unless setLocation was called. org.json's put with a null value
            // removes the key, so location is then left out of the request; the same holds for a
            // null phone number.
            objRoot.put(OLConstances.post_location,location);
            // The remark is sent as a JSON string nested inside the outer object, not as a nested
            // object.
            objRoot.put(OLConstances.post_remark,remark.toString());
            String json = objRoot.toString();

            // Example: JSON {"a":1} encodes to %7B%22a%22%3A1%7D, giving
            // url?data=%7B%22a%22%3A1%7D.
            post = String.format("%s?%s=%s", url, "data", URLEncoder.encode(json,"UTF-8"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return post;

    }

    /**
     * Returns the text after the first colon and its following whitespace on the first line of
     * /proc/cpuinfo. For example, "Processor\t: ARMv7" gives "ARMv7". Returns null if the file
     * cannot be opened or read.
     */
    private String getCpuName(){
        try
        {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for(int i=0;i<array.length;i++){
            }
            return array[1];
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins every line of the uid file with no separators, so a file holding "ab" and "cd" on two
     * lines gives "abcd". Any failure, including a missing file, yields an empty string.
     */
    public String getUid() {
        String result = "";
        try{
            File uidFile = new File(uidPath);
            BufferedReader in = new BufferedReader(new FileReader(uidFile));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line  = in.readLine()) != null) {
                stringBuffer.append(line);
            }
            in.close();
            return stringBuffer.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the report URL the same way as getLicUrl, but with only device id, serial, product
     * id, the validate code and the reason. AuthorizationOL passes "1" for success and "2" plus a
     * reason for failure.
     */
    public String getResultUrl(String validate,String reasons) {
        String url = "https://" + MapzoneConfig.getInstance().getString("LICENCE_SERVER", "203.0.113.10:9090") + "/dlxkpt/license/validate.do";
        if (isTest) {
            url = "https://" + MapzoneConfig.getInstance().getString("LICENCE_TEST_SERVER", "203.0.113.20:8443") + "/dlxkpt/license/get-license.do";
        }

        String post = "";

        JSONObject objRoot = new JSONObject();
        try {
            objRoot.put(OLConstances.post_deviceId,uid);
            objRoot.put(OLConstances.post_serialNum,activationCode);
            objRoot.put(OLConstances.post_productId,productId);
            objRoot.put(OLConstances.post_validate,validate);
            objRoot.put(OLConstances.post_reasons,reasons);
            String json = objRoot.toString();

            post = String.format("%s?%s=%s", url, "data", URLEncoder.encode(json,"UTF-8"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return post;

    }
}
