/*
 * Maps numeric sector IDs to short string codes. getAdeventFromSector builds the lookup table on
 * first use and then reads it for each later call.
 */
package de.zenrorix.android.utils;

import android.annotation.SuppressLint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class SectorAdeventManager {

	/**
	 * Opaque codes, each paired with the matching SECTOR_ID constant below through
	 * initSectorAdeventMap.
	 */
	private final static String ADEVENT_SECTOR_SUPERMARKET = "tqxnqv";
	private final static String ADEVENT_SECTOR_FASHION = "lvrirg";
	private final static String ADEVENT_SECTOR_FOOD = "bbl2sw";
	private final static String ADEVENT_SECTOR_DRUGSTORE = "wl4ixi";
	private final static String ADEVENT_SECTOR_CARS = "lpud0k";
	private final static String ADEVENT_SECTOR_BANK = "padezh";
	private final static String ADEVENT_SECTOR_BOOKS = "eikiix";
	private final static String ADEVENT_SECTOR_OPTICS = "a4c9b9";
	private final static String ADEVENT_SECTOR_TRAVEL = "te9f44";
	private final static String ADEVENT_SECTOR_DIY = "t7xzs2";
	private final static String ADEVENT_SECTOR_COMPUTER = "wk5314";
	private final static String ADEVENT_SECTOR_HOME = "634rif";
	private final static String ADEVENT_SECTOR_TOYS = "zbeeku";
	private final static String ADEVENT_SECTOR_SPORTS = "i36q30";

	/**
	 * Numeric IDs used as keys; they are matched exactly against the ID passed to
	 * getAdeventFromSector.
	 */
	private static final int SECTOR_ID_DRUGSTORE = 100502;
	private static final int SECTOR_ID_CARS = 100503;
	private static final int SECTOR_ID_BANK = 21571416;
	private static final int SECTOR_ID_SUPERMARKET = 100497;
	private static final int SECTOR_ID_HOME = 100504;
	private static final int SECTOR_ID_DIY = 100500;
	private static final int SECTOR_ID_FASHION = 100506;
	private static final int SECTOR_ID_TOYS = 100499;
	private static final int SECTOR_ID_OPTICS = 100507;
	private static final int SECTOR_ID_FOOD = 1002148;
	private static final int SECTOR_ID_SPORTS = 100498;
	private static final int SECTOR_ID_TRAVEL = 100501;
	private static final int SECTOR_ID_BOOKS = 100505;
	private static final int SECTOR_ID_COMPUTER = 100496;

	/**
	 * Null until the first lookup fills it.
	 */
	public static Map<Integer, String> SECTOR_ADEVENT_MAP;

	/**
	 * Returns the code for a known sector ID, or null for any ID not among the fourteen entries.
	 */
	public static String getAdeventFromSector(int sectorId) {
		if (SECTOR_ADEVENT_MAP == null) {
			initSectorAdeventMap();
		}
		return SECTOR_ADEVENT_MAP.get(sectorId);
	}

	/**
	 * A HashMap with Integer keys triggers the lint hint that suggests SparseArray, so the hint is
	 * suppressed here.
	 */
	@SuppressLint("UseSparseArrays")
	private static void initSectorAdeventMap() {
		Map<Integer, String> sectors = new HashMap<Integer, String>();
		sectors.put(SECTOR_ID_BANK, ADEVENT_SECTOR_BANK);
		sectors.put(SECTOR_ID_BOOKS, ADEVENT_SECTOR_BOOKS);
		sectors.put(SECTOR_ID_CARS, ADEVENT_SECTOR_CARS);
		sectors.put(SECTOR_ID_COMPUTER, ADEVENT_SECTOR_COMPUTER);
		sectors.put(SECTOR_ID_DIY, ADEVENT_SECTOR_DIY);
		sectors.put(SECTOR_ID_DRUGSTORE, ADEVENT_SECTOR_DRUGSTORE);
		sectors.put(SECTOR_ID_FASHION, ADEVENT_SECTOR_FASHION);
		sectors.put(SECTOR_ID_FOOD, ADEVENT_SECTOR_FOOD);
		sectors.put(SECTOR_ID_HOME, ADEVENT_SECTOR_HOME);
		sectors.put(SECTOR_ID_OPTICS, ADEVENT_SECTOR_OPTICS);
		sectors.put(SECTOR_ID_SPORTS, ADEVENT_SECTOR_SPORTS);
		sectors.put(SECTOR_ID_SUPERMARKET, ADEVENT_SECTOR_SUPERMARKET);
		sectors.put(SECTOR_ID_TOYS, ADEVENT_SECTOR_TOYS);
		sectors.put(SECTOR_ID_TRAVEL, ADEVENT_SECTOR_TRAVEL);
		// Wrapped as unmodifiable, so callers reading the public field cannot add, change or
		// remove entries.
		SECTOR_ADEVENT_MAP = Collections.unmodifiableMap(sectors);
	}

}
