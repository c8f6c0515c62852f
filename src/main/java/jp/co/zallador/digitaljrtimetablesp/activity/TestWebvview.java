/*
 * Shows one WebView that loads a fixed route-search URL on a hard-coded address. The URL carries
 * percent-encoded departure and arrival nodes, a fixed year, month and day, an empty hour and many
 * transport flags set to on.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import jp.co.zallador.digitaljrtimetablesp.R;

public class TestWebvview extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_webview);
		// The cast requires test_webview to hold a WebView with id webview.
		WebView wv=(WebView)findViewById(R.id.webview);
		wv.loadUrl("http://203.0.113.10/hyperdia/digital_sp/cgi/hyperdia2.cgi?search_target=route&dep_node=%E7%9B%B8%E8%80%81&arv_node=%E7%9B%B8%E3%83%8E%E6%9C%A8&via_node01=&via_node02=&via_node03=&year=2015&month=10&day=29&hour=&search_type=departure&search_way=time&sprexprs=on&airplane=on&slputr=on&slpexprs=on&exprs=on&bus=on&ship=on&utrexprs=on&sprnozomi=on&jr=on&privately=on&sort=time&transfer=normal&max_route=5&sum_target=7&nearexpress=off&faretype=2&init_faretype=ic");
	}
}
