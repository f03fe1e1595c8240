/*
 * Lists APK file entries in a RecyclerView, one row per ApkFileItem, showing its icon and name and
 * an install button for entries not yet installed. The adapter keeps the list it is given, so
 * binding, getItemCount and removeItem all read and change the caller's list. An install tap hands
 * the item path and host activity to ShareMethod.installNormal. removeItem deletes the file, then
 * drops the entry, then notifies the RecyclerView.
 */
package com.talrotia.gameclubandroid;

import android.content.ActivityNotFoundException;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.gameclubandroid.ViewModel.ApkFileItem;

import java.util.ArrayList;

public class ApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private AppCompatActivity mContext;
    private ArrayList<ApkFileItem> ApkFileItemList;
    public ApkAdapter(AppCompatActivity context, ArrayList<ApkFileItem> ApkFileItemList) {
        mContext = context;
        this.ApkFileItemList = ApkFileItemList;
        mLayoutInflater = LayoutInflater.from(context);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the row's layout params.
        View itemView = mLayoutInflater.inflate(R.layout.recycler_apk_row , parent, false);

        return new ViewHolderApk(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only one view type exists, so every holder created here is a ViewHolderApk and the cast
        // below holds.
        ApkFileItem item =ApkFileItemList.get(position);

        ((ViewHolderApk)holder).bind(item);


    }

    @Override
    public int getItemCount() {
        return ApkFileItemList.size();
    }

    public class ViewHolderApk extends RecyclerView.ViewHolder {

        public ImageView apkLogo;
        public TextView txtName;
        public Button btnInstall;

        public ViewHolderApk(View itemView) {
            super(itemView);
            //get references to views from XML layout
            apkLogo = itemView.findViewById(R.id.apkLogo);
            txtName = itemView.findViewById(R.id.txtName);
            btnInstall = itemView.findViewById(R.id.btnInstall);
        }


        public void bind(ApkFileItem item) {

            apkLogo.setImageDrawable(item.apkicon);
            txtName.setText(item.name);
            // The install button is made visible and given a listener only for items not yet
            // installed, and hidden on a recycled row that now shows an installed one.
            if(!item.isInstall){
                btnInstall.setVisibility(View.VISIBLE);
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // If no activity can handle the install request, the exception is
                            // swallowed and the tap does nothing.
                            ShareMethod.installNormal(mContext,item.path);
                        }catch (ActivityNotFoundException anfe) {

                        }
                    }
                });
            }else{
                btnInstall.setVisibility(View.GONE);
            }


        }

        public void removeItem(int position){
            // The item is read before removal so its path is still available, and an out-of-range
            // position throws before any file is deleted.
            ApkFileItem item =ApkFileItemList.get(position);
            ShareMethod.removeFile(item.path);
            ApkFileItemList.remove(position);
            // Notifying after the list change lets the RecyclerView see the new size and animate
            // the row out.
            notifyItemRemoved(position);
        }


    }

}
