package com.qh.mse.answer.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class AnswerModel extends BaseModel {
	public JSONObject data;
    public int errno;
    public String algo;
    public String score;
    public String question;
    public String errmsg;
    public String answer;
    public String parse;

    /**
     * Reads errno, errmsg and the nested data object, then fills the answer fields from data when
     * there is one. The top-level keys are gathered first so that each opt helper can strike off
     * the keys it reads.
     */
    public static AnswerModel createFromJsonString(JSONObject jsonObject) {

        AnswerModel m = new AnswerModel();
        ArrayList<String> keys = new ArrayList<String>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        m.errno = optInt(keys, jsonObject, "errno");
        m.errmsg = optString(keys, jsonObject, "errmsg");
        m.data = optJSONObject(keys, jsonObject, "data");
        if (m.data != null) {
            createInnerFromJson(m.data, m);
        }
        return m;
    }

    /**
     * Copies parse, question, answer, algo and score out of data into the given model, and returns
     * that same instance.
     */
    private static AnswerModel createInnerFromJson(JSONObject jsonObject, AnswerModel m) {
        ArrayList<String> keys = new ArrayList<String>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        m.parse = optString(keys, jsonObject, "parse");
        m.question = optString(keys, jsonObject, "question");
        m.answer = optString(keys, jsonObject, "answer");
        m.algo = optString(keys, jsonObject, "algo");
        m.score = optString(keys, jsonObject, "score");
        return m;
    }
}
