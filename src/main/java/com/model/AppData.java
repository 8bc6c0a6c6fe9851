/*
 * Holds numeric and text settings, with snake_case fields, plain getters and setters and no logic.
 * Several getters use a different name from their field and setter: setGame_point writes the value
 * that getPointsPerMinute reads, and setMax_session writes what getMaxLevel reads. Trace a value
 * by its field, not by its getter name.
 */
package com.model;

public class AppData {
    /**
     * Int fields default to 0 and String fields to null until a setter runs.
     */
    private int ad_frequency;
    private String admob_status;
    private int code_bonus;
    private int game_point;
    private int game_session;
    private String interstitial_id;
    private int invite_bonus;
    private int max_session;
    private int mini_bonus;
    private String pirate_code;
    private String reward_id;
    private int total_session;
    private int version;

    public int getAd_frequency() {
        return ad_frequency;
    }

    public String getAdmob_status() {
        return admob_status;
    }

    public int getCodeBonus() {
        return code_bonus;
    }

    /**
     * Reads game_point, the field that setGame_point writes.
     */
    public int getPointsPerMinute() {
        return game_point;
    }

    /**
     * Reads game_session, the field that setGame_session writes.
     */
    public int getMinPlayMinutes() {
        return game_session;
    }

    public String getInterstitial_id() {
        return interstitial_id;
    }

    /**
     * Reads invite_bonus, the field that setInvite_bonus writes.
     */
    public int getInviteClaimPoints() {
        return invite_bonus;
    }

    public int getMaxLevel() {
        return max_session;
    }

    public int getMini_bonus() {
        return mini_bonus;
    }

    /**
     * Reads pirate_code, the field that setPirate_code writes.
     */
    public String getDefaultCode() {
        return pirate_code;
    }

    public String getReward_id() {
        return reward_id;
    }

    /**
     * Reads total_session, the field that setTotal_session writes.
     */
    public int getDailySessionLimit() {
        return total_session;
    }

    public int getVersion() {
        return version;
    }

    public void setAd_frequency(int ad_frequency) {
        this.ad_frequency = ad_frequency;
    }

    public void setAdmob_status(String admob_status) {
        this.admob_status = admob_status;
    }

    public void setCode_bonus(int code_bonus) {
        this.code_bonus = code_bonus;
    }

    public void setGame_point(int game_point) {
        this.game_point = game_point;
    }

    public void setGame_session(int game_session) {
        this.game_session = game_session;
    }

    public void setInterstitial_id(String interstitial_id) {
        this.interstitial_id = interstitial_id;
    }

    public void setInvite_bonus(int invite_bonus) {
        this.invite_bonus = invite_bonus;
    }

    public void setMax_session(int max_session) {
        this.max_session = max_session;
    }

    public void setMini_bonus(int mini_bonus) {
        this.mini_bonus = mini_bonus;
    }

    public void setPirate_code(String pirate_code) {
        this.pirate_code = pirate_code;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    public void setTotal_session(int total_session) {
        this.total_session = total_session;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
