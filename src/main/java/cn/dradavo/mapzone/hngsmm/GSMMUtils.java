/*
 * Turns the logged-in user's role codes, read from the login session's action data JSON, into a
 * list of integer competence levels. It also wraps MD5 password encoding with a fixed salt.
 */
package cn.dradavo.mapzone.hngsmm;

import cn.dradavo.mapzoneloginmodule.LoginCAS;

import com.dradavo.encode.Md5PasswordEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GSMMUtils {

    private static Md5PasswordEncoder md5Encoder = new Md5PasswordEncoder();

    /**
     * Returns an empty list when there is no login or no login info. Any exception, such as
     * missing roleList or malformed JSON, is swallowed, and the levels collected before the
     * failure are returned. Duplicates are possible: a user with both GLY and YWPT_GLY gets [1,
     * 1].
     */
    public static List<Integer> usersCompetence() {
        List<Integer> userCompetences = new ArrayList<>();
        LoginCAS login = LoginCAS.getInstance();
        if (login != null && login.getLoginInfo() != null) {
            String projectData = login.getLoginInfo().getActionData();
            try {
                JSONObject projectDataJson = new JSONObject(projectData);
                // map each role code to its competence level
                JSONArray roleList = projectDataJson.getJSONArray("roleList");
                for(int i=0;i<roleList.length();i++)
                {
                    // Upper-casing makes matching ignore case, so "jdy" gives 3; unknown codes add
                    // nothing.
                    switch (roleList.getString(i).toUpperCase()) {
                        case "GLY":
                        case "YWPT_GLY":
                            userCompetences.add(1);
                            break;
                        case "JDY":
                            userCompetences.add(3);
                            break;
                        case "HZY":
                            userCompetences.add(4);
                            break;
                        case "SJY":
                            userCompetences.add(5);
                            break;
                        case "SHY":
                            userCompetences.add(2);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return userCompetences;
    }

    public static String encodeMD5(String res) {
        // The salt is a fixed constant, so the same input always yields the same digest.
        return md5Encoder.encodePassword(res, "MD5_SALT_PLACEHOLDER");
    }

}
