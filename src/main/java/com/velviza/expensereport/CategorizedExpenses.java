/*
 * Builds an "Itemized Expenses" section for an expense line and switches the line's quantity,
 * amount and currency fields according to the category's tracking mode.
 * renderTrackingModeAttributes looks the category up in
 * ExpenseConfigData.categoryIdToExpenseCategoryItems and finds the line's fields by view tag. In
 * itemized mode it turns the category items into section JSON with
 * itemizedCategoriesToSectionData, parses that JSON with JsonToView, and inflates a header plus
 * one currency field per item. Each field's watcher calls
 * ExpenseReportCreate.expenseAmountCalculations. Rendering reads the containers and rowId, which
 * only the six-argument constructor sets.
 */
package com.velviza.expensereport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.JsonToView;
import com.velviza.configdata.ExpenseConfigData;
import com.velviza.expensereports.R;
import com.velviza.expensereports.data.Attribute;
import com.velviza.expensereports.data.DefaultConstants;
import com.velviza.expensereports.data.Section;
import com.velviza.layoutgeneration.LayoutGeneration;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the containers for one expense line, plus the last itemized section it rendered, so that
 * later text edits can reach both.
 */
public class CategorizedExpenses {

    private AppCommonUtil commonUtil = null;
    /**
     * The page-level container, searched by tag for the line's expenseQuantity and expenseAmount
     * containers.
     */
    private ViewGroup parentContainer;
    /**
     * Receives the constructor's sectionContainerLayout argument. It is only null-checked before
     * the itemized views are added.
     */
    private ViewGroup sectionContainer;
    /**
     * Receives the constructor's sectionContainer argument. The itemized header and fields are
     * added here, and it is cast to LinearLayout when rendered.
     */
    private ViewGroup itemizedContainer;
    /**
     * Set by renderTrackingModeAttributes and read again inside every text watcher, so edits
     * always see the most recently parsed itemized section of this instance.
     */
    private Section itemizedSection;
    private boolean isTableSection;
    /**
     * Row key for table sections. It is appended to tags and ids so that each row's views stay
     * distinct.
     */
    private String rowId;

    /**
     * Static, so each constructor call replaces the context seen by every instance, including the
     * one captured by earlier watchers.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Sets only the context and util, so every container stays null. Suited to
     * itemizedCategoriesToSectionData, not to rendering.
     */
    public CategorizedExpenses(Context context){
        CategorizedExpenses.context = context;
        commonUtil = new AppCommonUtil(context);
    }

    /**
     * Argument names do not match the fields. sectionContainerLayout goes to sectionContainer,
     * pageContainer goes to parentContainer, and sectionContainer goes to itemizedContainer.
     */
    public CategorizedExpenses(Context mContext,ViewGroup sectionContainerLayout, ViewGroup pageContainer, ViewGroup sectionContainer,
                               boolean isTableSection, String rowId){
        commonUtil = new AppCommonUtil(mContext);
        context = mContext;
        this.sectionContainer = sectionContainerLayout;
        this.parentContainer = pageContainer;
        this.itemizedContainer = sectionContainer;
        this.isTableSection = isTableSection;
        this.rowId = rowId;
    }

