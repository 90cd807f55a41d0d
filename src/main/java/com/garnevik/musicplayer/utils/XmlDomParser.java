/*
 * Turns XML resources into app objects using the platform DOM parser. getDocument builds a DOM
 * tree from a stream, while getValue and getTextNodeValue read the text of the first descendant
 * element with a given tag, giving "" when it is absent. getMediaOptions walks the app_config raw
 * resource from media elements down through categories, durations and tracks, filling model
 * objects and supplying defaults for missing flags and attributes. getIsochronicRenderer loads a
 * preset document, either from a raw resource or from a ".sin" file in app storage, and wraps it
 * in a renderer.
 */
package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.util.Log;

import com.garnevik.musicplayer.R;
import com.garnevik.musicplayer.model.MediaCategory;
import com.garnevik.musicplayer.model.MediaPlayOptions;
import com.garnevik.musicplayer.model.PlayDurations;
import com.garnevik.musicplayer.model.PlayOptions;
import com.garnevik.musicplayer.model.Track;
import com.dosse.bwentrain.core.Preset;
import com.dosse.bwentrain.renderers.isochronic.IsochronicRenderer;
import com.dosse.bwentrain.sound.backends.android.AndroidSoundBackend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDomParser {

    /**
     * On a configuration, parse or read failure the error is only logged and null is returned, so
     * callers must check the result; the stream is left open, and closing it stays with the
     * caller.
     */
    public Document getDocument (InputStream is) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is_inp = new InputSource(is);
            doc = db.parse(is_inp);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
        }
        return doc;
    }

    /**
     * The search covers all descendants, not only direct children, and takes the first match in
     * document order, so a nested element with the same tag that comes first supplies the text
     * instead.
     */
    public String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return this.getTextNodeValue(n.item(0));
    }

    /**
     * Only the first child of type TEXT_NODE counts; CDATA and comment children are skipped, and a
     * null node, an empty element or one without a text child all give "".
     */
    private final String getTextNodeValue(Node node) {
        if (node != null && node.hasChildNodes()) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    return child.getNodeValue();
                }
            }
        }
        return "";
    }

    /**
     * If any step throws, parsing stops and the catch below keeps the entries already added, so a
     * bad value in the third media element still returns the first two. The returned list is never
     * null.
     */
    public List<MediaPlayOptions> getMediaOptions(Context ctx){
        MediaPlayOptions mediaPlayOptions;
        PlayOptions playOptions;
        MediaCategory category;
        PlayDurations duration;
        Element e;

        String tmpStr;

        List<MediaPlayOptions> mediaPlayOptionsList = new ArrayList<MediaPlayOptions>();
        XmlDomParser parser = new XmlDomParser();

        try {

            InputStream appCfgStream = ctx.getResources().openRawResource(R.raw.app_config);
            Document doc = parser.getDocument(appCfgStream);
            // If getDocument returned null, the next line throws NullPointerException, which the
            // outer catch absorbs, giving an empty list.
            appCfgStream.close();

            NodeList nl = doc.getElementsByTagName(Constants.XMLMediaTag.MEDIA);
            for (int i = 0; i < nl.getLength(); i++) {
                e = (Element) nl.item(i);


                //Mediplayoption title, bgimage resources
                mediaPlayOptions = new MediaPlayOptions();

                tmpStr=parser.getValue(e, Constants.XMLMediaTag.TITLE);
                mediaPlayOptions.setTitle(tmpStr);
                // The same string serves as the display title and as the resource key.
                mediaPlayOptions.setTitleResource(tmpStr);

                tmpStr =parser.getValue(e, Constants.XMLMediaTag.BG);
                mediaPlayOptions.setResourceBg(tmpStr);


                //MediaPlayOptions play options
                playOptions=new PlayOptions();

                // Boolean.parseBoolean is true only for "true", ignoring case, so a missing flag
                // and any other text, such as "yes", both give false.
                tmpStr=parser.getValue(e, Constants.XMLMediaTag.REPEAT);
                if(tmpStr.isEmpty()){
                    tmpStr="false";
                }
                playOptions.setRepeat(Boolean.parseBoolean(tmpStr));

                tmpStr=parser.getValue(e, Constants.XMLMediaTag.SKIP);
                if(tmpStr.isEmpty()){
                    tmpStr="false";
                }
                playOptions.setSkip(Boolean.parseBoolean(tmpStr));

                mediaPlayOptions.setPlayOptions(playOptions);

                //MediaPlayOptions categories
                List<MediaCategory> categoryList = new ArrayList<MediaCategory>();
                // Category elements are found at any depth below this media element.
                NodeList nlCat = e.getElementsByTagName(Constants.XMLMediaTag.CATEGORY);
                for (int catIdx=0; catIdx<nlCat.getLength(); catIdx++) {
                    Element eCategory = (Element) nlCat.item(catIdx);
                    category=new MediaCategory();

                    tmpStr=parser.getValue(eCategory, Constants.XMLMediaTag.TITLE);
                    category.setTitle(tmpStr);
                    category.setTitleResource(tmpStr);

                    tmpStr=parser.getValue(eCategory,Constants.XMLMediaTag.SUB_HEADING);
                    category.setSubHeadResource(tmpStr);

                    tmpStr=parser.getValue(eCategory,Constants.XMLMediaTag.BG);
                    category.setResourceBg(tmpStr);

                    tmpStr=parser.getValue(eCategory,Constants.XMLMediaTag.V_PLAY_BACK);
                    category.setvPlayBackResource(tmpStr);

                    tmpStr=parser.getValue(eCategory,Constants.XMLMediaTag.CAT_ID);
                    // Zero is passed as the fallback for the category id and, below, for the
                    // amount.
                    category.setCatid(FunctionUtils.parseWithDefault(tmpStr, 0));

                    tmpStr=parser.getValue(eCategory,Constants.XMLMediaTag.AMOUNT);
                    category.setAmount(FunctionUtils.parseWithDefault(tmpStr, 0));



                    //MediaPlayOptions Durations
                    NodeList nlDurations = eCategory.getElementsByTagName(Constants.XMLMediaTag.DURATION);
                    // The tracks of each duration are collected before the duration is added to
                    // its category, and each category is complete before it joins the list.
                    for (int durIdx=0; durIdx<nlDurations.getLength(); durIdx++) {
                        Element eDuration = (Element) nlDurations.item(durIdx);
                        duration=new PlayDurations();

                        tmpStr=parser.getValue(eDuration, Constants.XMLMediaTag.TITLE);
                        duration.setTitle(tmpStr);
                        duration.setTitleResource(tmpStr);

                        duration.setEntrainment(parser.getValue(eDuration, Constants.XMLMediaTag.ENTRAINMENT));
                        // Unlike the other fields, the time has no default: an empty or
                        // non-numeric value makes Integer.parseInt throw, which ends all parsing.
                        duration.setDuration(Integer.parseInt(parser.getValue(eDuration, Constants.XMLMediaTag.TIME_MIN)));

                        tmpStr =parser.getValue(eDuration, Constants.XMLMediaTag.FINISH_FIRST);
                        if(tmpStr.isEmpty()){
                            tmpStr="false";
                        }
                        duration.setFinishFirst(Boolean.parseBoolean(tmpStr));

                        tmpStr =parser.getValue(eDuration, Constants.XMLMediaTag.REPEAT);
                        if(tmpStr.isEmpty()){
                            tmpStr="false";
                        }
                        duration.setRepeat(Boolean.parseBoolean(tmpStr));

                        //MediaPlayOptions tracks
                        NodeList nTracList = eDuration.getElementsByTagName(Constants.XMLMediaTag.TRACKS);
                        for (int trackIdx=0; trackIdx<nTracList.getLength(); trackIdx++) {
                            // Each tracks element holds a single track whose name is the value of
                            // its first child node.
                            Element nTrack = (Element) nTracList.item(trackIdx);

                            Track track=new Track();
                            // An empty tracks element has no first child, so this throws and ends
                            // parsing.
                            tmpStr=nTrack.getFirstChild().getNodeValue();
                            track.setTrackName(tmpStr);
                            track.setResource(tmpStr);

                            // getAttribute returns "" for an absent attribute. A missing repeat
                            // means one play, "-1" maps to 999999 as an endless loop, and other
                            // text is parsed, where a non-number throws.
                            tmpStr=nTrack.getAttribute(Constants.XMLMediaTag.REPEAT);
                            Log.i("TrackParse", "TrackParse: repeat="+tmpStr);
                            if(tmpStr.isEmpty()){
                                track.setRepeat(1);
                            }else if(tmpStr.equals("-1")){
                                track.setRepeat(999999); //LoopCount to infinity
                            }else{
                                track.setRepeat(Integer.parseInt(tmpStr));
                            }

                            tmpStr = nTrack.getAttribute(Constants.XMLMediaTag.TRANSITION);
                            Log.i("TrackParse", "TrackParse: transition="+tmpStr);
                            if(tmpStr.isEmpty()){
                                // A missing transition is stored as "none", so later code always
                                // receives a non-empty value.
                                tmpStr="none";
                            }
                            track.setTransition(tmpStr);

                            tmpStr=nTrack.getAttribute(Constants.XMLMediaTag.TRACK_DURATION);
                            Log.i("TrackParse", "TrackParse: duration="+tmpStr);
                            if(tmpStr.isEmpty()){
                                // A missing duration is stored as 0.
                                track.setDuration(0); //Track play length
                            }else{
                                track.setDuration(Integer.parseInt(tmpStr));
                            }

                            duration.addTracks(track);
                            Log.i("TrackParse", "TrackParse: "+ track.toString()  );

                        }


                        category.addDuration(duration);


                    }

                    categoryList.add(category);
                }

                mediaPlayOptions.setCategory(categoryList);

                //Add to list
                mediaPlayOptionsList.add(mediaPlayOptions);

            }


        } catch (Exception ex) {
            // The exception is only printed and the partial list is kept.
            ex.printStackTrace();
        }


        return mediaPlayOptionsList;
    }

    /**
     * Returns null on any failure. Because getIdentifier returns 0 when no raw resource has that
     * name, the name then falls back to the file rsName plus ".sin" in the app's files directory.
     */
    public IsochronicRenderer getIsochronicRenderer(Context context, String rsName) {
        IsochronicRenderer mIsochronicRendere = null ;
        XmlDomParser parser = new XmlDomParser();
        InputStream inputStream = null;

        try {
            int rsId = context.getResources().getIdentifier(rsName, "raw", context.getPackageName());
            if(rsId > 0) {
                inputStream = context.getResources().openRawResource(
                        rsId);
            } else {
                File outputFile = new File(context.getFilesDir(), rsName + ".sin");
                inputStream = new FileInputStream(outputFile);
            }
            // If parsing fails, doc is null and the next line throws, which the catch turns into a
            // null result.
            Document doc = parser.getDocument(inputStream);
            Element elPreset = doc.getDocumentElement();
            Preset preset = new Preset(elPreset);
            preset.cloneTrack(0);
            // The sample rate and the other backend arguments are passed as they stand.
            mIsochronicRendere = new IsochronicRenderer(preset, new AndroidSoundBackend(48000.0F, 1), -1);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the stream after both success and failure; it is still null
            // only when opening failed.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // close failure is ignored
                }
            }
        }
        return mIsochronicRendere;

    }



}
