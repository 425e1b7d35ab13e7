/*
 * Decodes a little-endian binary response packet in order, with one cursor (position) that each
 * read method moves forward past the bytes it consumes. headCheck is read first: it checks the
 * length prefix, then fills the state, code, description and JSON fields, and on a session-expired
 * code marks the cached user as logged out. Nested records are read between recordBegin and
 * recordEnd, which push and pop each record's start and length on a stack so the cursor can jump
 * to the record's end however many fields were read inside. Readers return zero or "" instead of
 * throwing when too few bytes remain, and debug output is indented by record depth.
 */
package com.obterix.move.netprotocol.netreader;

import android.view.Gravity;
import android.widget.Toast;

import com.obterix.move.ApplicationInit;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.sessionmanage.UserSessionInfoService;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

/**
 * 负责读取二进制数据，并转化为对应的数据类型，支持记录（即树结构，其中包含节点信息，也包含普通数据信息）信息的读取
 * 每个readNUMBER和readString方法，会在执行完读取任务后，重新设置读取的起始位置即Position
 */
public class NetReader{

	/**
	 * 最新获取的数据：状态内容
	 */
	public String state;
	/**
	 * 最新获取的数据：状态码
	 */
	public int stateCode;
	/**
	 * 最新获取的数据：状态描述
	 */
	public String stateDescription;
	/**
	 * 最新获取的数据：json包
	 */
	public String jsonStr;
	
	/**
	 * 原始二进制数据
	 */
	private byte[] data;
	
	/**
	 * When true, debugOutput prints every decoded value to standard output; reset() turns it off
	 * again.
	 */
	private boolean debugMode;

	/**
	 * 记录当前位置的指针
	 */
	private int position;
	
	private static final String ERROR_LENGTH = "binary length error!";
	private static final String ERROR_DATA_EMPTY = "input binary data is empty!";
	private static final String ERROR_DATA_LENGTH = "data length error!";
	
	/**
	 * Open records, innermost on top; its size is the nesting depth used to indent debug output,
	 * and each recordBegin is paired with one recordEnd.
	 */
	private Stack<RecordInfo> recordInfoStack = new Stack<RecordInfo>();
	
	/**
	 * 构造器
	 * @param binaryData 二进制数据
	 */
	public NetReader(byte[] binaryData) {
		// The array is held by reference, not copied, so changes the caller makes to it are seen
		// by later reads.
		this.data = binaryData;
		reset();
	}
	
	/**
	 * 重置恢复状态，不重新获取自己的数据源
	 */
	public void reset(){
		// Only the cursor and debug flag are reset; the record stack and the last header fields
		// keep their values.
		this.position = 0;
		debugMode = false;
	}
	
	/**
	 * 在调试控制台显示所读取的数据内容
	 */
	public void openDebugMode(){
		debugMode = true;
	}
	
	/**
	 * 获取State，State开发人员不要直接调用，请采用getState()代替
	 * @return
	 */
	public String getState() {
		return state;
	}

	/**
	 * 获取StateCode，StateCode开发人员不要直接调用，请采用getStateCode()代替
	 * @return
	 */
	public int getStateCode() {
		return stateCode;
	}

	/**
	 * 获取StateDescription，StateDescription开发人员不要直接调用，请采用getStateDescription()代替
	 * @return
	 */
	public String getStateDescription() {
		return stateDescription;
	}

	/**
	 * 获取JsonStr，JsonStr开发人员不要直接调用，请采用getJsonStr()代替
	 * @return
	 */
	public String getJsonStr() {
		return jsonStr;
	}

