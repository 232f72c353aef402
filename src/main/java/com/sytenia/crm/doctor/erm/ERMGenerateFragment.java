package com.sytenia.crm.doctor.erm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.image.ImageInfo;
import com.sytenia.comm.image.PickPhoneGridView;
import com.sytenia.comm.util.JsonUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;
import com.sytenia.crm.doctor.base.BaseFragment;
import com.sytenia.service.CrmConfig;
import com.sytenia.service.DialogHelper;
import com.sytenia.service.ImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds and saves a new electronic medical record for one patient. onViewCreated reads the
 * patient JSON, shows name, age and sex, loads the default template and a file-upload code, and
 * wires the image picker. showTemplate turns the template's questions into rows tracked in
 * questionItems, openQuestion edits one row's answer, and saveRecord validates the rows and posts
 * everything. Inside ERMGenerateActivity it reads the intent and finishes the activity on save; in
 * other hosts it reads its arguments, shows a cancel button and pops the back stack.
 */
public class ERMGenerateFragment extends BaseFragment {
	/**
	 * Patient JSON from the host; it stays null when a host other than ERMGenerateActivity
	 * supplies no arguments.
	 */
	private JSONObject caseData;
	private int inquiringPatientId;
	private int patientId;
	private String patientName;
	private int age;
	private int sex;
	/**
	 * Null until the getFileCode response arrives, and sent with image uploads and with the save.
	 */
	private String fileCode;

	/**
	 * Id of the template whose questions are shown; it is sent as typeId on save and marks the
	 * current entry in the template dialog.
	 */
	private int templateId;
	private TextView templateNameView;
	/**
	 * Cached getAllCaseTypes result, fetched on the first template choice.
	 */
	private List<JSONObject> templateList;
	private LinearLayout questionsContainer;
	/**
	 * One entry per question row in questionsContainer, in the same order; showTemplate clears
	 * both together.
	 */
	private List<QuestionItem> questionItems = new ArrayList<>();
	/**
	 * The row whose answer editor is open; onActivityResult writes the returned text into it.
	 */
	private TextView currentContentView;

	@Override
	protected int getLayoutId() {
		return R.layout.erm_generate_fragment;
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final FragmentActivity activity = getActivity();
		// Inside ERMGenerateActivity the patient JSON comes from the intent's "data" extra,
		// otherwise from the "data" string argument.
		if (activity instanceof ERMGenerateActivity) {
			caseData = getJsonExtra("data");
		} else {
			Bundle args = getArguments();
			if (args != null) {
				caseData = JsonUtil.parseObject(args.getString("data"));
			}
		}

		inquiringPatientId = JsonUtil.getInt(caseData, "inquiringPatientId");
		patientId = JsonUtil.getInt(caseData, "patientId");
		patientName = JsonUtil.getString(caseData, "name");
		age = JsonUtil.getInt(caseData, "age");
		sex = JsonUtil.getInt(caseData, "sex");

		((TextView) view.findViewById(R.id.name)).setText(patientName);
		((TextView) view.findViewById(R.id.age)).setText(CrmConfig.ageText(age));
		((TextView) view.findViewById(R.id.sex)).setText(CrmConfig.genderText(sex));

		templateNameView = view.findViewById(R.id.template_name);
		view.findViewById(R.id.template_choice).setOnClickListener((View v) -> chooseTemplate());
		questionsContainer = view.findViewById(R.id.questionVos);
		questionsContainer.removeAllViews();

		//获取默认病历模板信息
		showLoadingDialog();
		// The loading dialog covers only this template request; the getFileCode request below runs
		// alongside it without a dialog.
		request("getDefaultCaseType", getApiParams(), (boolean success, String message, JSONObject dataVo) -> {
			hideLoadingDialog();
			if (success) {
				showTemplate(dataVo);
			} else {
				showMessage(message, "获取默认模板失败");
			}
		});

		//获取文件上传编号
		request("getFileCode", getApiParams(), (boolean success, String message, String code) -> fileCode = code);

		ImageHelper.setupPicker((PickPhoneGridView) view.findViewById(R.id.practiceFiles), 8, null, imageAddListener, imageDeleteListener);

		view.findViewById(R.id.save).setOnClickListener((View v) -> saveRecord());
		// In its own activity the cancel button is hidden; elsewhere cancel pops this fragment off
		// the back stack.
		if (activity instanceof ERMGenerateActivity) {
			view.findViewById(R.id.cancel).setVisibility(View.GONE);
		} else {
			View cancelView = view.findViewById(R.id.cancel);
			cancelView.setOnClickListener((View v) -> goBack());
			cancelView.setVisibility(View.VISIBLE);
		}
	}

