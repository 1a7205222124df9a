/*
 * Draws a random set of questions from the parsed question bank and turns each one into a Question
 * holding QuestionAns options. getRandomQuestions copies and shuffles the beans, takes the first n
 * and passes each to toQuestion. toQuestion marks as right the option whose element name matches
 * the bean's recorded answer.
 */
package com.pelrovio.util;

import android.content.Context;

import com.pelrovio.domain.Question;
import com.pelrovio.domain.QuestionAns;
import com.pelrovio.domain.QuestionBean;
import com.pelrovio.util.sax.SaxParseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从 assets/question.xml 随机抽题，转成答题界面用的 Question。
 */
public class QuestionUtil {

	// 选项的元素名，与 SaxParseService 记录的正确答案（元素名）对应
	private static final String[] OPTION_TAGS = { "unwsera", "unwserb", "unwserc", "unwserd", "unwsere" };

	/** 随机抽取 n 道不重复的题（题库不足 n 道时全部返回）；读题库失败时返回 null。 */
	public static List<Question> getRandomQuestions(Context context, int n) {
		List<QuestionBean> beans;
		try {
			// The copy means the shuffle reorders only this list and not the one the parser
			// returned.
			beans = new ArrayList<QuestionBean>(SaxParseService.getInstance().getRandomQuestions(context));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Collections.shuffle(beans);
		List<Question> questions = new ArrayList<Question>();
		// Math.min caps the slice at the size of the bank, and n of 0 gives an empty list.
		for (QuestionBean bean : beans.subList(0, Math.min(n, beans.size()))) {
			questions.add(toQuestion(bean));
		}
		return questions;
	}

	private static Question toQuestion(QuestionBean bean) {
		String[] options = { bean.getUnserA(), bean.getUnserB(), bean.getUnserC(),
				bean.getUnserD(), bean.getUnserE() };
		List<QuestionAns> answers = new ArrayList<QuestionAns>();
		for (int i = 0; i < options.length; i++) {
			if (options[i] == null) {
				continue;
			}
			QuestionAns ans = new QuestionAns();
			ans.setAnswer(options[i]);
			// i is the option's original slot even when earlier options were skipped. For example,
			// if B is null and the right answer is unwserc, the second entry in answers is the one
			// marked right.
			ans.setIsRight(OPTION_TAGS[i].equals(bean.getRightQuestion()));
			answers.add(ans);
		}
		Question question = new Question();
		question.setQuestion(bean.getQuestion());
		question.setAnswers(answers);
		return question;
	}
}
