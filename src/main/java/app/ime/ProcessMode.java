package app.ime;

/**
 * 录入结束后对识别结果的处理模式，对应键盘上的三个工具按钮：
 * {@link #DICTATE} 听写、{@link #TRANSLATE} 翻译、{@link #POLISH} 改写润色。
 */
public enum ProcessMode {
    DICTATE, TRANSLATE, POLISH
}
