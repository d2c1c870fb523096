/*
 * Holds a card code string with its Long value; neither changes after construction.
 */
package com.altavia.yanaseb;

public class Card {
    private String code;
    private Long value;

    Card(String c , Long v){
        code=c;
        value=v;
    }
    public String getCode() {
        return code;
    }

    public Long getValue() {
        return value;
    }
}
