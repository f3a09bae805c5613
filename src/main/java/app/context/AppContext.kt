/*
 * Top-level helpers that reach application-wide state through the BaseApp.app singleton, so any
 * object can fetch the Application or its resources without holding a Context.
 */
package app.context

import android.app.Application
import android.net.Uri
import androidx.annotation.DimenRes
import com.video.ritmo.base.component.BaseApp

/**
 * 拓展函数：获取当前应用的Application实例
 *
 * @receiver Any 调用该函数的对象实例
 * @return Application 返回BaseApp的单例实例
 */
fun Any.getApplication(): Application {
    return BaseApp.app
}

fun isValidUri(uri: Uri?): Boolean {
    // Uri.EMPTY counts as invalid, the same as null.
    return (uri != null) && (uri != Uri.EMPTY)
}


/**
 * 拓展函数：获取尺寸资源ID对应的像素值
 *
 * @receiver Any 调用该函数的对象实例
 * @param id Int 尺寸资源ID，例如 `R.dimen.padding_large`
 * @return Int 返回对应尺寸的像素值（单位：px）
 */
fun Any.getDimenPixelSize(@DimenRes id: Int): Int {
    return BaseApp.app.resources.getDimensionPixelSize(id)
}
