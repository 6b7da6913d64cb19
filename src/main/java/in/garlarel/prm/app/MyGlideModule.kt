/*
 * Marks the app-level Glide module, which lets Glide's annotation processor generate the app's
 * Glide API.
 */
package `in`.garlarel.prm.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyGlideModule : AppGlideModule()
