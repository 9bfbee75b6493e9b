/*
 * Finds the peaks and points that can be seen from an observer position and ranks them as labels
 * for the current view. loadGeoTiles reads 1° terrain tiles around the observer into one grid of
 * shorts and decrypts each tile's attached peak list into peakListText. loadPeakData parses that
 * text, plus an optional user file, into entries sorted by distance and filtered by the settings.
 * selectNearbyPeaks sorts them again into sortedSlots and can drop peaks hidden behind nearer high
 * peaks or terrain, and buildPeakWindow projects what is left through the device attitude and
 * field of view into the window array. refreshIfMoved and refreshFromSettings run these steps in
 * that order, one from the live position fields and one from the saved settings position. The
 * methods pass results through public fields, and several of them overwrite the shared startPoint,
 * endPoint and lastGeodesic, so the call order matters.
 */
package app.ui;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.os.Environment;
import android.util.Base64;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the loaded terrain grid, the parsed peak list and the ranked label window as mutable
 * public state, and a reload overwrites all of them; computing is true while a refresh loads tiles
 * and peaks.
 */
public final class PeakFinder {
	/**
	 * Grid rows: 360 per 1° tile row between northBound and southBound, so an area five tiles high
	 * gives 1800 rows.
	 */
	public int rowCount;
	/**
	 * Whole-degree outer bounds of elevationGrid, set at the end of loadGeoTiles. Lookups map a
	 * point to row (lat - northBound) * rowCount / (southBound - northBound) and column (lon -
	 * westBound) * colCount / (eastBound - westBound), and count latitudes on either bound and
	 * longitudes at or past eastBound as outside.
	 */
	public double westBound;
	public double northBound;
	public double eastBound;
	public double southBound;
	/**
	 * Working edges of the load area in degrees, taken from the corner geodesics and then trimmed.
	 * eastEdge can exceed 180 and westEdge can drop below -180 when the area crosses the 180°
	 * meridian.
	 */
	public double westEdge;
	public double northEdge;
	public double eastEdge;
	public double southEdge;
	/**
	 * Terrain heights indexed [row][column], with row 0 at the north bound and column 0 at the
	 * west bound; cells of missing tiles or non-height tiles hold -9999.
	 */
	public short[][] elevationGrid;
	/**
	 * Magnetic declination in degrees at the observer, as given by
	 * android.hardware.GeomagneticField.
	 */
	public float declination;
	/**
	 * Scratch results of the latest geodesic computation. loadGeoTiles, buildPeakWindow and both
	 * visibility tests overwrite them.
	 */
	public GeodeticCurve lastGeodesic;
	public GlobalCoordinates startPoint;
	public GlobalCoordinates endPoint;
	/**
	 * Decrypted peak lists of all loaded tiles joined together, one tab-separated entry per line;
	 * each loadGeoTiles resets it to empty.
	 */
	public String peakListText;
	/**
	 * External-storage path of the optional user point file, set again on each loadPeakData.
	 */
	public String userFilePath;
	/**
	 * Lower limit for the eye height in refreshIfMoved; the ground height under the observer wins
	 * when it is higher.
	 */
	public double minAltitude;
	/**
	 * Ground height under the live observer, read from elevationGrid, or -9999 when the observer
	 * is outside the grid.
	 */
	public double minElevation;
	/**
	 * Eye height that refreshIfMoved passes to filtering, visibility and projection.
	 */
	public double observerHeight;
	public float accuracy;
	/**
	 * Time passed to GeomagneticField for the declination in refreshIfMoved.
	 */
	public long timeMillis;
	/**
	 * Parsed peaks in ascending distance order; only the first entryCount slots are valid.
	 */
	public PeakEntry[] entries;
	/**
	 * Visible peaks in ascending Vincenty distance. Each slot keeps an entries index in count and
	 * the distance in scale, and only the first visibleCount slots are used.
	 */
	public MeasurementValues[] sortedSlots;
	/**
	 * Entries index of a visible peak 30 m or nearer to the observer, or -1 when there is none;
	 * buildPeakWindow sets it.
	 */
	public int nearestIndex;
	public int colCount;
	public String stateTrace = "";
	/**
	 * Forces the next refresh to reload tiles and peaks; it is cleared once that reload finishes.
	 */
	public boolean needsRefresh;
	/**
	 * While true, neither refresh method reloads data, but both still rebuild the window.
	 */
	public boolean locked;
	/**
	 * 0 normally, -18 when the load area reaches west past -180° and 18 when it reaches east past
	 * 180°. loadPeakData uses it to move peaks near the far side of the meridian by 360°, so their
	 * longitudes fall in the grid's continuous range.
	 */
	public byte wrapShift;
	/**
	 * Result of interpolateGeoidOffset. refreshFromSettings subtracts it from the settings
	 * altitude, and refreshIfMoved subtracts it from the live altitude for the declination. It
	 * stays 0 until first set.
	 */
	public float geoidOffset;
	public boolean computing;
	/**
	 * currentTileFound tells whether the tile holding the observer exists, and tilesFound whether
	 * any tile in the area exists. Both start true, and each loadGeoTiles clears them and then
	 * sets them again per existing file.
	 */
	public boolean currentTileFound;
	public boolean tilesFound;
	public final GlobalVariable settings;
	public final Context context;
	/**
	 * Number of valid slots in entries and in sortedSlots.
	 */
	public int entryCount;
	public int visibleCount;
	/**
	 * Segment ends that buildPeakWindow sets in merged mode: window[0, pointCount) is the front,
	 * [pointCount, slotCount) the middle and [slotCount, tailCount) the tail. The other sort modes
	 * use only tailCount.
	 */
	public int tailCount;
	public int slotCount;
	public int pointCount;
	/**
	 * Directory that holds the .geo tiles, named by formatTileName.
	 */
	public final String tileDirPrefix;
	/**
	 * Longitude of the last peak load. Its start value of -99999 makes the first refreshIfMoved
	 * with a real longitude reload.
	 */
	public double lastLon;
	/**
	 * Live observer position, set from outside the class; each field is -99999 until then.
	 */
	public double longitude;
	public double latitude;
	public double altitude;
	/**
	 * Fixed buffer of 100 label slots, so settings.maxLabels must not exceed 100 for
	 * buildPeakWindow to stay in range.
	 */
	public final PointParams[] window;
	/**
	 * isVisibleBetween uses geodesicSolver for the nearer peak and altSolver for the farther one;
	 * the other methods use geodesicSolver alone.
	 */
	public final GeodeticCalculator geodesicSolver;
	public final GeodeticCalculator altSolver;
	public final Ellipsoid ellipsoid;
	/**
	 * Second geo-file helper. Each reload resets its state and drops its grid, and each refresh
	 * calls ensureGeoFile with the observer position.
	 */
	public final GeoFileManager overlay;
	/**
	 * Mutable key text for decryptTileData: the constructor builds it from the seed, and each
	 * decryption overwrites three of its characters.
	 */
	public final StringBuffer keyBuffer;

	/**
	 * @param ctx
	 * @param keySeed 解密地形檔附帶資料所用金鑰的基底字串
	 */
	public PeakFinder(Context ctx, String keySeed) {
		// Both found flags start true, so they read as found until the first load clears them.
		needsRefresh = false;
		locked = false;
		wrapShift = 0;
		geoidOffset = 0f;
		computing = false;
		currentTileFound = true;
		tilesFound = true;
		// The application object must be a GlobalVariable; any other application class throws
		// ClassCastException here.
		settings = (GlobalVariable) ctx.getApplicationContext();
		context = ctx;
		entryCount = 0;
		visibleCount = 0;
		tailCount = 0;
		slotCount = 0;
		pointCount = 0;
		tileDirPrefix = settings.Path_Debug + "/Peakview/Geo300/";
		lastLon = -99999;
		longitude = -99999;
		latitude = -99999;
		altitude = -99999;
		int a;
		// All 100 slots are filled up front because buildPeakWindow's tail append reuses the
		// object already stored at window[tailCount].
		window = new PointParams[100];
		for (a = 0; a < 100; a++) {
			window[a] = new PointParams();
		}
		geodesicSolver = new GeodeticCalculator();
		altSolver = new GeodeticCalculator();
		ellipsoid = Ellipsoid.WGS84;
		overlay = new GeoFileManager(ctx);

		/**
		 * 加解密用
		 */
		String temp = keySeed + Integer.toString(36);
		keyBuffer = new StringBuffer(temp);
		// The seed gets Integer.toString(36) appended and its character at index 11 replaced. The
		// seed therefore needs at least 10 characters here, and at least 13 for decryptTileData,
		// which writes index 14; shorter seeds throw StringIndexOutOfBoundsException.
		keyBuffer.setCharAt(11, '&');
	}

	/**
	 * 由經緯度取map上相應之檔名
	 * @param longitude 負數表示西經正數表示東經
	 * @param latitude	負數表示南緯正數表示北緯
	 * @return		格式如 n34e120 表示緯度介於34至35間，經度介於120至121間
	 */
	public static String formatTileName(int longitude, int latitude) {

		// Longitude is brought into [-180, 180) with a single 360° step, so inputs from -540 to
		// 539 map correctly.
		if (longitude < -180) {
			longitude = longitude + 360;// 跨國界180
		}

		if (longitude >= 180) {
			longitude = longitude - 360;// 跨國界180
		}

		// Latitude is clamped to [-90, 89], so every input yields a valid tile row name.
		if (latitude >= 90) {
			latitude = 89;
		}

		if (latitude < -90) {
			latitude = -90;
		}
		// Example: (120, 23) gives "n23e120", (-5, -3) gives "s03w005", and (181, 90) gives
		// "n89w179".
		String label = "";

		if (latitude >= 0) {
			label = label + String.format("n%02d", latitude);
		} else {
			label = label + String.format("s%02d", -latitude);
		}

		if (longitude >= 0) {
			label = label + String.format("e%03d", longitude);
		} else {
			label = label + String.format("w%03d", -longitude);
		}

		return label;
	}