	/**
	 *  该方法读取【项目接口协议】号的头文件内容，若包长度、状态码等都合法后，返回true，否则返回false
	 */
	public boolean headCheck(){
		boolean hasResult = false;
		if(data == null){
			debugOutput(ERROR_DATA_EMPTY);
		}else{
			// The first four bytes hold the whole packet length, prefix included; if that differs
			// from the received array length, nothing else is parsed and false is returned.
			int len = readInt();
			if(len != data.length){
				Log.e(ERROR_LENGTH);
				debugOutput("网络传输错误");
			}else{
				// Header order is fixed as string, int, string, string; reading them in any other
				// order would misalign the cursor for every later field.
				state = readString();
				stateCode = readInt();
				stateDescription = readString();
				jsonStr = readString();
				// Only the success code gives true; on any other code the header fields are still
				// filled, so callers can show stateDescription.
				if(stateCode == BaseNdData.RESULT_SUCCSSED){
					hasResult = true;
				}else{
					// On session expiry the description is shown as a toast, and the cached user,
					// if any, is flagged as logged out both in memory and in persisted storage.
					if(stateCode == BaseNdData.RESULT_SESSION_OVERDUE){
						ToastHelper . toastView(stateDescription, Gravity.CENTER, Toast.LENGTH_LONG);
						UserSessionInfo userLoginInfo = SessionManage.getSessionUserInfo();
						if(userLoginInfo!=null){
							userLoginInfo.setLogined(false);
							SessionManage.updateUserInfo(userLoginInfo);
							UserSessionInfoService.saveUserSessionInfo(userLoginInfo,ApplicationInit.baseContext);
						}
					}
					debugOutput(stateDescription);
				}
			}
		}
		return hasResult;
	}
	
	/**
	 * 读取【记录】开始的头数据，所有【记录】都必须以此为开始，以recordEnd作为【记录】的结束<br />
	 * 在记录开始的时候，会标记当前指向的数据的下标位置和记录长度，以防出现读取错误
	 */
	public void recordBegin(){
		// The start saved is position-4, the offset of the length field itself, so the length
		// includes its own 4 bytes: a record whose prefix sits at offset 20 with length 30 ends at
		// offset 50.
		if(!errorLength(4)){
			int lentgth = readInt();
			RecordInfo rInfo = new RecordInfo(position-4,lentgth);
			recordInfoStack.push(rInfo);
		}
	}
	
	/**
	 * 【记录】结束时候的调用发，会执行数据指针的矫正工作
	 */
	public void recordEnd(){
		RecordInfo rInfo = recordInfoStack.pop();
		if(rInfo != null){
			// Moves the cursor to the record's end, skipping any inner fields the caller did not
			// read.
			position = rInfo.getRecordPositionEnd(); 
		}
	}
	
	/**
	 * 读取long型数据
	 * @return
	 */
	public long readInt64(){
		long retVal = 0;
		// With fewer than 8 bytes left, 0 is returned and the cursor does not move.
		if(errorLength(8))
			return retVal;
        // Little-endian: data[position] is the least significant byte, and & 0xFF stops sign
        // extension, so bytes FF 00 00 00 00 00 00 00 give 255, not -1.
        retVal = ((long) (data[position + 7] & 0xFF)) << 56;
        retVal += ((long) (data[position + 6] & 0xFF)) << 48;
        retVal += ((long) (data[position + 5] & 0xFF)) << 40;
        retVal += ((long) (data[position + 4] & 0xFF)) << 32;
        retVal += ((long) (data[position + 3] & 0xFF)) << 24;
        retVal += ((long) (data[position + 2] & 0xFF)) << 16;
        retVal += ((long) (data[position + 1] & 0xFF)) << 8;
        retVal += data[position + 0] & 0xFF;
        position += 8;
        
		debugOutput(retVal+"");
		return retVal;
	}
	
	
	/**
	 * 读取Int型数据
	 * @return
	 */
	public int readInt(){
		int retVal = 0;
		if(errorLength(4))
			return retVal;
        // Example: bytes 10 27 00 00 give 0x2710 = 10000.
        retVal = (data[position + 3] & 0xFF) << 24;
        retVal += (data[position + 2] & 0xFF) << 16;
        retVal += (data[position + 1] & 0xFF) << 8;
        retVal += data[position + 0] & 0xFF;
        position += 4;
		debugOutput(retVal + "");
		return retVal;
	}
	
