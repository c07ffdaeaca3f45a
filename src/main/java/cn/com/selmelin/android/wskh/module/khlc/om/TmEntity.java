package cn.com.selmelin.android.wskh.module.khlc.om;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * @Description : 题目
 */
public class TmEntity {
	/**
	 * 1 单选 ，2 多选
	 */
	public int qtype;
	public String answer;
	/**
	 * For a multi-choice question with options scoring 1, 3 and 2, mode 1 gives 6 and mode 2 gives
	 * 3.
	 */
	public int jsfs;// 计算方式，1代表累加 2代表取最高分
						// 取最高分就是在多选的情况下，比较三个分数，取最高的分数
						// 累加方式是把分数加起来作为这个题目的分数
	public CompoundButton[] answerBcArr;
	public TextView tvTm;
	/**
	 * Stays -1 until a question id is assigned.
	 */
	public int qId=-1;
	public String qdescribe;// 题目的叙述
	public RadioGroup llDa;// 线性布局，内部放入答案选项按钮

	public String score;// 当前答案选项最终的分数
	/**
	 * 线性布局，一个题目一个布局
	 */
	public LinearLayout tmView;// 该题目的布局

	/**
	 * Compare answer with this value to tell whether the user changed the answer.
	 */
	public String mrAnswer;// 默认答案，用来检测答案是否被更改
}
