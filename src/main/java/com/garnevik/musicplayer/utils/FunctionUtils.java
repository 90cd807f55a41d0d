/*
 * Static helpers for the player. They format times, load the media XML, pick brainwave chart bands
 * and resolve a media name to a bundled raw resource or a downloaded file in the files directory.
 * They also work out which category files still need downloading and build the list of them, order
 * categories for display, and handle credit and index lookups. isResFound is the shared check: a
 * raw resource id of 0 means the file must come from internal storage. That file is named with the
 * resource name plus .mp4 for the background video, .sin for entrainment and .mp3 for tracks.
 */
package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.garnevik.musicplayer.BuildConfig;
import com.garnevik.musicplayer.model.ChartLegends;
import com.garnevik.musicplayer.model.MediaCategory;
import com.garnevik.musicplayer.model.MediaPlayOptions;
import com.garnevik.musicplayer.model.PlayDurations;
import com.garnevik.musicplayer.model.Track;
import com.garnevik.musicplayer.model.UserCredit;
import com.garnevik.musicplayer.model.UserTransaction;
import com.dosse.bwentrain.renderers.isochronic.IsochronicRenderer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FunctionUtils {


    /**
     * Splits whole seconds into hours, minutes and seconds, e.g. 3725 gives 1 h, (3725-3600)/60 =
     * 2 min, 5 s, shown as "01:02:05". Hours above 99 are shown with more digits.
     */
    public static String getTimeHHMMSS(int mTime){
        int hour = mTime/3600 ;
        int min = (mTime-hour*60*60) / 60;
        int sec = (mTime-hour*60*60 - min*60);

        return (
                LPad(""+hour,"0",2)).
                concat(":").
                concat(LPad(""+min,"0",2)
                ).concat(":").concat(LPad(""+sec,"0",2));
    }

    /**
     * Same split without seconds, which are dropped: 3725 gives "01:02".
     */
    public static String getTimeHHMM(int mTime){
        int hour = mTime/3600 ;
        int min = (mTime-hour*60*60) / 60;
        return (
                LPad(""+hour,"0",2)).
                concat(":").
                concat(LPad(""+min,"0",2));
    }



    /**
     * Prepends spad until the length reaches len, e.g. ("7","0",2) gives "07". Input already len
     * or longer is returned unchanged.
     */
    public static String LPad(String schar,String spad,int len){
        String sret=schar;
        for (int i=sret.length();i<len;i++){
            sret=spad+sret;
        }
        return sret;
    }

    /**
     * Any parse exception is printed and swallowed, leaving the shared list as it was.
     */
    public static void loadXMLData(Context context){
        XmlDomParser xmlParser = new XmlDomParser();
        try {
            Constants.mMediaOptions.addAll(xmlParser.getMediaOptions(context));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when parsing throws, so callers must check for null.
     */
    public static IsochronicRenderer loadIsochronicFromXML(Context context, String rsName){
        IsochronicRenderer isochronicRenderer = null;
        XmlDomParser xmlParser = new XmlDomParser();
        try{
            isochronicRenderer = xmlParser.getIsochronicRenderer(context,rsName);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return isochronicRenderer;
    }
    /**
     * Builds a new list of four contiguous bands from 1 to 30, in ascending order. The band edges
     * 3, 8 and 12 each belong to two bands.
     */
    public static List<ChartLegends> getChartLegends(){
        List<ChartLegends> legendList = new ArrayList<>();

        ChartLegends chartLegends = new ChartLegends();
        chartLegends.setColor(Color.BLACK);
        chartLegends.setMin(1.0f);
        chartLegends.setMax(3.0f);
        chartLegends.setShortName("DELTA");
        legendList.add(chartLegends);

        chartLegends = new ChartLegends();
        chartLegends.setColor(Color.BLUE);
        chartLegends.setMin(3.0f);
        chartLegends.setMax(8.0f);
        chartLegends.setShortName("THETA");
        legendList.add(chartLegends);

        chartLegends = new ChartLegends();
        chartLegends.setColor(Color.GREEN);
        chartLegends.setMin(8.0f);
        chartLegends.setMax(12.0f);
        chartLegends.setShortName("ALPHA");
        legendList.add(chartLegends);

        chartLegends = new ChartLegends();
        chartLegends.setColor(Color.MAGENTA);
        chartLegends.setMin(12.0f);
        chartLegends.setMax(30.0f);
        chartLegends.setShortName("BETA");
        legendList.add(chartLegends);

        return legendList;
    }

    /**
     * Returns the first band containing val, so a shared edge goes to the lower band when the list
     * is in ascending order (3.0 gives DELTA). Values outside every band give null.
     */
    public static ChartLegends getPointLegend(List<ChartLegends> legends, float val){
        ChartLegends returns=null;
        for (ChartLegends legend : legends) {
            if(val >= legend.getMin() && (val <= legend.getMax())){
                returns = legend;
                break;
            }
        }
        return returns;
    }





    /**
     * Null is treated as empty, and an empty name falls back to a default resource per type. Any
     * option other than MEDIA or DRAWABLE, including ENTRAINMENT, is looked up as a string.
     * getIdentifier returns 0 when no match exists.
     */
    public static int getRes(Context context, String resName,RES_OPTION amedia){
        if(resName==null){resName="";}
        return amedia.equals(RES_OPTION.MEDIA) ?
                context.getResources().getIdentifier(resName.isEmpty()?"eclipse_02at540":resName, "raw", context.getPackageName()):
                amedia.equals(RES_OPTION.DRAWABLE) ?
                        context.getResources().getIdentifier(resName.isEmpty()?"bg":resName, "drawable", context.getPackageName()) :
                context.getResources().getIdentifier(resName.isEmpty()?"app_name":resName, "string", context.getPackageName());

    }


    /**
     * For MEDIA, a downloaded file in the files directory wins over a bundled raw resource of the
     * same name. If neither exists, a name with an mp4 extension falls back to the default video.
     * Every other case ends at the corp_minimal raw resource.
     */
    public static Uri getMediaRs(Context context, String resName, RES_OPTION resOption, String fileExt){
        if(resOption.equals(RES_OPTION.MEDIA)){
            if(isResFound(context, resName, resOption)!=0){
                File mFile = new File(context.getFilesDir(), resName + "." + fileExt);
                if(mFile.exists()){
                    return Uri.fromFile(mFile);
                }
                return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + resName);
            }else {
                File mFile = new File(context.getFilesDir(), resName + "." + fileExt);
                if(mFile.exists()){
                    return Uri.fromFile(mFile);
                }else {
                    if (fileExt.contains("mp4")) {
                        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/eclipse_02at540");
                    }
                }
            }
        }
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/corp_minimal");
    }

    public enum RES_OPTION{
        STRING,
        DRAWABLE,
        MEDIA,
        ENTRAINMENT
    }

    public interface CbAction{
        void onDownloadRequired(View view, boolean callback);
    }

    /**
     * Returns true at the first file that is neither bundled nor present in the files directory.
     * The checks run in order: background video, then each duration's entrainment, then its
     * tracks.
     */
    public static boolean resourceRequireDownload(MediaCategory mediaCategory, final Context context,final View view, final CbAction action){
        final StorageReference fdResource = FirebaseStorage.getInstance().getReference().child(Constants.RES_FOLDER);
        StorageReference sr = null;
        int vplaybackResid = isResFound(context, mediaCategory.getvPlayBackResource(), RES_OPTION.MEDIA);
        if(vplaybackResid==0) {

            File file = new File(context.getFilesDir(),mediaCategory.getvPlayBackResource()
            + ".mp4");
            if (!file.exists()) {
                return true;
            }
        }

        List<PlayDurations> listDurations = mediaCategory.getDurations();
        for (PlayDurations pd : listDurations) {
            int resId = isResFound(context, pd.getEntrainment(), RES_OPTION.MEDIA);
            if (resId == 0) {
                File file = new File(context.getFilesDir(), pd.getEntrainment() + ".sin");
                if (!file.exists()) {
                    return true;
                }
            }
                for (Track track : pd.getTracks()) {
                    // sr ends up pointing at the last track that exists only as a downloaded file;
                    // that file gets the size check below.
                    resId = FunctionUtils.isResFound(context, track.getResource(), FunctionUtils.RES_OPTION.MEDIA);
                    if (resId == 0) {
                        File file = new File(context.getFilesDir(), track.getResource() + ".mp3");
                        if (file.exists()) {
                            sr = fdResource.child(track.getResource() + ".mp3");
                        } else {
                            return true;
                        }
                    }
                }
        }

        // Compare the size of the last downloaded track with the remote copy to detect partial downloads
        if(sr!=null){
            // The check runs after this method has returned false. A partial file is reported only
            // through action.onDownloadRequired(view, true), and only when a callback was given.
            sr.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    double fileSize = storageMetadata.getSizeBytes();
                    File file = new File(context.getFilesDir(), storageMetadata.getName());
                    if (fileSize > file.length()) {
                        if (action != null) {
                            action.onDownloadRequired(view, true);
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {

                }
            });
        }

        return false;
    }

    /**
     * Returns null for a null category, otherwise an empty or non-empty list. The names use the
     * same extensions as resourceRequireDownload, and every item carries optionPos. The contains
     * checks rely on ResourceToDownload.equals to skip names shared by several durations.
     */
    public static List<ResourceToDownload> resourceToDownload(MediaCategory mediaCategory, final Context context, int optionPos){
        List<ResourceToDownload> resourceToDownloads = new ArrayList<>();
        if (mediaCategory == null) {
            resourceToDownloads = null;
        } else {
            int vplaybackResid = isResFound(context, mediaCategory.getvPlayBackResource(), RES_OPTION.MEDIA);
            if(vplaybackResid==0) {
                String rsName = mediaCategory.getvPlayBackResource() + ".mp4";
                File file = new File(context.getFilesDir(), rsName);
                if (!file.exists()) {
                    ResourceToDownload rsDownload = new ResourceToDownload(rsName,optionPos);
                    if (!resourceToDownloads.contains(rsDownload)) {
                        resourceToDownloads.add(rsDownload);
                    }
                }
            }

            List<PlayDurations> listDurations = mediaCategory.getDurations();
            for (PlayDurations pd : listDurations) {
                int resId = isResFound(context, pd.getEntrainment(), RES_OPTION.MEDIA);
                if (resId == 0) {
                    String rsName = pd.getEntrainment() + ".sin";
                    File file = new File(context.getFilesDir(), rsName);
                    if (!file.exists()) {
                        ResourceToDownload rsDownload = new ResourceToDownload(rsName,optionPos);
                        if (!resourceToDownloads.contains(rsDownload)) {
                            resourceToDownloads.add(rsDownload);
                        }
                    }

                }
                for (Track track : pd.getTracks()) {
                    resId = FunctionUtils.isResFound(context, track.getResource(), FunctionUtils.RES_OPTION.MEDIA);
                    if (resId == 0) {
                        String rsName = track.getResource() + ".mp3";
                        File file = new File(context.getFilesDir(), rsName);
                        if (!file.exists()) {
                            ResourceToDownload rsDownload = new ResourceToDownload(rsName,optionPos);
                            if (!resourceToDownloads.contains(rsDownload)) {
                                resourceToDownloads.add(rsDownload);
                            }
                        }
                    }
                }
            }

        }

        return resourceToDownloads;
    }

    /**
     * Joins the values with commas, e.g. [1,2,3] gives "1,2,3". The list must not be empty: an
     * empty builder makes substring(0, -1) throw.
     */
    public static String intArrayToString(List<Integer> listInt){
        StringBuilder stringBuilder = new StringBuilder();
        for (Integer item : listInt) {
            stringBuilder.append(item).append(",");
        }
        return stringBuilder.toString().substring(0,(stringBuilder.toString().length()-1));
    }
    /**
     * Only MEDIA is checked, against the raw folder; every other option returns 0, the same result
     * as a missing resource.
     */
    public static int isResFound(Context context, String resName, RES_OPTION resOption){
        return resOption.equals(RES_OPTION.MEDIA) ?
                context.getResources().getIdentifier(resName, "raw", context.getPackageName()):0;
    }

    /**
     * A null credit reads as a zero balance.
     */
    public static int balanceToken(UserCredit userCredit){
        int rs= 0;
        if(userCredit!=null){
            rs = userCredit.getBalance();
        }
        return rs;
    }

    /**
     * userCredit must be non-null. A null or empty transaction list is replaced by a new list
     * holding just this transaction; otherwise the transaction is appended to the existing list.
     */
    public static UserCredit addTransaction(UserCredit userCredit,UserTransaction transaction){
        if(userCredit.getTransactions()==null || userCredit.getTransactions().isEmpty()) {
            List<UserTransaction> userTransactions= new ArrayList<>();
            userTransactions.add(transaction);
            userCredit.setTransactions(userTransactions);
        }else{
            userCredit.getTransactions().add(transaction);
        }
        return userCredit;
    }


    /**
     * Gives each category a sort key: "a" if it is free or owned and its files are present, "b" if
     * it is free or owned but still needs a download, "d" if it is paid and its id is not in the
     * user's catIds. In the BUILD_THALES flavor the file check is skipped and owned or free items
     * get "a". The list is sorted in place and returned.
     */
    public static List<MediaCategory> getSortedMedia(List<MediaCategory> listMedia, UserCredit userCredit, Context context){
        for (MediaCategory media : listMedia) {
            if(media.getAmount()>0){
                if(userCredit!=null && userCredit.getCatIds()!=null && (userCredit.getCatIds().contains(media.getCatid()))) {
                    if(!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.BUILD_THALES)) {
                        // No view or callback is passed, so the async partial-download check
                        // cannot change the key.
                        if(resourceRequireDownload(media,context,null,null)){
                            media.setSortOrder("b");
                        }else{
                            media.setSortOrder("a");
                        }
                    }else{
                        media.setSortOrder("a");
                    }
                }else{
                    media.setSortOrder("d");
                }
            }else {
                if(!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.BUILD_THALES)) {
                    if(resourceRequireDownload(media,context,null,null)){
                        media.setSortOrder("b");
                    }else{
                        media.setSortOrder("a");
                    }
                }else{
                    media.setSortOrder("a");
                }
            }
        }

        // Collections.sort is stable, so categories with the same key keep their original relative
        // order.
        Collections.sort(listMedia, new Comparator<MediaCategory>() {
            @Override
            public int compare(MediaCategory o1, MediaCategory o2) {
                return o1.getSortOrder().compareTo(o2.getSortOrder());
            }
        });


        return listMedia;
    }

    /**
     * Parses with the default locale's currency format. In a US locale "$4.99" gives "4.99", and
     * "$5.00" parses to a Long, giving "5". Text that does not start with a valid amount gives
     * "0".
     */
    public static String getPrice(String currencyAmt){
        String rtvalue = "0";
        try{
            Number number =DecimalFormat.getCurrencyInstance(Locale.getDefault()).parse(currencyAmt);
            rtvalue = number.toString();
        }catch (ParseException ex){
            rtvalue = "0";
        }
        return rtvalue;
    }

    /**
     * Index of the first option whose title matches ignoring case, or -1 if none does.
     */
    public static int getOptionsIndex(List<MediaPlayOptions> listMedia, String title){
        int index = 0;
        for (MediaPlayOptions media : listMedia) {
            if(media.getTitle().equalsIgnoreCase(title)){
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Index of the first category with this id, or -1 if none has it.
     */
    public static int getCategoryIndex(List<MediaCategory> listMedia, int catid){
        int index = 0;
        for (MediaCategory media : listMedia) {
            if(media.getCatid()==catid){
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both return defaultVal.
     */
    public static int parseWithDefault(String number, int defaultVal) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }



}
