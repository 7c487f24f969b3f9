/*
 * Holds three custom permission names as string constants in a nested permission class, so other
 * code can refer to them without repeating the literal strings.
 */
package rendavik.cs.com.rendavik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
  public static final class permission {
    public static final String RECEIVE = "com.cqbzsy.hzwbs.yyjsqq.permission.xenv.RECEIVE";
    public static final String RECEIVE_PERMISSION = "com.cqbzsy.hzwbs.yyjsqq.gdt.qq.RECEIVE_PERMISSION";
    public static final String SEND_PERMISSION = "com.cqbzsy.hzwbs.yyjsqq.gdt.qq.SEND_PERMISSION";
  }
}