	private void showTemplate(JSONObject template) {
		templateId = JsonUtil.getInt(template, "id");
		templateNameView.setText(JsonUtil.getString(template, "name"));
		// Loading another template discards every row along with any answers already typed.
		questionsContainer.removeAllViews();
		questionItems.clear();
		List<JSONObject> questions = JsonUtil.getObjectList(template, "questions");
		if (questions != null && !questions.isEmpty()) {
			LayoutInflater layoutInflater = getLayoutInflater();
			QuestionItem item;
			View view;
			for (final JSONObject question : questions) {
				view = layoutInflater.inflate(R.layout.erm_generate_question_item, questionsContainer, false);
				// Only a requireFlag of exactly 1 makes a question required; INVISIBLE keeps the
				// marker's space on optional rows.
				final boolean required = JsonUtil.getInt(question, "requireFlag") == 1;
				final String title = JsonUtil.getString(question, "title");
				final String placeholder = JsonUtil.getString(question, "placeholder");
				view.findViewById(R.id.requireFlag).setVisibility(required ? View.VISIBLE : View.INVISIBLE);
				((TextView) view.findViewById(R.id.title)).setText(title);
				final TextView contentView = view.findViewById(R.id.content);
				contentView.setHint(placeholder);
				// Each row's click opens the editor for that question, bound to this row's content
				// view.
				view.setOnClickListener((View v) -> openQuestion(question, contentView));
				questionsContainer.addView(view);
				item = new QuestionItem();
				item.questionId = JsonUtil.getInt(question, "id");
				item.title = title;
				item.contentView = contentView;
				item.placeholder = placeholder;
				item.required = required;
				questionItems.add(item);
			}
		}
	}

