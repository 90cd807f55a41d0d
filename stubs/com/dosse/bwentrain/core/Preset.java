/**
 * Stand-in (stubs/) for the bwentrain library's Preset: an entrainment preset read from the
 * stand-in's own plain XML format (not the real library's format). The root element is handed in:
 *
 * <pre>{@code
 * <Preset>
 *   <Name>Alpha calm</Name>
 *   <Length>600</Length>                <!-- seconds -->
 *   <Track carrier="200.0" volume="0.8">  <!-- carrier tone in Hz, track volume 0..1 -->
 *     <Point t="0" ent="12.0"/>         <!-- at t seconds the entrainment (pulse) frequency is ent Hz; linear in between -->
 *     <Point t="600" ent="8.0"/>
 *   </Track>
 * </Preset>
 * }</pre>
 *
 * Name, Length, at least one Track, and per Track the carrier and volume attributes and at least
 * one Point are required; missing or malformed values throw IllegalArgumentException. Points are
 * sorted by t; before the first point / after the last one the entrainment frequency is held.
 */
package com.dosse.bwentrain.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Preset {

    private static final class Track {
        final float carrier;
        final float volume;
        final float[] times;  // ascending
        final float[] ents;

        Track(float carrier, float volume, float[] times, float[] ents) {
            this.carrier = carrier;
            this.volume = volume;
            this.times = times;
            this.ents = ents;
        }

        Track copy() {
            return new Track(carrier, volume, times.clone(), ents.clone());
        }
    }

    private final String name;
    private final float length;
    private final List<Track> tracks = new ArrayList<Track>();

    public Preset(Element root) {
        if (root == null) {
            throw new IllegalArgumentException("preset: no root element");
        }
        if (!"Preset".equals(root.getTagName())) {
            throw new IllegalArgumentException("preset: root element is <" + root.getTagName() + ">, expected <Preset>");
        }
        Element nameEl = firstChild(root, "Name");
        if (nameEl == null) {
            throw new IllegalArgumentException("preset: missing <Name>");
        }
        name = nameEl.getTextContent().trim();
        Element lengthEl = firstChild(root, "Length");
        if (lengthEl == null) {
            throw new IllegalArgumentException("preset: missing <Length>");
        }
        length = parse(lengthEl.getTextContent(), "Length");
        if (length <= 0) {
            throw new IllegalArgumentException("preset: Length must be > 0, got " + length);
        }
        for (Element trackEl : children(root, "Track")) {
            tracks.add(readTrack(trackEl));
        }
        if (tracks.isEmpty()) {
            throw new IllegalArgumentException("preset: no <Track>");
        }
    }

    public String getName() {
        return name;
    }

    /** Length of one pass of the preset, in seconds. */
    public float getLength() {
        return length;
    }

    public synchronized int getTrackCount() {
        return tracks.size();
    }

    /** Appends a copy of the track at index (same carrier, volume and points). */
    public synchronized void cloneTrack(int index) {
        tracks.add(track(index).copy());
    }

    /** Entrainment (pulse) frequency in Hz of the track at t seconds, linear between points. */
    public synchronized float getEntrainmentFrequency(int track, float t) {
        Track tr = track(track);
        float[] ts = tr.times;
        int n = ts.length;
        if (t <= ts[0]) {
            return tr.ents[0];
        }
        if (t >= ts[n - 1]) {
            return tr.ents[n - 1];
        }
        int i = 1;
        while (ts[i] < t) {
            i++;
        }
        float t0 = ts[i - 1], t1 = ts[i];
        if (t1 == t0) {
            return tr.ents[i];
        }
        float f = (t - t0) / (t1 - t0);
        return tr.ents[i - 1] + f * (tr.ents[i] - tr.ents[i - 1]);
    }

    /** Carrier tone frequency in Hz of the track. */
    public synchronized float getCarrierFrequency(int track) {
        return track(track).carrier;
    }

    /** Volume 0..1 of the track. */
    public synchronized float getTrackVolume(int track) {
        return track(track).volume;
    }

    private Track track(int index) {
        if (index < 0 || index >= tracks.size()) {
            throw new IndexOutOfBoundsException("track " + index + " of " + tracks.size());
        }
        return tracks.get(index);
    }

    private static Track readTrack(Element el) {
        float carrier = parse(requireAttr(el, "carrier"), "carrier");
        if (carrier <= 0) {
            throw new IllegalArgumentException("preset: carrier must be > 0, got " + carrier);
        }
        float volume = parse(requireAttr(el, "volume"), "volume");
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("preset: volume must be in 0..1, got " + volume);
        }
        List<Element> pts = children(el, "Point");
        if (pts.isEmpty()) {
            throw new IllegalArgumentException("preset: <Track> without <Point>");
        }
        float[][] pairs = new float[pts.size()][];
        for (int i = 0; i < pairs.length; i++) {
            Element p = pts.get(i);
            float t = parse(requireAttr(p, "t"), "t");
            float ent = parse(requireAttr(p, "ent"), "ent");
            if (t < 0) {
                throw new IllegalArgumentException("preset: Point t must be >= 0, got " + t);
            }
            if (ent < 0) {
                throw new IllegalArgumentException("preset: Point ent must be >= 0, got " + ent);
            }
            pairs[i] = new float[] {t, ent};
        }
        Arrays.sort(pairs, (a, b) -> Float.compare(a[0], b[0]));  // stable: equal t keep file order
        float[] times = new float[pairs.length];
        float[] ents = new float[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            times[i] = pairs[i][0];
            ents[i] = pairs[i][1];
        }
        return new Track(carrier, volume, times, ents);
    }

    private static String requireAttr(Element el, String attr) {
        if (!el.hasAttribute(attr)) {
            throw new IllegalArgumentException("preset: <" + el.getTagName() + "> missing attribute " + attr);
        }
        return el.getAttribute(attr);
    }

    private static float parse(String s, String what) {
        float v;
        try {
            v = Float.parseFloat(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("preset: " + what + " is not a number: " + s);
        }
        if (Float.isNaN(v) || Float.isInfinite(v)) {
            throw new IllegalArgumentException("preset: " + what + " is not finite: " + s);
        }
        return v;
    }

    private static Element firstChild(Element parent, String tag) {
        List<Element> l = children(parent, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Direct child elements with the given tag, in document order. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(((Element) n).getTagName())) {
                out.add((Element) n);
            }
        }
        return out;
    }
}
