/*
 * Returns the text of the first descendant of element with the given tag name, or an empty string
 * when none exists.
 */
package com.jalsazo.pptsmart.logic;

import org.w3c.dom.Element;

/**
 * @Description XML帮助操作类          
 */
public class XMLHelper {
    public static String GetValue(Element element, String tag) {
        String value = "";
        if(element.getElementsByTagName(tag).getLength()>0){
            value = element.getElementsByTagName(tag).item(0).getTextContent();
        }
        return value;
    }
}
