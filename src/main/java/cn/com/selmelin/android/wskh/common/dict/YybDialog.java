/*
 * Dialog that lets the user drill down a Tree through up to three stacked list views, then hands
 * the chosen node to a YybDialogCallBack. The first list starts with the tree's provinces. Tapping
 * a node that has children hides the current list and shows the next one, filled with those
 * children. A node without children, or any node in the third list, dismisses the dialog and is
 * passed to the callback. Only one list is visible at a time, and the back button and the filter
 * use that visibility to tell which level is showing. Typing in the filter replaces the first list
 * with matching entries from the tree's yyb list.
 */
package cn.com.selmelin.android.wskh.common.dict;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Tree;
import cn.com.selmelin.android.wskh.common.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 分级选择的 list列表对话框<br>
 */
public class YybDialog extends Dialog {
    private static final String[] STATUS = {"SF", "CS", "YYB"};

    private Tree tree = null;

    private ListView listView;
    private ListView listView2;
    private ListView listView3;
    private Context mContext;
    private YybDialogCallBack yybDialogCallBack;

    private int index = 0;
    private ImageButton back;
    private EditText et_filter;

    public YybDialog(Context context, int theme, Tree tree, YybDialogCallBack yybDialogCallBack) {
        super(context, theme);
        this.tree = tree;
        this.yybDialogCallBack = yybDialogCallBack;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wskh_dictdialog);

        listView = (ListView) findViewById(R.id.widget_dict_list);
        listView2 = (ListView) findViewById(R.id.widget_dict_list1);
        listView3 = (ListView) findViewById(R.id.widget_dict_list2);
        back = (ImageButton) findViewById(R.id.back);
        et_filter = (EditText) findViewById(R.id.widget_dict_filter_text);

        listView.setVisibility(View.VISIBLE);
        // The tree must be supplied before the dialog is created, since onCreate reads its
        // province list here.
        listView.setAdapter(new TreeAdapter(mContext, tree.getProvinceList()));
        listView.setOnItemClickListener(itemClickListener);
        listView2.setOnItemClickListener(itemClickListener2);
        listView3.setOnItemClickListener(itemClickListener3);
        et_filter.addTextChangedListener(filterTextWatcher);

        back.setOnClickListener(backClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The node is read from the tag on the row holder's text view, so the rows are
            // expected to carry a TreeAdapter.ViewHolder whose tv holds the TreeNode.
            TreeAdapter.ViewHolder viewHolder = (TreeAdapter.ViewHolder) view.getTag();
            TreeNode treeNode= (TreeNode) viewHolder.tv.getTag();

            List<TreeNode> treeNodes = treeNode.getChildNodes();

            if(treeNodes != null && treeNodes.size() > 0) {
                listView.setVisibility(View.GONE);
                listView2.setVisibility(View.VISIBLE);

                listView2.setAdapter(new TreeAdapter(mContext, treeNodes));
            } else {
                // The dialog is dismissed before the callback receives the node.
                dismiss();
                yybDialogCallBack.setValue(treeNode);
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TreeAdapter.ViewHolder viewHolder = (TreeAdapter.ViewHolder) view.getTag();
            TreeNode treeNode = (TreeNode) viewHolder.tv.getTag();

            List<TreeNode> treeNodes = treeNode.getChildNodes();

            if(treeNodes != null && treeNodes.size() > 0) {
                listView2.setVisibility(View.GONE);
                listView3.setVisibility(View.VISIBLE);

                listView3.setAdapter(new TreeAdapter(mContext, treeNodes));
            } else {
                dismiss();
                yybDialogCallBack.setValue(treeNode);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TreeAdapter.ViewHolder viewHolder = (TreeAdapter.ViewHolder) view.getTag();
            TreeNode treeNode = (TreeNode) viewHolder.tv.getTag();
            // The third list is the deepest level: a tap here selects the node whether or not it
            // has children.
            dismiss();
            yybDialogCallBack.setValue(treeNode);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in this order so that each tap goes back exactly one level; from
            // level two, the first check has already passed before the second block shows the
            // first list, so the dialog stays open, and from level three only the third block
            // applies.
            if(listView.getVisibility() == View.VISIBLE) {
                dismiss();
            }
            if(listView2.getVisibility() == View.VISIBLE) {
                listView2.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            if(listView3.getVisibility() == View.VISIBLE) {
                listView2.setVisibility(View.VISIBLE);
                listView3.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty filter returns to the first list and shows yyb nodes whose name contains
            // the text, case-sensitively; example: "ab" keeps "xabz" but not "AB".
            if(s != null && s.length() != 0) {
                if(listView.getVisibility() == View.GONE) {
                    listView2.setVisibility(View.GONE);
                    listView3.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                List<TreeNode> treeNodes = tree.getYybList();
                List<TreeNode> newTreeNodes = new ArrayList<>();
                for(TreeNode node : treeNodes) {
                    if(node.getName().contains(s)) {
                        newTreeNodes.add(node);
                    }
                }
                listView.setAdapter(new TreeAdapter(mContext, newTreeNodes));
            } else {
                // An empty filter restores the province list but leaves any deeper list that is
                // showing as it is.
                listView.setAdapter(new TreeAdapter(mContext, tree.getProvinceList()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Receives the node the user picked, after the dialog has been dismissed.
     */
    public interface YybDialogCallBack {
        void setValue(TreeNode node);
    }
}
