/*
 * Holds one chat message's text and a flag for whether the seller sent it, as a small mutable
 * value object.
 */
package com.sd.soundapp.model;

public class RecycleChatMessageModel {
    private String  msgContent  = "";
    private boolean isSeller    = false;



    /**
     * The only constructor, so both fields always come from the caller; a null text stays null
     * despite the empty default.
     */
    public RecycleChatMessageModel(String msgContent, boolean isSeller) {
        super();
        this.msgContent = msgContent;
        this.isSeller   = isSeller;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public boolean isSeller() {
        return isSeller;
    }

    public void setSeller(boolean isSeller) {
        this.isSeller = isSeller;
    }
}
