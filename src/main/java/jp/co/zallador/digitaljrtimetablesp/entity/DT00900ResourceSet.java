/*
 * Reads every vertical-timetable cell size from the resources in the constructor and holds them in
 * public fields for the table to use. Most values come from getDimensionPixelSize, so they are
 * already pixels for the device. The two text sizes come from the raw resource value in its own
 * unit. The context is used only during construction and is not kept.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * 縦型時刻表(DT00900)のセルの大きさ・文字サイズ
 * Sizes are in pixels for the device density, read once from the resources; the table multiplies
 * them by its scale. textSize and textSizeB13 are in sp, as TableCellTextView.setTextSize takes
 * them. textSizeB03DT0900 is a character count, not a size.
 */
public class DT00900ResourceSet {

	/** 列車名(B03)の最大文字数 */
	public int textSizeB03DT0900;

	/** 下部ボタン領域の高さ */
	public int dt00900BtnUnkojohoHeight;

	/** 文字サイズ */
	public int textSize;

	/** 始発駅・終着駅(B13/B14)の文字サイズ */
	public int textSizeB13;

	/** 列の幅 */
	public int unitWidth;

	/** 駅名の幅 */
	public int unitWidthA01Tv1;

	/** 発着の幅 */
	public int unitWidthA01Tv2;

	/** 行の高さ */
	public int unitHeightA00;
	/**
	 * Each row kind A01, B01 to B19 except B03 and B10, and C01 has its own height from the dimen
	 * unit_height_ with the same suffix.
	 */
	public int unitHeightA01;
	public int unitHeightB01;
	public int unitHeightB02;
	public int unitHeightB04;
	public int unitHeightB05;
	public int unitHeightB06;
	public int unitHeightB07;
	public int unitHeightB08;
	public int unitHeightB09;
	public int unitHeightB11;
	public int unitHeightB12;
	public int unitHeightB13;
	public int unitHeightB14;
	public int unitHeightB15;
	public int unitHeightB16;
	public int unitHeightB17;
	public int unitHeightB18;
	public int unitHeightB19;
	public int unitHeightC01;

	/** 列車名(B03)の1文字分の高さ：9文字以上 / 5～6文字 / 4文字以下 / 7～8文字 */
	public int unitHeightB03;
	public int unitHeightB0301;
	public int unitHeightB0302;
	public int unitHeightB0303;

	/** 列車名(B03)の余白 */
	public int unitHeightB03Blank;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public DT00900ResourceSet(Context context) {
		Resources res = context.getResources();
		// Read as a plain integer resource, so no unit conversion applies.
		textSizeB03DT0900 = res.getInteger(R.integer.dt00900_text_size_B03);
		// getDimensionPixelSize rounds to whole pixels and turns any nonzero size smaller than one
		// pixel into one pixel.
		dt00900BtnUnkojohoHeight = res.getDimensionPixelSize(R.dimen.dt00900_btn_unkojoho_height);
		// A single TypedValue serves both reads; each getValue call overwrites it, and true makes
		// it follow resource references to the final value.
		TypedValue sp = new TypedValue();
		res.getValue(R.dimen.dt00900_text_size, sp, true);
		// complexToFloat returns the number in the resource's own unit without density scaling, so
		// 12sp gives 12.0. The cast then truncates, so 12.5sp becomes 12.
		textSize = (int) TypedValue.complexToFloat(sp.data);
		res.getValue(R.dimen.dt00900_text_size_B13, sp, true);
		textSizeB13 = (int) TypedValue.complexToFloat(sp.data);
		unitWidth = res.getDimensionPixelSize(R.dimen.unit_width);
		unitWidthA01Tv1 = res.getDimensionPixelSize(R.dimen.unit_width_A01_tv1);
		unitWidthA01Tv2 = res.getDimensionPixelSize(R.dimen.unit_width_A01_tv2);
		unitHeightA00 = res.getDimensionPixelSize(R.dimen.unit_height_A00);
		unitHeightA01 = res.getDimensionPixelSize(R.dimen.unit_height_A01);
		unitHeightB01 = res.getDimensionPixelSize(R.dimen.unit_height_B01);
		unitHeightB02 = res.getDimensionPixelSize(R.dimen.unit_height_B02);
		unitHeightB04 = res.getDimensionPixelSize(R.dimen.unit_height_B04);
		unitHeightB05 = res.getDimensionPixelSize(R.dimen.unit_height_B05);
		unitHeightB06 = res.getDimensionPixelSize(R.dimen.unit_height_B06);
		unitHeightB07 = res.getDimensionPixelSize(R.dimen.unit_height_B07);
		unitHeightB08 = res.getDimensionPixelSize(R.dimen.unit_height_B08);
		unitHeightB09 = res.getDimensionPixelSize(R.dimen.unit_height_B09);
		unitHeightB11 = res.getDimensionPixelSize(R.dimen.unit_height_B11);
		unitHeightB12 = res.getDimensionPixelSize(R.dimen.unit_height_B12);
		unitHeightB13 = res.getDimensionPixelSize(R.dimen.unit_height_B13);
		unitHeightB14 = res.getDimensionPixelSize(R.dimen.unit_height_B14);
		unitHeightB15 = res.getDimensionPixelSize(R.dimen.unit_height_B15);
		unitHeightB16 = res.getDimensionPixelSize(R.dimen.unit_height_B16);
		unitHeightB17 = res.getDimensionPixelSize(R.dimen.unit_height_B17);
		unitHeightB18 = res.getDimensionPixelSize(R.dimen.unit_height_B18);
		unitHeightB19 = res.getDimensionPixelSize(R.dimen.unit_height_B19);
		unitHeightC01 = res.getDimensionPixelSize(R.dimen.unit_height_C01);
		// The train-name row heights are read separately because that row's height depends on the
		// length of the train name, as the field comments above describe.
		unitHeightB03 = res.getDimensionPixelSize(R.dimen.unit_height_B03);
		unitHeightB0301 = res.getDimensionPixelSize(R.dimen.unit_height_B0301);
		unitHeightB0302 = res.getDimensionPixelSize(R.dimen.unit_height_B0302);
		unitHeightB0303 = res.getDimensionPixelSize(R.dimen.unit_height_B0303);
		// Fills the blank space of the train-name row, kept apart from the per-character heights.
		unitHeightB03Blank = res.getDimensionPixelSize(R.dimen.unit_height_B03_blank);
	}
}
