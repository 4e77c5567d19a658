package com.synonex.chat.Webrtc;

/**
 * Type of CallFragmentChat's permission listener field, which nothing sets or calls.
 */
public interface PermissionResultListener {
}
