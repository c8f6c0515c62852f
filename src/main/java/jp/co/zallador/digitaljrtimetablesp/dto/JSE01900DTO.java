/*
 * Holds a list of JikokuTable entries, four int sizing and count values, one SenkuJyoho and an
 * error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.JikokuTable;
import jp.co.zallador.digitaljrtimetablesp.entity.SenkuJyoho;

/**
 * 路線図時計表示の情報を取得する。
 */
public class JSE01900DTO {
    public List<JikokuTable> jikokuTable; //時刻軸テーブル用のリスト
    public int colum; //時刻表表示に必要な行数
    public int row; //時刻表表示に必要な列数
    public int ekiToriCount; // 駅取り情報カウント
    public int jikokuTableCount; // 時刻表カウント
    public SenkuJyoho senkuJyoho; // 路線情報テーブル
    public ErrorJoho errorJoho;

    /**
     * Only the jikokuTable list is created here, so the ints start at zero and senkuJyoho and
     * errorJoho start null.
     */
    public JSE01900DTO() {

        jikokuTable = new ArrayList<>();

    }

}
