/*
 * Holds the server address, API prefix and signing key, plus a debug flag and a picture directory.
 * It also turns text into a black-and-white QR bitmap.
 */
package com.quabezo.park.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yy.utils.YYSDCardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置（服务器地址、签名密钥、调试开关、图片目录）与二维码生成
 */
public class Utils {

	/** 调试日志开关，MyApplication 据此设置 LogUtils */
	public static boolean mDebug = false;

	/** 头像等图片的存放目录，以分隔符结尾：<SD卡>/OKPS/pic/ */
	public static String PIC_PATH = YYSDCardUtils.getSDCardPath() + File.separator + "OKPS"
			+ File.separator + "pic" + File.separator;

	static {
		// 相册选图后裁剪结果直接写到 PIC_PATH 下，目录须事先存在
		if (YYSDCardUtils.isExistSDCard()) {
			// The result of mkdirs is not checked. Without an SD card the directory is not created
			// at all.
			new File(PIC_PATH).mkdirs();
		}
	}

	/**
	 * Requested side length of the QR image in pixels.
	 */
	private static final int QR_SIZE = 400;

	/** 网页地址的根，以 "/" 结尾 */
	public static String getHost() {
		return "http://api.carpark.example/";
	}

	/** 接口地址，以 "?" 结尾，后面直接拼参数 */
	public static String getHostApi() {
		// For example, it yields the host followed by "api?", and parameters are appended straight
		// after it.
		return getHost() + "api?";
	}

	/** 签名密钥：sign = md5(参数串 + 密钥) */
	public static String getMD5Key() {
		return "quabezo-park-sign-key";
	}

	/**
	 * 生成内容的二维码图片（黑白），失败返回 null
	 */
	public static Bitmap createQRImage(String content) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			// Width and height are read from the matrix rather than from QR_SIZE, so the bitmap
			// always matches what the encoder produced.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row. With a width of 400, the module at x=3, y=2
					// lands at index 803. Set modules become opaque black and the rest opaque
					// white.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
