/*
 * Parsed object-storage access response: endpoint, bucket, access key fields and security token,
 * plus upload and avatar image URLs and a ResRows string list.
 */
package com.obterix.move.netprotocol;

import java.util.ArrayList;

/**
 * 获取ram认证令牌解析实体
*/
public class OssData extends BaseNdData{
	
	public String AccessKeyId;
	
	public String EndPoint;
	
	public String AccessKeySecret;
	
	public String BucketName;
	
	public String SecurityToken;
	
	//上传骑行记录图片地址
	public String SportRecordImgUrl;
	
	//保存头像图片后的地址
	public String HeaderSaveUrl;
	
	public ArrayList<String> ResRows;
	
}
