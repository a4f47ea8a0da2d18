/*
 * Agent presence states, where fromString maps unknown names to undefined.
 */
package com.mimetro.touch.model;

import java.io.Serializable;

public enum AgentState  implements Serializable {
    chat, away, xa, dnd, unavailable, standby, online, undefined;

    public static AgentState fromString(String val){
        try{
            // valueOf matches case-sensitively, so "Chat" gives undefined, and a null argument
            // throws NullPointerException, which is not caught.
            return AgentState.valueOf(val);
        } catch (IllegalArgumentException e) {
            return AgentState.undefined;
        }
    }
}
