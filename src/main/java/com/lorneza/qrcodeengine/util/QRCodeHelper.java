/*
 * Converts QR content to bitmaps and back. Strings and QRCodeData are Base64-encoded before
 * EncodingHandler renders them, and scanned text is Base64-decoded, then parsed as JSON when a
 * QRCodeData is wanted. creatQRCode writes the keys type, uid and nick, and analyzeQRCode reads
 * the same keys and type strings, so the two must stay in step. Failures are printed and give a
 * null bitmap, an empty string or a QRCodeData carrying the raw text.
 */
package com.lorneza.qrcodeengine.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.lorneza.protobase.ProtoLog;
import com.lorneza.qrcodeengine.encoding.EncodingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeHelper {
	/** 个人二维码 */
	public final static int QRCODE_PERSONAL = 0;
	/** 群二维码 */
	public final static int QRCODE_GROUP = 1;

	/**
	 * 通过字符串生成二维码
	 * */
	public static Bitmap createQRCodeByString(String content) {
		Bitmap qrCodeBitmap = null;
		try {
			// Base64 keeps the QR payload ASCII. getBytes uses the platform default charset, and
			// the decoding side rebuilds the String with that same default. DEFAULT inserts line
			// breaks, which decode ignores.
			String contentString = Base64.encodeToString(content.getBytes(),
					Base64.DEFAULT);
			qrCodeBitmap = EncodingHandler.createQRCode(contentString, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qrCodeBitmap;
	}

	/**
	 * 解析二维码扫描结果
	 * */
	public static String analyzeQRCodeResult(String text) {
		String myResult="";
		
		try{
			//处理乱码：解析字符串
			byte[] b = Base64.decode(text, Base64.DEFAULT);
			String myResultCH = new String(b);
			myResult=myResultCH;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return myResult;
	}
	
	/**
	 * 创建二维码，
	 * @description  生成二维码的JSON数据
	           数据格式：
		 *      个人二维码：
		 * 		{type:"QRCode_Personal",uid:10000,nick:"昵称"}
		 *      群二维码：
		 * 		{type:"QRCode_Group",uid:10000,nick:"昵称"} 
	 * */
	public static Bitmap creatQRCode(QRCodeData codeData){
		Bitmap qrCodeBitmap = null;

		String myType = null;
		// Any other type leaves myType null. JSONObject.put with a null value removes the key, so
		// the JSON then has no "type", and getString in analyzeQRCode throws into its catch.
		switch (codeData.getType()) {
		case QRCODE_PERSONAL:
			myType = "QRCode_Personal";
			break;
		case QRCODE_GROUP:
			myType = "QRCode_Group";
			break;
		default:
			break;
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", myType);
			jsonObject.put("uid", codeData.getUid());
			jsonObject.put("nick", codeData.getNick());
			String contentString = jsonObject.toString();// 创建JSON字符串
			
			ProtoLog.log(contentString);
			
			//解决乱码问题   第一个参数contentString 进行处理 进行编码 base64编码  ，解码还原 base64解码 
			String contentStr = Base64.encodeToString(contentString.getBytes(), Base64.DEFAULT);
			qrCodeBitmap = EncodingHandler.createQRCode(contentStr, 600);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return qrCodeBitmap;
	}

	public static QRCodeData analyzeQRCode(String resultString){

		QRCodeData codeData = new QRCodeData();
		try {
			byte[] b = Base64.decode(resultString, Base64.DEFAULT);
			String myResultCH = new String(b);
			JSONObject jsonObject = new JSONObject(myResultCH);
			String myType = jsonObject.getString("type");
			int uid = jsonObject.getInt("uid");
			String nick = jsonObject.getString("nick");

			// An unrecognised type string falls back to personal. A missing key or a uid that is
			// not an integer throws JSONException and goes to the catch.
			int type = QRCODE_PERSONAL;
			if (myType.equals("QRCode_Personal")) {
				type = QRCODE_PERSONAL;
			} else if (myType.equals("QRCode_Group")) {
				type = QRCODE_GROUP;
			}
			
			codeData.setType(type);
			codeData.setNick(nick);
			codeData.setUid(uid);
			// An empty otherMessage marks a successful parse, because the catch stores the raw
			// text there instead.
			codeData.setOtherMessage("");
		} catch (JSONException | IllegalArgumentException e) {
			// On unreadable Base64 or JSON the other fields keep their defaults and the raw scan text is
			// kept here.
			codeData.setOtherMessage(resultString);
			e.printStackTrace();
		}
		return codeData;
	}

}
