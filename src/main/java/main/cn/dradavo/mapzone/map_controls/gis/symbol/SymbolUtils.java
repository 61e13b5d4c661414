/*
 * Builds the point, line, polygon, sketch and text symbols used to draw features: defaults,
 * selection and merge highlights, vertex markers, random colours and caller-chosen colours. It
 * also converts sizes given in physical units into pixels. The geometry-driven factories switch on
 * a geometry type and hand off to one no-argument factory per shape, returning null for any type
 * they do not list. Size conversion reads the shared screenDensity metrics and the calcSizeType
 * mode, so setScreenDensity must run before applyDimension, complexToDimensionPixelSize or either
 * width getter is called. All state is static and shared process-wide: the fill flag, density,
 * sizing mode, a cached text symbol and two cached widths.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Color;
import android.util.DisplayMetrics;

import com.calvira.dradavo.utils.LayoutAdaption;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.CatchPointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;

/**
 * Holds only static members; the public no-argument constructor adds no instance state.
 */
public class SymbolUtils {

    /**
     * Pixel width cached by getLabelDivideWidth; zero means it has not been computed yet.
     */
    private static float labelDivideWidth;
    /**
     * Pixel width cached by getStrokeBorderWidth, using the same zero-means-unset rule as
     * labelDivideWidth.
     */
    private static float strokeBorderWidth;
    /**
     * Lazily created by createDefaultSimpleTextSymbol and then returned to every caller, so any
     * change a caller makes to it is seen by all of them.
     */
    private static SimpleTextSymbol simpleTextSymbol;
    public static String[] pointIconFonts = new String[]{"\ue600", "\ue601", "\ue602", "\ue603", "\ue604", "\ue605", "\ue606",
            "\ue607", "\ue608", "\ue609", "\ue60a", "\ue60b", "\ue60c", "\ue60d", "\ue60e", "\ue60f", "\ue610",
            "\ue611", "\ue612", "\ue613", "\ue614", "\ue615", "\ue616", "\ue617", "\ue618", "\ue619", "\ue61a",
            "\ue61b", "\ue61c", "\ue61d", "\ue61e", "\ue61f", "\ue620", "\ue621", "\ue622", "\ue623", "\ue624",
            "\ue625", "\ue626", "\ue627", "\ue628", "\ue629", "\ue62a", "\ue62b", "\ue62c", "\ue62d", "\ue62e",
            "\ue62f", "\ue630", "\ue631", "\ue632", "\ue633", "\ue634", "\ue635", "\ue636", "\ue637", "\ue638",
            "\ue639", "\ue63a", "\ue63b", "\ue63c", "\ue63d", "\ue63e", "\ue63f", "\ue640", "\ue641", "\ue642",
            "\ue643", "\ue644", "\ue645", "\ue646", "\ue647", "\ue648", "\ue649", "\ue64a", "\ue64b", "\ue64c",
            "\ue64d", "\ue64e", "\ue64f", "\ue650", "\ue651", "\ue652", "\ue653", "\ue654", "\ue655", "\ue656",
            "\ue657", "\ue658", "\ue659", "\ue65a", "\ue65b", "\ue65c", "\ue65d", "\ue65e", "\ue65f", "\ue660",
            "\ue661", "\ue662", "\ue663", "\ue664", "\ue665", "\ue666", "\ue667", "\ue668", "\ue669", "\ue66a",
            "\ue66b", "\ue66c", "\ue66d", "\ue66e", "\ue66f", "\ue670", "\ue671", "\ue672", "\ue673", "\ue674",
            "\ue675", "\ue676", "\ue677", "\ue678", "\ue679", "\ue67a", "\ue67b", "\ue67c", "\ue67d", "\ue67e",
            "\ue67f", "\ue680", "\ue681", "\ue682", "\ue683", "\ue684", "\ue685", "\ue686", "\ue687", "\ue688",
            "\ue689", "\ue68a", "\ue68b", "\ue68c", "\ue68d", "\ue68e", "\ue68f", "\ue690", "\ue691", "\ue692",
            "\ue693", "\ue694", "\ue695", "\ue696", "\ue697", "\ue698", "\ue699", "\ue69a", "\ue69b", "\ue69c",
            "\ue69d", "\ue69e", "\ue69f", "\ue6a0", "\ue6a1", "\ue6a2", "\ue6a3", "\ue6a4", "\ue6a5", "\ue6a6",
            "\ue6a7", "\ue6a8", "\ue6a9", "\ue6aa", "\ue6ab", "\ue6ac", "\ue6ad", "\ue6ae", "\ue6af", "\ue6b0",
            "\ue6b1", "\ue6b2", "\ue6b3", "\ue6b4", "\ue6b5", "\ue6b6", "\ue6b7", "\ue6b8", "\ue6b9", "\ue6ba",
            "\ue6bb", "\ue6bc", "\ue6bd", "\ue6be", "\ue6bf", "\ue6c0", "\ue6c1", "\ue6c2", "\ue6c3", "\ue6c4",
            "\ue6c5", "\ue6c6", "\ue6c7", "\ue6c8", "\ue6c9", "\ue6ca", "\ue6cb", "\ue6cc", "\ue6cd", "\ue6ce",
            "\ue6cf", "\ue6d0", "\ue6d1", "\ue6d2", "\ue6d3", "\ue6d4", "\ue6d5", "\ue6d6", "\ue6d7", "\ue6d8",
            "\ue6d9", "\ue6da", "\ue6db", "\ue6dc", "\ue6dd", "\ue6de", "\ue6df", "\ue6e0", "\ue6e1", "\ue6e2",
            "\ue6e3", "\ue6e4", "\ue6e5", "\ue6e6", "\ue6e7", "\ue6e8", "\ue6e9", "\ue6ea", "\ue6eb", "\ue6ec",
            "\ue6ed", "\ue6ee", "\ue6ef", "\ue6f0", "\ue6f1", "\ue6f2", "\ue6f3", "\ue6f4", "\ue6f5", "\ue6f6",
            "\ue6f7", "\ue6f8", "\ue6f9", "\ue6fa", "\ue6fb", "\ue6fc", "\ue6fd", "\ue6fe", "\ue6ff", "\ue700",
            "\ue701", "\ue702", "\ue703", "\ue704", "\ue705", "\ue706", "\ue707", "\ue708", "\ue709", "\ue70a",
            "\ue70b", "\ue70c", "\ue70d", "\ue70e", "\ue70f", "\ue710", "\ue711", "\ue712", "\ue713", "\ue714",
            "\ue715", "\ue716", "\ue717", "\ue718", "\ue719", "\ue71a", "\ue71b", "\ue71c", "\ue71d", "\ue71e",
            "\ue71f", "\ue720", "\ue721", "\ue722", "\ue723", "\ue724", "\ue725", "\ue726", "\ue727", "\ue728",
            "\ue729", "\ue72a", "\ue72b", "\ue72c", "\ue72d", "\ue72e", "\ue72f", "\ue730", "\ue731", "\ue732",
            "\ue733", "\ue734", "\ue735", "\ue736", "\ue737", "\ue738", "\ue739", "\ue73a", "\ue73b", "\ue73c",
            "\ue73d", "\ue73e", "\ue73f", "\ue740", "\ue741", "\ue742", "\ue743", "\ue744", "\ue745", "\ue746",
            "\ue747", "\ue748", "\ue749", "\ue74a", "\ue74b", "\ue74c", "\ue74d", "\ue74e", "\ue74f", "\ue750",
            "\ue751", "\ue752", "\ue753", "\ue754", "\ue755", "\ue756", "\ue757", "\ue758", "\ue759", "\ue75a",
            "\ue75b", "\ue75c", "\ue75d", "\ue75e", "\ue75f", "\ue760", "\ue761", "\ue762", "\ue763", "\ue764",
            "\ue765", "\ue766", "\ue767", "\ue768", "\ue769", "\ue76a", "\ue76b", "\ue76c", "\ue76d", "\ue76e",
            "\ue76f", "\ue770", "\ue771", "\ue772", "\ue773", "\ue774", "\ue775", "\ue776", "\ue777", "\ue778",
            "\ue779", "\ue77a", "\ue77b", "\ue77c", "\ue77d", "\ue77e", "\ue77f", "\ue780", "\ue781", "\ue782",
            "\ue783", "\ue784", "\ue785", "\ue786", "\ue787", "\ue788", "\ue789", "\ue78a", "\ue78b", "\ue78c",
            "\ue78d", "\ue78e", "\ue78f", "\ue790", "\ue791", "\ue792", "\ue793", "\ue794", "\ue795", "\ue796",
            "\ue797", "\ue798", "\ue799", "\ue79a", "\ue79b", "\ue79c", "\ue79d", "\ue79e", "\ue79f", "\ue7a0",
            "\ue7a1", "\ue7a2", "\ue7a3", "\ue7a4", "\ue7a5", "\ue7a6", "\ue7a7", "\ue7a8", "\ue7a9", "\ue7aa",
            "\ue7ab", "\ue7ac", "\ue7ad", "\ue7ae", "\ue7af", "\ue7b0", "\ue7b1", "\ue7b2", "\ue7b3", "\ue7b4",
            "\ue7b5", "\ue7b6", "\ue7b7", "\ue7b8", "\ue7b9", "\ue7ba", "\ue7bb", "\ue7bc", "\ue7bd", "\ue7be",
            "\ue7bf", "\ue7c0", "\ue7c1", "\ue7c2", "\ue7c3", "\ue7c4", "\ue7c5", "\ue7c6", "\ue7c7", "\ue7c8",
            "\ue7c9", "\ue7ca", "\ue7cb", "\ue7cc", "\ue7cd", "\ue7ce", "\ue7cf", "\ue7d0", "\ue7d1", "\ue7d2",
            "\ue7d3", "\ue7d4", "\ue7d5", "\ue7d6", "\ue7d7", "\ue7d8", "\ue7d9", "\ue7da", "\ue7db", "\ue7dc",
            "\ue7dd", "\ue7de", "\ue7df", "\ue7e0", "\ue7e1", "\ue7e2", "\ue7e3", "\ue7e4", "\ue7e5", "\ue7e6",
            "\ue7e7", "\ue7e8", "\ue7e9", "\ue7ea", "\ue7eb", "\ue7ec", "\ue7ed", "\ue7ee", "\ue7ef", "\ue7f0",
            "\ue7f1", "\ue7f2", "\ue7f3", "\ue7f4", "\ue7f5", "\ue7f6", "\ue7f7", "\ue7f8", "\ue7f9", "\ue7fa",
            "\ue7fb", "\ue7fc", "\ue7fd", "\ue7fe", "\ue7ff", "\ue800", "\ue801", "\ue802", "\ue803", "\ue804",
            "\ue805", "\ue806", "\ue807", "\ue808", "\ue809", "\ue80a", "\ue80b", "\ue80c", "\ue80d", "\ue80e",
            "\ue80f", "\ue810", "\ue811", "\ue812", "\ue813", "\ue814", "\ue815", "\ue816", "\ue817", "\ue818",
            "\ue819", "\ue81a", "\ue81b", "\ue81c", "\ue81d", "\ue81e", "\ue81f", "\ue820", "\ue821", "\ue822",
            "\ue823", "\ue824", "\ue825", "\ue826", "\ue827", "\ue828", "\ue829", "\ue82a", "\ue82b", "\ue82c",
            "\ue82d", "\ue82e", "\ue82f", "\ue830", "\ue831", "\ue832", "\ue833", "\ue834", "\ue835", "\ue836",
            "\ue837", "\ue838", "\ue839", "\ue83a", "\ue83b", "\ue83c", "\ue83d", "\ue83e", "\ue83f", "\ue840",
            "\ue841", "\ue842", "\ue843", "\ue844", "\ue845", "\ue846", "\ue847", "\ue848", "\ue849", "\ue84a",
            "\ue84b", "\ue84c", "\ue84d", "\ue84e", "\ue84f", "\ue850", "\ue851", "\ue852", "\ue853", "\ue854",
            "\ue855", "\ue856", "\ue857", "\ue858", "\ue859", "\ue85a", "\ue85b", "\ue85c", "\ue85d", "\ue85e",
            "\ue85f", "\ue860", "\ue861", "\ue862", "\ue863", "\ue864", "\ue865", "\ue866", "\ue867", "\ue868",
            "\ue869", "\ue86a", "\ue86b", "\ue86c", "\ue86d", "\ue86e", "\ue86f", "\ue870", "\ue871", "\ue872",
            "\ue873", "\ue874", "\ue875", "\ue876", "\ue877", "\ue878", "\ue879", "\ue87a", "\ue87b", "\ue87c",
            "\ue87d", "\ue87e", "\ue87f", "\ue880", "\ue881", "\ue882", "\ue883", "\ue884", "\ue885", "\ue886",
            "\ue887", "\ue888", "\ue889", "\ue88a", "\ue88b", "\ue88c", "\ue88d", "\ue88e", "\ue88f", "\ue890",
            "\ue891", "\ue892", "\ue893", "\ue894", "\ue895", "\ue896", "\ue897", "\ue898", "\ue899", "\ue89a",
            "\ue89b", "\ue89c", "\ue89d", "\ue89e", "\ue89f", "\ue8a0", "\ue8a1", "\ue8a2", "\ue8a3", "\ue8a4",
            "\ue8a5", "\ue8a6", "\ue8a7", "\ue8a8", "\ue8a9", "\ue8aa", "\ue8ab", "\ue8ac", "\ue8ad", "\ue8ae",
            "\ue8af", "\ue8b0"};
    /**
     * Unit codes for applyDimension and complexToDimensionPixelSize; any other value makes
     * applyDimension return 0.
     */
    public static final int COMPLEX_UNIT_PX = 0;
    public static final int COMPLEX_UNIT_DIP = 1;
    public static final int COMPLEX_UNIT_SP = 2;
    public static final int COMPLEX_UNIT_PT = 3;
    public static final int COMPLEX_UNIT_IN = 4;
    public static final int COMPLEX_UNIT_MM = 5;
    /**
     * Modes for getCalcUseDpi: XDPI reads screenDensity.xdpi, AUTOMATIC reads
     * screenDensity.densityDpi, and HANDLE asks LayoutAdaption.getRealDensityDpi(); any other
     * value falls back to xdpi.
     */
    public static final int CALC_SIZE_TYPE_XDPI = 0;
    public static final int CALC_SIZE_TYPE_AUTOMATIC = 1;
    public static final int CALC_SIZE_TYPE_HANDLE = 2;
    /**
     * Global fill flag, written by changeFillStatus and read inverted by isMapTransparent.
     */
    public static boolean isFil = true;
    /**
     * Must be set through setScreenDensity before any size conversion; DIP, SP and the XDPI and
     * AUTOMATIC modes dereference it directly.
     */
    public static DisplayMetrics screenDensity;
    /**
     * Starts as AUTOMATIC, so densityDpi is used until setCalcSizeType picks another mode.
     */
    private static int calcSizeType = CALC_SIZE_TYPE_AUTOMATIC;