    /**
     * Returns an empty JSONObject when categoryId is null or the items are null or empty. On a
     * JSONException it logs and returns whatever was filled in so far. For categoryId "7" and a
     * cleaned item name "Hotel", the attribute id is "itemized_expenseHotel_attr_7" and the tag is
     * "itemized_expenseHotel_value_7".
     */
    public JSONObject itemizedCategoriesToSectionData(String categoryId, JSONArray expenseCategoryItems) {
        JSONObject itemizedSectionObject = new JSONObject();
        if (categoryId != null && expenseCategoryItems != null && expenseCategoryItems.length() > 0) {
            try {
                // The "itemized_expense_line_" prefix is what the text watcher checks before
                // recalculating, so the two must stay in step.
                itemizedSectionObject.put("id", "itemized_expense_line_" + categoryId);
                itemizedSectionObject.put("type", "Custom");
                itemizedSectionObject.put("column", "two");
                itemizedSectionObject.put("isopen", true);
                itemizedSectionObject.put("isOpen", true);
                itemizedSectionObject.put("label", "Itemized Expenses");
                itemizedSectionObject.put("isTitleEnabled",false);
                itemizedSectionObject.put("isEnabled",true);
                itemizedSectionObject.put("showLabel",true);
                itemizedSectionObject.put("create","Open");
                itemizedSectionObject.put("viewOrEdit","Open");
                itemizedSectionObject.put("isVisible",true);
                itemizedSectionObject.put("parentSectionId","expense_detail_section");
                JSONArray attributes = new JSONArray();
                // optJSONObject returns null for entries that are not objects, and the null check
                // then skips those entries rather than failing.
                for (int itemizedIndex = 0; itemizedIndex < expenseCategoryItems.length(); itemizedIndex++) {
                    JSONObject expenseCategoryItem = expenseCategoryItems.optJSONObject(itemizedIndex);
                    if (expenseCategoryItem != null) {
                        String itemizedName = expenseCategoryItem.optString("name");
                        // optString yields an empty string when the key is missing, which leaves
                        // the flag false below.
                        String isMandatoryStr = expenseCategoryItem.optString("isMandatory");
                        String isEnabledStr = expenseCategoryItem.optString("isEnabled");
                        boolean isMandatory = false;
                        boolean isEnabled = false;
                        // Only "Yes", "Y" or "true", in any case, count as set. Any other value,
                        // such as "No" or "1", leaves the flag false.
                        if ("Yes".equalsIgnoreCase(isMandatoryStr) || "Y".equalsIgnoreCase(isMandatoryStr) || "true".equalsIgnoreCase(isMandatoryStr)) isMandatory = true;
                        if ("Yes".equalsIgnoreCase(isEnabledStr) || "Y".equalsIgnoreCase(isEnabledStr) || "true".equalsIgnoreCase(isEnabledStr)) isEnabled = true;

                        // The cleaned name is used only inside ids and tags. The labels below keep
                        // the raw name from the category item.
                        itemizedName = commonUtil.replaceItemizedTagName(itemizedName);
                        JSONObject itemizedAttribute = new JSONObject();
                        itemizedAttribute.put("attributeId", "itemized_expense" + itemizedName + "_attr_" + categoryId);
                        itemizedAttribute.put("customAttributeId", "itemized_expense" + itemizedName + "_attr_" + categoryId);
                        itemizedAttribute.put("type", "Custom");
                        itemizedAttribute.put("isEnabled", isEnabled);
                        itemizedAttribute.put("attributeTag", "currency");
                        itemizedAttribute.put("showLabel", true);
                        itemizedAttribute.put("isMandatory",isMandatory);
                        JSONObject label = new JSONObject();
                        label.put("originalLabel", expenseCategoryItem.optString("name"));
                        label.put("modifiedLabel", expenseCategoryItem.optString("name"));
                        itemizedAttribute.put("label", label);
                        itemizedAttribute.put("column", "two");
                        JSONArray rightData = new JSONArray();
                        JSONObject rightObj = new JSONObject();
                        rightObj.put("tag", "currency");
                        // The right-side tagName has to match the top-level tagName below, because
                        // the field view is tagged from the right data.
                        rightObj.put("tagName", "itemized_expense" + itemizedName + "_value_" + categoryId);
                        rightData.put(rightObj);
                        itemizedAttribute.put("right", rightData);
                        itemizedAttribute.put("scale", 2);
                        itemizedAttribute.put("isVisible", true);
                        itemizedAttribute.put("tagName", "itemized_expense" + itemizedName + "_value_" + categoryId);
                        itemizedAttribute.put("isMultiCurrency", false);
                        itemizedAttribute.put("precision", 20);
                        attributes.put(itemizedAttribute);
                    }
                }
                itemizedSectionObject.put("attributes", attributes);

            } catch (JSONException e) {
                Log.d("CategorizedExpenses", "itemizedCategoriesToSectionData" + e.getLocalizedMessage());
            }
        }

        return itemizedSectionObject;
    }

