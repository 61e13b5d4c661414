/*
 * Holds one user's login credentials and session fields as strings, each starting empty so getters
 * return an empty string rather than null until a setter or the constructor stores something else.
 * toJsonString turns the object into a JSON string. In it the password is RSA-encrypted with a
 * fixed public key and hex-encoded, while the identity and project fields are copied unchanged.
 */
package cn.dradavo.mapzoneloginmodule;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo implements Serializable {
    private String pwd="";
    private String user="";
    private String zqcode = "";
    private String zqInfo = "";
    private String token = "";
    private String userID = "";
    private String userName = "";
    private String projectData = "";
    private String actionData="";
    private String user_type="";
    public LoginInfo() {
    }

    public LoginInfo(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getZqInfo() {
        return zqInfo;
    }

    public void setZqInfo(String zqInfo) {
        this.zqInfo = zqInfo;
    }

    public String getZqcode() {

        return zqcode;
    }

    public void setZqcode(String zqcode) {
        this.zqcode = zqcode;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUser() {
        return user;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setProjectData(String projectData) {
        this.projectData = projectData;
    }

    public String getProjectData() {
        return projectData;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "pwd='" + pwd + '\'' +
                ", user='" + user + '\'' +
                '}';
    }

    /**
     * Only pwd, user, zqcode, zqInfo, userID, userName and projectData go into the JSON; token,
     * user_type and actionData are left out. If building the key or encrypting throws, the
     * exception is printed and the JSON built so far is returned, which is {} when the failure
     * comes before the first put.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            String modulus = "aeb35afd35e2241a8204ddc6ef1b480d4a30a265fcb67d20d60f6f716bd083f653bf490680ae8bb17d116d7569f70306595886bf1a63c73477dc529f25e31201a7cfb11eb6c7c53c0fcf7a295de1ddaceefa0d1a0b6e8535d92705654f150e65c208116063295d22199e9a7ba28ae746ec8a01722130e2d362500f7a323ceadf";
            String exponent = "10001";
            // Both strings are parsed as base-16. toByteArray returns big-endian two's-complement
            // bytes, so a leading zero byte is added whenever the top bit of the highest byte is
            // set.
            BigInteger mm = new BigInteger(modulus, 16);
            BigInteger ee = new BigInteger(exponent, 16);
            RSAPublicKey rsaPK = RSAUtil.generateRSAPublicKey(mm.toByteArray(), ee.toByteArray());

            byte[] fanPwdByte = new byte[pwd.getBytes().length];
            byte[] zhengPwdByte =pwd.getBytes();

            for(int i=0;i<zhengPwdByte.length;i++){
                fanPwdByte[pwd.getBytes().length-i-1] = zhengPwdByte[i];
            }
            // The password's bytes from getBytes are encrypted with that key, and RSAUtil turns
            // the ciphertext bytes into the hex string stored under pwd.
            byte[] encryptbyte = RSAUtil.encrypt(rsaPK,zhengPwdByte);
            String miwen = RSAUtil.bytesToHexString(encryptbyte);
            jsonObject.put("pwd", miwen);
            jsonObject.put("user", user);
            jsonObject.put("zqcode", zqcode);
            jsonObject.put("zqInfo", zqInfo);
            jsonObject.put("userID", userID);
            jsonObject.put("userName", userName);
            jsonObject.put("projectData", projectData);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }
}
