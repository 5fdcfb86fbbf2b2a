package com.zallarix.hms.Util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
* 在unity层调用的方法前面需要加上这个标签
* 例如：
* @UnityCallable
* public void  SignIn()
* {
*
* }
* 
*/
@Target(ElementType.METHOD)
public @interface UnityCallable {
}
