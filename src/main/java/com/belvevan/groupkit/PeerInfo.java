package com.belvevan.groupkit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the information encoded in QR codes used to invite peers.
 */
public class PeerInfo {
	// Fields that are stored in barcode for a peer
	private static final String PEER_ID_KEY = "pid";
	private static final String PEER_DISPLAY_NAME_KEY = "dnm";
	private static final String PEER_DISCOVERY_INFO_KEY = "dsc";

	/**
	 * A QR payload is this prefix followed by a JSON object, for example
	 * detour:{"pid":"abc","dnm":"Ann"}. Both parse methods require the prefix.
	 */
	private static final String STRING_PREFIX = "detour:";
	private final String peerId;
	private final String displayName;
	@SuppressWarnings("WeakerAccess")
	private final Map<String, Object> discoveryInfo;

	// Constructor
	public PeerInfo(String peerId, String displayName, Map<String, Object> discoveryInfo) {
		this.peerId = peerId;
		this.displayName = displayName;
		this.discoveryInfo = discoveryInfo;
	}

	/**
	 * Returns if a QR string is valid.
	 * @param qrString
	 * @return True if passed QR string can be parsed to a peerInfo object
	 */
	public static boolean isValidQRString(String qrString) {
		// Returns false for a wrong prefix, malformed JSON, a "pid" that is missing or not a string,
		// or a "dnm" or "dsc" that fromQRString cannot cast. qrString itself must be non-null.
		try {
			if (qrString.startsWith(STRING_PREFIX)) {
				String jsonString = qrString.substring(STRING_PREFIX.length());
				Map<String, Object> barcodeData = new Gson().fromJson(jsonString, new TypeToken<HashMap<String, Object>>(){}.getType());
				// Gson returns null for empty JSON text, hence the null check.
				if (barcodeData == null) return false;
				Object displayName = barcodeData.get(PEER_DISPLAY_NAME_KEY);
				Object discoveryInfo = barcodeData.get(PEER_DISCOVERY_INFO_KEY);
				return barcodeData.get(PEER_ID_KEY) instanceof String
					&& (displayName == null || displayName instanceof String)
					&& (discoveryInfo == null || discoveryInfo instanceof Map);
			}
		} catch (JsonSyntaxException e) {
			return false;
		}

		return false;
	}

	/**
	 * Create a peerInfo object from a stringified version.  
	 * @param qrString
	 */
	public static PeerInfo fromQRString(String qrString) {
		// Nothing is validated here, so call isValidQRString first. The casts expect pid and dnm
		// to be strings and dsc to be a JSON object.
		if (qrString.startsWith(STRING_PREFIX)) {
			String jsonString = qrString.substring(STRING_PREFIX.length());
			Map<String, Object> barcodeData = new Gson().fromJson(jsonString, new TypeToken<HashMap<String, Object>>(){}.getType());
			return new PeerInfo(
				(String)barcodeData.get(PEER_ID_KEY),
				(String)barcodeData.get(PEER_DISPLAY_NAME_KEY),
				(Map<String, Object>)barcodeData.get(PEER_DISCOVERY_INFO_KEY)
			);
		}

		return null;
	}

	/**
	 * Create a bitmap for the peer
	 * @param width
	 * @param height
	 * @return A bitmap of the peer's QR code
	 */
	public Bitmap createBitmap(int width, int height) {
		String qrString = toQRString(peerId, displayName, discoveryInfo);

		// Set up the encoder
		Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
		// UTF-8 keeps non-ASCII display names intact in the code.
		hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		// Write bits to the bit matrix using MultiFormatWriter
		final MultiFormatWriter mutliFormatWriter =  new MultiFormatWriter();
		BitMatrix bitMatrix;
		try {
			// The bitmap takes its size from the matrix rather than from width and height, because
			// the QR writer can return a larger matrix than requested.
			bitMatrix = mutliFormatWriter.encode(qrString, BarcodeFormat.QR_CODE, width, height, hintMap);
		} catch (Exception exception) {
			Log.e("GroupKit", "Could not generate barcode for peer:" + qrString, exception);
			// Returns null when encoding fails, so callers must check.
			return null;
		}

		// Get the bits from the bit matrix to generate the mask
		final int bitMatrixWidth = bitMatrix.getWidth();
		final int bitMatrixHeight = bitMatrix.getHeight();

		// Generate a bitmap from the black and white bits in the bit matrix
		final int[] bmpPixels = new int[bitMatrixWidth * bitMatrixHeight];
		for (int y = 0; y < bitMatrixHeight; y++) {
			// Pixels are stored row-major: (x, y) sits at y*width+x. With width 200, (5, 2) lands
			// at 405.
			final int offset = y * bitMatrixWidth;
			for (int x = 0; x < bitMatrixWidth; x++) {
				bmpPixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}

		final Bitmap bmp = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
		// The stride equals the matrix width because rows are packed with no padding.
		bmp.setPixels(bmpPixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);

		return bmp;
	}

	// Stringify the peer info
	private static String toQRString(String peerId, String displayName, Map<String, Object> discoveryInfo) {
		Map<String, Object> barcodeData = new HashMap<>();
		barcodeData.put(PEER_ID_KEY, peerId);
		barcodeData.put(PEER_DISPLAY_NAME_KEY, displayName);
		// When discoveryInfo is null the key is left out, and fromQRString then reads back null
		// for it.
		if (discoveryInfo != null)
			barcodeData.put(PEER_DISCOVERY_INFO_KEY, discoveryInfo);

		return STRING_PREFIX + new Gson().toJson(barcodeData);
	}

	// Accessors
	public String getPeerId() { return peerId; }
	public String getDisplayName() { return displayName; }
	public Map<String, Object> getDiscoveryInfo() { return discoveryInfo; }
}
