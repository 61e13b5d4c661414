/*
 * Enumerates sketch outcomes, each tied to a fixed integer code from 0 to 4 that getValue exposes
 * and valueOf(int) turns back into a constant.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

public enum SketchResultType {
    SketchSuccessfull(0),
    SketchLineInvalid(1),
    SketchBeyondBoundary(2),
    SketchUnKnownError(3),
    SketchBusinessCheckError(4); //business error
    private int value;

    SketchResultType(int value){
        this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String); code 3 and any unlisted code, such as -1 or 7, fall
     * through to the SketchUnKnownError default.
     */
    public static SketchResultType valueOf(int type){
        SketchResultType sketchResultType = SketchUnKnownError;
        switch (type){
            case 0:
                sketchResultType = SketchSuccessfull;
                break;
            case 1:
                sketchResultType = SketchLineInvalid;
                break;
            case 2:
                sketchResultType = SketchBeyondBoundary;
                break;
            case 4:
                sketchResultType = SketchBusinessCheckError;
                break;
            default:
                break;
        }
        return sketchResultType;
    }

    public int getValue(){
        return value;
    }
}