    public void renderTrackingModeAttributes(String expenseCategoryId, Section section, boolean isNewExpenseLine) {

        // The static category map may still be unloaded. In that case nothing is changed at all.
        if(expenseCategoryId != null && ExpenseConfigData.categoryIdToExpenseCategoryItems != null) {
            JSONObject expenseCategory = ExpenseConfigData.categoryIdToExpenseCategoryItems.get(expenseCategoryId);

            if (expenseCategory != null) {

                String trackingMode = expenseCategory.optString("trackingMode");
                JSONArray expenseCategoryItems = expenseCategory.optJSONArray("expenseCategoryItems");
                String amountCurrencyCode = expenseCategory.optString("currencyCode");

                EditText expenseQuantity = null;
                EditText expenseAmount = null;
                Spinner sp_currency = null;
                ViewGroup vgExpenseQuantity;
                ViewGroup vgExpenseAmount;
                // Table rows tag their containers with the row key. For rowId "r1" the lookup is
                // "expenseQuantity~container~r1", otherwise it is plain
                // "expenseQuantity~container".
                if (isTableSection && rowId != null && !"".equals(rowId)) {
                    vgExpenseQuantity = parentContainer.findViewWithTag("expenseQuantity~container~" + rowId);
                    vgExpenseAmount = parentContainer.findViewWithTag("expenseAmount~container~" + rowId);

                } else {
                    vgExpenseQuantity = parentContainer.findViewWithTag("expenseQuantity~container");
                    vgExpenseAmount = parentContainer.findViewWithTag("expenseAmount~container");
                }

                // The inner views are looked up only when both containers exist. Otherwise every
                // field reference stays null and the enable/disable steps below are skipped.
                if (vgExpenseQuantity != null && vgExpenseAmount != null) {
                    expenseQuantity = vgExpenseQuantity.findViewById(R.id.et_value);
                    expenseAmount = vgExpenseAmount.findViewById(R.id.et_value);
                    sp_currency = vgExpenseAmount.findViewById(R.id.sp_currency);
                }

                // Itemized mode needs at least one item. A category marked "Itemized Expenses" but
                // with no items falls through to the last branch, which leaves the amount
                // editable.
                if (trackingMode != null && !"".equals(trackingMode) && "Itemized Expenses".equals(trackingMode) && expenseCategoryItems != null && expenseCategoryItems.length() > 0) {

                    // Quantity and amount are locked because the amount is recalculated from the
                    // itemized fields. The currency is left selectable.
                    if (expenseQuantity != null && expenseAmount != null) {
                        expenseQuantity.setEnabled(false);
                        expenseAmount.setEnabled(false);
                    }
                    if (sp_currency != null) {
                        sp_currency.setEnabled(true);
                    }
                    JSONObject itemizedSectionObject = itemizedCategoriesToSectionData(expenseCategoryId, expenseCategoryItems);
                    if (itemizedSectionObject != null && itemizedSectionObject.length() != 0) {
                        JsonToView jsonToView = new JsonToView(context);
                        try {
                            // If parsing fails, itemizedSection keeps its earlier value, which may
                            // be null.
                            itemizedSection = jsonToView.jsonToSectionObject(itemizedSectionObject);
                        } catch (JSONException e) {
                            Log.d("CategorizedExpenses", "renderTrackingModeAttributes" + e.getLocalizedMessage());
                        }
                        // The header and fields are rendered only when all three containers were
                        // supplied.
                        if (sectionContainer != null && parentContainer != null && itemizedContainer != null) {

                            View sectionView = LayoutInflater.from(context).inflate(R.layout.section_header, itemizedContainer, false);
                            // The "~section" and "~sectionLabel" suffixes on the section id make
                            // the header findable by tag.
                            sectionView.setTag(itemizedSection.getId() + "~" + "section");
                            String sectionTitle = itemizedSection.getLabel();
                            TextView tvSectionLabel = sectionView.findViewById(R.id.section_label);
                            tvSectionLabel.setTag(itemizedSection.getId() + "~" + "sectionLabel");
                            // The label is passed through Html.fromHtml, so markup in it is
                            // rendered rather than shown literally.
                            tvSectionLabel.setText(Html.fromHtml(sectionTitle));
                            itemizedContainer.addView(sectionView);
                            renderItemizedSectionAttribute(parentContainer, itemizedSection.getAttributes(), (LinearLayout) itemizedContainer, rowId, section);

                        }
                    }
                } else if (trackingMode != null && !"".equals(trackingMode) && "Quantity Tracked Expense".equals(trackingMode)) {
                    // Quantity mode: the quantity is typed in and the amount is locked.
                    if (expenseQuantity != null && expenseAmount != null) {
                        // A container that is INVISIBLE stays as it is. Any other state, including
                        // GONE, is made VISIBLE.
                        if(vgExpenseQuantity.getVisibility() != View.INVISIBLE){
                            vgExpenseQuantity.setVisibility(View.VISIBLE);
                        }
                        expenseQuantity.setEnabled(true);
                        expenseAmount.setEnabled(false);
                        // Only a new line resets the quantity to "0" and preselects the category's
                        // currency. An existing line keeps its values.
                        if (isNewExpenseLine) {
                            expenseQuantity.setText("0");
                            if (amountCurrencyCode != null && !"".equals(amountCurrencyCode)) {
                                // equals compares the code with each spinner item, so a match
                                // needs an item equal to the code string. The first match wins;
                                // with no match the selection is left unchanged.
                                for (int currencyIndex = 0; currencyIndex < sp_currency.getCount(); currencyIndex++) {
                                    if (amountCurrencyCode.equals(sp_currency.getItemAtPosition(currencyIndex))) {
                                        sp_currency.setSelection(currencyIndex);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // In quantity mode the currency is fixed to the category's currency.
                    if (sp_currency != null) {
                        sp_currency.setEnabled(false);
                    }
                } else {
                    // Any other mode, or a missing one, means the amount is entered directly.
                    if (expenseQuantity != null && expenseAmount != null) {
                        expenseQuantity.setEnabled(false);
                        expenseAmount.setEnabled(true);
                    }
                    if (sp_currency != null) {
                        sp_currency.setEnabled(true);
                    }
                }
            }
        }

    }

    /**
     * A field is added to the container only if its attribute has right data. Mandatory attributes
     * get their marker shown. For table sections, each attribute is also given a row-scoped id and
     * registered in LayoutGeneration.attributeToView.
     */
    private void renderItemizedSectionAttribute(ViewGroup pageContainer, List<Attribute> attributes, LinearLayout sectionContainer, String rowId, Section section) {
        int attrSize = attributes.size();
        for (int attributeIndex = 0; attributeIndex < attrSize; attributeIndex++) {
            Attribute attribute = attributes.get(attributeIndex);
            // The isTableSection field, not a parameter, decides the row-specific tagging of the
            // field.
            ViewGroup sectionAttribute = getItemizedSectionCurrencyField(pageContainer, attribute, rowId, isTableSection, section);
            if (sectionAttribute != null) {
                List<Attribute.Right> rightData = attribute.getRightData();
                if (rightData != null && rightData.size() > 0) {
                    // getIsMandatory is a string here, so only a case-insensitive "true" shows the
                    // marker.
                    if ("true".equalsIgnoreCase(attribute.getIsMandatory())) {
                        View viewMandatory = sectionAttribute.findViewById(R.id.view_mandatory);
                        if (viewMandatory != null) {
                            viewMandatory.setVisibility(View.VISIBLE);
                        }
                    }
                    sectionContainer.addView(sectionAttribute);
                }
                // For rowId "r1" and attribute "itemized_expenseHotel_attr_7", the key becomes
                // "r1_itemized_expenseHotel_attr_7".
                if ("table".equals(section.getSectionType()) && rowId != null) {
                    attribute.setId(rowId + "_" + attribute.getAttributeId());
                    // The registered view is the value container set on the attribute in
                    // getItemizedSectionCurrencyField.
                    LayoutGeneration.attributeToView.put(rowId + "_" + attribute.getAttributeId(), attribute.getAttributeView());
                }
            }
        }
    }

    /**
     * Builds one currency input field from the create_currency_code layout. Its label, value,
     * currency spinner and mandatory marker are all tagged from the attribute's first right entry.
     */
    private ViewGroup getItemizedSectionCurrencyField(ViewGroup pageContainer, Attribute attribute, String rowId, boolean isTableSection, Section section) {
        // Inflated without a parent. The caller attaches it to the section container afterwards.
        ViewGroup mainLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.create_currency_code, null, false);
        DefaultConstants defaultConstants = DefaultConstants.getDefaultConstantsInstance();
        TextView labelValue = mainLayout.findViewById(R.id.tv_label);
        View valueLayout = mainLayout.findViewById(R.id.ll_value_container);
        final EditText value = mainLayout.findViewById(R.id.et_value);
        TextView currencySymbol = mainLayout.findViewById(R.id.tv_currency);
        Spinner sp_currency = mainLayout.findViewById(R.id.sp_currency);
        View viewMandatory = mainLayout.findViewById(R.id.view_mandatory);
        if (attribute != null) {
            String labelText = attribute.getModifiedLabel();
            labelValue.setText(labelText);
            value.setHint("0.00");
            attribute.setAttributeView(valueLayout);
            // The shown symbol is the user's currency code from DefaultConstants, not the
            // category's.
            currencySymbol.setText(defaultConstants.getUserData().getCurrencyCode());
            value.setEnabled(!attribute.isDisabledField());

            List<Attribute.Right> rightData = attribute.getRightData();
            if (rightData != null && rightData.size() > 0) {
                // Only the first right entry is used for tagging. Any further entries are ignored.
                Attribute.Right rightAttrObj = rightData.get(0);
                final String tagName = rightAttrObj.getTagName();
                labelValue.setTag(tagName + "~label");
                viewMandatory.setTag(tagName + "~view");
                value.setTag(tagName);
                sp_currency.setTag(tagName + "~currencyCode");

                // The container tag mirrors the "expenseQuantity~container" scheme, so a field can
                // be found per row. An example is "itemized_expenseHotel_value_7~container~r1".
                if (isTableSection && rowId != null) {
                    mainLayout.setTag(tagName + "~container~" + rowId);
                } else {
                    mainLayout.setTag(tagName + "~container");
                }
                // Recalculate the expense amount whenever an itemized value changes
                value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // itemizedSection is read when the text changes, not when the field is
                        // created. If it is null at that point, getId throws.
                        if (itemizedSection.getId().contains("itemized_expense_line_") && tagName.contains("_value_")) {
                            // A new ExpenseReportCreate is made on each edit, with the
                            // "itemizedExpense" mode and the section passed to it.
                            ExpenseReportCreate expenseReportCreate = new ExpenseReportCreate();
                            expenseReportCreate.expenseAmountCalculations(context, pageContainer, rowId, section, "itemizedExpense", itemizedSection);
                        }
                    }
                });
            }
        }
        // The layout is returned even when the attribute is null or has no right data.
        // renderItemizedSectionAttribute then declines to add such fields.
        return mainLayout;
    }

}
