package com.draderio.mapzone.data.dictionary;

/**
 * Tests a string against a condition text and returns true only for the LIKE form: the condition
 * is split on spaces and its second token must occur in src, so "LIKE ab" matches "cabd". A LIKE
 * condition without a space, and every other condition, yields false.
 */
public class ValueCompare {
    private String compareToValue="";
    public static  boolean compare(String src,String compareToItem){
        boolean isTrue=false;
        if(compareToItem.contains("LIKE")){
            String[] filter= compareToItem.split(" ");
            String searchString=filter.length>1?filter[1]:null;
            if(searchString!=null && src.contains(searchString)){
                isTrue=true;
            }
        }else if(compareToItem.contains("~")){

        }else if(compareToItem.contains(">")){

        }else if(compareToItem.contains(">=")){

        }else if(compareToItem.contains("<=")){

        }else if(compareToItem.contains("<")){

        }else if(compareToItem.contains("IN")){

        }else{
          isTrue=false;
        }
        return isTrue;
    }
}
