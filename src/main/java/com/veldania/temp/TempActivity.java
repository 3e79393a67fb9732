/*
 * Collects a user id from ScaningActivity and posts it to a lottery endpoint chosen by the request
 * code, then shows the reply's message in a TextView and a toast. The sign-up button uses code 11
 * (the sign endpoint) and the check button uses code 22 (the prize-status endpoint). When a status
 * reply carries a data object, its id is stored in the shared id field and a second request with
 * code 33 posts to the receive endpoint. The state button swaps the endpoint fields between two
 * hosts, and getData reads them only when it builds a request.
 */
package com.veldania.temp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.jlqnzs.R;
import com.veldania.priritor.activity.ScaningActivity;
import com.veldania.priritor.bases.BaseActivity;
import com.veldania.priritor.net.HttpJsonResponse;
import com.veldania.priritor.net.volley.CRequestProcess;
import com.veldania.priritor.net.volley.CVolleyRequest;
import com.veldania.priritor.net.volley.IVolleyResponse;
import com.veldania.priritor.trade.ui.CardLoadingHelper;
import com.veldania.priritor.trade.util.FastClick;

import org.json.JSONException;
import org.json.JSONObject;

public class TempActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three endpoint fields are set in onCreate and reassigned by the state button, so a
     * toggle changes only requests built after it.
     */
    String URL; // 上传用户签到，需要 userid 参数
    String stateUrl; // 查询用户中奖／领奖状态用的，需要 userid这一个参数
    String receviceUrl; // 领取中奖用的地址
    /**
     * Sent as the "id" parameter only in the receive branch; both scan buttons reset it to "-1",
     * and only a status reply with data replaces it.
     */
    String id = "-1";
    CardLoadingHelper progressDialog;
    Button sign_up;
    Button check_sign;
    Button state;
    TextView msg;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.temp_layout);
        URL = "https://api.example/lottery/userSign";
        stateUrl = "https://api.example/lottery/userPrize";
        receviceUrl = "https://api.example/lottery/receivePrize";
        // Its isLoading flag is what onKeyDown checks to let the back key hide the loader.
        progressDialog = new CardLoadingHelper(TempActivity.this, findViewById(R.id.load_root_card), true);
        sign_up = (Button) findView(R.id.sign_up);
        check_sign = (Button) findView(R.id.check_sign);
        state = (Button) findView(R.id.state);
        check_sign.setOnClickListener(this);
        state.setOnClickListener(this);
        sign_up.setOnClickListener(this);
        msg = (TextView) findView(R.id.msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result starts no request; on OK the requestCode from onClick is passed through,
        // so sign_up gives 11 and posts to URL.
        if (resultCode == Activity.RESULT_OK) {
            progressDialog.showLoading();
            String uid = data.getStringExtra("uid");
            getData(uid, requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every request carries "userid" and is sent as POST; the code picks the endpoint, where 11 is
     * sign, 22 is status and any other value is receive.
     */
    private void getData(final String uid, final int requestCode) {
        CRequestProcess mVolley = new CRequestProcess(this, "TradeDiscover");
        CVolleyRequest request = new CVolleyRequest();
        request.addParams("userid", uid);
        if (requestCode == 11) {
            request.setUrl(URL);
        } else if (requestCode == 22) {
            request.setUrl(stateUrl);
        } else {
            msg.setText("返回信息");
            request.addParams("id", id);
            request.setUrl(receviceUrl);
        }
        // POST
        request.setmMethod(1);
        request.setCallBack(new IVolleyResponse() {
            @Override
            public void onHttpStart(CVolleyRequest volleyRequest) {
                progressDialog.showLoading();

            }

            @Override
            public void onHttpResponse(CVolleyRequest volleyRequest) {
                progressDialog.goneLoading();
                // The JSON is reparsed from its string form, and getString throws if "msg" is
                // absent, which skips the toast and any chaining.
                HttpJsonResponse response = (HttpJsonResponse) volleyRequest.getResponse();
                String s = response.json.toString();
                try {
                    JSONObject jo = new JSONObject(s);
                    String s1 = jo.getString("msg");
                    msg.setText(s1);
                    Toast.makeText(TempActivity.this, s1, 1000).show();
                    JSONObject jo2 = jo.optJSONObject("data");
                    // For example, a code-22 reply with data {"id":"7"} sets id to "7" and calls
                    // getData(uid, 33). The receive reply then has code 33, so it never chains
                    // again.
                    if (jo2 != null && requestCode == 22) {
                        id = jo2.getString("id");
                        // 此处id是查询中奖信息返回的奖品id，只在查询之后领奖
                        getData(uid, 33);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(CVolleyRequest volleyRequest) {
                // On error only the loader is hidden, and the TextView keeps the "...." set when
                // the scan was launched.
                progressDialog.goneLoading();
            }
        });
        mVolley.doRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up:
                id = "-1";
                // When FastClick reports a fast repeat, the scan screen is not started, but id has
                // already been reset.
                if (!FastClick.isFastDoubleClick()) {
                    msg.setText("....");
                    Intent intent = new Intent();
                    intent.setClass(TempActivity.this, ScaningActivity.class);
                    startActivityForResult(intent, 11);
                }
                break;
            case R.id.check_sign:
                id = "-1";
                if (!FastClick.isFastDoubleClick()) {
                    msg.setText("....");
                    Intent intent = new Intent();
                    intent.setClass(TempActivity.this, ScaningActivity.class);
                    startActivityForResult(intent, 22);
                }
                break;
            case R.id.state:
                // The host choice is kept only in the button label, so the label text decides
                // which endpoint set is applied next.
                if (state.getText().equals("正式")) {
                    state.setText("测试");
                    URL = "https://api-test.example/lottery/userSign";
                    stateUrl = "https://api-test.example/lottery/userPrize";
                    receviceUrl = "https://api-test.example/lottery/receivePrize";
                } else {
                    state.setText("正式");
                    URL = "https://api.example/lottery/userSign";
                    stateUrl = "https://api.example/lottery/userPrize";
                    receviceUrl = "https://api.example/lottery/receivePrize";
                }
                break;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loader shows, back hides it and consumes the event, so the activity stays
        // open; the request itself is not cancelled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && progressDialog != null && progressDialog.isLoading) {
            progressDialog.goneLoading();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