    /**
     * Takes effect on later conversions only; widths already cached by the two width getters are
     * not recomputed.
     */
    public static void setCalcSizeType(int calcSizeType) {
        SymbolUtils.calcSizeType = calcSizeType;
    }

    public SymbolUtils() {
    }

    public static DisplayMetrics getScreenDensity() {
        return screenDensity;
    }

    public static void setScreenDensity(DisplayMetrics screenDensity) {
        SymbolUtils.screenDensity = screenDensity;
    }

    /**
     * Forwards the feature class's geometry type to createDefaultSymbolByGeometryType, so the same
     * null-for-unlisted-types rule applies.
     */
    public static ISymbol createDefaultSymbol(IFeatureClass featureClass) {
        return createDefaultSymbolByGeometryType(featureClass.getGeometryType());
    }

    /**
     * Multi-part types share the factory of their single-part type. Any type not listed leaves
     * result null, and a null geometryType throws NullPointerException because Java's switch on an
     * enum dereferences it.
     */
    public static ISymbol createDefaultSymbolByGeometryType(GeometryType geometryType) {
        ISymbol result = null;
        switch (geometryType) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                result = createDefaultPointSymbol();
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                result = createDefaultLineSymbol();
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                result = createDefaultPolygonSymbol();
                break;
        }
        return result;
    }

    /**
     * Chooses the highlight symbol for selected features of a class, pairing multi-part and
     * single-part types the same way as the default factory.
     */
    public static ISymbol createSelectSymbol(IFeatureClass featureClass) {
        ISymbol result = null;
        switch (featureClass.getGeometryType()) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                result = createSelectPointSymbol();
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                result = createSelectLineSymbol();
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                result = createSelectPolygonSymbol();
                break;
        }
        return result;
    }

    /**
     * Covers only line and polygon types, so point and multi-point classes get null even though
     * createMergePointSymbol exists.
     */
    public static ISymbol createMergeSymbol(IFeatureClass featureClass) {
        ISymbol result = null;
        switch (featureClass.getGeometryType()) {
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                result = createMergeLineSymbol();
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                result = createMergePolygonSymbol();
                break;
        }
        return result;
    }

    /**
     * Marked with setFocus(true) after construction, like the merge point symbol; the
     * non-highlight point factories do not call it.
     */
    public static ISymbol createSelectPointSymbol() {
        SimplePointSymbol sp = new SimplePointSymbol("circle", 1.0f, 0.3f, 0xFF0000FF, true, 0xFFFFFF00);
        sp.setFocus(true);
        return sp;
    }

    public static ISymbol createMergePointSymbol() {
        SimplePointSymbol sp = new SimplePointSymbol("circle", 3.4f, 0.3f, 0xFF0000FF, true, 0xFFFF0000);
        sp.setFocus(true);
        return sp;
    }

    /**
     * setAlpha(100) is applied after construction, as in createMergePolygonSymbol.
     */
    public static ISymbol createSelectPolygonSymbol() {
        SimplePolygonSymbol simplePolygonSymbol = new SimplePolygonSymbol(0.5f, Color.rgb(0, 255, 255), false,
                0xFFFFFF00);
        simplePolygonSymbol.setAlpha(100);
        return simplePolygonSymbol;
    }

    public static ISymbol createSelectLineSymbol() {
        return new SimplePolylineSymbol(0.8f, 0xFFFFFF00, true, 0.3f, Color.rgb(0, 255, 255));
    }

    /**
     * Returns the concrete SimplePolygonSymbol type, unlike most factories here; -65536 is the int
     * form of opaque red (0xFFFF0000).
     */
    public static SimplePolygonSymbol createMergePolygonSymbol() {
        SimplePolygonSymbol simplePolygonSymbol = new SimplePolygonSymbol(1f, -65536, true,
                Color.rgb(238, 201, 0));
        simplePolygonSymbol.setAlpha(100);
        return simplePolygonSymbol;
    }

    public static ISymbol createMergeLineSymbol() {
        return new SimplePolylineSymbol(0.3f, Color.rgb(255, 165, 0), true, 0.3f, Color.rgb(255, 165, 0));
    }

    /**
     * A colour argument of -1 is the int form of opaque white (0xFFFFFFFF).
     */
    public static ISymbol createDefaultPointSymbol() {
        return new SimplePointSymbol("circle", 1.8f, 0.3f, -1, true, 0xFF00FF00);
    }

    /**
     * The vertex, head and tail factories pass a trailing 255 argument; the catch and mid-point
     * factories use the shorter constructor without it.
     */
    public static SimplePointSymbol createVertexSymbol() {
        return new SimplePointSymbol("circle", 1.8f, 0.3f, 0xFFFF0000, true, -1, 255);
    }

    public static SimplePointSymbol createVertexHeadSymbol() {
        return new SimplePointSymbol("circle", 1.8f, 0.3f, 0xFFFF0000, false, 0xFF00FF00, 255);
    }

    /**
     * Returns a CatchPointSymbol but declares the SimplePointSymbol type, so callers must cast to
     * reach anything specific to the subclass.
     */
    public static SimplePointSymbol createVertexCatchPotionSymbol() {
        return new CatchPointSymbol("circle", 1.8f, 0.3f, 0xFFFF0000, false, 0xFF00FF00);
    }

    public static SimplePointSymbol createVertexTailSymbol() {
        return new SimplePointSymbol("circle", 1.8f, 0.3f, 0xFFFF0000, true, 0xFF0000FF, 255);
    }

    public static SimplePointSymbol createVertexMidPointSymbol() {
        return new SimplePointSymbol("circle", 1f, 0.6f, 0xFFFF0000, true, -1);
    }


    public static ISymbol createDefaultPolygonSymbol() {
        return new SimplePolygonSymbol(0.3f, 0xFFFFFF00, true, -65536);
    }

    public static SketchSymbol createSketchSymbol() {
        return new SketchSymbol(6.0f, -65536, true, Color.argb(96, 255, 255, 0));
    }

    public static ISymbol createDefaultLineSymbol() {
        return new SimplePolylineSymbol(0.3f, Color.argb(255, 255, 0, 255), true, 1.0f, Color.argb(255, 255, 255, 255));
    }

    /**
     * The first call creates the shared instance and every later call returns that same object
     * rather than a new one.
     */
    public static SimpleTextSymbol createDefaultSimpleTextSymbol() {
        return null != simpleTextSymbol ? simpleTextSymbol : (simpleTextSymbol = new SimpleTextSymbol());
    }

    /**
     * The arguments reach each constructor in a different order: points take (size, borderWidth,
     * borderColor, isFill, fillColor), lines take (size, fillColor, isFill, borderWidth,
     * borderColor), and polygons take (borderWidth, borderColor, isFill, fillColor) and ignore
     * size. Unlisted geometry types return null.
     */
    public static ISymbol createSymbol(GeometryType gt, int borderColor, int fillColor, boolean isFill,
            float borderWidth, float size) {
        ISymbol symbol = null;
        switch (gt) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                symbol = new SimplePointSymbol("circle", size, borderWidth, borderColor, isFill, fillColor);
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                symbol = new SimplePolylineSymbol(size, fillColor, isFill, borderWidth, borderColor);
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                symbol = new SimplePolygonSymbol(borderWidth, borderColor, isFill, fillColor);
                break;
        }
        return symbol;
    }

    /**
     * geoMap is only checked for null; when it is null the flag is left unchanged, and no map
     * state is touched either way.
     */
    public static void changeFillStatus(GeoMap geoMap, boolean isFill) {
        if (geoMap != null) {
            SymbolUtils.isFil = isFill;
        }
    }

    /**
     * The value is computed once, on first call, as 0.2 mm in pixels and then kept. For example,
     * with densityDpi 480 in AUTOMATIC mode the result is 0.2 × 480 / 25.4 ≈ 3.78 px. A computed 0
     * is not cached, so it is recalculated on every call.
     */
    public static float getLabelDivideWidth() {
        return labelDivideWidth > 0 ? labelDivideWidth : (labelDivideWidth = applyDimension(COMPLEX_UNIT_MM, 0.2f));
    }

    /**
     * Computed and cached the same way as getLabelDivideWidth, with the same 0.2 mm size, but
     * stored in a separate field.
     */
    public static float getStrokeBorderWidth() {
        return strokeBorderWidth > 0 ? strokeBorderWidth : (strokeBorderWidth = applyDimension(COMPLEX_UNIT_MM, 0.2f));
    }

    @Deprecated
    public static boolean isMapTransparent() {
        // Returns the inverse of the global fill flag, so it reports true right after
        // changeFillStatus(map, false).
        return !isFil;
    }

    /**
     * 根据不同参数单位计算像素大小
     * 只支持指定的单位
     * COMPLEX_UNIT_PX = 0x0000;
     * COMPLEX_UNIT_DIP = 0x0001;
     * COMPLEX_UNIT_SP = 0x0002;
     * COMPLEX_UNIT_PT = 0x0003;
     * COMPLEX_UNIT_IN = 0x0004;
     * COMPLEX_UNIT_MM = 0x0005;
     *
     * @param unit  参数以何种单位存在
     * @param value 值
     * @return 像素
     */
    public static float applyDimension(int unit, float value) {
        // The DPI is read up front for every unit, so PX and DIP conversions still need a usable
        // screenDensity in XDPI and AUTOMATIC modes.
        float useDpi = getCalcUseDpi();
        switch (unit) {
            case COMPLEX_UNIT_PX:
                break;
            case COMPLEX_UNIT_DIP:
                // DIP and SP scale by the display's density factors directly and ignore
                // calcSizeType.
                value *= screenDensity.density;
                break;
            case COMPLEX_UNIT_SP:
                value *= screenDensity.scaledDensity;
                break;
            case COMPLEX_UNIT_PT:
                // 72 points make one inch. For example, 12 pt at 160 dpi gives 12 × 160 / 72 ≈
                // 26.7 px.
                value = value * useDpi * (1.0f / 72);
                break;
            case COMPLEX_UNIT_IN:
                value *= useDpi;
                break;
            case COMPLEX_UNIT_MM:
                // 25.4 mm make one inch. For example, 5 mm at 320 dpi gives 5 × 320 / 25.4 ≈ 63.0
                // px.
                value = value * useDpi * (1.0f / 25.4f);
                break;
            default:
                // Unknown unit codes produce 0 instead of an exception.
                value = 0;
                break;
        }
        return value;
    }

    /**
     * Chooses the dots-per-inch figure used for PT, IN and MM conversions, according to
     * calcSizeType.
     */
    private static float getCalcUseDpi() {
        float useDpi;
        switch (calcSizeType) {
            case CALC_SIZE_TYPE_XDPI:
                useDpi = screenDensity.xdpi;
                break;
            case CALC_SIZE_TYPE_AUTOMATIC:
                useDpi = screenDensity.densityDpi;
                break;
            case CALC_SIZE_TYPE_HANDLE:
                useDpi = LayoutAdaption.getRealDensityDpi();
                break;
            default:
                useDpi = screenDensity.xdpi;
                break;
        }
        return useDpi;
    }

    /**
     * Rounds the converted size by adding 0.5 and truncating toward zero, then makes sure a
     * nonzero input never becomes 0 pixels.
     */
    public static int complexToDimensionPixelSize(int unit, float value) {
        float f = applyDimension(unit, value);
        // For positive values this rounds half up, for example 3.6 + 0.5 gives 4. For negative
        // values the cast truncates toward zero, so -3.0 px becomes -2.5 and then -2.
        int res = (int) (f + 0.5f);
        // A tiny nonzero size still gets one pixel in the matching direction. For example, 0.1 dip
        // at density 1 gives 0.6, which truncates to 0 and is raised to 1; -0.4 px gives 0.1,
        // truncates to 0 and becomes -1.
        if (res == 0) {
            if (value == 0) {
                res = 0;
            } else if (value > 0) {
                res = 1;
            } else {
                res = -1;
            }
        }
        return res;
    }

    /**
     * Each channel is (int)(random × 255), so it falls in 0 to 254 and never reaches 255; alpha
     * comes from Color.rgb and is always opaque.
     */
    private static int getColorRandom() {
        return Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
    }

    /**
     * Gives each supported geometry family a symbol with freshly drawn random colours, and returns
     * null for unlisted types.
     */
    public static ISymbol createRandomSymbol(IFeatureClass featureClass) {
        ISymbol result = null;
        switch (featureClass.getGeometryType()) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                result = createRandomPointSymbol();
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                result = createRandomPolylineSymbol();
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                result = createRandomPolygonSymbol();
                break;
        }
        return result;
    }

    public static ISymbol createRandomPointSymbol() {
        // getColorRandom is called separately for each colour argument, so the two colours are
        // drawn independently and usually differ.
        return new SimplePointSymbol("circle", 3.0f, 0.3f, getColorRandom(), true, getColorRandom());
    }

    public static ISymbol createRandomPolylineSymbol() {
        return new SimplePolylineSymbol(0.3f, getColorRandom(), true, 0.3f, getColorRandom());
    }

    public static ISymbol createRandomPolygonSymbol() {
        return new SimplePolygonSymbol(0.3f, getColorRandom(), true, getColorRandom());
    }

    /**
     * Returns the concrete SimplePolylineSymbol type; the colour arguments are opaque blue
     * followed by opaque white.
     */
    public static SimplePolylineSymbol createSketchOverlayLayerSymbol() {
        return new SimplePolylineSymbol(0.5f, Color.argb(255, 0, 0, 255), true, 1f, Color.argb(255, 255, 255, 255));
    }
}
