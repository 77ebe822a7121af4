package com.lorrara.yinyuekestu.personal;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiState;

/**
 * The stand-in is one per JVM: a test that changes the seeded student (mobile, e-mail, password, profile, head)
 * or the message and account-flow lists keeps this and puts them back when it ends.
 */
class ApiStateGuard {

    /**
     * The live Account is kept, not a copy, so restore writes the saved fields back into the
     * object the shared state still serves.
     */
    private final ApiState.Account a = PersonalSteps.student();
    private final String mobile = a.mobile, email = a.email, password = a.password, realname = a.realname,
            gender = a.gender, birthday = a.birthday, headFid = a.headFid;
    /**
     * Each message is cloned, not just the list, so a test that edits a message in place does not
     * change what restore puts back.
     */
    private final List<JSONObject> messages = copy(PersonalSteps.state().messages);
    private final List<JSONObject> flows = copy(PersonalSteps.state().flows);

    private static List<JSONObject> copy(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            out.add((JSONObject) o.clone());
        }
        return out;
    }

    /**
     * Only valid if the guard was built before the test changed anything. The lists are cleared
     * and refilled in place, so holders of the same list objects see the restored entries.
     */
    void restore() {
        a.mobile = mobile;
        a.email = email;
        a.password = password;
        a.realname = realname;
        a.gender = gender;
        a.birthday = birthday;
        a.headFid = headFid;
        PersonalSteps.state().messages.clear();
        PersonalSteps.state().messages.addAll(messages);
        PersonalSteps.state().flows.clear();
        PersonalSteps.state().flows.addAll(flows);
    }
}
