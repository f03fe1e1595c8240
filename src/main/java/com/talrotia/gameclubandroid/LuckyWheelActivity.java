/*
 * Runs one lucky-wheel round. Its prizes, skins, remaining count and prize id all come from the
 * shared gameDataCentral.resultdata, which must be filled before the activity starts. onCreate
 * loads skin images from files, fills the wheel with twelve prizes and aims it at the item whose
 * id equals reward_id. The play button drives a three-state flow. In Play it calls release_bonus
 * and spins on approval. In Next it calls request_bonus, stores the new result and restarts this
 * activity to draw the next round. In End it closes.
 */
package com.talrotia.gameclubandroid;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;
import com.talrotia.gameclubandroid.ViewModel.gameitemList;
import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;
import com.talrotia.gameclubandroid.game.luckywheel.LuckyWheelView;
import com.talrotia.gameclubandroid.game.luckywheel.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LuckyWheelActivity extends AppCompatActivity {

    public LuckyWheelView luckyWheelView;
    private GifImageView giv_bg;

    private Button btnPlay,btnSkip;
    private ImageView bgImageview;
    List<LuckyItem> luckyItems = new ArrayList<>();
    /**
     * Wheel slot of the prize the server chose; stays 0 if no listed item matches reward_id.
     */
    private int targetIndex = 0;
    private WebServiceApiForGame _webServiceApiForGame =  new WebServiceApiForGame();
    /**
     * Starts at Play and becomes Next or End once release_bonus is approved; releaseBonus reads it
     * to choose which request to send.
     */
    private gameStatus status = gameStatus.Play;
    private TextView labCount;
    private ProgressDialog dialog;
    private ConstraintLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_wheel_activity);

        giv_bg = findViewById(R.id.gif_logo);
        luckyWheelView = findViewById(R.id.luckyWheel);
        btnPlay = findViewById(R.id.play);
        labCount = findViewById(R.id.labCount);
        btnSkip = findViewById(R.id.skip);
        bgImageview = findViewById(R.id.bgImageview);
        layout = findViewById(R.id.layoutConst);
        // ShareMethod.getGameImagePath turns each file name into a path. Drawable.createFromPath
        // yields null for a file it cannot decode, which leaves that view without an image.
        String background_skin_image = gameDataCentral.resultdata.getBackgroundSkinFileName();
        String wheelSkin = gameDataCentral.resultdata.game_config.getSkinFileName();
        String arrowImg = gameDataCentral.resultdata.game_config.getArrowFileName();
        String btnImg = gameDataCentral.resultdata.game_config.getButtonFileName();
        bgImageview.setBackground(Drawable.createFromPath(ShareMethod.getGameImagePath(background_skin_image)));
        luckyWheelView.setLuckyWheelCenterImage(Drawable.createFromPath(ShareMethod.getGameImagePath(wheelSkin)));
        luckyWheelView.setLuckyWheelCursorImage(Drawable.createFromPath(ShareMethod.getGameImagePath(arrowImg)));
        btnPlay.setBackground(Drawable.createFromPath(ShareMethod.getGameImagePath(btnImg)));
        btnPlay.setText("开始");

        setCountText(gameDataCentral.resultdata.count);

        status = gameStatus.Play;

        // Only animation type 1 sets a background on the GIF view here; any other value sets none.
        if(gameDataCentral.resultdata.background_animation_type ==1)
            giv_bg.setBackgroundResource(R.drawable.bg_snow);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releaseBonus();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {

                // The same reward_msg is shown whichever index the wheel stops on.
                Toast.makeText(getApplicationContext(), gameDataCentral.resultdata.game_config.reward_msg, Toast.LENGTH_LONG).show();
            }
        });
        SetLuckyWheelViewData();
    }
    private void SetLuckyWheelViewData(){

        List<gameitemList> list = gameDataCentral.resultdata.game_config.list;

        // The wheel expects exactly twelve prizes; any other count shows an error toast and calls
        // finish().
        if(list.size()!=12){
            Toast.makeText(getApplicationContext(), "奖品错误，请通知工作人员", Toast.LENGTH_LONG).show();
            finish();
        }

        for (gameitemList item:list ) {
            if (item.id==gameDataCentral.resultdata.game_config.reward_id){
                // With several items matching reward_id, the last one seen sets the target.
                targetIndex = list.indexOf(item);
            }
            LuckyItem luckyItem = new LuckyItem();
            luckyItem.text = item.name;
            // Every slot gets the same opaque light ARGB color.
            luckyItem.color = 0xFFFFF3E0;
            luckyItems.add(luckyItem);
        }

        luckyWheelView.setData(luckyItems);
        luckyWheelView.setRound(getRandomRound());
    }
    private int getRandomRound() {
        Random random = new Random();
        // nextInt(10) gives 0 to 9, so the wheel turns 15 to 24 rounds.
        return 15+random.nextInt(10);
    }

    private void releaseBonus(){
        // Next: a fresh round is fetched, and the progress dialog stays up until a reply or a
        // failure.
        if (status == gameStatus.Next){

            dialog = ProgressDialog.
                    show(LuckyWheelActivity.this, "Downloading", "", true);

            // The new id is kept in shared state so the restarted activity's release_bonus sends
            // the same id for that round.
            gameDataCentral.uuid = ShareMethod.GetUUID();
            Call<GameMainViewModel> requestBonusCall = _webServiceApiForGame.request_bonus(gameDataCentral.userToken,gameDataCentral.uuid,gameDataCentral.player_game_id);
            requestBonusCall.enqueue(new Callback<GameMainViewModel>() {
                @Override
                public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                    if (response.isSuccessful())
                    {
                        final GameMainViewModel reply = response.body();
                        if(reply.success && reply.resultdata.is_allowed){
                            // Storing the reply before restarting lets the new instance's onCreate
                            // build the wheel from it; the zero transitions hide the restart.
                            gameDataCentral.resultdata = reply.resultdata;
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(getIntent());
                            overridePendingTransition(0, 0);
                        }else{
                            Toast.makeText(getApplicationContext(), "游戏結束", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                    // The dialog is dismissed for any HTTP reply; an unsuccessful status leaves
                    // the activity open with status still Next.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "游戏結束", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    finish();
                }
            });
        }else if(status == gameStatus.End)
        {
            finish();
        }else if(status == gameStatus.Play){
            // Play: a resumed (_old) game reuses the external_request_id stored in resultdata
            // instead of the id held in shared state.
            if (gameDataCentral.lifeStatus==gamelifeStatus._old)
            {
                gameDataCentral.uuid = gameDataCentral.resultdata.external_request_id;
            }
            Call<GameMainViewModel> releaseBonusCall = _webServiceApiForGame.release_bonus("luckywheel",gameDataCentral.userToken,gameDataCentral.uuid, gameDataCentral.resultdata.request_promotion_id,"");
            releaseBonusCall.enqueue(new Callback<GameMainViewModel>() {
                @Override
                public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                    if (response.isSuccessful())
                    {
                        final GameMainViewModel reply = response.body();
                        if(reply.success && reply.resultdata.is_allowed){
                            // The spin starts before the count check, so the label and button
                            // change right away, not when the wheel stops.
                            luckyWheelView.startLuckyWheelWithTargetIndex(targetIndex);
                            // count is read from the stored result, not from this reply. Example:
                            // count "3" in a new game gives Next with label 剩余2局, while count "0"
                            // or null gives End. An _old game ends even with rounds left.
                            if (gameDataCentral.resultdata.count!=null && Integer.parseInt(gameDataCentral.resultdata.count) > 0){
                                if(gameDataCentral.lifeStatus==gamelifeStatus._old)
                                {
                                    btnPlay.setText("结束");
                                    status = gameStatus.End;
                                }else{
                                    btnPlay.setText("下一局");
                                    status = gameStatus.Next;
                                }
                                setCountText(gameDataCentral.resultdata.count);
                            }else{
                                status = gameStatus.End;
                                btnPlay.setText("结束");
                            }
                        }else{
                            // A refusal leaves status at Play, so pressing the button again
                            // retries release_bonus.
                            Toast.makeText(getApplicationContext(), "游戏错误，请先关闭APP再重新进入", Toast.LENGTH_LONG).show();
                        }
                    }


                }

                @Override
                public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                    // Status also stays Play on a network failure, so the button retries the same
                    // call.
                    Toast.makeText(getApplicationContext(), "游戏错误，请先关闭APP再重新进入", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shows count minus one, for example "3" shows 剩余2局. null and "0" show 剩余0局.
     */
    public void setCountText(String Count){
        if(Count!=null) {
            Integer countI = Math.max(Integer.parseInt(Count) - 1, 0);
            labCount.setText("剩余" + countI.toString() + "局");
        }else{
            labCount.setText("剩余0局");
        }
    }
}
