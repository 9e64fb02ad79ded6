/*
 * Adds attentionState to the profile fields inherited from BeConcernetData; attentionState stays 0
 * until it is set.
 */
package com.torsavio.social.model.entity;

/**
 * 我关注的用户：与关注我的用户同样的资料，另加对方是否也关注了我。
 */
public class AttentionData extends BeConcernetData {

    private int attentionState;

    public int getAttentionState() {
        return attentionState;
    }

    public void setAttentionState(int attentionState) {
        this.attentionState = attentionState;
    }
}
