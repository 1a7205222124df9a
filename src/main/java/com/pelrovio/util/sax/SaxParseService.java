/*
 * Parses the asset question.xml with SAX into a list of QuestionBean objects, one per question
 * element. At the same time it builds a JSON array holding each question's subject and answers,
 * which endDocument writes to json.txt in external storage. startElement opens the current
 * question or answer object, characters fills it with element text, and endElement attaches it to
 * its parent and clears the shared fields. The callbacks therefore rely on SAX calling them in
 * document order.
 */
package com.pelrovio.util.sax;

import android.content.Context;
import android.os.Environment;

import com.pelrovio.domain.QuestionBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParseService extends DefaultHandler {
	
	 private static SaxParseService SaxParseService_util_instant = null;
	 private SaxParseService(){};   
	 public  static SaxParseService getInstance(){
			synchronized (SaxParseService.class) {
				if(SaxParseService_util_instant==null) 
					SaxParseService_util_instant = new SaxParseService();
			}
			return SaxParseService_util_instant;
	 } 
	
	List<QuestionBean> listQuestion;  
	/**
	 * Filled by startDocument with distinct values from 0 to QuestionNum - 1.
	 */
	List<Integer> randerQuestionId;  
	QuestionBean question; 
	JSONObject jsonObject_Q;
	JSONObject jsonObject_A;
	JSONArray jsonArray_A;
	String preTag;//标签
	String text;//当前节点已读到的文字
	
	private String f_question="question";// 大标签
	private String f_questiontext="questiontext";// 内容
	private String f_unwsera="unwsera";// 选项A
	private String f_unwserb="unwserb";// 选项B
	private String f_unwserc="unwserc";// 选项C
	private String f_unwserd="unwserd";// 选项D
	private String f_unwsere="unwsere";// 选项E
	private String a_isright="isright";// 是否是正确答案
	/**
	 * startDocument keeps drawing until it has this many distinct ids, so this must not exceed
	 * QuestionNum or that loop never ends.
	 */
	private int maxQuestionNum = 10;
	private int QuestionNum = 220;
	/**
	 * Collects the JSON text of every question across the parse; it is created with the handler,
	 * not in startDocument, so it starts empty only for a new handler.
	 */
	JSONArray jsonArray = new JSONArray();

    public List<QuestionBean> getRandomQuestions(Context context) throws IOException {
    	InputStream saxStream = context.getAssets().open("question.xml");
    	
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SaxParseService handler = null;
		// A new handler is made for each call, so its lists and jsonArray start empty instead of
		// carrying state over from the shared instance.
		try {
			// 创建解析器 
			SAXParser parser = factory.newSAXParser();
			// 创建handler对象
			handler = new SaxParseService();
			// 关联handler
			parser.parse(saxStream, handler);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			saxStream.close();
		}
		// The list holds every parsed question in file order.
		return handler.getRandomQuestions();
	}
    @Override
    public void startDocument() throws SAXException {
    	listQuestion = new ArrayList<QuestionBean>();
    	randerQuestionId = new ArrayList<Integer>();
    	// Each pass draws a value from 0 to QuestionNum - 1 and keeps it only if a linear scan
    	// finds it absent, so a duplicate just costs another draw.
    	while (randerQuestionId.size()<maxQuestionNum) {
    		boolean isAddnewId=true;
			Random random=new Random();
			int newId=random.nextInt(QuestionNum);
			for (Integer index:randerQuestionId) {
				if (newId == index.intValue()) {
					isAddnewId=false;
					break;
				}
			} 
			if (isAddnewId) {
				randerQuestionId.add(newId);
			}
		}
    }
 
	@Override
    public void endDocument() throws SAXException {
    	// The file is overwritten with the whole array on each parse.
    	File filename = new File(Environment.getExternalStorageDirectory(), "json.txt");
    	if (!filename.exists()) {
			try {
				filename.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        try (FileOutputStream fos = new FileOutputStream(filename)) {
        	fos.write(jsonArray.toString().getBytes());
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

        super.endDocument();
    }
    
    private List<QuestionBean> getRandomQuestions() {
    	return listQuestion;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        preTag=qName;//将正在解析的节点名称赋给preTag
        text="";
        if(f_question.equals(qName)){
        	jsonObject_Q = new JSONObject();
        	jsonArray_A = new JSONArray();
        	// The first attribute must parse as an integer, or NumberFormatException ends the
        	// parse; the number itself is not kept.
        	Integer.parseInt(attributes.getValue(0));
        		question=new QuestionBean();//初始化题目
        }
        else{
			// Every other element except questiontext is treated as an answer: it gets its own
			// JSON object, whose isRight is true only when its isright attribute is exactly 1.
			if(!f_questiontext.equals(preTag)){
				jsonObject_A = new JSONObject();
				String isright = attributes.getValue(a_isright);
				if (isright!=null&&isright.equals("1")) {
					if (question!=null) {
						// The right answer is recorded by element name, e.g. an unwserc element
						// with isright set to 1 stores unwserc.
						question.setRightQuestion(preTag);//设置答案
					}
					try {
						jsonObject_A.put("isRight", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					try {
						jsonObject_A.put("isRight", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if(f_question.equals(qName)){
        	if (question!=null) {
        		listQuestion.add(question);//将对象添加到集合中
			}
        	
        	try {
				// answers and each array entry are stored as JSON text via toString, so the
				// written file nests encoded strings rather than objects.
				jsonObject_Q.put("answers", jsonArray_A.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	jsonArray.put(jsonObject_Q.toString());
        	jsonObject_Q=null;
        	jsonArray_A = null;//将对象设置为null，方便垃圾回收机制回收
        	question=null;
        }else{
        	if(!f_questiontext.equals(preTag)){
        		if (jsonArray_A!=null) {
					jsonArray_A.put(jsonObject_A.toString());
				}
        		jsonObject_A=null;
        	}
        }
        // Clearing preTag makes characters ignore the whitespace between elements until the next
        // start tag.
        preTag=null;//解析完一个节点后preTag变为null
    }
    
    int i = 0;
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text outside a question element is dropped, because question is set only between a
        // question's start and end tags.
        if(preTag!=null&&question!=null){
        // SAX may deliver one element's text in several chunks; each chunk is added to the text
        // read so far, so the last call stores the whole text.
        text+=new String(ch, start, length);
        String content=text;
        if(f_questiontext.equals(preTag)){
        	try {
        		question.setQuestion(content);
				jsonObject_Q.put("subject", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
        	if(f_unwsera.equals(preTag)){
        		try {
					jsonObject_A.put("answer", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		question.setUnserA(content);
        	}else{
        		if(f_unwserb.equals(preTag)){
        			try {
						jsonObject_A.put("answer", content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
        			
        			question.setUnserB(content);
        		}else{
        			if(f_unwserc.equals(preTag)){
        				try {
							jsonObject_A.put("answer", content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
        				
        				question.setUnserC(content);
        			}else{
        				if(f_unwserd.equals(preTag)){
        					try {
								jsonObject_A.put("answer", content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
        					
        					question.setUnserD(content);
        				}else{
        					if(f_unwsere.equals(preTag)){
        						try {
									jsonObject_A.put("answer", content);
								} catch (JSONException e) {
									e.printStackTrace();
								}
        						
        						question.setUnserE(content);
        					}
        				}
        			}
        		}
        	}
        }
        }
        
    }
}
