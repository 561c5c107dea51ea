/*
 * Shared constants: the chat server address and the length of the ID serial.
 */
package net.melrazo.hitudan;

/**定数の指定
 */

public final class constant {
    public static final String target ="http://chatserver.example:8080/";
    public static final int renban =10;     //ユーザーの一連番号は10桁
}
