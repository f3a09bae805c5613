/*
 * A fluent configuration interface: each a overload takes one config object, a model, a downloader
 * builder or a string and returns a_2 so calls can chain, while the no-argument a returns void and
 * so ends any chain.
 */
package com.ss.android.download.api;

import androidx.annotation.NonNull;

import com.ss.android.download.api.config.b_2;
import com.ss.android.download.api.config.f;
import com.ss.android.download.api.config.g_2;
import com.ss.android.download.api.config.h_2;
import com.ss.android.download.api.config.i_2;
import com.ss.android.download.api.config.k;
import com.ss.android.download.api.config.p_2;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

public interface a_2 {
  a_2 a(@NonNull b_2 config);
  
  a_2 a(DownloaderBuilder downloaderBuilder);
  
  a_2 a(@NonNull f config);
  
  a_2 a(@NonNull g_2 config);
  
  a_2 a(@NonNull h_2 config);
  
  a_2 a(@NonNull i_2 config);
  
  a_2 a(@NonNull k config);
  
  a_2 a(p_2 config);
  
  /**
   * The model type is written fully qualified because it shares the simple name a_2 with this
   * interface.
   */
  a_2 a(@NonNull com.ss.android.download.api.model.a_2 model);
  
  a_2 a(String value);
  
  void a();
}
