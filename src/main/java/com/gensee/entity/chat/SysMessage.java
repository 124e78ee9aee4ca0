/*
 * Chat item that adds no fields to AbsChatMessage; only its class tells it apart.
 */
package com.gensee.entity.chat;

public class SysMessage extends AbsChatMessage {
}
