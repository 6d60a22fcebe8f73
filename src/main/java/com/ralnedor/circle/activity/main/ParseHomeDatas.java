/*
 * Turns JSON arrays from responses into lists of bean objects: circles flattened from titled
 * groups, ranked users and ranked circles, plus a page number read from the last group.
 * getInstance creates a single instance lazily, and that instance holds no fields, so each method
 * depends only on its arguments.
 */
package com.ralnedor.circle.activity.main;

import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.bean.RankCircleBean;
import com.ralnedor.circle.bean.RankUserBean;
import com.ralnedor.circle.bean.TitleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseHomeDatas {
    private static ParseHomeDatas instance;
    public static ParseHomeDatas getInstance(){
        if (instance == null){
            instance = new ParseHomeDatas();
        }
        return instance;
    }

    /**
     * Each element's quanPage.result circles are appended in order. The first element lacking
     * quanPage or result ends parsing, so with three groups where the second has no quanPage, only
     * the first group's circles come back.
     */
    public List<Object> parseCircles(JSONArray datas, boolean carousel) {
        List<Object> circleDatas = new ArrayList<Object>();

        if (datas == null || datas.length() == 0) {
            return circleDatas;
        }

        int titlesIndex = datas.length();
        for (int i = 0; i < titlesIndex; i++) {
            JSONObject titleObject = (JSONObject) datas.opt(i);
            TitleBean titleBean = new TitleBean(titleObject);
            // quanPage：分页信息
            JSONObject quanPage = titleObject.optJSONObject("quanPage");
            if (quanPage == null) {
                return circleDatas;
            }
            JSONArray result = quanPage.optJSONArray("result");
            if (result == null) {
                return circleDatas;
            }
            int circlesIndex = result.length();
            for (int j = 0; j < circlesIndex; j++) {
                JSONObject circleObject = (JSONObject) result.opt(j);
                CircleBean circleBean = new CircleBean(circleObject);
                circleDatas.add((Object) circleBean);
            }
        }
        return circleDatas;
    }

    public int getLastPageInt(JSONArray quanNode, String nodeKey) {
        if (quanNode == null) {
            return 0;
        }
        int titlesIndex = quanNode.length();
        if (titlesIndex == 0) {
            return 0;
        }
        // Only the last group's quanPage is read; any missing level, or a key that optInt finds
        // absent or not numeric, gives 0.
        JSONObject lastObject = (JSONObject) quanNode.opt(titlesIndex - 1);
        if (lastObject == null) {
            return 0;
        }
        JSONObject quanPage = lastObject.optJSONObject("quanPage");
        if (quanPage == null) {
            return 0;
        }
        int index = quanPage.optInt(nodeKey);

        return index;
    }

    /**
     * result must be non-null; entries that are not JSON objects are skipped, and every bean gets
     * the same rank value.
     */
    public List<Object> parseRankUsers(JSONArray result, int rank) {
        List<Object> rankList = new ArrayList<>();
        int circlesIndex = result.length();
        for (int i = 0; i < circlesIndex; i++) {
            if (result.opt(i) instanceof JSONObject) {
                JSONObject userObject = (JSONObject) result.opt(i);
                RankUserBean rankUserBean = new RankUserBean(userObject);
                rankUserBean.setRank(rank);
                rankList.add(rankUserBean);
            }
        }
        return rankList;
    }

    /**
     * Same filtering as parseRankUsers, with no rank set; result must be non-null.
     */
    public List<Object> parseRankCircles(JSONArray result) {
        List<Object> rankCircleList = new ArrayList<>();
        int circlesIndex = result.length();
        for (int i = 0; i < circlesIndex; i++) {
            if (result.opt(i) instanceof JSONObject) {
                JSONObject circelObject = (JSONObject) result.opt(i);
                RankCircleBean rankCircleBean = new RankCircleBean(circelObject);
                rankCircleList.add(rankCircleBean);
            }
        }
        return rankCircleList;
    }
}
