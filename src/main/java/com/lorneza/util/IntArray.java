/*
 * Builds new int arrays through an ArrayList rather than changing the inputs: appending,
 * concatenating, removing a value and comparing element by element.
 */
package com.lorneza.util;

import java.util.ArrayList;

public class IntArray {
	/**
	 * src must not be null. With deleteZero, zeros in src are dropped before dest is appended, so
	 * [0, 4] plus 7 gives [4, 7]. dest itself is appended even when it is 0.
	 */
	public static int[] add(int[] src, int dest, boolean deleteZero){
		ArrayList<Integer> ilist = new ArrayList<Integer>();
		for(int i = 0; i < src.length; i++){
			if(deleteZero == false){
				ilist.add(src[i]);
			}else{
				if(src[i] != 0)
					ilist.add(src[i]);
			}
		}
		
		ilist.add(dest);
		int[] to = new int[ilist.size()];
		for(int i = 0; i < ilist.size(); i++)
			to[i] = ilist.get(i);
		return to;
	}
	
	//src add to dest
	public static int[] adds(int[] src, int[] dest, boolean deleteZero){
		// A null dest returns null and a null src contributes nothing. deleteZero filters only
		// src, never dest.
		if(dest == null)
			return null;
		
		ArrayList<Integer> ilist = new ArrayList<Integer>();
		int i = 0;
		if(src != null){
			for(i = 0; i < src.length; i++){
				if(deleteZero == false){
					ilist.add(src[i]);
				}else{
					if(src[i] != 0)
						ilist.add(src[i]);
				}
			}
		}
		
		for(i = 0; i < dest.length; i++){
			ilist.add(dest[i]);
		}
		
		int[] to = new int[ilist.size()];
		for(i = 0; i < ilist.size(); i++)
			to[i] = ilist.get(i);
		return to;
	}
	
	/**
	 * Removes every occurrence of dest and keeps the order of the rest.
	 */
	public static int[] delete(int[] src, int dest){
		if(src == null)
			return null;
		ArrayList<Integer> ilist = new ArrayList<Integer>();
		int i = 0;
		for(i = 0; i < src.length; i++){
			if(src[i] != dest){
				ilist.add(src[i]);
			}
		}
		
		int[] to = new int[ilist.size()];
		for(i = 0; i < ilist.size(); i++)
			to[i] = ilist.get(i);
		return to;
	}
	
	/**
	 * Order matters: two nulls are equal, one null is not, and [1, 2] differs from [2, 1].
	 */
	public static boolean isSameArray(int[] src, int[] dest){
		boolean same = true;
		if(src == null){
			if(dest != null)
				same = false;
		}else if(dest == null){
			same = false;
		}else{
			if(src.length != dest.length){
				same = false;
			}else{
				for(int i = 0; i < src.length; i++){
					int srcu = src[i];
					int destu = dest[i];
					if(srcu != destu){
						same = false;
						break;
					}
				}
			}
		}
		
		return same;
	}
}
