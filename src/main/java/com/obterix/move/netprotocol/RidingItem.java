/*
 * Serializable summary of one riding record; distance, duration, speed and score are kept as
 * preformatted strings, not numbers.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;

public class RidingItem implements Serializable {

	public long RRID; // 骑乘记录ID

	public String Distance; // 骑乘里程（例：11.11）

	public String DurationTime; // 骑乘时长（例：09:35:22）

	public String AverageRate; // 平均速度（例：50.00）

	public String Score; // 骑乘经验值（例：100.00）

	public String SaveTime; // 纪录生成时间

	public String RecordImgThumb; // 骑乘缩略图

}
