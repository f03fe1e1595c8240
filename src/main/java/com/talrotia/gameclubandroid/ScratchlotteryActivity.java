/*
 * Runs scratch-card rounds on one screen, with the shared round data held in gameDataCentral.
 * onCreate fills the FogImageView from images already saved on disk and registers itself as the
 * view's delegate, so finishGame gets its callback and reports the round to the server. The status
 * field ties the parts together: finishGame moves it from Play to Next or End, and the Next button
 * fetches a new round only in Next, closes the screen in End and refuses in Play. A new round
 * replaces gameDataCentral.resultdata, and then downloadImage fetches the missing images one by
 * one through DownloadImage before it reloads the card.
 */
package com.talrotia.gameclubandroid;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;
import com.talrotia.gameclubandroid.ViewModel.gameitemList;
import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;
import com.talrotia.gameclubandroid.game.scratchlottery.FogImageView;
import com.talrotia.gameclubandroid.game.scratchlottery.fogImageViewDelegate;

import java.io.InputStream;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScratchlotteryActivity extends AppCompatActivity implements fogImageViewDelegate {

    /**
     * Starts as Play. finishGame sets Next or End once the server allows the report, and a new
     * round from btnClick sets it back to Play.
     */
    private gameStatus status=gameStatus.Play;

    private FogImageView fogImageView;
    private GifImageView giv_bg;
    private Button btnNext,btnSkip;
    private ProgressDialog dialog;

    private LinearLayout ll1,ll2;
    private ImageView iv1,iv2,iv3;

    private TextView labCount;
    private ImageView bgImageview;

    /**
     * Built when the activity is constructed, and it reads gameDataCentral.domain at that moment,
     * so the domain must already be set.
     */
    private WebServiceApiForGame _webServiceApiForGame=new WebServiceApiForGame();

    /**
     * Holds the latest download task. Each finished task calls downloadImage, which may start the
     * next one.
     */
    private DownloadImage imageDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratchlottery_layout);

        giv_bg = findViewById(R.id.gif_logo);
        fogImageView=findViewById(R.id.fogImageView);
        btnNext=findViewById(R.id.btnnext);
        btnSkip=findViewById(R.id.skip);
        labCount=findViewById(R.id.labCount);
        bgImageview=findViewById(R.id.bgImageview);

        // Uses only files already saved in the gameImage folder. Downloads happen only for rounds
        // fetched by btnClick.
        reSetScratchlotteryImage();

        // Lets the fog view call back finishGame on this activity.
        fogImageView.delegate=this;
        setCountText(gameDataCentral.resultdata.count);

        status=gameStatus.Play;


        // Only type 1 sets a backdrop here; any other value keeps the layout's own.
        if(gameDataCentral.resultdata.background_animation_type==1){
            giv_bg.setBackgroundResource(R.drawable.bg_snow);
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClick();
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes at once in any status, with no server call.
                finish();
            }
        });
    }

    /**
     * Loads the background skin, masking image and first list entry's image from the gameImage
     * folder. Only entry 0 is used; a round with an empty list closes the screen.
     */
    private void reSetScratchlotteryImage(){
        if(gameDataCentral.resultdata.game_config.list.size()==0){
            Toast.makeText(getApplicationContext(), "奖品错误，请通知工作人员", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String background_skin_image=gameDataCentral.resultdata.getBackgroundSkinFileName();
        String maskingImage=gameDataCentral.resultdata.game_config.getMaskingFileName();
        gameitemList prizeItem=gameDataCentral.resultdata.game_config.list.get(0);
        String prizeImage=prizeItem.getImageFileName();

        // Drawable.createFromPath gives null for a missing or undecodable file, which clears the
        // background instead of failing.
        bgImageview.setBackground(Drawable.createFromPath(ShareMethod.getGameImagePath(background_skin_image)));

        // decodeFile likewise returns null when a file is missing or unreadable, so either field
        // below may be set to null.
        Bitmap maskingBitmap = BitmapFactory.decodeFile(ShareMethod.getGameImagePath(maskingImage));
        Bitmap imageBitmap=BitmapFactory.decodeFile(ShareMethod.getGameImagePath(prizeImage));

        // The masking bitmap becomes fogImage and the prize picture becomes bgImage. downloadImage
        // calls fogImageView.reload after this method to redraw with the new ones.
        this.fogImageView.fogImage=maskingBitmap;
        this.fogImageView.bgImage=imageBitmap;
    }

    /**
     * Shows the reward message, then reports the round with release_bonus. An allowed reply sets
     * End for _old sessions and Next otherwise. A refused reply or a failed call closes the
     * activity. A non-2xx reply leaves status at Play.
     */
    @Override
    public void finishGame() {

        if(gameDataCentral.resultdata.game_config.list.size()>0) {
            Toast.makeText(this,gameDataCentral.resultdata.game_config.list.get(0).reward_msg, Toast.LENGTH_LONG).show();

            // For _old sessions the release reuses the round's external_request_id. Otherwise it
            // sends the uuid already held, which btnClick sets for each new round.
            if(gameDataCentral.lifeStatus== gamelifeStatus._old){
                gameDataCentral.uuid = gameDataCentral.resultdata.external_request_id;
            }

            // game_type comes first here; the wrapper passes token first to the interface.
            Call<GameMainViewModel> releaseBonusCall = _webServiceApiForGame.release_bonus("scratchcard",gameDataCentral.userToken, gameDataCentral.uuid, gameDataCentral.resultdata.request_promotion_id, "");

            releaseBonusCall.enqueue(new Callback<GameMainViewModel>() {
                @Override
                public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                    if (response.isSuccessful()) {
                        GameMainViewModel reply = response.body();

                        // Both the success flag and is_allowed must be true to move on.
                        if(reply.success &&reply.resultdata.is_allowed) {
                            // _old sessions end here, so after this the Next button only closes
                            // the screen.
                            if(gameDataCentral.lifeStatus==gamelifeStatus._old){
                                status=gameStatus.End;
                            }else {
                                status = gameStatus.Next;
                            }

                        }else{
                            Toast.makeText(getApplicationContext(), "游戏错误，请先关闭APP再重新进入", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "游戏错误，请先关闭APP再重新进入", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    private void btnClick(){
        if(status==gameStatus.Next) {
            // Modal spinner. Every reply path below dismisses it, either directly or when
            // downloadImage reaches its last branch.
            dialog = ProgressDialog.show(ScratchlotteryActivity.this, "Downloading", "", true);

            // A new id for this request. It is kept in gameDataCentral so that finishGame can send
            // it again with release_bonus.
            gameDataCentral.uuid = ShareMethod.GetUUID();

            Call<GameMainViewModel> requestBonusCall = _webServiceApiForGame.request_bonus(gameDataCentral.userToken, gameDataCentral.uuid, gameDataCentral.player_game_id);

            requestBonusCall.enqueue(new Callback<GameMainViewModel>() {
                @Override
                public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                    if (response.isSuccessful()) {
                        GameMainViewModel reply = response.body();

                        if(reply.success &&reply.resultdata.is_allowed) {
                            // Replaces the shared round data, so the images, the prize list and
                            // the count now all come from this reply.
                            gameDataCentral.resultdata = reply.resultdata;
                            setCountText(gameDataCentral.resultdata.count);
                            // parseInt throws on a non-numeric count. With "0" the button is
                            // hidden and the screen ends; with "1" the label shows 0, yet the
                            // round is still played.
                            if (Integer.parseInt(gameDataCentral.resultdata.count) == 0) {
                                btnNext.setVisibility(View.GONE);
                                status = gameStatus.End;
                                dialog.dismiss();
                            } else {
                                // Play is set before the images arrive, so a button press during
                                // the download is refused.
                                status = gameStatus.Play;
                                downloadImage();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "游戏結束", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            finish();
                        }
                    }else{
                        // A non-2xx reply only closes the spinner. Status stays Next, so pressing
                        // the button tries again.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "游戏結束", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    finish();
                }
            });
        }else if(status==gameStatus.End){
            // End is set by finishGame for _old sessions, or here when no rounds remain.
            finish();
        }else if(status==gameStatus.Play){
            Toast.makeText(getApplicationContext(), "请先完成此局游戏", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows count minus one: "3" shows 剩余2局. Null and "0" show 0, and a non-numeric string
     * throws NumberFormatException.
     */
    public void setCountText(String Count){

        if(Count!=null) {
            Integer countI = Math.max(Integer.parseInt(Count) - 1, 0);
            labCount.setText("剩余" + countI.toString() + "局");
        }else{
            labCount.setText("剩余0局");
        }
    }

    /**
     * Fetches the images a new round lacks, in a fixed order: background skin, masking image, then
     * prize entry 0. Each step first looks for a saved file of that name. If it finds one, it sets
     * the flag and recurses; otherwise it starts one DownloadImage, whose onPostExecute sets the
     * flag, saves the file and calls back here. Example: with the skin saved, the mask missing and
     * the prize saved, the run sets the skin flag, downloads the mask, then sets the prize flag
     * and reaches the final branch. Only one download runs at a time.
     */
    private void downloadImage(){

        if(!gameDataCentral.resultdata.isBackground_skin_imageExist){
            String url=gameDataCentral.resultdata.background_skin_url;
            String fileName=gameDataCentral.resultdata.getBackgroundSkinFileName();

            Boolean isExistImage=ShareMethod.isExistImage(fileName);

            if(isExistImage){
                gameDataCentral.resultdata.isBackground_skin_imageExist=true;
                downloadImage();
            }else {
                imageDownload = new DownloadImage();
                imageDownload.key="background_skin_image";
                imageDownload.imageName=fileName;
                imageDownload.execute(url);
            }
        }else if(!gameDataCentral.resultdata.game_config.isMaskingImageExist){
            String url=gameDataCentral.resultdata.game_config.maskingurl;
            String fileName=gameDataCentral.resultdata.game_config.getMaskingFileName();

            Boolean isExistImage=ShareMethod.isExistImage(fileName);

            if(isExistImage){
                gameDataCentral.resultdata.game_config.isMaskingImageExist=true;
                downloadImage();
            }else {
                imageDownload = new DownloadImage();
                imageDownload.key="maskingimage";
                imageDownload.imageName=fileName;
                imageDownload.execute(url);
            }
        }else if(gameDataCentral.resultdata.game_config.list.size()>0 && !gameDataCentral.resultdata.game_config.list.get(0).isImageExist){
            gameitemList prizeItem=gameDataCentral.resultdata.game_config.list.get(0);
            String url=prizeItem.imgurl;
            String fileName=prizeItem.getImageFileName();

            Boolean isExistImage=ShareMethod.isExistImage(fileName);

            if(isExistImage){
                prizeItem.isImageExist=true;
                downloadImage();
            }else {
                imageDownload = new DownloadImage();
                imageDownload.key="scratchcardImage";
                imageDownload.imageName=fileName;
                imageDownload.execute(url);
            }
        }else{
            // All flags are set now, so the card is rebuilt from the saved files and the spinner
            // opened by btnClick is closed.
            reSetScratchlotteryImage();
            fogImageView.reload();
            dialog.dismiss();
        }
    }


    /**
     * One-shot download task. key names the flag that onPostExecute sets, and imageName is the
     * file name it saves under.
     */
    class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        String key="";
        String imageName="";

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {
            // Only the first URL is used.
            String imageURL = URL[0];
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(imageURL).openStream();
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

            // The keys match the three set in downloadImage.
            switch (key){
                case "scratchcardImage":
                    // The flag is set before the save, so the next downloadImage call moves past
                    // this image.
                    gameDataCentral.resultdata.game_config.list.get(0).isImageExist=true;
                    break;
                case "maskingimage":
                    gameDataCentral.resultdata.game_config.isMaskingImageExist=true;
                    break;
                case "background_skin_image":
                    gameDataCentral.resultdata.isBackground_skin_imageExist=true;
                    break;
            }

            ShareMethod.SaveImage(result,imageName);

            // Runs on the UI thread and continues the chain with the next missing image or the
            // final reload.
            downloadImage();
        }
    }
}
