// Stand-in for the GPX parser library (not served by Maven): reads and writes GPX 1.1 XML with the JDK's DOM.
package org.alternativevision.gpx;

import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class GPXParser {
    /**
     * Namespace put on every element that writeGPX creates. Parsing matches plain tag names
     * instead, because the default DocumentBuilderFactory is not namespace-aware, so a prefixed
     * element such as gpx:wpt would not be found.
     */
    private static final String NS = "http://www.topografix.com/GPX/1/1";

    /**
     * Each call builds a new formatter, so no SimpleDateFormat state is shared between calls. The
     * pattern reads only whole seconds with a literal Z in UTC; a time with fractional seconds or
     * an offset fails here and goes to parseIsoTime.
     */
    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /**
     * Builds a GPX from every wpt element in the document and one Track for each trk element. The
     * beans hold these in HashSets, so the order of the document's waypoints and tracks is not
     * kept.
     */
    public GPX parseGPX(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(in);
        GPX gpx = new GPX();
        NodeList wpts = doc.getElementsByTagName("wpt");
        for (int i = 0; i < wpts.getLength(); i++) {
            gpx.addWaypoint(readPoint((Element) wpts.item(i)));
        }
        NodeList trks = doc.getElementsByTagName("trk");
        for (int i = 0; i < trks.getLength(); i++) {
            Track track = new Track();
            ArrayList<Waypoint> points = new ArrayList<>();
            // getElementsByTagName searches all descendants, so the trkpt elements of every trkseg
            // in this track are merged, in document order, into one list.
            NodeList trkpts = ((Element) trks.item(i)).getElementsByTagName("trkpt");
            for (int j = 0; j < trkpts.getLength(); j++) {
                points.add(readPoint((Element) trkpts.item(j)));
            }
            track.setTrackPoints(points);
            gpx.addTrack(track);
        }
        return gpx;
    }

    private Waypoint readPoint(Element e) {
        Waypoint p = new Waypoint();
        // getAttribute gives an empty string when the attribute is absent, and Double.valueOf then
        // throws NumberFormatException, which leaves parseGPX unhandled.
        p.setLatitude(Double.valueOf(e.getAttribute("lat")));
        p.setLongitude(Double.valueOf(e.getAttribute("lon")));
        // Descendants are searched too, and only the first time element found is read.
        NodeList times = e.getElementsByTagName("time");
        if (times.getLength() > 0) {
            try {
                p.setTime(timeFormat().parse(times.item(0).getTextContent().trim()));
            } catch (ParseException ignored) {
                // Fallback for xsd:dateTime forms the fixed pattern rejects, such as fractional
                // seconds or a numeric offset; if this also fails, the time is set to null.
                p.setTime(parseIsoTime(times.item(0).getTextContent().trim()));
            }
        }
        return p;
    }

    private static Date parseIsoTime(String s) {
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
        } catch (DatatypeConfigurationException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Each track is written as a single trkseg holding all of its points, and a null waypoint or
     * track collection is simply skipped.
     */
    public void writeGPX(GPX gpx, OutputStream out) throws ParserConfigurationException, TransformerException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(NS, "gpx");
        root.setAttribute("version", "1.1");
        root.setAttribute("creator", "mapzone");
        doc.appendChild(root);
        if (gpx.getWaypoints() != null) {
            for (Waypoint w : gpx.getWaypoints()) {
                root.appendChild(writePoint(doc, "wpt", w));
            }
        }
        if (gpx.getTracks() != null) {
            for (Track t : gpx.getTracks()) {
                Element trk = doc.createElementNS(NS, "trk");
                Element seg = doc.createElementNS(NS, "trkseg");
                trk.appendChild(seg);
                for (Waypoint w : t.getTrackPoints()) {
                    seg.appendChild(writePoint(doc, "trkpt", w));
                }
                root.appendChild(trk);
            }
        }
        // An identity Transformer serializes the DOM unchanged to the stream, indented.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }

    private Element writePoint(Document doc, String tag, Waypoint w) {
        Element e = doc.createElementNS(NS, tag);
        // Double's string form parses back to the same double, so coordinates survive a write and
        // read exactly.
        e.setAttribute("lat", String.valueOf(w.getLatitude()));
        e.setAttribute("lon", String.valueOf(w.getLongitude()));
        Date time = w.getTime();
        if (time != null) {
            Element t = doc.createElementNS(NS, "time");
            // Written in UTC to whole seconds, so any milliseconds of the time are lost on a round
            // trip.
            t.setTextContent(timeFormat().format(time));
            e.appendChild(t);
        }
        return e;
    }
}
