package jp.co.zallador.digitaljrtimetablesp.ui;

/**
 * Mapの移動状態を表すリスナー
 */
public interface IMapViewMoveListener {
    /**
     * 位置の変更
     *
     * @param x x座標(画面左端からの比率; 0-1)
     * @param y y座標(画面上端からの比率; 0-1)
     */
    public void onPositionChanged(float x, float y);
}
