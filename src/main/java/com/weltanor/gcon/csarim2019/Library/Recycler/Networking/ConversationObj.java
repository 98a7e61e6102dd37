/*
 * Holds one row of a conversation list in one of two shapes: a conversation entry (id, name, time,
 * unread count, click Intent) or a single message (text and time). The int type passed to either
 * constructor records which shape it is and is returned unchanged by getMtype. Fields that the
 * chosen constructor does not set keep their defaults, null or 0.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler.Networking;

import android.content.Intent;

import com.weltanor.gcon.csarim2019.Objects.Participant;

public class ConversationObj  {

    /**
     * Codes for the type argument, values 0 to 3.
     */
    public static final int HEADER_TYPE = 0;
    public static final int MESSAGE_RECEIVER = 1;
    public static final int MULTI_UP_BUTTON = 2;
    public static final int MESSAGE_OWNER = 3;


    private int mtype;
    private String name;
    private long id;

    private String mTime;
    private int mNewMessage;

    private String text;

    private Intent action;

    private Participant participant;

    /**
     * The id arrives boxed and is unboxed into a long, so a null id throws NullPointerException
     * here; text is left null.
     */
    public ConversationObj(Long id,String name, String time, int newMessage, Intent action, int type) {
        this.name = name;
        this.id = id;

        this.mTime = time;
        this.mNewMessage = newMessage;
        this.action = action;
        this.mtype = type;


    }

    /**
     * Message shape: name, action and participant stay null, and id and the unread count stay 0.
     */
    public ConversationObj(String text, String time, int type){

        this.text = text;
        this.mtype = type;
        this.mTime = time;

    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public int getmNewMessage() {
        return mNewMessage;
    }

    public void setmNewMessage(int mNewMessage) {
        this.mNewMessage = mNewMessage;
    }

    public Intent getAction() {
        return action;
    }

    public void setAction(Intent action) {
        this.action = action;
    }

    public int getMtype() {
        return mtype;
    }


    public String getText() {
        return text;
    }
}
