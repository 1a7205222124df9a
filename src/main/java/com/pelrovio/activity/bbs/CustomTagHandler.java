package com.pelrovio.activity.bbs;

import android.text.Editable;
import android.text.Html;

import com.pelrovio.domain.Chat_bean;
import com.google.gson.Gson;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler{
	//kk Index

	private int startIndex = 0;  
	private int stopIndex = 0; 
	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {


		if(tag.toLowerCase().equals("kk"))  
		{  

			if(opening){  
				startGame(tag, output, xmlReader);  
			}else{   
				endGame(tag, output, xmlReader);  
			}  
		}

	}

	public void startGame(String tag, Editable output,  
			XMLReader xmlReader){}
	public void endGame(String tag, Editable output,  
			XMLReader xmlReader){
		// On a closing kk tag, the last {...} span in the text so far is taken as the JSON payload
		// and replaced in place; with no braces, or a } before the last {, substring throws and the
		// catch leaves the text as is.
		startIndex = output.toString().lastIndexOf("{");
		stopIndex  = output.toString().lastIndexOf("}")+1;
		Gson gson=new Gson();
		Chat_bean temp;
		try { 
			String source = output.toString().substring(startIndex, stopIndex);   
			temp = gson.fromJson(source, Chat_bean.class);
			if (temp.getType() == 4) {
				if (temp.getIdentifier() != null
						&& !temp.getIdentifier()
						.equals("")) {
					String sub = temp.getIdentifier();
					if (sub.contains("qq")) {
						// The face number is the file name between the last slash and the last
						// dot, e.g. ".../qq/005.gif" gives "005", then "5", then "b4".
						String qqface = sub.substring(
								sub.lastIndexOf("/") + 1,
								sub.lastIndexOf("."));
						// strip leading zeros of the face number
						if (qqface.startsWith("00")) {
							qqface = qqface.substring(2);
						} else if (qqface.startsWith("0")) {
							qqface = qqface.substring(1);
						}
						qqface = (Integer.valueOf(qqface) - 1) + "";
						output.replace(startIndex, stopIndex, "b"+qqface);
					} else {
						output.replace(
								startIndex,
								stopIndex,
								sub.substring(sub.lastIndexOf("/") + 1,
										sub.lastIndexOf(".")));
					}
				}
			} else if (temp.getType() == 2) {

				// Any type other than 4 swaps the JSON span for its text field.
				output.replace(startIndex, stopIndex, temp.getText());
			} else {

				output.replace(startIndex, stopIndex, temp.getText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
