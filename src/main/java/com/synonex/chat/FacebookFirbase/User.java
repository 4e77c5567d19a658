package com.synonex.chat.FacebookFirbase;

/**
 * Type of LoginChat's user field, which nothing reads or writes.
 */
public class User {
}
