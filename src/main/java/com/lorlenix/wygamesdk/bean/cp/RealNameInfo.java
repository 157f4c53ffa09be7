/*
 * Holds the name and ID number from real-name verification; the values are set only by the
 * constructor and have no getters.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * 实名认证结果, 回调给游戏
 */
public class RealNameInfo {
    private String realName;
    private String idCard;

    public RealNameInfo(String realName, String idCard) {
        this.realName = realName;
        this.idCard = idCard;
    }
}
