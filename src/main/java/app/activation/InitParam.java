/*
 * Holds tracker configuration. Type, main process name and uploader are fixed at construction; the
 * success code (default 200), debug flag and optional key/value extra are set through
 * InitParamBuilder. The builder wraps one InitParam: build hands it out and clears the reference,
 * so any setter called afterwards fails the checkNotBuilt state check.
 */
package app.activation;

import common.Preconditions;

public class InitParam {
  public int successCode = 200;
  public boolean debug = false;
  /**
   * -1 is only the field default, because the constructor always overwrites it.
   */
  public int type = -1;
  public final String mainProcessName;
  public final Statistic19Uploader uploader;
  public KeyValuePair extra;

  public int getSuccessCode() {
    return successCode;
  }

  public int getType() {
    return type;
  }

  public String getMainProcessName() {
    return mainProcessName;
  }

  public KeyValuePair getExtra() {
    return extra;
  }

  public Statistic19Uploader getUploader() {
    return uploader;
  }

  public boolean isDebug() {
    return debug;
  }

  /**
   * There are no checks here. BuyTrackerImpl.init rejects a null instance, an empty main process
   * name or a null uploader.
   */
  public InitParam(
      int type,
      String mainProcessName, Statistic19Uploader uploader) {
    this.type = type;
    this.mainProcessName = mainProcessName;
    this.uploader = uploader;
  }

  public static class InitParamBuilder {
    public InitParam config;

    public InitParamBuilder(int type,
                            String mainProcessName, Statistic19Uploader uploader) {
      // Setters write straight into this instance until build clears the reference.
      config = new InitParam(type, mainProcessName, uploader);
    }

    public InitParam build() {
      InitParam config = this.config;
      // 防止在 build 后，使用该 Builder 继续设置 InitParam
      this.config = null;
      return config;
    }


    public InitParamBuilder setSuccessCode(int successCode) {
      checkNotBuilt();
      config.successCode = successCode;
      return this;
    }

    public final void checkNotBuilt() {
      Preconditions.checkState(config != null, "Can not call other " +
          "method after calling method build");
    }

    public InitParamBuilder setDebug(boolean debug) {
      checkNotBuilt();
      config.debug = debug;
      return this;
    }

    public InitParamBuilder setExtra(KeyValuePair extra) {
      checkNotBuilt();
      config.extra = extra;
      return this;
    }
  }

  public static class KeyValuePair {
    public final String key;
    public final String value;
    public KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }
}