	/**
	 *
	 * @param aLon 第一點的經緯度
	 * @param aLat
	 * @param bLon 第二點的經緯度
	 * @param bLat
	 * @return 回傳兩地之間最短的大圓距離（公尺）
	 */
	// Spherical Law of Cosines
	public static double greatCircleDistance(double aLon, double aLat, double bLon, double bLat) {
		// Central angle = acos(sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ), multiplied by a sphere
		// radius of 6,371,000 m. Each point is given longitude first. Example: two equator points
		// 1° apart give 0.017453 rad, about 111,195 m.
		double bLatRad = bLat * Math.PI / 180.0;
		double aLatRad = aLat * Math.PI / 180.0;
		double sin1 = Math.sin(aLatRad) * Math.sin(bLatRad);
		double cos1 = Math.cos(aLatRad) * Math.cos(bLatRad);
		double cos2 = Math.cos(aLon * Math.PI / 180.0 - bLon * Math.PI / 180.0);
		double s = cos2 * cos1 + sin1;
		s = Math.acos(s) * 6.371E6;
		return s;
	}

	// Vincenty's formulae 考慮旋轉橢球體之測地線長
	public static double vincentyDistance(double aLon, double aLat, double bLon, double bLat) {
		// Inverse Vincenty solution on WGS-84. lambda, the longitude difference on the auxiliary
		// sphere, is iterated from L until it changes by at most 1e-12, and a series in uSq then
		// turns the final sigma into the distance b * A * (sigma - deltaSigma). Each point is
		// given longitude first.
		final double a = 6378137, b = 6356752.314245, f = 1 / 298.257223563;  // WGS-84 ellipsoid
		double L = Math.toRadians(bLon - aLon), U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(aLat))),
		U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(bLat))),
		sinU1 = Math.sin(U1), cosU1 = Math.cos(U1), sinU2 = Math.sin(U2), cosU2 = Math.cos(U2), lambda = L,
		lambdaP, sinLambda, cosLambda;

		double sinSigma;
		double cosSqAlpha, cos2sigma_m, cosSigma;
		double sigma, sinAlpha, c;
		double uSq, a2, b2, A, B, deltaSigma;
		double v;

		// Caps the iteration at 100 rounds; points that do not converge, which can happen for
		// near-antipodal pairs, return NaN.
		int loopLimit = 100;

		while (true) {
			sinLambda = Math.sin(lambda);
			cosLambda = Math.cos(lambda);
			sinSigma = Math.sqrt((cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda)
					+ (cosU2 * sinLambda) * (cosU2 * sinLambda));
			if (sinSigma == 0) {
				return 0;  // co-incident points
			}
			cosSigma = cosLambda * (cosU1 * cosU2) + sinU1 * sinU2;
			sigma = Math.atan2(sinSigma, cosSigma);
			sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			cos2sigma_m = cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
			if (Double.isNaN(cos2sigma_m)) {
				cos2sigma_m = 0;  // equatorial line: cosSqAlpha=0
			}
			c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
			lambdaP = L + (1 - c) * f * sinAlpha
			* (sigma + c * sinSigma * (cos2sigma_m + c * cosSigma * (-1 + 2 * cos2sigma_m * cos2sigma_m)));

			// The convergence break comes before the decrement, so loopLimit reaches 0 only after
			// 100 rounds without convergence.
			if (!(Math.abs(lambdaP - lambda) > 1e-12)) {
				break;
			}
			loopLimit = loopLimit - 1;
			if (!(loopLimit > 0)) {
				break;
			}
			lambda = lambdaP;
		}

		if (loopLimit == 0) {
			// formula failed to converge
			return Double.NaN;
		}

		// uSq is cos² of the equatorial azimuth times (a² - b²) / b²; A and B are the series
		// coefficients that correct sigma for the flattening.
		uSq = cosSqAlpha * (a * a - b * b) / (b * b);
		a2 = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		b2 = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		A = a2;
		B = b2;
		deltaSigma = B * sinSigma * (cos2sigma_m + B / 4 * (cosSigma * (-1 + 2 * cos2sigma_m * cos2sigma_m) - B / 6 * cos2sigma_m * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2sigma_m * cos2sigma_m)));

		v = b * A * (sigma - deltaSigma);
		return v;            // metres

	}

	/**
	 * 兩個角度（度）之差，結果落在 -180 至 +180 度間
	 * @param from 起始角度
	 * @param to 目標角度
	 * @return to - from
	 */
	public static double wrapAngleDelta(double from, double to) {
		// Only one 360° step is applied, so only differences within ±540 end in [-180, 180].
		// Example: from 350 to 10 gives -340, which wraps to 20; from 10 to 350 gives 340, which
		// wraps to -20.
		double delta = to - from;
		if (delta > 180.0) {
			delta -= 360.0;
		} else if (delta < -180.0) {
			delta = to + 360.0 - from;
		}
		return delta;
	}


	/**
	 * 以圖塊座標組成金鑰，解密圖塊附帶的山峰資料
	 */
	public final String decryptTileData(int latitude, int longitude, String cipherText) {
		// Mixes the tile's latitude and longitude into fixed positions of keyBuffer, then uses the
		// buffer's bytes in the platform default charset as an AES key to decrypt the Base64 text.
		// AES keys must be 16, 24 or 32 bytes long, so the buffer length decides whether init
		// succeeds. The result is the tile's plain peak list, or "" on any failure, which
		// loadGeoTiles then appends as nothing.
		char latChar = (char) ((latitude + 90) * 7 % 123 + 5);
		char lonChar = (char) ((longitude + 180) * 13 / 5 % 64 + 2);
		// The writes go into the shared buffer, so each call leaves its tile's characters in place
		// until the next call.
		StringBuffer keyBuffer = this.keyBuffer;
		keyBuffer.setCharAt(7, '*');
		keyBuffer.setCharAt(8, latChar);
		keyBuffer.setCharAt(14, lonChar);

		try {
			SecretKeySpec key = new SecretKeySpec(String.valueOf(keyBuffer).getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Any failure, such as a wrong key size or bad padding, yields an empty string.
			return new String(cipher.doFinal(Base64.decode(cipherText.getBytes(), Base64.DEFAULT)));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 由 0.25 度網格的大地水準面高度表做雙線性內插
	 * @param lon 目標的經緯度
	 * @param lat
	 * @return 高度差，超出範圍時回傳 -9996
	 * @throws IOException
	 */
	public final float interpolateGeoidOffset(double lon, double lat) throws IOException {
		// Negative longitudes are moved into [0, 360) for a 0.25° table of 1440 columns. The raw
		// resource holds big-endian shorts, as read by DataInputStream, in hundredths, with row 0
		// at 90° N and 1440 values (2880 bytes) per row.
		if (lon < 0) {
			lon += 360.0;
		}
		if (!(lon < 0) && !(lon >= 360.0) && !(lat < -90.0) && !(lat > 90.0)) {
			// Example: lat 23.6 and lon 120.3 give northIdx (90 - 23.6) / 0.25 = 265.6 → 265 and
			// leftIdx 481.2 → 481. The cell then spans 23.75 to 23.5 N and 120.25 to 120.5 E.
			int northIdx = (int) ((90 - lat) / 0.25d);
			if (lat <= -90) northIdx = 719;// (90--90)/0.25=720 out of range
			int leftIdx = (int) (lon / 0.25d);
			int rightIdx = leftIdx + 1;
			if (lon >= 359.75) {
				// 最東一欄的右側接回經度 0
				leftIdx = 1439;
				rightIdx = 0;
			}
			double northLat = 90 - northIdx * 0.25d;
			double leftLon = leftIdx * 0.25d;

			DataInputStream dStream = new DataInputStream(
					new BufferedInputStream(
							context.getResources().openRawResource(
									R.raw.elevoffs)));

			// get surrounding corners' elevation from map file
			double elevLTop;
			double elevLBtm;
			double elevRTop;
			double elevRBtm;
			if (leftIdx < rightIdx) {
				// The left-top corner sits at byte (row * 1440 + column) * 2. After two shorts are
				// read, skipping 2876 bytes lands on the same column one row south, since 4 + 2876
				// = 2880.
				dStream.skip((northIdx * 1440 + leftIdx) * 2);
				elevLTop = dStream.readShort(); // Left-Top elev * 100
				elevLTop = elevLTop / 100;
				elevRTop = dStream.readShort(); // Right-Top elev * 100
				elevRTop = elevRTop / 100;
				dStream.skip(2876); // skip to lft btm corner
				elevLBtm = dStream.readShort(); // Left-Bottom elev * 100
				elevLBtm = elevLBtm / 100;
				elevRBtm = dStream.readShort(); // Right-Bottom elev * 100
				elevRBtm = elevRBtm / 100;
			} else {
				// For the wrap column the east neighbour is column 0. The reads therefore take
				// column 0 and then column 1439 of the row, then the same pair of the next row,
				// each 2876-byte skip crossing from one end of a row to the other.
				dStream.skip(northIdx * 2880);
				elevRTop = dStream.readShort(); // Right-Top elev * 100 (column 0)
				elevRTop = elevRTop / 100;
				dStream.skip(2876); // skip to the last column of the same row
				elevLTop = dStream.readShort(); // Left-Top elev * 100
				elevLTop = elevLTop / 100;
				elevRBtm = dStream.readShort(); // Right-Bottom elev * 100 (column 0)
				elevRBtm = elevRBtm / 100;
				dStream.skip(2876); // skip to the last column of the next row
				elevLBtm = dStream.readShort(); // Left-Bottom elev * 100
				elevLBtm = elevLBtm / 100;
			}

			dStream.close();

			// Example continued: dPctE = (120.3 - 120.25) / 0.25 = 0.2 and dPctS = (23.75 - 23.6)
			// / 0.25 = 0.6. The left-bottom corner then weighs 0.8 * 0.6 = 0.48 and the right-top
			// corner 0.2 * 0.4 = 0.08.
			double dPctE = (lon - leftLon) / 0.25d; // percentage to East side
			double dPctS = (northLat - lat) / 0.25d; // percentage to South side
			double dPctW = 1.0 - dPctE;
			double dPctN = 1.0 - dPctS;

			// bilinear interpolation
			return (float) (dPctW * dPctN * elevLTop + (dPctE * dPctN * elevRTop + (dPctE * dPctS * elevRBtm + dPctW * dPctS * elevLBtm)));
		}
		// Returned for latitudes beyond ±90 and for longitudes that stay outside [0, 360) after
		// the shift, such as values below -360.
		return -9996.0F;
	}

	/**
	 * 觀測點移動或要求重算時重新載入地形與山峰，並更新視窗內的山峰
	 */
	public final void refreshIfMoved(float[] attitude, float[] angleOffset) {
		// Reloads only when not locked and either needsRefresh is set or longitude exceeds lastLon
		// by more than 9999. With lastLon starting at -99999, the second case holds on the first
		// call after a real longitude arrives, and loadPeakData then stores that longitude in
		// lastLon. While longitude is still -99999 the difference is 0, so no load happens.
		if (!locked && (needsRefresh || longitude - lastLon > 9999.0)) {
			computing = true;
			overlay.state = 0;
			overlay.elevationGrid = null;
			try {
				// IOExceptions from the tile load and from the geoid table are swallowed, so a
				// failed load keeps whatever grid cells and peak text were read before the
				// failure.
				loadGeoTiles(longitude, latitude);
			} catch (IOException e) {
			}
			try {
				geoidOffset = interpolateGeoidOffset(longitude, latitude);
			} catch (IOException e) {
			}
			// The declination uses the live altitude minus geoidOffset and the time in timeMillis.
			declination = new GeomagneticField((float) latitude,
					(float) longitude,
					(float) altitude - geoidOffset, timeMillis).getDeclination();
			// -9999 means the observer is outside the grid, and minAltitude then decides the
			// observer height. Example: bounds 25 to 22 N with 1080 rows and latitude 23.6 give row
			// (23.6 - 25) * 1080 / (22 - 25) = 504.
			double groundElevation = -9999.0;
			if (!(longitude < westBound) && !(longitude >= eastBound)
					&& !(latitude <= southBound) && !(latitude >= northBound)) {
				groundElevation = elevationGrid
						[(int) ((latitude - northBound) * rowCount / (southBound - northBound))]
						[(int) ((longitude - westBound) * colCount / (eastBound - westBound))];
			}
			minElevation = groundElevation;
			// observerHeight is the higher of minAltitude and the ground. It is the observer height
			// used for filtering and visibility.
			if (minAltitude > groundElevation) {
				observerHeight = minAltitude;
			} else {
				observerHeight = groundElevation;
			}
			// loadPeakData has to run first because selectNearbyPeaks sorts and filters the
			// entries it builds; both take observerHeight as the eye height.
			loadPeakData(longitude, latitude, observerHeight);
			computing = false;
			selectNearbyPeaks(longitude, latitude, observerHeight);
			if (needsRefresh) {
				needsRefresh = false;
			}
		}

		// Runs on every call, even without a reload, so the window follows the current attitude
		// over the last loaded peaks.
		buildPeakWindow(attitude, angleOffset, longitude, latitude, observerHeight);
		overlay.ensureGeoFile(longitude, latitude, observerHeight);
	}

	/**
	 * 以設定中的觀測位置重算
	 */
	public final void refreshFromSettings(float[] attitude, float[] angleOffset) {
		// Unlike refreshIfMoved, this method reloads only on needsRefresh. Its eye height is
		// settings.LastAltitude minus geoidOffset, with no ground-height floor.
		if (needsRefresh && !locked) {
			computing = true;
			overlay.state = 0;
			overlay.elevationGrid = null;
			try {
				loadGeoTiles(settings.LastLongitude, settings.LastLatitude);
			} catch (IOException e) {
			}
			// The geoid table is read only in altitude mode 1; otherwise geoidOffset keeps its
			// previous value, which is 0 if it was never set.
			if (settings.altitudeMode == 1) {
				try {
					geoidOffset = interpolateGeoidOffset(settings.LastLongitude, settings.LastLatitude);
				} catch (IOException e) {
				}
			}
			// Here the declination uses the settings altitude without the geoid correction, and
			// the current clock time.
			declination = new GeomagneticField((float) settings.LastLatitude,
					(float) settings.LastLongitude,
					(float) settings.LastAltitude, System.currentTimeMillis()).getDeclination();
			loadPeakData(settings.LastLongitude, settings.LastLatitude, settings.LastAltitude - geoidOffset);
			selectNearbyPeaks(settings.LastLongitude, settings.LastLatitude, settings.LastAltitude - geoidOffset);
			if (needsRefresh) {
				needsRefresh = false;
			}
			computing = false;
		}

		// As in refreshIfMoved, the window is rebuilt on every call.
		buildPeakWindow(attitude, angleOffset, settings.LastLongitude, settings.LastLatitude,
				settings.LastAltitude - geoidOffset);
		overlay.ensureGeoFile(settings.LastLongitude, settings.LastLatitude,
				settings.LastAltitude - geoidOffset);

	}

	/**
	 * 判斷較近的山峰 A 是否未遮住山峰 B
	 * @return true 表示 B 可能可見
	 */
	public final boolean isVisibleBetween(double obsLon, double obsLat, double obsAlt,
			double lonA, double latA, double altA, double lonB, double latB, double altB) {
		// Tests whether the nearer peak A leaves the farther peak B in view. It first applies
		// cheap checks on raw degree differences and computes ellipsoidal geodesics only when
		// those checks cannot decide.
		double dLonA = lonA - obsLon;
		double dLatA = latA - obsLat;
		double dAltA = altA - obsAlt;
		double dLonB = lonB - obsLon;
		double dLatB = latB - obsLat;
		double dAltB = altB - obsAlt;

		// A 距離觀測點 300 公尺內不當作遮蔽
		if (Math.pow(Math.pow(dLatA, 2) + Math.pow(dLonA, 2), 0.5) * Math.PI / 180.0 * 6.371E6 <= 300.0) {
			return true;
		}
		double distA = Math.sqrt(Math.pow(dLatA, 2) + Math.pow(dLonA, 2));
		double distB = Math.sqrt(Math.pow(dLatB, 2) + Math.pow(dLonB, 2));
		// A peak farther away than B cannot hide it.
		if (distA > distB) {
			return true;
		}
		// 方向相差超過 5 度
		if (Math.acos((dLatA * dLatB + dLonA * dLonB) / (distA * distB)) > 0.08726646259971647) {
			return true;
		}
		// Compares elevation slopes by cross-multiplying: B shows above A when dAltB / distB >
		// dAltA / distA. Example: A at 0.01° and 100 m above the eye, B at 0.02° and 300 m above:
		// 0.01 * 300 = 3 > 0.02 * 100 = 2, so B is visible.
		if (distA * dAltB > distB * dAltA) {
			return true;
		}
		// From here on the shared startPoint, endPoint and lastGeodesic fields are overwritten.
		startPoint = new GlobalCoordinates(obsLat, obsLon);
		GlobalCoordinates pointA = new GlobalCoordinates(latA, lonA);
		endPoint = new GlobalCoordinates(latB, lonB);
		GeodeticCurve curveA = geodesicSolver.calculateGeodeticCurve(ellipsoid, startPoint, pointA);
		lastGeodesic = curveA;
		GeodeticCurve curveB = altSolver.calculateGeodeticCurve(ellipsoid, startPoint, endPoint);
		// azimuthDelta is B's bearing minus A's, in [-180, 180].
		double azimuthDelta = wrapAngleDelta(curveA.getAzimuth(), curveB.getAzimuth());
		double deltaRad = Math.PI * azimuthDelta / 180.0;
		double sin = Math.sin(deltaRad);
		double distanceB = curveB.getEllipsoidalDistance();
		double projected = Math.cos(deltaRad) * distanceB;
		// B is projected onto A's range along A's direction with ratio = distA / (cos Δ * distB).
		// scaledAltB is B's height above the eye at that range, and lateral works out to distA *
		// tan Δ, B's sideways offset there, which is negative when Δ is negative.
		double ratio = curveA.getEllipsoidalDistance() / projected;
		double lateral = sin * distanceB * ratio;
		double scaledAltB = dAltB * ratio;
		// Both branches keep B visible when scaledAltB + |lateral| >= dAltA, so a sideways offset
		// counts like extra height above A's top.
		if (azimuthDelta < 0.0) {
			return !(lateral - scaledAltB > -dAltA);
		}
		return !(scaledAltB + lateral < dAltA);
	}

	/**
	 * 沿測地線逐步取樣地形，判斷目標是否被地形遮住
	 * @return true 表示可見
	 */
	public final boolean isVisibleAlongPath(double obsLon, double obsLat, double obsAlt, double treeLon, double treeLat, double treeAlt) {
		// Tests the line of sight from the observer to a target over elevationGrid. Each sample's
		// line height is interpolated linearly between obsAlt and treeAlt, and the target counts
		// as hidden once any sampled cell is higher. Overwrites startPoint, endPoint and
		// lastGeodesic.
		startPoint = new GlobalCoordinates(obsLat, obsLon);
		endPoint = new GlobalCoordinates(treeLat, treeLon);
		GeodeticCurve curve = geodesicSolver.calculateGeodeticCurve(ellipsoid, startPoint, endPoint);
		lastGeodesic = curve;
		double treeAngle = curve.getAzimuth();
		// -1 marks a point outside the grid. Row 0 is the north bound, so the south bound itself
		// would be row rowCount and counts as outside.
		int obsCol = !(obsLon < westBound) && !(obsLon >= eastBound)
				? (int) ((obsLon - westBound) * colCount / (eastBound - westBound)) : -1;
		int obsRow = !(obsLat <= southBound) && !(obsLat >= northBound)
				? (int) ((obsLat - northBound) * rowCount / (southBound - northBound)) : -1;
		int treeCol = !(treeLon < westBound) && !(treeLon >= eastBound)
				? (int) ((treeLon - westBound) * colCount / (eastBound - westBound)) : -1;
		int treeRow = !(treeLat <= southBound) && !(treeLat >= northBound)
				? (int) ((treeLat - northBound) * rowCount / (southBound - northBound)) : -1;
		// 取樣點每輪加密一倍，直到間距小於 300 公尺
		float aerial = 0.5f;
		// Each pass samples the odd multiples of aerial, which are the midpoints not yet tested:
		// 0.5, then 0.25 and 0.75, then 0.125, 0.375 and so on. Example: a 2000 m path runs the
		// passes at 0.5 and at 0.25 and 0.75, then stops because 2000 * 0.125 = 250 < 300. At
		// least one pass always runs, so even a short path has its midpoint tested.
		do {
			for (float i = aerial; i < 1.0F; i += aerial * 2.0F) {
				GlobalCoordinates fraction = geodesicSolver.calculateEndingGlobalCoordinates(ellipsoid, startPoint, treeAngle, curve.getEllipsoidalDistance() * i);
				double sampleLon = fraction.getLongitude();
				double sampleLat = fraction.getLatitude();
				double sampleAlt = (treeAlt - obsAlt) * i + obsAlt;
				int sampleCol = !(sampleLon < westBound) && !(sampleLon >= eastBound)
						? (int) ((sampleLon - westBound) * colCount / (eastBound - westBound)) : -1;
				int sampleRow = !(sampleLat <= southBound) && !(sampleLat >= northBound)
						? (int) ((sampleLat - northBound) * rowCount / (southBound - northBound)) : -1;
				// Samples outside the grid are skipped, and -9999 no-data cells never rise above a
				// sample height greater than -9999.
				if (sampleCol != -1 && sampleRow != -1) {
					// 與觀測點或目標同一格時視為可見
					if (sampleCol == obsCol && sampleRow == obsRow || sampleCol == treeCol && sampleRow == treeRow) {
						// This ends the whole check, so once a sample falls in an end cell the
						// remaining samples are not tested.
						return true;
					}
					// Grid heights and sampleAlt are compared directly, with no earth-curvature
					// term.
					if (elevationGrid[sampleRow][sampleCol] > sampleAlt) {
						return false;
					}
				}
			}
			aerial = aerial / 2.0F;
		} while (!(curve.getEllipsoidalDistance() * aerial < 300.0));
		return true;
	}

	/**
	 * 依距離排序已載入的山峰，並在需要時剔除被遮蔽者
	 */
	public final void selectNearbyPeaks(double obsLon, double obsLat, double minAlt) {
		// Builds sortedSlots by insertion sort of all entryCount entries by Vincenty distance from
		// the observer. A new item goes before the first strictly farther one, so equal distances
		// keep load order.
		sortedSlots = null;
		sortedSlots = new MeasurementValues[entryCount];
		visibleCount = 0;

		int i;
		for (i = 0; i < entryCount; i++) {
			PeakEntry entry = entries[i];
			float peakDist = (float) vincentyDistance(obsLon, obsLat, entry.lon, entry.lat);
			int j = 0;
			// The fresh object at index i is the target only when no item is farther. Otherwise
			// the items from j upward shift over it and a new object goes to j.
			sortedSlots[i] = new MeasurementValues();
			for (j = 0; j < i; j++) {
				if (!(sortedSlots[j].scale <= peakDist)) {
					for (int k = i; k > j; k--) {
						sortedSlots[k] = sortedSlots[k - 1];
					}
					sortedSlots[j] = new MeasurementValues();
					break;
				}
			}

			sortedSlots[j].count = i;
			sortedSlots[j].scale = peakDist;
		}

		// Without the hidden-peak setting every entry stays visible.
		visibleCount = i;

		/* Check lofty peaks to see if there is an intervening block */
		if (settings.invisiblePoint) {
			// First pass: peak B is dropped when any nearer peak A of kind 10 to 19 hides it
			// according to isVisibleBetween. Removal shifts the later slots down, and i-- checks
			// again the slot that moved into place.
			for (i = 0; i < visibleCount; i++) {
				for (int j = 0; j < i; j++) {
					PeakEntry entryA = entries[sortedSlots[j].count];
					/* Lofty? */
					if (entryA.kind / 10 == 1) {
						PeakEntry entryB = entries[sortedSlots[i].count];
						if (!isVisibleBetween(obsLon, obsLat, minAlt,
								entryA.lon, entryA.lat, entryA.elevation,
								entryB.lon, entryB.lat, entryB.elevation)) {
							for (int k = i + 1; k < visibleCount; k++) {
								sortedSlots[k - 1] = sortedSlots[k];
							}
							visibleCount--;
							i--;
							break;
						}
					}
				}
			}

			// Second pass: drops peaks whose terrain profile blocks them at eye height minAlt.
			for (i = 0; i < visibleCount; i++) {
				PeakEntry entry = entries[sortedSlots[i].count];
				vincentyDistance(obsLon, obsLat, entry.lon, entry.lat);
				entry = entries[sortedSlots[i].count];
				if (!isVisibleAlongPath(obsLon, obsLat, minAlt,
						entry.lon, entry.lat, entry.elevation)) {
					for (int k = i + 1; k < visibleCount; k++) {
						sortedSlots[k - 1] = sortedSlots[k];
					}
					visibleCount--;
					i--;
				}
			}
		}
	}

	/**
	 * 挑出落在畫面內的山峰並放入 window。
	 * sortMode 為 0 時 window 分三段：前段依水平偏差、中段依高度差、後段依距離排序，
	 * 前兩段各最多 maxLabels / 3 個，被擠出者改放入下一段；
	 * sortMode 為 1 至 4 時整個 window 依單一條件排序。
	 */
	public final void buildPeakWindow(float[] attitude, float[] offset, double obsLon, double obsLat, double minAlt) {
		// For each visible peak, computes its view angles from the geodesic to the observer and
		// from the attitude. It keeps peaks inside both fields of view and between 30 m and
		// distanceLimit km, and inserts them into window in the order priorityMode asks for.
		// window holds at most maxLabels entries, and the lowest-ranked one falls off when a
		// better one arrives.
		tailCount = 0;
		slotCount = 0;
		pointCount = 0;
		nearestIndex = -1;
		PointParams pushedFromFront = null;
		PointParams pushedFromMiddle = null;
		for (int i = 0; i < visibleCount; i++) {
			PeakEntry visibleEntry = entries[sortedSlots[i].count];
			float peakLon = visibleEntry.lon;
			float peakLat = visibleEntry.lat;
			double peakAlt = visibleEntry.elevation;
			float altitudeDiff = (float) (peakAlt - minAlt);
			startPoint = new GlobalCoordinates(obsLat, obsLon);
			endPoint = new GlobalCoordinates(peakLat, peakLon);
			lastGeodesic = geodesicSolver.calculateGeodeticCurve(ellipsoid, startPoint, endPoint);
			float peakAzimuth = (float) lastGeodesic.getAzimuth();
			// peakBearing is the azimuth relative to the heading attitude[0] + offset[0], wrapped
			// to [-180, 180]; pitchOffset is the view pitch built from attitude[2] and offset[2].
			float peakBearing = (float) wrapAngleDelta(attitude[0] + offset[0], peakAzimuth);
			float horizontalDistance = (float) lastGeodesic.getEllipsoidalDistance();
			float pitchOffset = (-attitude[2] + offset[2]) % 360.0F;

			double viewVertical = settings.verticalFov;
			double tanVertical = Math.tan(viewVertical * Math.PI / 360.0);
			// The vertical field seen at a bearing shrinks to 2 * atan(cos(bearing) * tan(fov /
			// 2)). Example: a 60° field at 30° off centre gives 2 * atan(0.866 * 0.577) = 2 *
			// atan(0.5) = 53.1°.
			double spanVertical = Math.toDegrees(Math.atan(Math.cos(peakBearing * Math.PI / 180.0) * tanVertical)) * 2.0;
			float rawPitch = (float) Math.toDegrees(Math.atan(altitudeDiff / horizontalDistance)) - pitchOffset;
			double viewHorizontal = settings.VisibleAngle_Horizontal_Default;
			double tanHorizontal = Math.tan(viewHorizontal * Math.PI / 360.0);
			double spanHorizontal = Math.toDegrees(Math.atan(Math.cos(rawPitch * Math.PI / 180.0) * tanHorizontal)) * 2.0;
			// distanceToCenter stretches the bearing by the nominal horizontal field over the
			// shrunken span. referenceScale applies the vertical ratio to the tangent of the
			// elevation angle. Both end in the degree units of the field checks below.
			float distanceToCenter = peakBearing * (float) (viewHorizontal / spanHorizontal);
			float referenceScale = (float) Math.toDegrees(Math.atan((float) (viewVertical / spanVertical) * altitudeDiff / horizontalDistance)) - pitchOffset;

			if (Math.abs(referenceScale) < settings.verticalFov / 2.0F
					&& Math.abs(distanceToCenter) < settings.VisibleAngle_Horizontal_Default / 2.0F
					&& horizontalDistance > 30
					&& horizontalDistance <= settings.distanceLimit * 1000.0F) {
				int peakIndex = sortedSlots[i].count;
				int sortMode = settings.priorityMode;
				if (sortMode == 0) {	// 0 = merged
					// 0: 尚未放入, 1: 已放入, 2: 前段擠出 pushedFromFront, 3: 中段擠出 pushedFromMiddle
					int stage = 0;
					// Only peaks within a ninth of the horizontal field from centre may enter the
					// front, which is ordered by |azimuthOffset|, closest to centre first.
					// Example: a 60° field gives a limit of 6.67°.
					if (Math.abs(distanceToCenter) < settings.VisibleAngle_Horizontal_Default / 9.0F) {
						int k = 0;
						while (k < pointCount && Math.abs(window[k].azimuthOffset) < Math.abs(distanceToCenter)) {
							k++;
						}
						if (k < pointCount) {
							// Front not full: the insert shifts the middle and tail up by one, so
							// pointCount, slotCount and tailCount all grow. If the window already
							// holds maxLabels, tailCount drops first so the last tail slot falls
							// off. Example: maxLabels 12 caps both the front and the middle at 4.
							if (pointCount < settings.maxLabels / 3) {
								if (tailCount == settings.maxLabels)
									tailCount--;
								for (int l = tailCount; l > k; l--)
									window[l] = window[l - 1];
								PointParams peak = new PointParams();
								window[k] = peak;
								peak.index = peakIndex;
								peak.azimuthOffset = distanceToCenter;
								peak.elevationAngle = referenceScale;
								peak.distance = horizontalDistance;
								peak.heightDiff = altitudeDiff;
								pointCount++;
								slotCount++;
								tailCount++;
								stage = 1;
							} else {
								// Front full: its last item leaves as pushedFromFront and the new
								// peak takes its ordered place, so the segment sizes stay the
								// same.
								int last = pointCount - 1;
								pushedFromFront = window[last];
								for (int l = last; l > k; l--)
									window[l] = window[l - 1];
								PointParams peak = new PointParams();
								window[k] = peak;
								peak.index = peakIndex;
								peak.azimuthOffset = distanceToCenter;
								peak.elevationAngle = referenceScale;
								peak.distance = horizontalDistance;
								peak.heightDiff = altitudeDiff;
								stage = 2;
							}
						} else if (pointCount < settings.maxLabels / 3) {
							if (tailCount == settings.maxLabels)
								tailCount--;
							for (int l = tailCount; l > pointCount; l--)
								window[l] = window[l - 1];
							PointParams peak = new PointParams();
							window[pointCount] = peak;
							peak.index = peakIndex;
							peak.azimuthOffset = distanceToCenter;
							peak.elevationAngle = referenceScale;
							peak.distance = horizontalDistance;
							peak.heightDiff = altitudeDiff;
							pointCount++;
							slotCount++;
							tailCount++;
							stage = 1;
						}
					}

					if (stage == 2) {
						// 前段擠出的點改放入中段
						int k = pointCount;
						// The middle is ordered by heightDiff, highest first. The displaced front
						// item is placed there like a new peak and can push the middle's last item
						// on to the tail.
						while (k < slotCount && window[k].heightDiff > pushedFromFront.heightDiff) {
							k++;
						}
						if (k < slotCount) {
							if (slotCount - pointCount < settings.maxLabels / 3) {
								if (tailCount == settings.maxLabels)
									tailCount--;
								for (int l = tailCount; l > k; l--)
									window[l] = window[l - 1];
								window[k] = pushedFromFront;
								slotCount++;
								tailCount++;
								stage = 1;
							} else {
								int last = slotCount - 1;
								pushedFromMiddle = window[last];
								for (int l = last; l > k; l--)
									window[l] = window[l - 1];
								window[k] = pushedFromFront;
								stage = 3;
							}
						} else if (slotCount - pointCount < settings.maxLabels / 3) {
							if (tailCount == settings.maxLabels)
								tailCount--;
							for (int l = tailCount; l > slotCount; l--)
								window[l] = window[l - 1];
							window[slotCount] = pushedFromFront;
							slotCount++;
							tailCount++;
							stage = 1;
						} else {
							// The middle is full and the pushed peak ranks last there, so it is
							// offered to the tail.
							pushedFromMiddle = pushedFromFront;
							stage = 3;
						}
					} else if (stage == 0) {
						// 中段依高度差排序
						int k = pointCount;
						// If the middle is full and the peak ranks last there, stage stays 0 and
						// the peak is offered to the tail.
						while (k < slotCount && window[k].heightDiff > altitudeDiff) {
							k++;
						}
						if (k < slotCount) {
							if (slotCount - pointCount < settings.maxLabels / 3) {
								if (tailCount == settings.maxLabels)
									tailCount--;
								for (int l = tailCount; l > k; l--)
									window[l] = window[l - 1];
								PointParams peak = new PointParams();
								window[k] = peak;
								peak.index = peakIndex;
								peak.azimuthOffset = distanceToCenter;
								peak.elevationAngle = referenceScale;
								peak.distance = horizontalDistance;
								peak.heightDiff = altitudeDiff;
								slotCount++;
								tailCount++;
								stage = 1;
							} else {
								int last = slotCount - 1;
								pushedFromMiddle = window[last];
								for (int l = last; l > k; l--)
									window[l] = window[l - 1];
								PointParams peak = new PointParams();
								window[k] = peak;
								peak.index = peakIndex;
								peak.azimuthOffset = distanceToCenter;
								peak.elevationAngle = referenceScale;
								peak.distance = horizontalDistance;
								peak.heightDiff = altitudeDiff;
								stage = 3;
							}
						} else if (slotCount - pointCount < settings.maxLabels / 3) {
							if (tailCount == settings.maxLabels)
								tailCount--;
							for (int l = tailCount; l > slotCount; l--)
								window[l] = window[l - 1];
							PointParams peak = new PointParams();
							window[slotCount] = peak;
							peak.index = peakIndex;
							peak.azimuthOffset = distanceToCenter;
							peak.elevationAngle = referenceScale;
							peak.distance = horizontalDistance;
							peak.heightDiff = altitudeDiff;
							slotCount++;
							tailCount++;
							stage = 1;
						}
					}

					if (stage == 3) {
						// 中段擠出的點改放入後段
						int k = slotCount;
						// The tail is ordered by distance, nearest first. A full tail drops its
						// last item to make room, and an item ranking after a full tail is
						// dropped.
						while (k < tailCount && window[k].distance < pushedFromMiddle.distance) {
							k++;
						}
						if (k < tailCount) {
							if (tailCount < settings.maxLabels) {
								for (int l = tailCount; l > k; l--)
									window[l] = window[l - 1];
								window[k] = pushedFromMiddle;
								tailCount++;
							} else {
								for (int l = tailCount - 1; l > k; l--)
									window[l] = window[l - 1];
								window[k] = pushedFromMiddle;
							}
						} else if (tailCount < settings.maxLabels) {
							window[tailCount] = pushedFromMiddle;
							tailCount++;
						}
					} else if (stage == 0) {
						// 後段依距離排序
						int k = slotCount;
						// A new peak enters the tail by the same rule, and an append past the end
						// reuses the PointParams already stored at window[tailCount].
						while (k < tailCount && window[k].distance < horizontalDistance) {
							k++;
						}
						if (k < tailCount) {
							// When the tail is full the shift starts one slot lower, so the last
							// entry is overwritten and nothing is written past maxLabels.
							int last = tailCount < settings.maxLabels ? tailCount : tailCount - 1;
							for (int l = last; l > k; l--)
								window[l] = window[l - 1];
							PointParams peak = new PointParams();
							window[k] = peak;
							peak.index = peakIndex;
							peak.azimuthOffset = distanceToCenter;
							peak.elevationAngle = referenceScale;
							peak.distance = horizontalDistance;
							peak.heightDiff = altitudeDiff;
							if (tailCount < settings.maxLabels) {
								tailCount++;
							}
						} else if (tailCount < settings.maxLabels) {
							PointParams peak = window[tailCount];
							peak.index = peakIndex;
							peak.azimuthOffset = distanceToCenter;
							peak.elevationAngle = referenceScale;
							peak.distance = horizontalDistance;
							peak.heightDiff = altitudeDiff;
							tailCount++;
						}
					}
				} else if (sortMode >= 1 && sortMode <= 4) {
					// 1: 由近到遠, 2: 由遠到近, 3: 高度差由大到小, 4: 仰角由大到小
					int k = 0;
					// Finds the first slot the new peak outranks. goesAfter uses strict
					// comparisons, so with equal keys the new peak goes first. priorityMode values
					// outside 0 to 4 add nothing to the window.
					while (k < tailCount) {
						PointParams slot = window[k];
						boolean goesAfter;
						if (sortMode == 1) {
							goesAfter = slot.distance < horizontalDistance;
						} else if (sortMode == 2) {
							goesAfter = slot.distance > horizontalDistance;
						} else if (sortMode == 3) {
							goesAfter = slot.heightDiff > altitudeDiff;
						} else {
							goesAfter = slot.elevationAngle > referenceScale;
						}
						if (!goesAfter) {
							break;
						}
						k++;
					}
					if (k < tailCount) {
						int last = tailCount < settings.maxLabels ? tailCount : tailCount - 1;
						for (int l = last; l > k; l--)
							window[l] = window[l - 1];
						PointParams peak = new PointParams();
						window[k] = peak;
						peak.index = peakIndex;
						peak.azimuthOffset = distanceToCenter;
						peak.elevationAngle = referenceScale;
						peak.distance = horizontalDistance;
						peak.heightDiff = altitudeDiff;
						if (tailCount < settings.maxLabels) {
							tailCount++;
						}
					} else if (tailCount < settings.maxLabels) {
						PointParams peak = window[tailCount];
						peak.index = peakIndex;
						peak.azimuthOffset = distanceToCenter;
						peak.elevationAngle = referenceScale;
						peak.distance = horizontalDistance;
						peak.heightDiff = altitudeDiff;
						tailCount++;
					}
				}
			} else if (horizontalDistance <= 30) {
				nearestIndex = sortedSlots[i].count;
			}
		}
	}

	/**
	 * 載入使用者自訂點與圖塊中的山峰，依距離排序並過濾
	 */
	public final void loadPeakData(double obsLon, double obsLat, double minAlt) {
		// Builds entries from two sources, the user file first and then peakListText, each
		// inserted in ascending distance order with temp_dist alongside. peakListText must be set,
		// which loadGeoTiles does. At the end obsLon is stored in lastLon.
		String[] lineArray = peakListText.split("\n");
		entries = null;
		int rowsInMapFile = settings.importAmount;
		// Capacity is the smaller of importAmount and the tile line count plus 100. User points, read
		// first, fill the same array.
		if (lineArray.length + 100 < rowsInMapFile) rowsInMapFile = lineArray.length + 100;
		// Example: importAmount 500 with 120 tile lines gives 220 slots.
		entries = new PeakEntry[rowsInMapFile];
		// temp_dist holds each entry's distance at the same index, so every shift moves both
		// arrays together.
		double[] temp_dist = new double[rowsInMapFile];
		entryCount = 0;

		/* User specified peak points */
		int insertIdx;
		// User file lines are name#lat#lon#elevation, then an optional title, description and
		// detail. Lines under 15 characters or with fewer than four fields are skipped.
		userFilePath = Environment.getExternalStorageDirectory() + "/Peakview/user-specified.txt";
		File fileForLength = new File(userFilePath);
		if (fileForLength.exists()) {
			try (BufferedReader readmap = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(userFilePath), "UTF-8"))) {
				// The catch sits outside this loop, so one unparsable number stops reading the
				// rest of the user file. Reading also stops once the array is full.
				while (entryCount < rowsInMapFile) {
					String temp_string = readmap.readLine();
					if (temp_string == null) break;        // end of file
					if (temp_string.length() < 15) continue;
					String[] tempString = temp_string.split("#");
					if (tempString.length < 4) continue;
					// Field 2 is the longitude and field 1 the latitude.
					float dist = (float) vincentyDistance(obsLon, obsLat,
							Float.valueOf(tempString[2]).floatValue(), Float.valueOf(tempString[1]).floatValue());
					// 30 公尺內或在設定距離範圍內才收錄
					if (!((dist <= 30 || !(dist < settings.distanceMin * 1000.0F) && !(dist > settings.distanceMax * 1000.0F))
							&& settings.LevelType99_bool)) continue;
					entries[entryCount] = new PeakEntry();
					// Insertion goes before the first strictly farther entry, so equal distances
					// keep file order. When no entry is farther, insertIdx ends at entryCount, the
					// fresh slot.
					for (insertIdx = 0; insertIdx < entryCount; insertIdx++) { // move the farther entries back
						if (!(temp_dist[insertIdx] <= dist)) {
							for (int j = entryCount; j > insertIdx; j--) {
								entries[j] = entries[j - 1];
								temp_dist[j] = temp_dist[j - 1];
							}
							entries[insertIdx] = new PeakEntry();
							break;
						}
					}
					// Every user point gets kind 99.
					entries[insertIdx].kind = 99;
					entries[insertIdx].text = tempString[0];
					try {
						// code estimates the label width. The ISO-8859-1 byte count equals the
						// character count, because each unmappable character becomes one
						// replacement byte. Each extra UTF-8 byte then adds 3, each character 8,
						// plus 6. Example: a 3-letter ASCII name gives 3 * 8 + 6 = 30; two CJK
						// characters, 6 UTF-8 bytes, give (6 - 2) * 3 + 2 * 8 + 6 = 34.
						int bytes_in_ISO8859 = entries[insertIdx].text.getBytes("ISO8859-1").length;
						int bytes_in_UTF8 = tempString[0].getBytes("UTF-8").length;
						entries[insertIdx].code = (short) ((bytes_in_UTF8 - bytes_in_ISO8859) * 3 + bytes_in_ISO8859 * 8 + 6);
					} catch (UnsupportedEncodingException ex) {
						entries[insertIdx].code = (short) (tempString[0].getBytes().length * 8 + 6);
					}
					entries[insertIdx].lat = Float.valueOf(tempString[1]);
					// Across the meridian, points within 10° of the far side are moved by 360° to
					// match the grid's extended longitudes; with wrapShift 18, -175 becomes 185.
					if ((wrapShift == 18) && (Float.valueOf(tempString[2]) < -170.0F)) {
						entries[insertIdx].lon = Float.valueOf(tempString[2]) + 360.0F;
					} else if (wrapShift == -18 && Float.valueOf(tempString[2]) > 170.0F) {
						entries[insertIdx].lon = Float.valueOf(tempString[2]) - 360.0F;
					} else {
						entries[insertIdx].lon = Float.valueOf(tempString[2]);
					}
					entries[insertIdx].elevation = Float.valueOf(tempString[3]);

					// The optional title, description and detail fill in that order, and any
					// missing one is set to null.
					if (tempString.length <= 4) {
						entries[insertIdx].title = null;
						entries[insertIdx].description = null;
						entries[insertIdx].detail = null;
					} else if (tempString.length == 5) {
						entries[insertIdx].title = tempString[4];
						entries[insertIdx].description = null;
						entries[insertIdx].detail = null;
					} else if (tempString.length == 6) {
						entries[insertIdx].title = tempString[4];
						entries[insertIdx].description = tempString[5];
						entries[insertIdx].detail = null;
					} else if (tempString.length > 6) {
						entries[insertIdx].title = tempString[4];
						entries[insertIdx].description = tempString[5];
						entries[insertIdx].detail = tempString[6];
					}
					temp_dist[insertIdx] = dist;
					entryCount++;
				}
				readmap.close();
			} catch (NumberFormatException | IOException e) {
			}
		}

		/* Main peak points */
		for (int i = 0; i < lineArray.length && entryCount < rowsInMapFile && lineArray[i].length() >= 20; i++) {

			String[] tempString = lineArray[i].split("\t");
			int kind = Integer.valueOf(tempString[0]);
			// Tile points use the spherical distance here, while user points use Vincenty.
			float dist = (float) greatCircleDistance(obsLon, obsLat,
					Float.valueOf(tempString[3]).floatValue(), Float.valueOf(tempString[2]).floatValue());
			double altSrc = Float.valueOf(tempString[4]).floatValue();
			// altRef is the eye height above the point; it is negative when the point is higher
			// than the eye.
			float altRef = (float) (minAlt - altSrc);
			// 30 公尺內的點（2x 類除外）不受距離與篩選條件限制
			if (!(dist <= 30) || kind / 10 == 2) {
				if (dist < settings.distanceMin * 1000.0F ||
						dist > settings.distanceMax * 1000.0F) continue;
				// Drops kinds 20 to 29 unless the eye is at least 300 m above them, and kinds 40
				// to 49 and 80 to 89 unless it is 100 m above. Distance is then capped by the last
				// digit of kind: 1 or 9 at 500 km, 2 or 5 at 200 km, 3 or 6 at 100 km, 4 or 7 at
				// 50 km, 8 at 25 km, with tighter caps for the kinds listed from 61 to 89.
				// Example: kind 63 at 8 km passes the 100 km cap but fails the 5 km one.
				if (settings.smartDetermination) {
					if ((kind / 10 == 2 && altRef < 300.0F) || ((kind / 10 == 4 || kind / 10 == 8) && altRef < 100.0F)) continue;
					if (dist > 500000 && (kind % 10 == 1 || kind % 10 == 9)) continue;
					if (dist > 200000.0F && (kind % 10 == 2 || kind % 10 == 5)) continue;
					if (dist > 100000.0F && (kind % 10 == 3 || kind % 10 == 6)) continue;
					if (dist > 50000.0F && (kind % 10 == 4 || kind % 10 == 7)) continue;
					if (dist > 25000.0F && kind % 10 == 8) continue;
					if (dist > 20000.0F && ((kind == 61) || (kind == 65) || (kind == 69) || (kind == 71) || (kind == 75) || (kind == 79) || (kind == 81) || (kind == 85) || (kind == 89))) continue;
					if (dist > 10000.0F && ((kind == 62) || (kind == 66) || (kind == 72) || (kind == 76) || (kind == 82) || (kind == 86))) continue;
					if (dist > 5000.0F && ((kind == 63) || (kind == 67) || (kind == 73) || (kind == 77) || (kind == 83) || (kind == 87))) continue;
					if (dist > 3000.0F && ((kind == 64) || (kind == 68) || (kind == 74) || (kind == 78) || (kind == 84) || (kind == 88))) continue;
				}
			}
			// Kinds 11, 12 and 21 have their own switches, and the rest of each tens group share
			// one; kinds in other groups, such as 70 to 79 or 99, pass unchecked.
			if (kind == 11) {
				if (!settings.level11) continue;
			} else if (kind == 12) {
				if (!settings.level12) continue;
			} else if (kind / 10 == 1) {
				if (!settings.level10) continue;
			} else if (kind == 21) {
				if (!settings.level21) continue;
			} else if (kind / 10 == 2) {
				if (!settings.level20) continue;
			} else if (kind / 10 == 3) {
				if (!settings.levelType30) continue;
			} else if (kind / 10 == 4 || kind / 10 == 8) {
				if (!settings.levelType40) continue;
			} else if (kind / 10 == 5 || kind / 10 == 6) {
				if (!settings.levelType50) continue;
			}

			entries[entryCount] = new PeakEntry();
			for (insertIdx = 0; insertIdx < entryCount; insertIdx++) {
				if (!(temp_dist[insertIdx] <= dist)) {
					for (int j = entryCount; j > insertIdx; j--) {
						entries[j] = entries[j - 1];
						temp_dist[j] = temp_dist[j - 1];
					}
					entries[insertIdx] = new PeakEntry();
					break;
				}
			}
			// kind is parsed again as a byte, so a tile kind above 127 throws
			// NumberFormatException.
			entries[insertIdx].kind = Byte.valueOf(tempString[0]);
			entries[insertIdx].text = tempString[1];

			int bytes_in_ISO8859 = 0, bytes_in_UTF8 = 0;
			try {
				bytes_in_ISO8859 = entries[insertIdx].text.getBytes("ISO8859-1").length;
				bytes_in_UTF8 = tempString[1].getBytes("UTF-8").length;
				entries[insertIdx].code = (short) ((bytes_in_UTF8 - bytes_in_ISO8859) * 3 + bytes_in_ISO8859 * 8 + 6);
			} catch (UnsupportedEncodingException ex) {
				entries[insertIdx].code = (short) (tempString[1].getBytes().length * 8 + 6);
			}

			entries[insertIdx].lat = Float.valueOf(tempString[2]);
			if ((wrapShift == 18) && (Float.valueOf(tempString[3]) < -170.0F)) {
				entries[insertIdx].lon = Float.valueOf(tempString[3]) + 360.0F;
			} else if (wrapShift == -18 && Float.valueOf(tempString[3]) > 170.0F) {
				entries[insertIdx].lon = Float.valueOf(tempString[3]) - 360.0F;
			} else {
				entries[insertIdx].lon = Float.valueOf(tempString[3]);
			}
			entries[insertIdx].elevation = Float.valueOf(tempString[4]);
			if (tempString.length <= 5) {                                                // No title
				entries[insertIdx].title = null;
				entries[insertIdx].description = null;
				entries[insertIdx].detail = null;
			} else if (tempString.length == 6) {                                         // No description
				entries[insertIdx].title = tempString[5];
				entries[insertIdx].description = null;
				entries[insertIdx].detail = null;
			} else if (tempString.length == 7) {                                         // No detail
				entries[insertIdx].title = tempString[5];
				entries[insertIdx].description = tempString[6];
				entries[insertIdx].detail = null;
			} else if (tempString.length > 7) {
				entries[insertIdx].title = tempString[5];
				entries[insertIdx].description = tempString[6];
				entries[insertIdx].detail = tempString[7];
			}

			// Only an exact match of the placeholder name is replaced.
			if (entries[insertIdx].text.equals("[Unnamed]")) {
				entries[insertIdx].text = context.getResources().getString(
						R.string.Language_UnnamedMount);
			}

			// Bracketed tokens become localized strings, and [*AN] keeps the text after it behind
			// the alias label. settings.language is compared with a 4-character prefix, so only a
			// 4-character tag can match, and only on values longer than 5.
			if (entries[insertIdx].title != null) {
				// Each token must match the whole title, and the first match wins; an unmatched
				// title is kept as written.
				if (entries[insertIdx].title.equals("[*EH]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Approximate_Elevation);
				else if (entries[insertIdx].title.equals("[*EP]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Approximate_Location);
				else if (entries[insertIdx].title.equals("[*EPH]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Approximate_ElevationLocation);
				else if (entries[insertIdx].title.equals("[MT_M]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_M);
				else if (entries[insertIdx].title.equals("[MT_C]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_C);
				else if (entries[insertIdx].title.equals("[MT_C2]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_C2);
				else if (entries[insertIdx].title.equals("[MT_N]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_N);
				else if (entries[insertIdx].title.equals("[MT_NE]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_NE);
				else if (entries[insertIdx].title.equals("[MT_E]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_E);
				else if (entries[insertIdx].title.equals("[MT_SE]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_SE);
				else if (entries[insertIdx].title.equals("[MT_S]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_S);
				else if (entries[insertIdx].title.equals("[MT_SW]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_SW);
				else if (entries[insertIdx].title.equals("[MT_W]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_W);
				else if (entries[insertIdx].title.equals("[MT_NW]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_NW);
				else if (entries[insertIdx].title.equals("[MT_Cross]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_Cross);
				else if (entries[insertIdx].title.equals("[MT_High1]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_High1);
				else if (entries[insertIdx].title.equals("[MT_High2]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_High2);
				else if (entries[insertIdx].title.equals("[MT_NonHigh]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_NonHigh);
				else if (entries[insertIdx].title.equals("[MT_Trig1]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_Trig1);
				else if (entries[insertIdx].title.equals("[MT_Trig2]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_Trig2);
				else if (entries[insertIdx].title.equals("[MT_Trig3]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_Trig3);
				else if (entries[insertIdx].title.equals("[MT_Trig4]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_Trig4);
				else if (entries[insertIdx].title.equals("[MT_Trig5]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_Trig5);
				else if (entries[insertIdx].title.equals("[MT_Mark1]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Mount_Mark1);
				else if (entries[insertIdx].title.equals("[LO1]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Lookout_Lookout);
				else if (entries[insertIdx].title.equals("[LO2]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Lookout_Viewpoint);
				else if (entries[insertIdx].title.equals("[LOT]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Lookout_LookoutTower);
				else if (entries[insertIdx].title.equals("[LOS]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Lookout_LookoutSite);
				else if (entries[insertIdx].title.equals("[CT1]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Lookout_CommTower);
				else if (entries[insertIdx].title.equals("[CT2]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Lookout_RadioTower);
				else if (entries[insertIdx].title.length() > 5
						&& entries[insertIdx].title.substring(0, 5).equals(
						"[*AN]"))
					entries[insertIdx].title = context.getResources().getString(
							R.string.Language_Alias)
							+ entries[insertIdx].title.substring(5);
				else if (entries[insertIdx].title.length() > 5
						&&
						entries[insertIdx].title.substring(0, 4).equals(
								settings.language)) {
					// 名稱與標題互換，並重算顯示寬度
					String title = entries[insertIdx].title;
					// The 4-character language prefix is dropped: a title "xxxxName" makes "Name"
					// the displayed text, the old text becomes the title, and the width code is
					// computed again.
					entries[insertIdx].title = entries[insertIdx].text;
					entries[insertIdx].text = title.substring(4);
					try {
						bytes_in_ISO8859 = entries[insertIdx].text.getBytes("ISO8859-1").length;
						bytes_in_UTF8 = entries[insertIdx].text.getBytes("UTF-8").length;
						entries[insertIdx].code = (short)
								((bytes_in_UTF8 - bytes_in_ISO8859) * 3 + bytes_in_ISO8859 * 8 + 6);
					} catch (UnsupportedEncodingException ex) {
						entries[insertIdx].code = (short)
								(entries[insertIdx].text.getBytes().length * 8 + 6);
					}
				}
			}

			// Descriptions go through the same token table. A language-prefixed description swaps
			// with the current text, which may already be the result of a title swap.
			if (entries[insertIdx].description != null) {
				if (entries[insertIdx].description.equals("[*EH]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Approximate_Elevation);
				else if (entries[insertIdx].description.equals("[*EP]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Approximate_Location);
				else if (entries[insertIdx].description.equals("[*EPH]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Approximate_ElevationLocation);
				else if (entries[insertIdx].description.equals("[MT_M]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_M);
				else if (entries[insertIdx].description.equals("[MT_C]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_C);
				else if (entries[insertIdx].description.equals("[MT_C2]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_C2);
				else if (entries[insertIdx].description.equals("[MT_N]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_N);
				else if (entries[insertIdx].description.equals("[MT_NE]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_NE);
				else if (entries[insertIdx].description.equals("[MT_E]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_E);
				else if (entries[insertIdx].description.equals("[MT_SE]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_SE);
				else if (entries[insertIdx].description.equals("[MT_S]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_S);
				else if (entries[insertIdx].description.equals("[MT_SW]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_SW);
				else if (entries[insertIdx].description.equals("[MT_W]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_W);
				else if (entries[insertIdx].description.equals("[MT_NW]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_NW);
				else if (entries[insertIdx].description.equals("[MT_Cross]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_Cross);
				else if (entries[insertIdx].description.equals("[MT_High1]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_High1);
				else if (entries[insertIdx].description.equals("[MT_High2]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_High2);
				else if (entries[insertIdx].description.equals("[MT_NonHigh]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_NonHigh);
				else if (entries[insertIdx].description.equals("[MT_Trig1]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_Trig1);
				else if (entries[insertIdx].description.equals("[MT_Trig2]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_Trig2);
				else if (entries[insertIdx].description.equals("[MT_Trig3]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_Trig3);
				else if (entries[insertIdx].description.equals("[MT_Trig4]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_Trig4);
				else if (entries[insertIdx].description.equals("[MT_Trig5]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_Trig5);
				else if (entries[insertIdx].description.equals("[MT_Mark1]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Mount_Mark1);
				else if (entries[insertIdx].description.equals("[LO1]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Lookout_Lookout);
				else if (entries[insertIdx].description.equals("[LO2]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Lookout_Viewpoint);
				else if (entries[insertIdx].description.equals("[LOT]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Lookout_LookoutTower);
				else if (entries[insertIdx].description.equals("[LOS]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Lookout_LookoutSite);
				else if (entries[insertIdx].description.equals("[CT1]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Lookout_CommTower);
				else if (entries[insertIdx].description.equals("[CT2]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Lookout_RadioTower);
				else if (entries[insertIdx].description.length() > 5
						&& entries[insertIdx].description.substring(0, 5)
						.equals("[*AN]"))
					entries[insertIdx].description = context.getResources().getString(
							R.string.Language_Alias)
							+ entries[insertIdx].description.substring(5);
				else if (entries[insertIdx].description.length() > 5
						&&
						entries[insertIdx].description.substring(0, 4).equals(
								settings.language)) {

					String description = entries[insertIdx].description;
					entries[insertIdx].description = entries[insertIdx].text;
					entries[insertIdx].text = description.substring(4);
					try {
						bytes_in_ISO8859 = entries[insertIdx].text.getBytes("ISO8859-1").length;
						bytes_in_UTF8 = entries[insertIdx].text.getBytes("UTF-8").length;
						entries[insertIdx].code = (short) ((bytes_in_UTF8 - bytes_in_ISO8859) * 3
								+ bytes_in_ISO8859 * 8 + 6);
					} catch (UnsupportedEncodingException ex) {
						entries[insertIdx].code = (short) (entries[insertIdx].text.getBytes().length
								* 8 + 6);
					}
				}
			}

			// Detail gets the same handling last, so its swap works on the text left by the title
			// and description steps.
			if (entries[insertIdx].detail != null) {
				if (entries[insertIdx].detail.equals("[*EH]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Approximate_Elevation);
				else if (entries[insertIdx].detail.equals("[*EP]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Approximate_Location);
				else if (entries[insertIdx].detail.equals("[*EPH]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Approximate_ElevationLocation);
				else if (entries[insertIdx].detail.equals("[MT_M]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_M);
				else if (entries[insertIdx].detail.equals("[MT_C]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_C);
				else if (entries[insertIdx].detail.equals("[MT_C2]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_C2);
				else if (entries[insertIdx].detail.equals("[MT_N]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_N);
				else if (entries[insertIdx].detail.equals("[MT_NE]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_NE);
				else if (entries[insertIdx].detail.equals("[MT_E]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_E);
				else if (entries[insertIdx].detail.equals("[MT_SE]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_SE);
				else if (entries[insertIdx].detail.equals("[MT_S]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_S);
				else if (entries[insertIdx].detail.equals("[MT_SW]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_SW);
				else if (entries[insertIdx].detail.equals("[MT_W]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_W);
				else if (entries[insertIdx].detail.equals("[MT_NW]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_NW);
				else if (entries[insertIdx].detail.equals("[MT_Cross]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_Cross);
				else if (entries[insertIdx].detail.equals("[MT_High1]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_High1);
				else if (entries[insertIdx].detail.equals("[MT_High2]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_High2);
				else if (entries[insertIdx].detail.equals("[MT_NonHigh]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_NonHigh);
				else if (entries[insertIdx].detail.equals("[MT_Trig1]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_Trig1);
				else if (entries[insertIdx].detail.equals("[MT_Trig2]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_Trig2);
				else if (entries[insertIdx].detail.equals("[MT_Trig3]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_Trig3);
				else if (entries[insertIdx].detail.equals("[MT_Trig4]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_Trig4);
				else if (entries[insertIdx].detail.equals("[MT_Trig5]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_Trig5);
				else if (entries[insertIdx].detail.equals("[MT_Mark1]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Mount_Mark1);
				else if (entries[insertIdx].detail.equals("[LO1]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Lookout_Lookout);
				else if (entries[insertIdx].detail.equals("[LO2]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Lookout_Viewpoint);
				else if (entries[insertIdx].detail.equals("[LOT]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Lookout_LookoutTower);
				else if (entries[insertIdx].detail.equals("[LOS]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Lookout_LookoutSite);
				else if (entries[insertIdx].detail.equals("[CT1]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Lookout_CommTower);
				else if (entries[insertIdx].detail.equals("[CT2]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Lookout_RadioTower);
				else if (entries[insertIdx].detail.length() > 5
						&& entries[insertIdx].detail.substring(0, 5)
						.equals("[*AN]"))
					entries[insertIdx].detail = context.getResources().getString(
							R.string.Language_Alias)
							+ entries[insertIdx].detail.substring(5);
				else if (entries[insertIdx].detail.length() > 5
						&&
						entries[insertIdx].detail.substring(0, 4).equals(
								settings.language)) {
					String detail = entries[insertIdx].detail;
					entries[insertIdx].detail = entries[insertIdx].text;
					entries[insertIdx].text = detail.substring(4);
					try {
						bytes_in_ISO8859 = entries[insertIdx].text.getBytes("ISO8859-1").length;
						bytes_in_UTF8 = entries[insertIdx].text.getBytes("UTF-8").length;
						entries[insertIdx].code = (short) ((bytes_in_UTF8 - bytes_in_ISO8859) * 3
								+ bytes_in_ISO8859 * 8 + 6);
					} catch (UnsupportedEncodingException ex) {
						entries[insertIdx].code = (short) (entries[insertIdx].text.getBytes().length
								* 8 + 6);
					}
				}
			}

			// The distance is stored only after all text handling, at the insert position found
			// above.
			temp_dist[insertIdx] = dist;
			entryCount++;
		}

		/* Check lofty peaks to see if there is an intervening block */
		if (settings.invisiblePoint) {
			// The same two hidden-peak passes as in selectNearbyPeaks, but run on entries itself
			// with the eye raised by 500 m.
			for (int i = 0; i < entryCount; i++) {
				for (int j = 0; j < i; j++) {
					PeakEntry entryA = entries[j];
					/* Lofty? */
					if (entryA.kind / 10 == 1) {
						PeakEntry entryB = entries[i];
						if (!isVisibleBetween(obsLon, obsLat, minAlt + 500.0,
								entryA.lon,
								entryA.lat,
								entryA.elevation,
								entryB.lon,
								entryB.lat,
								entryB.elevation)) {
							for (int k = i + 1; k < entryCount; k++) {
								entries[k - 1] = entries[k];
								temp_dist[k - 1] = temp_dist[k];
							}
							entryCount--;
							i--;
							break;
						}
					}

				}
			}

			for (int i = 0; i < entryCount; i++) {
				vincentyDistance(obsLon, obsLat,
						entries[i].lon,
						entries[i].lat);
				if (!isVisibleAlongPath(obsLon, obsLat, minAlt + 500.0,
						entries[i].lon,
						entries[i].lat,
						entries[i].elevation)) {
					for (int k = i + 1; k < entryCount; k++) {
						entries[k - 1] = entries[k];
					}
					entryCount--;
					i--;
				}
			}
		}
		// Stored for the reload test in refreshIfMoved.
		lastLon = obsLon;
	}

	/**
	 * 依可視距離決定載入範圍，去掉外圍沒有圖塊的行列後讀入高度網格與山峰資料
	 * @throws IOException
	 */
	public final void loadGeoTiles(double obsLon, double obsLat)
			throws IOException {
		// Chooses the area of 1° tiles to read and trims edge rows and columns that have no tile
		// files. It then reads every tile in the area into elevationGrid and appends each tile's
		// decrypted peak list to peakListText. The bounds, counts and found flags it sets are what
		// the other methods rely on.
		DataInputStream in;

		// Half-diagonal of a square whose half-side is distanceMax, capped at 300 km. Example:
		// distanceMax 50 km gives 70,711 m.
		float approximateDelta = settings.distanceMax * 1000.0F * 1.4142135F;
		if (approximateDelta > 300000.0F) {
			approximateDelta = 300000.0F;
		}

		startPoint = new GlobalCoordinates(obsLat, obsLon);
		double pctLat = approximateDelta;
		// The points at 315° and 135° at that distance, north-west and south-east, give the area's
		// edges.
		GlobalCoordinates corner = geodesicSolver.calculateEndingGlobalCoordinates(ellipsoid, startPoint, 315.0, pctLat);
		this.endPoint = corner;
		this.westEdge = corner.getLongitude();
		this.northEdge = corner.getLatitude();

		corner = geodesicSolver.calculateEndingGlobalCoordinates(ellipsoid, startPoint, 135.0, pctLat);
		this.endPoint = corner;
		double obsLon3 = corner.getLongitude();
		this.eastEdge = obsLon3;
		this.southEdge = corner.getLatitude();
		wrapShift = 0;
		// When the area crosses the 180° meridian, the far edge moves by 360° so that west stays
		// below east, and wrapShift records the direction for loadPeakData and for decryption.
		if (obsLon < -170 && this.westEdge > 170) {
			this.westEdge = this.westEdge - 360.0;
			wrapShift = -18;
		} else if (obsLon > 170 && obsLon3 < -170) {
			this.eastEdge = obsLon3 + 360.0;
			wrapShift = 18;
		}

		// Limits the area to two tiles on each side of the observer's tile, so at most 5 × 5
		// tiles. Example: obsLat 23.6 caps northEdge at 26 and southEdge at 21.
		if (Math.floor(obsLon) - Math.floor(this.westEdge) > 2) {
			this.westEdge = Math.floor(obsLon) - 2;
		}
		if (Math.floor(this.eastEdge) - Math.floor(obsLon) > 2) {
			this.eastEdge = Math.floor(obsLon) + 3;
		}
		if (Math.floor(this.northEdge) - Math.floor(obsLat) > 2) {
			this.northEdge = Math.floor(obsLat) + 3;
		}
		if (Math.floor(obsLat) - Math.floor(this.southEdge) > 2) {
			this.southEdge = Math.floor(obsLat) - 2;
		}

		String targetPath;
		// 北側：整列沒有圖塊就往南縮，遇到有圖塊的列即停止
		int lat = (int) Math.ceil(this.northEdge) - 1;
		northScan:
		while (lat > Math.floor(obsLat)) {
			for (int lon = (int) Math.floor(this.westEdge); lon < Math
			.ceil(this.eastEdge); lon++) {
				targetPath = tileDirPrefix
				+ PeakFinder.formatTileName(lon,
						lat) + ".geo";

				if (new File(targetPath).exists())
					break northScan;
			}
			if (lat + 1 == this.northEdge)
				this.northEdge--;
			else
				this.northEdge = Math.floor(this.northEdge);
			lat--;
		}

		// The south scan mirrors it: each empty row raises southEdge to lat + 1, the row's top.
		lat = (int) Math.floor(this.southEdge);
		southScan:
		while (lat < Math.floor(obsLat)) {
			for (int lon = (int) Math.floor(this.westEdge); lon < Math
			.ceil(this.eastEdge); lon++) {
				targetPath = tileDirPrefix
				+ PeakFinder.formatTileName(lon,
						lat) + ".geo";
				if (new File(targetPath).exists())
					break southScan;
			}
			if (lat == this.southEdge)
				this.southEdge++;
			else
				this.southEdge = Math.ceil(this.southEdge);
			lat++;
		}

		// Columns are trimmed the same way from the west and the east, checking only the rows left
		// after the row scans.
		int lon = (int) Math.floor(this.westEdge);
		westScan:
		while (lon < Math.floor(obsLon)) {
			for (int j = (int) Math.ceil(this.northEdge) - 1; j >= Math
			.floor(this.southEdge); j--) {
				targetPath = tileDirPrefix
				+ PeakFinder.formatTileName(lon,
						j) + ".geo";
				if (new File(targetPath).exists())
					break westScan;
			}
			if (lon == this.westEdge)
				this.westEdge++;
			else
				this.westEdge = Math.ceil(this.westEdge);
			lon++;
		}

		lon = (int) Math.ceil(this.eastEdge) - 1;
		eastScan:
		while (lon > Math.floor(obsLon)) {
			for (int j = (int) Math.ceil(this.northEdge) - 1; j >= Math
			.floor(this.southEdge); j--) {
				targetPath = tileDirPrefix
				+ PeakFinder.formatTileName(lon,
						j) + ".geo";
				if (new File(targetPath).exists())
					break eastScan;
			}
			if (lon + 1 == this.eastEdge)
				this.eastEdge--;
			else
				this.eastEdge = Math.floor(this.eastEdge);
			lon--;
		}

		// Outward rounding turns any untrimmed fractional edge into a whole degree, so the grid
		// covers whole tiles.
		this.westBound = Math.floor(this.westEdge);
		this.northBound = Math.ceil(this.northEdge);
		this.eastBound = Math.ceil(this.eastEdge);
		this.southBound = Math.floor(this.southEdge);

		// Each tile holds 360 × 360 samples, 1/360° (10 arc-seconds) apart. Example: an area of 3
		// × 4 tiles gives 1080 × 1440 shorts, about 3.1 MB.
		rowCount = (int) (northBound - southBound) * 360;
		colCount = (int) (eastBound - westBound) * 360;

		elevationGrid = null;
		elevationGrid = new short[rowCount][colCount];

		// The flags are cleared here and set again only for tiles that exist.
		peakListText = "";
		currentTileFound = false;
		tilesFound = false;

		// v and h are the tile offsets from the north-west corner; tile rows run north to south
		// and columns west to east.
		lat = (int) Math.ceil(this.northEdge) - 1;
		int v = 0;
		while (lat >= Math.floor(this.southEdge)) {
			lon = (int) Math.floor(this.westEdge);
			int h = 0;
			while (lon < Math.ceil(this.eastEdge)) {
				targetPath = tileDirPrefix
				+ PeakFinder.formatTileName(lon,
						lat) + ".geo";
				File fileForLength = new File(targetPath);
				if (fileForLength.exists()) {
					tilesFound = true;
					if (lon == (int) Math.floor(obsLon)
							&& lat == (int) Math.floor(obsLat)) {
						currentTileFound = true;
					}

					in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileForLength)));
					try {
						// Each tile starts with an 8-byte header: a type byte, a byte that flags
						// attached peak data when it is non-zero, and six skipped bytes.
						int type = in.readUnsignedByte();
						int accSize = in.readUnsignedByte();
						in.skip(6L);

						// Type 0x31 tiles hold 360 rows of 360 signed little-endian 16-bit
						// heights. Other types fill their block with -9999 but can still carry
						// peak data. Example: the bytes E8 03 give 1000.
						if (type == 0x31) {
							for (int i = 0; i < 360; i++)
								for (int j = 0; j < 360; j++) {
									int lo = in.readUnsignedByte();
									byte hi = in.readByte();
									elevationGrid[v * 360 + i][h * 360 + j] = (short) (hi << 8 | lo);            // little-endian altitude
								}
						} else {
							for (int i = 0; i < 360; i++)
								for (int j = 0; j < 360; j++) {
									elevationGrid[v * 360 + i][h * 360 + j] = -9999;        // -9999 to indicate no data
								}
						}
						if (accSize > 0) {
							StringBuilder data = new StringBuilder();
							int content;
							// The rest of the file is read byte by byte, each byte taken as one
							// character, to rebuild the Base64 text.
							while ((content = in.read()) != -1) {
								data.append((char) content);
							}

							/**解密附帶的山峰資料*/
							String encrypted = data.toString();
							// Texts of 10 characters or fewer are ignored.
							if (encrypted.length() > 10) {
								String creditText;
								// 跨越 180 度經線時換回原本的圖塊經度
								if (this.wrapShift == -18 && lon < -180) {
									creditText = this.decryptTileData(lat, lon + 360, encrypted);
								} else if (this.wrapShift == 18 && lon >= 180) {
									creditText = this.decryptTileData(lat, lon - 360, encrypted);
								} else {
									creditText = this.decryptTileData(lat, lon, encrypted);
								}
								peakListText = peakListText + creditText;
							}
						}
					} finally {
						in.close();
					}
				} else {
					// Missing tiles become -9999 blocks, so the grid stays aligned with the
					// bounds.
					for (int i = 0; i < 360; i++) for (int j = 0; j < 360; j++) elevationGrid[v * 360 + i][h * 360 + j] = -9999;
				}
				lon++;
				h++;
			}
			lat--;
			v++;
		}
	}
}
