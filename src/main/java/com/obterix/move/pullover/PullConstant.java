/*
 * Constants for paged pulling: page size, a ten-minute delayed-update window (1000 * 60 * 10 =
 * 600000 ms), Handler message codes, negative error codes, and the image storage path.
 */
package com.obterix.move.pullover;

/**
 * 下拉拉取静态常量配置
 */
public interface PullConstant {

  /**每页显示个数*/
  public static final int PAGE_SIZE = 20;

  /**延时更新有效时长ms*/
  public static final long DELAY_UPDATE_DATA = 1000 * 60 * 10;
  
  /**更新UI数据*/
  public static final int MSG_UPDATE_DATA = 2100;
  
  /**拉取数据*/
  public static final int MSG_PULL_DATA = 2101;
  /**拉取数据失败*/
  public static final int MSG_ON_ERROR = 2102;
  
  /**通知图片拉取成功*/
  public static final int MSG_DRAWABLE_SUCCESS = 2220;
  
  /**当前网络不可用*/
  public static final int ECODE_NETWORK_NOT_ALIVE = -100;
  /**本地请求参数有问题*/
  public static final int ECODE_REQUEST_ERROR = -101;
  /**请求没返回*/
  public static final int ECODE_RESPONES_ERROR = -102;
  /**没登录*/
  public static final int ECODE_NONE_LOGIN = -103;
  /**请求参数错误*/
  public static final int ECODE_ARGS_ERROR = -104;
  /**解析数据出错*/
  public static final int ECODE_PARSE_DATA_ERROR = -108;
  /**其他未知错误*/
  public static final int ECODE_OTHER_ERROR = -109;

  /**
   * Relative directory holding downloaded images; StorageUtils resolves it to an absolute path.
   */
  public static final String PATH_IMAGE = "Images/";
  /**
   * %1$s takes the MD5 name from DrawablePullover.getDrawableName, giving "Images/" followed by
   * that name.
   */
  public static final String PATH_FORMAT_IMAGE = PATH_IMAGE + "%1$s";

  public static final String ARG_NICK_NAME = "nickname";
  
}
