// Stand-in for the CAS sign-in service: answers login.do for the users it was given and refuses others.
package cn.dradavo.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CasServer extends StandInHttpServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();

    public CasServer() throws IOException {
        super();
        handle("/", (path, query, form, body) -> {
            try {
                String param = form.containsKey("param") ? form.get("param") : query.get("param");
                JSONObject request = new JSONObject(param);
                String action = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
                String other = serve(action, request, body);
                return (other != null ? other : answer(action, request.getJSONObject("actionParam"))).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** A user the service accepts; profile holds userId, userName, zqCode, zqName, roleList … */
    public void addUser(String user, String password, JSONObject profile) {
        passwords.put(user, password);
        profiles.put(user, profile);
    }

    /** The answer of a service on the same address to an action of its own (request: the param; body: a file sent), or null. */
    protected String serve(String action, JSONObject request, byte[] body) throws JSONException, IOException {
        return null;
    }

    private String answer(String action, JSONObject actionParam) throws JSONException {
        JSONObject reply = new JSONObject().put("action", action);
        if ("login".equals(action)) {
            String user = actionParam.optString("user");
            if (passwords.containsKey(user) && passwords.get(user).equals(actionParam.optString("pwd"))) {
                JSONObject data = new JSONObject(profiles.get(user).toString());
                data.put("token", UUID.randomUUID().toString());
                reply.put("status", "1").put("actionData", data).put("projectData", new JSONObject());
            } else {
                reply.put("status", "0").put("msg", "用户名或密码错误");
            }
        } else if ("updatePassword".equals(action)) {
            String user = actionParam.optString("user");
            if (passwords.containsKey(user) && passwords.get(user).equals(actionParam.optString("oldPwd"))) {
                passwords.put(user, actionParam.optString("newPwd"));
                reply.put("status", "1").put("actionData", new JSONObject());
            } else {
                reply.put("status", "0").put("msg", "原密码错误");
            }
        } else {
            reply.put("status", "0").put("msg", "unknown action " + action);
        }
        return "1001" + reply;
    }
}