	private void openQuestion(JSONObject question, TextView contentView) {
		// Remembered so the edited answer can be written back to this row.
		currentContentView = contentView;
		FragmentActivity activity = getActivity();
		if (activity instanceof ERMGenerateActivity) {
			Intent intent = new Intent(activity, ERMQuestionActivity.class);
			intent.putExtra("title", JsonUtil.getString(question, "title"));
			intent.putExtra("data", String.valueOf(question));
			// The current answer is passed so the editor starts from it.
			intent.putExtra("content", contentView.getText().toString());
			// 9001 is the request code onActivityResult checks.
			startActivityForResult(intent, 9001);
		} else {
			FragmentManager manager = getFragmentManager();
			if (manager != null) {
				Bundle args = new Bundle();
				args.putString("data", String.valueOf(question));
				args.putString("content", contentView.getText().toString());
				ERMQuestionFragment fragment = new ERMQuestionFragment();
				fragment.setArguments(args);
				// Registering this fragment as target with 9001 matches the code onActivityResult
				// accepts.
				fragment.setTargetFragment(this, 9001);
				// Added to fragmentFrame on the back stack, so popping it returns to this form.
				manager.beginTransaction().show(fragment).add(R.id.fragmentFrame, fragment).addToBackStack(null).commit();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful 9001 result is handled here, and it is not passed to super; a null
		// intent or no open row leaves the text unchanged.
		if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
			if (data != null && currentContentView != null) {
				currentContentView.setText(data.getStringExtra("content"));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void chooseTemplate() {
		// The list is fetched only while the cache is empty; a failed or empty response leaves it
		// empty, so the next tap requests it again.
		if (templateList == null || templateList.isEmpty()) {
			request("getAllCaseTypes", getApiParams(), (boolean success, List<JSONObject> dataList) -> {
				if (success) {
					if (dataList == null || dataList.isEmpty()) {
						showMessage("暂无更多模板");
					} else {
						templateList = dataList;
						showTemplateDialog();
					}
				} else {
					showMessage("获取模板列表失败");
				}
			});
		} else {
			showTemplateDialog();
		}
	}

	private void showTemplateDialog() {
		if (templateList == null || templateList.isEmpty()) {
			return;
		}
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.erm_template_dialog, null, false);
		final Dialog dialog = DialogHelper.showBottomDialog(getActivity(), view);
		LinearLayout templates = view.findViewById(R.id.templates);
		templates.removeAllViews();

		View itemView;
		TextView nameView;
		for (final JSONObject item : templateList) {
			itemView = layoutInflater.inflate(R.layout.erm_template_item, templates, false);
			nameView = itemView.findViewById(R.id.name);
			nameView.setText(JsonUtil.getString(item, "name"));
			// The current template's entry gets a check icon and only closes the dialog, so
			// picking it again keeps typed answers; any other entry loads that template and then
			// closes.
			if (templateId == JsonUtil.getInt(item, "id")) {
				nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.erm_template_choose_icon, 0);
				nameView.setOnClickListener((View v) -> dialog.dismiss());
			} else {
				nameView.setOnClickListener((View v) -> {
					showTemplate(item);
					dialog.dismiss();
				});
			}
			templates.addView(itemView);
		}
	}

	private void saveRecord() {
		//校验必填问题
		JSONArray array = new JSONArray();
		if (!questionItems.isEmpty()) {
			JSONObject object;
			String content;
			for (QuestionItem item : questionItems) {
				// Trimmed, so an answer of only spaces counts as empty.
				content = item.contentView.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					if (item.required) {
						// The question's placeholder text is shown as the message.
						showMessage(item.placeholder);
						return;
					}
					// Blank optional questions are left out: with three questions and the second
					// optional and blank, the array holds two objects, and with none answered
					// "content" is "[]".
					continue;
				}
				object = new JSONObject();
				JsonUtil.putInt(object, "questionId", item.questionId);
				JsonUtil.putString(object, "questionTitle", item.title);
				JsonUtil.putString(object, "reply", content);
				JsonUtil.addObject(array, object);
			}
		}
		showLoadingDialog();
		Map<String, String> params = getApiParams();
		params.put("inquiringPatientId", String.valueOf(inquiringPatientId));
		params.put("patientId", String.valueOf(patientId));
		params.put("patientName", patientName);
		params.put("age", String.valueOf(age));
		params.put("sex", String.valueOf(sex));
		params.put("typeId", String.valueOf(templateId));
		// All answers go as one JSON array string.
		params.put("content", String.valueOf(array));
		params.put("fileCode", fileCode);
		request("saveElectronicMedicalRecord", params, (boolean success, String message, String id) -> {
			if (success) {
				finishWithResult();
			} else {
				showMessage(message, "保存失败");
			}
			// Dismissed after finishWithResult too; on failure the form stays open for another
			// try.
			hideLoadingDialog();
		});
	}

	/**
	 * In its own activity the activity finishes. Otherwise the target fragment gets RESULT_OK with
	 * null data under its request code and the back stack is popped, and nothing happens when
	 * there is no target fragment.
	 */
	private void finishWithResult() {
		Activity activity = getActivity();
		if (activity instanceof ERMGenerateActivity) {
			activity.finish();
		} else {
			FragmentManager manager = getFragmentManager();
			if (manager != null) {
				Fragment fragment = getTargetFragment();
				if (fragment != null) {
					fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
					manager.popBackStack();
				}
			}
		}
	}

	/**
	 * Links one question's id, title, placeholder and required flag to its row's content view,
	 * which saveRecord reads back.
	 */
	private class QuestionItem {
		private int questionId;
		private String title;
		private String placeholder;
		private boolean required;
		private TextView contentView;
	}

	private void goBack() {
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			manager.popBackStack();
		}
	}

	/**
	 * Uploads one picked image as the "inquiryImage" file under the current fileCode. Images that
	 * parse from the response go to the grid, entries that parse to null are dropped, and an empty
	 * result leaves the grid unchanged.
	 */
	private PickPhoneGridView.UploadHandler imageAddListener = (path, grid) -> {
		showLoadingDialog();
		Map<String, String> params = getApiParams();
		params.put("fileCode", fileCode);
		List<File> files = new ArrayList<>();
		files.add(new File(path));
		Map<String, List<File>> imageFiles = new HashMap<>();
		imageFiles.put("inquiryImage", files);
		upload("uploadInquiryImage", imageFiles, params, (boolean success, List<JSONObject> dataItems) -> {
			hideLoadingDialog();
			if (success) {
				List<ImageInfo> imageList = new ArrayList<>();
				ImageInfo imageInfo;
				for (JSONObject item : dataItems) {
					imageInfo = ImageHelper.parseImage(item);
					if (imageInfo != null) {
						imageList.add(imageInfo);
					}
				}
				if (!imageList.isEmpty()) {
					grid.onDataLoaded(imageList);
				}
			} else {
				showMessage("上传图片失败");
			}
		});
	};

	/**
	 * The delete request has no callback, so its outcome is not checked here.
	 */
	private PickPhoneGridView.DeleteListener imageDeleteListener = id -> {
		Map<String, String> params = getApiParams();
		params.put("fileId", String.valueOf(id));
		request("deleteInquiryImage", params);
	};

}