	/**
	 * 读取float型数据
	 * @return
	 */
	public float readFloat(){
		float retVal = 0;
		if(errorLength(4))
			return retVal;
		// The bytes are reversed into big-endian order because DataInputStream reads IEEE 754
		// values most significant byte first.
		byte[] tempBytes = new byte[] {data[position + 3],data[position + 2],data[position + 1],data[position + 0]};
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(tempBytes));   
		try {
			retVal = in.readFloat();
			in.close();
		} catch (Exception e) {
			Log.e(e);
		}   
        // The cursor advances by 4 even if decoding threw, so later fields stay aligned.
        position += 4;
		debugOutput(retVal + "");
		return retVal;
	}
	
	/**
	 * 读取Double型数据
	 * @return
	 */
	public double readDouble(){
		double retVal = 0;
		if(errorLength(8))
			return retVal;
		// Reversed into big-endian order for DataInputStream, as in readFloat.
		byte[] tempBytes = new byte[] {data[position + 7],data[position + 6],data[position + 5],data[position + 4],data[position + 3],data[position + 2],data[position + 1],data[position + 0] };
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(tempBytes));   
		try {
			retVal = in.readDouble();
			in.close();
		} catch (Exception e) {
			Log.e(e);
		}   
        position += 8;
		debugOutput(retVal + "");
		return retVal;
	}
	
	/**
	 * 读取Byte数据
	 * @return
	 */
	public byte readByte(){
		byte retVal = 0;
		if(errorLength(1))
			return retVal;
		// Returned signed, so values range from -128 to 127.
		retVal = data[position];
		position++;
		
		debugOutput(retVal + "");
		return retVal;
	}
	
	
	/**
	 * 读取String数据,自动对位置进行恢复
	 * @return
	 */
	public String readString() {
		String retVal = "";
		// The prefix counts UTF-8 bytes, not characters; a zero or negative length gives "" after
		// consuming only the 4-byte prefix.
		int lentgth = this.readInt();
		if(lentgth <= 0){
			debugOutput(retVal);
			return retVal;
		}
		// If the declared length runs past the buffer, "" is returned and the cursor stays just
		// after the prefix.
		if(lentgth > data.length - position){
			debugOutput(ERROR_DATA_LENGTH);
			return retVal;
		}
		
		try {
			retVal = new String(data, position, lentgth, "utf8");
			position += lentgth;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// The cursor still skips the string bytes on encoding failure, so following fields
			// remain aligned.
			position += lentgth;
		}
		debugOutput(retVal);
		return retVal;
	}

	/**
	 * 读取char数据,自动对位置进行恢复
	 * @return
	 */
	public char readChar() {
		// Consumes a single byte, not a two-byte UTF-16 unit.
		return (char)readByte();
	}

	/**
	 * 读取short数据,自动对位置进行恢复
	 * @return
	 */
	public short readShort() {
		short retVal = 0;
		if(errorLength(2))
			return retVal;
		// The cast keeps only the low 16 bits, so the unmasked high byte still yields a
		// little-endian short: bytes 34 12 give 0x1234.
		retVal = (short) ((data[position] & 0xFF) + (data[position + 1] << 8));
		position += 2;

		debugOutput(retVal + "");
		return retVal; 
	}
	
	
	/**
	 * 打印到调试控制台
	 * @param stringData
	 */
	private void debugOutput(String stringData){
		// Null or empty values print as a placeholder, so empty strings stay visible in the debug
		// log.
		if(stringData == null || stringData.equals(""))
			stringData = "Data NULL";
		if(debugMode){
			// Indents four spaces per open record, so nested fields appear under their parent.
			for(int i=0; i<recordInfoStack.size(); i++){
				stringData = "    " + stringData;
			}
			stringData = "["+stringData;
			System.out.println(stringData);
		}
	}
	
	/**
	 * 检查数据长度，是否超过合法的数据范围
	 * @param needLength 需要满足的长度
	 * @return 若满足数据长度访问，，则返回false，否则返回true
	 */
	private boolean errorLength(int needLength){
		boolean returnVal = false;
		// Returns true when the request overruns the buffer: with length 10 and position 8, a
		// 4-byte read needs 12 > 10 and fails.
		if(position + needLength > data.length){
			debugOutput(ERROR_DATA_LENGTH);
			returnVal = true;
		}
		return returnVal;
	}
	
	/**
	 * 记录信息内部类
	 */
	private class RecordInfo{
		/**
		 * 记录头在数据中的下标位置
		 */
		private int position;
		/**
		 * 记录长度
		 */
		private int lentgth;
		public RecordInfo(int position,int lentgth){
			this.position = position;
			this.lentgth = lentgth;
		}
		
		/**
		 * End offset = header offset + length, where the length includes the 4-byte prefix.
		 */
		public int getRecordPositionEnd() {
			return position + lentgth;
		}
	}
}
