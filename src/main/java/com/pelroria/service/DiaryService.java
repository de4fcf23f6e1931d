package com.pelroria.service;

import com.pelroria.entity.Attachment;

import java.util.ArrayList;

public class DiaryService {

	/**
	 * The list has six entries but only two distinct objects, alternating. Changing one object
	 * changes three positions.
	 */
	public ArrayList<Attachment> getAttachmentsForDiary(){
		ArrayList<Attachment> list = new ArrayList<>();
		Attachment att = new Attachment();
		att.setResourceUrl("http://onlinegupshup.com/wp-content/uploads/2015/11/Cute-Baby-Boy-Profile-Pictures.jpg");
		Attachment att1 = new Attachment();
		att1.setResourceUrl("http://onlinegupshup.com/wp-content/uploads/2015/11/Cute-Baby-Boy-Profile-Pictures.jpg");
		list.add(att);
		list.add(att1);
		list.add(att);
		list.add(att1);
		list.add(att);
		list.add(att1);
		return list;
	}
}
