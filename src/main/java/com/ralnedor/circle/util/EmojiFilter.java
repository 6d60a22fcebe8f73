/*
 * An input filter that removes code points in fixed Unicode ranges from text as it is entered. The
 * static block fills a set once, storing each code point in the ranges as its own string of one or
 * two chars. filter walks the incoming text by code point and keeps only those not in the set.
 */
package com.ralnedor.circle.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class EmojiFilter implements InputFilter{
    private static Set<String> emojiSet =null;
    static {
        emojiSet=new HashSet<String>();
        addRange(emojiSet,0x1F601,0x1F64F);
        addRange(emojiSet,0x2122,0x2122);
        addRange(emojiSet,0x2139,0x2139);
        addRange(emojiSet, 0x2194, 0x2B55);
        addRange(emojiSet, 0x3030, 0x3299);
        addRange(emojiSet, 0x1F004, 0x1F636);
        addRange(emojiSet, 0x1F681, 0x1F6C5);
        addRange(emojiSet, 0x1F30D, 0x1F567);
    }

    /**
     * Adds to the static emojiSet rather than the set argument, which is only checked for null.
     */
    private static void addRange(Set<String> set,int begin,int end){
        if(set==null||begin>end){
            return;
        }
        for(int i=begin;i<=end;i++){
            int[] intArr={i};
            emojiSet.add(new String(intArr,0,1));
        }
    }


    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
        String s=charSequence.subSequence(i,i1).toString();
        StringBuilder sb=new StringBuilder();
        boolean found=false;
        for(int k=0;k<s.length();){
            int cp=s.codePointAt(k);
            // charCount is 2 for supplementary code points such as 0x1F601, so both surrogates are
            // checked and kept together as one string.
            int n=Character.charCount(cp);
            String c=s.substring(k,k+n);
            if(emojiSet.contains(c)){
                found=true;
            }else{
                sb.append(c);
            }
            k+=n;
        }
        // When something was removed a plain String is returned, so any spans on the input are
        // lost. Otherwise the original sequence is returned as is.
        if(found){
            return sb.toString();
        }else {
            return charSequence;
        }

    }

}
