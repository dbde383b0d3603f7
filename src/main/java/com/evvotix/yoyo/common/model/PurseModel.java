package com.evvotix.yoyo.common.model;

/**
 * The wallet as the server sends it (read with Gson): the balance, the bound account and one
 * line of the balance history.
 */
public class PurseModel {
    public String is_bind;
    public String balance;
    public String withdraw;
    public String bonus_cnt;

    public String user_acc;
    public String user_name;

    public String balance_detail_action;
    public String balance_detail_add_timestamp;
    public String balance_detail_amt;
}
