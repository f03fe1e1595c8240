/*
 * Shows a two-column grid of playable games and a scrolling line of reward messages, and offers to
 * resume an unfinished game; every resume of the activity re-fetches all three from
 * WebServiceApiForGame. Tapping a tile asks the server for a bonus, and a resumed game skips that
 * request. Both paths then store the game's data in gameDataCentral and hand control to
 * DownloadAllImage. DownloadAllImage works through the images the game type needs. Each missing
 * image is either found already saved or fetched by DownloadImage, whose completion sets that
 * image's flag and calls DownloadAllImage again, until every flag is set and the game's activity
 * is started.
 */
package com.talrotia.gameclubandroid.game.lobby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talrotia.gameclubandroid.LuckyWheelActivity;
import com.talrotia.gameclubandroid.R;
import com.talrotia.gameclubandroid.ScratchlotteryActivity;
import com.talrotia.gameclubandroid.ShareMethod;
import com.talrotia.gameclubandroid.ViewModel.BonusHistoryViewMode;
import com.talrotia.gameclubandroid.ViewModel.GameList;
import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;
import com.talrotia.gameclubandroid.ViewModel.Resultdata;
import com.talrotia.gameclubandroid.ViewModel.gameitemList;
import com.talrotia.gameclubandroid.WebServiceApiForGame;
import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;
import com.talrotia.gameclubandroid.tool.RecyclerItemClickListener;
import com.sunfusheng.marqueeview.MarqueeView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GameLobbyActivity extends AppCompatActivity {
    /**
     * Starts empty and is filled through UpdateData once the game list request returns.
     */
    private GameLobbyAdapter adapter;
    /**
     * Null until the first non-empty list arrives; the tap handler indexes it by the adapter
     * position, so it must match what the adapter shows.
     */
    private List<GameList> game_list;

    private Button btnSkip;

    MarqueeView marqueeView;

    private ProgressDialog dialog;
    /**
     * Holds the most recent download task; each step of the image chain replaces it with a new
     * one.
     */
    public DownloadImage imageDownload;
    private RecyclerView recyclerView;


    /**
     * One client instance serves every request this activity makes.
     */
    private WebServiceApiForGame _webServiceApiForGame = new WebServiceApiForGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promtion_view);
        marqueeView = findViewById(R.id.marqueeView);

        btnSkip = findViewById(R.id.skip);

        recyclerView = findViewById(R.id.rv1);
        GridLayoutManager manager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setHasFixedSize(true);
        // The grid renders nothing until GetData's list response replaces this empty list.
        adapter = new GameLobbyAdapter(new ArrayList<GameList>(0),Glide.with(this));

        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            //监听重写
            @Override
            public void onItemClick(View view, int position) {
                // Ignores further taps while a bonus request is in flight; StartGame's callbacks
                // clear the flag on any response or failure.
                if(!isStartingGame) {
                    isStartingGame = true;
                    StartGame(game_list.get(position));
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press clears the guard without starting a game.
                isStartingGame = false;
            }
        }));


        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list, the marquee and the unfinished-game
        // prompt are refreshed each time, for example after coming back from a game activity.
        GetData();
    }

    private void GetData() {
        // All three requests send gameDataCentral.userToken, so it has to be set before this
        // activity resumes.
        Call<GameMainViewModel> rewardHistoryCall = _webServiceApiForGame.get_reward_history(gameDataCentral.userToken, "50");
        // The three calls are enqueued independently and their responses may arrive in any order;
        // none of them waits for another.
        rewardHistoryCall.enqueue(new retrofit2.Callback<GameMainViewModel>() {
            @Override
            public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                if (response.isSuccessful()) {
                    GameMainViewModel item = response.body();
                    // The marquee is only started when the reply carries messages; a failed or
                    // unsuccessful reply leaves it unchanged.
                    if(item.resultdata.message!=null) {
                        marqueeView.startWithList(item.resultdata.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<GameMainViewModel> call, Throwable t) {

            }
        });

        Call<GameMainViewModel> gameListCall = _webServiceApiForGame.request_play_game_list(gameDataCentral.userToken);
        gameListCall.enqueue(new retrofit2.Callback<GameMainViewModel>() {
            @Override
            public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                if(response.isSuccessful()){
                    GameMainViewModel reply = response.body();
                    if(reply.success)
                    {
                        // game_list and the adapter are only replaced by a non-empty list, so a
                        // click, which indexes game_list, always finds the tile it hit.
                        if(reply.resultdata.game_list.size()>0)
                        {
                            game_list = reply.resultdata.game_list;
                            // The adapter update is posted to the UI thread, so game_list and the
                            // adapter are refreshed from the same list.
                            GameLobbyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.UpdateData(game_list);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                // A failed list request shows a long toast saying no promotion is available and
                // closes the lobby, unlike the other two requests, whose failures are ignored.
                Toast.makeText(getApplicationContext(),"目前没有任合优惠活动",Toast.LENGTH_LONG).show();
                finish();
            }
        });

        Call<BonusHistoryViewMode> bonusHistoryCall = _webServiceApiForGame.get_bonus_history_list(gameDataCentral.userToken,2,50);
        bonusHistoryCall.enqueue(new retrofit2.Callback<BonusHistoryViewMode>() {
            @Override
            public void onResponse(Call<BonusHistoryViewMode> call, Response<BonusHistoryViewMode> response) {
                if(response.isSuccessful()) {
                    BonusHistoryViewMode historyItem = response.body();
                   final List<Resultdata> resultdata = historyItem.resultdata;
                    // Only a non-empty list of unfinished games triggers the prompt; a null or
                    // empty list shows nothing.
                    if(resultdata!=null &&resultdata.size()>0) {
                        AlertDialog.Builder builder;
                        // API 21 and later get the Material alert theme; older devices use the
                        // default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(GameLobbyActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(GameLobbyActivity.this);
                        }

                        // The message embeds the count. For example, three pending entries give
                        // "您有3未完成的游戏", yet "继续" resumes only resultdata.get(0), and the others
                        // stay pending for a later prompt.
                        builder.setTitle("")
                                .setMessage("您有" + resultdata.size() + "未完成的游戏")
                                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContinueStartGame(resultdata.get(0));
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    // Cancelling just dismisses the dialog; the prompt returns on
                                    // the next resume while entries remain.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BonusHistoryViewMode> call, Throwable t) {

            }
        });

    }

    /**
     * Resumes a saved game without asking for a new bonus. The saved entry becomes
     * gameDataCentral.resultdata, the state is marked _old, and the image chain starts with the
     * entry's game_type.
     */
    private void ContinueStartGame(final Resultdata item){
        dialog= ProgressDialog.show(this,"Downloading","",true);
        gameDataCentral.resultdata = item;
        gameDataCentral.lifeStatus = gamelifeStatus._old;
        DownloadAllImage(item.game_type);
    }
    /**
     * Guards against starting two games from rapid taps; set by the tap handler and cleared in
     * StartGame's callbacks or by a long press.
     */
    private boolean isStartingGame = false;
    /**
     * Starts a fresh game from a tapped tile. It shows a progress dialog, records a new uuid, the
     * player_game_id and the _new state in gameDataCentral, then requests a bonus with those
     * values.
     */
    private void StartGame(final GameList item){
        dialog= ProgressDialog.show(this,"Downloading","",true);
        // A new uuid is generated for every start and sent with the bonus request.
        gameDataCentral.uuid = ShareMethod.GetUUID();
        gameDataCentral.player_game_id = item.player_game_id;
        gameDataCentral.lifeStatus = gamelifeStatus._new;
        Call<GameMainViewModel> requestBonusCall = _webServiceApiForGame.request_bonus(gameDataCentral.userToken,gameDataCentral.uuid,item.player_game_id);
        requestBonusCall.enqueue(new retrofit2.Callback<GameMainViewModel>() {
            @Override
            public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                // Cleared before the reply is examined, so another tap is accepted whether or not
                // this start goes ahead.
                isStartingGame = false;
                if(response.isSuccessful()){
                    GameMainViewModel reply = response.body();
                    // Proceeds only when the server reports success and is_allowed; any other
                    // outcome closes the dialog without a message.
                    if(reply.success && reply.resultdata.is_allowed) {
                        // The server's result replaces any earlier one, so the image flags read by
                        // DownloadAllImage start from whatever this reply carries.
                        gameDataCentral.resultdata = reply.resultdata;
                        // The type comes from the tile (GameList.gametype), whereas
                        // ContinueStartGame passes Resultdata.game_type.
                        DownloadAllImage(item.gametype);
                    }
                    else{
                        dialogClose();
                    }
                }else{
                    dialogClose();
                }
            }

            @Override
            public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                isStartingGame = false;
                dialogClose();
            }
        });
    }
    //下载图片
    public void DownloadAllImage(String gametype) {
        // Each call handles at most one missing image. If that image's file is already saved, the
        // call sets its flag and recurses at once; otherwise it starts a DownloadImage, whose
        // onPostExecute makes the next call. The background skin comes first for every type. A
        // luckywheel game with nothing saved runs background, arrow, button and skin as four
        // downloads, and the fifth call launches LuckyWheelActivity.
        if (!gameDataCentral.resultdata.isBackground_skin_imageExist) {
            String url = gameDataCentral.resultdata.background_skin_url;
            String fileName = gameDataCentral.resultdata.getBackgroundSkinFileName();
            // Checking the saved file first lets images kept from an earlier game be reused
            // without downloading them again.
            boolean isExist = ShareMethod.isExistImage(fileName);
            if(isExist)
            {
                gameDataCentral.resultdata.isBackground_skin_imageExist = true;
                DownloadAllImage(gametype);
            }else {
                // The task carries the key, file name and type so that its completion sets the
                // right flag and resumes this chain with the same type.
                imageDownload = new DownloadImage();
                imageDownload.key = "background_skin_image";
                imageDownload.imageName = fileName;
                imageDownload.gametype = gametype;
                imageDownload.execute(url);
            }
        } else {
            // The luckywheel order is arrow, then button, then skin; each branch is reached only
            // after the previous flag is true.
            if (gametype.equals("luckywheel")) {
                if (!gameDataCentral.resultdata.game_config.isArrowImageExist) {
                    String url = gameDataCentral.resultdata.game_config.arrowurl;
                    String fileName = gameDataCentral.resultdata.game_config.getArrowFileName();
                    boolean isExist = ShareMethod.isExistImage(fileName);
                    if(isExist){
                        gameDataCentral.resultdata.game_config.isArrowImageExist = true;
                        DownloadAllImage(gametype);
                    }else {
                        imageDownload = new DownloadImage();
                        imageDownload.key = "arrowimage";
                        imageDownload.imageName = fileName;
                        imageDownload.gametype = gametype;
                        imageDownload.execute(url);
                    }
                }else {
                    if (!gameDataCentral.resultdata.game_config.isButtonImageExist) {
                        String url = gameDataCentral.resultdata.game_config.buttonurl;
                        String fileName =  gameDataCentral.resultdata.game_config.getButtonFileName();
                        boolean isExist = ShareMethod.isExistImage(fileName);
                        if(isExist){
                            gameDataCentral.resultdata.game_config.isButtonImageExist = true;
                            DownloadAllImage(gametype);
                        }else {
                            imageDownload = new DownloadImage();
                            imageDownload.key = "buttonimage";
                            imageDownload.imageName = fileName;
                            imageDownload.gametype = gametype;
                            imageDownload.execute(url);
                        }
                    } else {
                        if (!gameDataCentral.resultdata.game_config.isSkinImageExist) {
                            String url = gameDataCentral.resultdata.game_config.skinurl;
                            String fileName =  gameDataCentral.resultdata.game_config.getSkinFileName();
                            boolean isExist = ShareMethod.isExistImage(fileName);
                            if(isExist){
                                gameDataCentral.resultdata.game_config.isSkinImageExist = true;
                                DownloadAllImage(gametype);
                            }else {
                                imageDownload = new DownloadImage();
                                imageDownload.key = "skinimage";
                                imageDownload.imageName = fileName;
                                imageDownload.gametype = gametype;
                                imageDownload.execute(url);
                            }
                        } else {
                            // Reached only when the background, arrow, button and skin flags are
                            // all true; the progress dialog is closed after the game activity is
                            // started.
                            Intent intent = new Intent(this, LuckyWheelActivity.class);
                            startActivity(intent);
                            dialogClose();
                        }
                    }
                }


            }
            else if(gametype.equals("scratchcard")) {
                // The scratchcard order is masking image, then the first prize image; only
                // list.get(0) is fetched here.
                if (!gameDataCentral.resultdata.game_config.isMaskingImageExist) {
                    String url = gameDataCentral.resultdata.game_config.maskingurl;
                    String fileName =  gameDataCentral.resultdata.game_config.getMaskingFileName();
                    boolean isExist = ShareMethod.isExistImage(fileName);
                    if(isExist){
                        gameDataCentral.resultdata.game_config.isMaskingImageExist = true;
                        DownloadAllImage(gametype);
                    }else {
                        imageDownload = new DownloadImage();
                        imageDownload.key = "maskingimage";
                        imageDownload.imageName = fileName;
                        imageDownload.gametype = gametype;
                        imageDownload.execute(url);
                    }
                } else {
                    // An empty prize list skips straight to launching ScratchlotteryActivity.
                    if (gameDataCentral.resultdata.game_config.list.size() > 0
                            && !gameDataCentral.resultdata.game_config.list.get(0).isImageExist) {

                        gameitemList prizeItem = gameDataCentral.resultdata.game_config.list.get(0);
                        String bonusurl = prizeItem.imgurl;
                        String fileName = prizeItem.getImageFileName();
                        boolean isExist = ShareMethod.isExistImage(fileName);
                        if(isExist){
                            prizeItem.isImageExist = true;
                            DownloadAllImage(gametype);
                        }else {
                            imageDownload = new DownloadImage();
                            imageDownload.key = "scratchcardImage";
                            imageDownload.imageName = fileName;
                            imageDownload.gametype = gametype;
                            imageDownload.execute(bonusurl);
                        }

                    } else {
                        Intent intent = new Intent(this, ScratchlotteryActivity.class);
                        startActivity(intent);
                        dialogClose();
                    }

                }

            }
            else{
                // Any other type stops after the background skin and closes the dialog without
                // starting an activity.
                dialogClose();
            }
        }
    }

    /**
     * Fetches one image off the UI thread. Its three fields tell onPostExecute which flag to set,
     * what file name to save under and which type to resume the chain with.
     */
    class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        String gametype ="";
        String key = "";
        String imageName ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Bitmap doInBackground(String... URL) {

            // Only the first URL passed to execute is used.
            String imageURL = URL[0];

            Bitmap bitmap = null;
            // Any exception during opening or decoding leaves bitmap null, and null is what
            // onPostExecute receives.
            try {
                // Download Image from URL
                InputStream input = new URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The keys checked here match those assigned in DownloadAllImage; a luckywheel key
            // outside these four sets no flag.
            if(gametype.equals("luckywheel")) {
                if(key.equals("background_skin_image")){
                    gameDataCentral.resultdata.isBackground_skin_imageExist = true;
                }
                else if(key.equals("arrowimage")){
                    gameDataCentral.resultdata.game_config.isArrowImageExist = true;
                }else if(key.equals("buttonimage")){
                    gameDataCentral.resultdata.game_config.isButtonImageExist = true;
                }
                else if(key.equals("skinimage")){
                    gameDataCentral.resultdata.game_config.isSkinImageExist = true;
                }
                ShareMethod.SaveImage(result,imageName);
            }
            else if(gametype.equals("scratchcard")){
                // Matches the three keys DownloadAllImage assigns for scratchcard games.
                switch (key) {
                    case "background_skin_image":
                        gameDataCentral.resultdata.isBackground_skin_imageExist = true;
                        break;
                    case "maskingimage":
                        gameDataCentral.resultdata.game_config.isMaskingImageExist = true;
                        break;
                    case "scratchcardImage":
                        gameDataCentral.resultdata.game_config.list.get(0).isImageExist = true;
                        break;
                }
                ShareMethod.SaveImage(result,imageName);
            }
            else {
                // Other game types fetch only the background skin.
                gameDataCentral.resultdata.isBackground_skin_imageExist = true;
                ShareMethod.SaveImage(result,imageName);
            }
            // Restarts the chain with the flag just set, so the next call moves on to the next
            // missing image rather than fetching this one again.
            DownloadAllImage(gametype);
        }
    }
    /**
     * Skips a null dialog, so it also works before any game start has created the progress dialog.
     */
    public  void dialogClose() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
