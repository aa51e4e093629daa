package cn.sh.changxing.mobile.mijia.view.entity.together;

/**
 * Entry of the private letter list; nothing reads a field of it.
 */
public class ChatList {
}
