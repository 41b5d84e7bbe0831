/*
 * Gson request-body model for login and activation calls. The @Since markers let a GsonBuilder
 * with a set version drop newer fields; for example, at version 1.2 token, card_sn, card_pwd and
 * hardware are excluded, while sn, which has no marker, is always serialized.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

public class Params {
    private String sn;
    @Since(1.2)
    private String client_id;

    @Since(1.2)
    private String password;

    @Since(1.0)
    private String device_id;

    @Since(1.3)
    private String token;

    @Since(1.4)
    private String card_sn;

    @Since(1.4)
    private String card_pwd;

    @Since(2.0)
    private String hardware;

    /**
     * card_sn and card_pwd are not set here and stay null, which default Gson omits from its JSON
     * output.
     */
    public Params() {
        sn = "";
        client_id = "";
        password = "";
        device_id = "";
        token = "";
        hardware = "";
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Prints password and token in plain text but leaves out card_sn, card_pwd and hardware.
        return String.format("[Params: sn=%s client_id=%s password=%s device_id=%s token=%s]", sn, client_id, password, device_id, token);
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCard_sn() {
        return card_sn;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public String getCard_pwd() {
        return card_pwd;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }
}
