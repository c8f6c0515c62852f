/*
 * Holds a list of route map entries plus an error holder, and selects one entry by image name. The
 * constructor starts the list empty, and chooseRouteMapJoho only reads it.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RouteMapJoho;

public class JSE00502DTO {
    public List<RouteMapJoho> routeMapJohos;
    public ErrorJoho errorJoho;

    public JSE00502DTO() {
        routeMapJohos = new ArrayList<>();
    }

    /**
     * Returns the last entry whose image name equals the argument, or the first entry when no
     * later one matches; e.g. names [A,B,C] with "C" gives C, and with "X" gives A.
     */
    public RouteMapJoho chooseRouteMapJoho(String routeImageName) {
        RouteMapJoho routeMapJoho;
        RouteMapJoho selectRouteMapJoho = null;

        //XMLの要素が一つもない場合やnullの場合は、nullを返す。
        if(routeImageName == null || "".equals(routeImageName) || routeMapJohos.size() == 0) {
            return null;
        }

        //routeImageNameと一致する、routeMapJohosのRouteImageNameを探す。
        for(int i = 0; i < routeMapJohos.size(); i++) {
            routeMapJoho  = routeMapJohos.get(i);

            // The first entry is taken without comparing its name, so it stays the result whenever
            // no later entry matches.
            if(i == 0) {
                selectRouteMapJoho = routeMapJoho;
            } else {
                // Later matches replace earlier ones and the loop never stops early, so among
                // duplicate names the last match wins.
                if(routeMapJoho.getRouteImageName().equals(routeImageName)) {
                    selectRouteMapJoho = routeMapJoho;
                }
            }
        }

        return selectRouteMapJoho;
    }

}
